/*
 * These are thin wrappers over the ARouter singleton. Each JumpPage builds a route from a path
 * string, optionally attaches a Bundle under a key, and then navigates. ARouter expects
 * ArouterInit to run before the first JumpPage call, and ArouterDestory tears the router down.
 */
package com.torvitor.base_ui.arout

import android.app.Application
import android.os.Bundle

import com.alibaba.android.arouter.launcher.ARouter

fun JumpPage(path: String) {
    ARouter.getInstance()
        .build(path)
        .navigation()
}

fun JumpPage(path: String, bundle: Bundle) {
    ARouter.getInstance()
        .build(path)
        .withBundle(path, bundle)
        .navigation()
}

fun JumpPage(path: String, key: String, bundle: Bundle) {
    ARouter.getInstance()
        .build(path)
        .withBundle(key, bundle)
        .navigation()
}

fun ArouterInit(application: Application) {
    ARouter.init(application)
}

fun ArouterDestory() {
    ARouter.getInstance().destroy()   //销毁路由
}

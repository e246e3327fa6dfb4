/*
 * Declares an ARouter IProvider contract whose implementation performs the version update for a
 * given Context.
 */
package com.torvitor.base_ui.arout

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * app 版本升级的provider
 */
interface IVersionUpdateProvider : IProvider {
    fun versionUpdate(context: Context)
}

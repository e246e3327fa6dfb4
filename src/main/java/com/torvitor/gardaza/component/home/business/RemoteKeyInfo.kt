/*
 * A process-wide singleton of settings. Every field is a var with a default, so any code can
 * overwrite it at runtime.
 */
package com.torvitor.gardaza.component.home.business

//服务器key设置的变量
object RemoteKeyInfo {
    var use_remote_module: Boolean = true
    var access_key_id: String = ""
    var access_key_secret: String = ""
    var agora_app_id: String = ""
    var nim_app_key: String = ""
    var nim_app_secret: String = ""
    var wx_app_id: String = ""
    var push_app_key: String = ""
    var push_app_secret: String = ""
    var remote_product_info: Boolean = false

}

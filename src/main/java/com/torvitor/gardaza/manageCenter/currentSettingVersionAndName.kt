/*
 * Data holder pairing a settings item identifier with its version number.
 */
package com.torvitor.gardaza.manageCenter

data class currentSettingVersionAndName(
        var item_identify:String,
        var item_version:Int
)

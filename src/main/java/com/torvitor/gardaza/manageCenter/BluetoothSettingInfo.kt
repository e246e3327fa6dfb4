/*
 * Data holder carrying a single boolean flag, use_remote_module.
 */
package com.torvitor.gardaza.manageCenter

data class BluetoothSettingInfo (
    val use_remote_module: Boolean,
)

/*
 * Data holder carrying a single boolean flag, emqx_mqtt_connect.
 */
package com.torvitor.gardaza.manageCenter

data class EMQXInitData (
    val emqx_mqtt_connect: Boolean,
)

/*
 * Bundles the bound device name with non-null status flags for binding, connection, MQTT and
 * checking; a caller must supply every field.
 */
package com.torvitor.gardaza.component.remoteProgram.business

data class FeedbackBean(
    val binded_device_name: String,
    val could_connect_device: Boolean,
    val has_binding_device: Boolean,
    val is_BLE_on: Boolean,
    val is_GPS_on: Boolean,
    val is_checking_success: Boolean,
    //Boolean mqtt是否链接
    val is_mqtt_connected: Boolean,
    val is_reachable: Boolean
)

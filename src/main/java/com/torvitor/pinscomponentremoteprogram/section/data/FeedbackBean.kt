/*
 * Read-only record of a bound device name plus Bluetooth, GPS, MQTT, reachability and check flags.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

data class FeedbackBean(
    val binded_device_name: String,
    val could_connect_device: Boolean,
    val has_binding_device: Boolean,
    val is_BLE_on: Boolean,
    val is_GPS_on: Boolean,
    val is_checking_success: Boolean,
    val is_mqtt_connected: Boolean,
    val is_reachable: Boolean
)

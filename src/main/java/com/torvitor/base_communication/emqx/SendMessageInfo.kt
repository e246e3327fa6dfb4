package com.torvitor.base_communication.emqx

/**
 * One MQTT v5 user property (key and value) sent with a message.
 */
data class SendMessageInfo(val key: String, val value: String)

/*
 * Pairs a client id with a command name as one comparable value.
 */
package com.torvitor.gardaza.utils

data class MessageTopic(
    val client_id: String,
    val cmd: String
)

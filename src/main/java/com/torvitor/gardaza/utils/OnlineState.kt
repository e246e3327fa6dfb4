/*
 * Carries a client's online flag with a message, user id and client id.
 */
package com.torvitor.gardaza.utils

data class OnlineState(
    val msg: String,
    val is_online: Boolean,
    val user_id: String,
    val client_id: String
)

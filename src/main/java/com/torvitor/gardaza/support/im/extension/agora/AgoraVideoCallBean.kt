/*
 * Video call record payload: a status code plus optional durring_string text.
 */
package com.torvitor.gardaza.support.im.extension.agora

import java.io.Serializable

data class AgoraVideoCallBean(
        val status_code: Int,
        val durring_string: String?
) : Serializable

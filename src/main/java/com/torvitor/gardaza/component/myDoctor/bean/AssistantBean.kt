/*
 * Immutable record of an assistant's name, ids, face URL and creation time.
 */
package com.torvitor.gardaza.component.myDoctor.bean

data class AssistantBean(
    val face_url: String,
    val im_id: String,
    val createdate: Long,
    val assistant_name: String,
    val assistant_id: String
)

/*
 * One settings item: identifier, version, user group id, serialized content and note.
 */
package com.torvitor.gardaza.manageCenter

data class Update(
    var item_identify: String,
    var item_version: Int,
    var user_group_id: Int,
    var item_content: String,
    var note: String
)

/*
 * Groups a version and release date with three lists of UpdateItem.
 */
package com.torvitor.gardaza.support.bluetooth.update

data class UpdateBox(
    val version: String,
    val releasedate: String,
    val password_normal: List<UpdateItem>,
    val password_default: List<UpdateItem>,
    val ins_body: List<UpdateItem>
)

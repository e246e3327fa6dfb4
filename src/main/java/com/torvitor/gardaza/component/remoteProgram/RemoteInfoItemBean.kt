/*
 * Holds a fixed title and a content string that may be reassigned.
 */
package com.torvitor.gardaza.component.remoteProgram

data class RemoteInfoItemBean(
    val title: String,
    var content: String
)

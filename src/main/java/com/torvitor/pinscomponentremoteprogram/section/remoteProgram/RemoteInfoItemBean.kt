/*
 * Title and content pair whose content can be reassigned later.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

data class RemoteInfoItemBean(
    val title: String,
    var content: String,
)

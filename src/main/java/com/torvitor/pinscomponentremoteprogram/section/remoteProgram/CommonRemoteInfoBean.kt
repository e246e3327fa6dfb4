/*
 * Titled group holding a mutable list of title/content rows.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

data class CommonRemoteInfoBean(
    val title: String,
    var childList: MutableList<RemoteInfoItemBean>,
)

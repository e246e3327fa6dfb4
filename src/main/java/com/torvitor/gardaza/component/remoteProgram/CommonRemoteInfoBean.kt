/*
 * Groups titled RemoteInfoItemBean entries under one heading; the child list is replaceable.
 */
package com.torvitor.gardaza.component.remoteProgram

data class CommonRemoteInfoBean(
    val title: String,
    var childList: List<RemoteInfoItemBean>
)

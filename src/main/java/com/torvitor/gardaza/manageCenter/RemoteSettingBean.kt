/*
 * Server response listing item identifiers to delete and Update entries to store locally.
 */
package com.torvitor.gardaza.manageCenter

data class RemoteSettingBean(
    var delete: MutableList<String>,
    var update: MutableList<Update>)

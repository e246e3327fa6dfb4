/*
 * Data holder pairing two string levels, upload_level and flush_level.
 */
package com.torvitor.gardaza.manageCenter

data class UpdateLog(
    val upload_level: String,
    val flush_level: String)

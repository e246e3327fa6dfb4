/*
 * Mutable record of twelve strings, each defaulting to empty, so an instance can be created
 * without arguments and filled in later.
 */
package com.torvitor.gardaza.component.evaluation.Business

data class VideoDataInfo(
    var face: String = "",
    var nose: String = "",
    var speak: String = "",
    var finger: String = "",
    var palm: String = "",
    var forearm: String = "",
    var outreach: String = "",
    var toe: String = "",
    var feet: String = "",
    var get_up: String = "",
    var stand: String = "",
    var walk: String = ""
)

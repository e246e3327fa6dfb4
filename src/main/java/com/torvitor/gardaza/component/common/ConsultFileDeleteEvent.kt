package com.torvitor.gardaza.component.common

/**
 * Posted by VideoPlayNewActivity when the user deletes the shown file: its path and its position
 * in the caller's list (-1 when the caller gave none).
 */
data class ConsultFileDeleteEvent(val path: String?, val position: Int)

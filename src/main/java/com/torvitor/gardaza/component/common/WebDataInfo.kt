/*
 * Holds the three fields parsed from the JSON message extra.
 */
package com.torvitor.gardaza.component.common

data class WebDataInfo(val activityInfo: String, val message: String, val event: String)

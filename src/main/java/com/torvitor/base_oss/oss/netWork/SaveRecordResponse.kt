package com.torvitor.base_oss.oss.netWork

/**
 * Whether a record save succeeded, and the logged request and response text.
 */
data class SaveRecordResponse(val result: Boolean, val response: String)

package com.torvitor.base_oss.oss

/**
 * The STS credentials and bucket facts that the auth server hands out for one folder.
 */
data class OssData(
    val end_point: String,
    val region_id: String,
    val bucket_name: String,
    val object_key: String,
    val expiration: String,
    val status_code: Int,
    val ak: String,
    val sk: String,
    val security_token: String,
    val host: String,
    val pins_domain: String,
)

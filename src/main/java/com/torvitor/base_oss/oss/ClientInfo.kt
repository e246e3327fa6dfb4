package com.torvitor.base_oss.oss

import com.alibaba.sdk.android.oss.OSS

/**
 * An OSS client and the credentials it was built from.
 */
data class ClientInfo(val client: OSS, val pinsOSSDirectory: OssData)

/*
 * Data holder carrying a single boolean flag, remote_product_info.
 */
package com.torvitor.gardaza.manageCenter

data class RemoteProductInfo(
    val remote_product_info: Boolean
)

/*
 * Returns a fixed message built from the given url, and makes no network request.
 */
package com.torvitor.pinsble.utils

class NetworkService {
    fun fetchDataFromServer(url: String): String {
        // 模拟联网操作
        return "Data fetched from $url"
    }
}

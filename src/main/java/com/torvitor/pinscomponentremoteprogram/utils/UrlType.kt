/*
 * Lists file kinds, each carrying its filename extension with the leading dot.
 */
package com.torvitor.pinscomponentremoteprogram.utils

enum class UrlType(val type: String) {
    MP4(".mp4"),
    HTML(".html")
}

/*
 * Holds mutable state for one log file being written, including its open stream and whether its
 * header is already written.
 */
package com.torvitor.gardaza.component.g106RS

import java.io.FileOutputStream

data class LogFileInfo(
    var dataType: Int = 0,
    var filePath: String = "",
    var ossUrl: String = "",
    var deviceModel: String = "",
    var fileOutputStream: FileOutputStream? = null,
    var headerWritten: Boolean = false,
    var startCollectionDate: Long = 0,
    var endCollectionDate: Long = 0
)

/*
 * Collects the recent daily log files, packs them into a single zip archive, and uploads it to
 * object storage in the background. upload finds the existing files, zips them next to the logs,
 * and checks that the archive exists before it launches the upload coroutine. The result decides
 * the cleanup: on failure only the zip is deleted, and on success the log folder is emptied of
 * every file except today's log. The callback is invoked only from the coroutine. An empty file
 * list or a missing zip returns without calling it.
 */
package com.torvitor.gardaza.utils

import android.app.Application
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import com.torvitor.base_oss.oss.OSSBucketFolder
import com.torvitor.base_oss.oss.PinsOssManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BleLogUtils {

    companion object {
        fun upload(application: Application, completed: ((Boolean, Boolean, String) -> Unit)?) {

            val dfmt = SimpleDateFormat("yyyyMMddHHmmss")

            // 最近六个月的日志
            val calendar = Calendar.getInstance()
            // The window runs from the current time six months ago up to now. Both ends share the
            // same time of day, so the day-by-day walk lands on each calendar day once.
            calendar.add(Calendar.MONTH, -6)
            val endDate = Date(System.currentTimeMillis())
            val startDate = calendar.time

            val folderPath = FileUtils.getSdcardPath("/PINS/PinsLife2/log/")


            val files = getBLELogFiles(folderPath, startDate, endDate)
            if (files.isEmpty()) {
                return
            }

            // The archive name encodes the upload time and the file count; with 12 files it is
            // "<yyyyMMddHHmmss>-12-Android.zip". The same name is used as the object key.
            val sourceFilePath = "${folderPath}/${dfmt.format(endDate)}-${files.size}-Android.zip"
            zipFiles(files, sourceFilePath)
            if (!checkFileExit(sourceFilePath)) {
                return
            }

            val service: Array<String> = arrayOf("joipins")
            GlobalScope.launch {
                val url = PinsOssManager.getInstance().uploadFile(
                    sourceFilePath,
                    OSSBucketFolder.PRLog,
                    service,
                    arrayOf(),
                    "${dfmt.format(endDate)}-${files.size}-Android.zip",
                    ""
                )

                // An empty URL is treated as a failed upload. Only the zip is removed, so the logs
                // stay for a later attempt.
                if (url.isEmpty()) {
                    deleteFile(sourceFilePath)
                    completed?.invoke(false, false, "")
                } else {
                    // After a successful upload the folder is cleared. deleteDirectory keeps
                    // today's log, and it also deletes the uploaded zip.
                    deleteDirectoryWithContents(folderPath)
                    completed?.invoke(true, false, "")
                }
            }
        }

        /**
         * Probes one "<yyyy-MM-dd>.log" path per day from start to end inclusive, roughly 183
         * checks for six months, and keeps only the paths that exist, oldest first.
         */
        private fun getBLELogFiles(
            floderPath: String,
            startDateTime: Date,
            endDateTime: Date
        ): ArrayList<String> {
            val arrayList = ArrayList<String>()

            val dfmt = SimpleDateFormat("yyyy-MM-dd")

            var startDate = startDateTime
            while (startDate <= endDateTime) {
                val fileName = "$floderPath/${dfmt.format(startDate)}.log"
                if (checkFileExit(fileName)) {
                    arrayList.add(fileName)
                }

                val calendar = Calendar.getInstance()
                calendar.time = startDate
                calendar.add(Calendar.DAY_OF_MONTH, 1)
                startDate = calendar.time
            }

            return arrayList
        }

        /**
         * Each entry is stored under the bare file name, so the archive is flat. On an IOException
         * the partial zip is deleted, which makes the existence check in upload fail and stops the
         * upload.
         */
        private fun zipFiles(files: List<String>, zipFilePath: String) {
            try {
                val fos = FileOutputStream(zipFilePath)
                ZipOutputStream(fos).use { zos ->
                    val bytes = ByteArray(1024)

                    for (filePath in files) {
                        val file = File(filePath)
                        FileInputStream(file).use { fis ->
                            val ze = ZipEntry(file.name)
                            zos.putNextEntry(ze)

                            var len: Int = fis.read(bytes)
                            while (len != -1) {
                                zos.write(bytes, 0, len)
                                len = fis.read(bytes)
                            }
                        }
                        zos.closeEntry()
                    }
                }
            } catch (e: IOException) {
                deleteFile(zipFilePath)
            }
        }

        /**
         * A null path makes the File constructor throw, and the catch turns that into false
         * instead of a crash.
         */
        private fun checkFileExit(path: String?): Boolean {
            val sdCardExist = try {
                val file = File(path)
                file.exists()
            } catch (e: Exception) {
                false
            }

            return sdCardExist
        }

        /**
         * Any failure is swallowed, and a missing file is a no-op.
         */
        internal fun deleteFile(filePath: String) {
            try {
                // 传入文件路径
                val file = File(filePath)

                // 确保文件存在
                if (file.exists()) {
                    // 删除文件
                    file.delete()
                }
            } catch (e: java.lang.Exception) {
            }
        }

        internal fun deleteDirectoryWithContents(directoryPath: String) {
            try {
                // 传入目录路径
                val directory = File(directoryPath)

                // 删除目录及其内容
                deleteDirectory(directory)
            } catch (e: java.lang.Exception) {
            }
        }

        /**
         * Only plain files in the top level are removed; subdirectories are left as they are.
         * File.delete on the directory succeeds only if it is now empty, so the folder stays
         * whenever today's log or a subdirectory remains.
         */
        private fun deleteDirectory(directory: File) {
            if (directory.exists()) {
                val files = directory.listFiles() ?: return
                for (file in files) {
                    if (!file.isDirectory) {
                        val dfmt = SimpleDateFormat("yyyy-MM-dd")
                        val nowDir = dfmt.format(Date(System.currentTimeMillis()))
                        // 保留当天的日志文件
                        if (file.name != "$nowDir.log") {
                            // 是文件，直接删除
                            file.delete()
                        }
                    }
                }

                // 目录为空或者已删除文件，删除目录本身
                directory.delete()
                println("目录 '${directory.path}' 及其内容已被成功删除")
            } else {
                println("目录不存在")
            }
        }

        /**
         * Returns null when the path is not a directory, and listFiles can itself return null on
         * an I/O error.
         */
        fun getFileList(path: String): Array<File>? {
            val directory = File(path)
            return if (directory.isDirectory) {
                directory.listFiles()
            } else {
                null
            }
        }
    }

}

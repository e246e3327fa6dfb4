package com.torvitor.pins_android_log

import com.google.gson.JsonParser
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.FileDestination
import com.torvitor.pins_android_log.logFile.PinsLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.file.Files

/**
 * Logging to files: LogUtils' per-date file and PinsLogger's JSON file destination.
 */
@RunWith(RobolectricTestRunner::class)
class LogToFileTest {

    @Test
    fun logUtilsWritesEachMessageToTheDatedFile() {
        val app = RuntimeEnvironment.getApplication()
        LogUtils.init(app, "/log")
        LogUtils.log("hello file")
        val dir = File(LogUtils.getSdcardPath(app, "/log"))
        val end = System.currentTimeMillis() + 10_000
        fun text() = dir.listFiles()?.joinToString { it.readText() } ?: ""
        while (!text().contains("hello file") && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(text(), text().contains("hello file"))
    }

    @Test
    fun fileDestinationKeepsAJsonArrayOfEntriesAtOrAboveItsLevel() {
        val dir = Files.createTempDirectory("pinslog").toFile()
        val destination = FileDestination(dir.path)
        PinsLogger.addDestination(destination)
        try {
            PinsLogger.logInfo("first entry", linkedMapOf("k" to "v"))
            PinsLogger.logDebug("below the level")
            PinsLogger.logError("second entry")
        } finally {
            PinsLogger.removeDestination(destination)
        }
        destination.closeWriteFile()
        val entries = JsonParser.parseString(destination.logFile.readText()).asJsonArray
        assertEquals(2, entries.size())
        val first = entries[0].asJsonObject
        assertTrue(first["message"].asString.contains("first entry"))
        assertEquals("info", first["level"].asString)
        assertEquals("v", first["info"].asJsonObject["k"].asString)
        assertEquals("error", entries[1].asJsonObject["level"].asString)
        assertEquals(32, first["sign"].asString.length)
    }
}

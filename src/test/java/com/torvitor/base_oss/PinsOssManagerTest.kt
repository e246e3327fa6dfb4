package com.torvitor.base_oss

import android.os.Looper
import com.google.gson.JsonParser
import com.torvitor.base_common.base.Environment
import com.torvitor.base_oss.oss.OSSBucketFolder
import com.torvitor.base_oss.oss.PinsOssManager
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.standin.backend.BackendStandin
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * An upload through PinsOssManager to the backend stand-in on loopback: credentials, the put to
 * the object store, and the saved record.
 */
@RunWith(RobolectricTestRunner::class)
class PinsOssManagerTest {
    private var port = 0
    private val http = OkHttpClient()

    @Before
    fun start() {
        port = BackendStandin.start(0)
        System.setProperty("pins.server.url", "http://127.0.0.1:$port/")
        LogUtils.init(RuntimeEnvironment.getApplication(), "/log")
    }

    @After
    fun stop() {
        System.clearProperty("pins.server.url") // the stand-in stays up: the app's clients keep its address for the JVM
    }

    private fun post(path: String, json: String): String {
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        return http.newCall(Request.Builder().url("http://127.0.0.1:$port/$path").post(body).build()).execute().body()!!.string()
    }

    @Test
    fun uploadedFileIsServedAtTheReturnedUrl() {
        post("api3/v1/common/getMessageCode", """{"telephone":"13800000000","codeType":104}""")
        val code = BackendStandin.store().smsCode("13800000000")
        val login = post("api3/v1/user/doLogin/patient-sms", """{"username":"13800000000","vcode":"$code"}""")
        val token = JsonParser.parseString(login).asJsonObject["data"].asJsonObject["token"].asString

        val manager = PinsOssManager.instance
        manager.prepare("1", Environment.ProductionEnvironment, mapOf("Authorization" to token))
        val file = File.createTempFile("report", ".txt").apply { writeText("report body") }
        val upload = Executors.newSingleThreadExecutor().submit<String> {
            manager.uploadFile(file.path, OSSBucketFolder.PRLog, arrayOf("user 1"), arrayOf("a"), "", "txt")
        }
        val end = System.currentTimeMillis() + 20_000
        while (!upload.isDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        val url = upload.get(1, TimeUnit.SECONDS)
        // The object key is the folder, each extra folder without whitespace, then extras and time.
        assertTrue(url, url.startsWith("http://127.0.0.1:$port/standin-bucket/log/user1/a_") && url.endsWith(".txt"))
        assertEquals("report body", http.newCall(Request.Builder().url(url).build()).execute().body()!!.string())
    }
}

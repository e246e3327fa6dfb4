package com.torvitor.network

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.torvitor.base_common.R
import com.torvitor.base_net.network.utils.RetrofitTools
import com.torvitor.pins_android_log.log.LogUtils
import io.reactivex.Observable
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.http.GET

/**
 * Requests through both Ants (network and base_net) against a local HTTP server.
 */
@RunWith(RobolectricTestRunner::class)
class AntTest {

    class ScreenActivity : Activity(), ProcessIndicator {
        var shown = 0
        var closed = 0
        override fun processShow() {
            shown++
        }

        override fun processClose() {
            closed++
        }
    }

    interface Api {
        @GET("r")
        fun get(): Observable<HttpResponse<String>>

        @GET("r")
        fun getBase(): Observable<com.torvitor.base_net.network.HttpResponse<String>>
    }

    /** Records each callback call. */
    open class Recorder<T> : Callback<T>() {
        val calls = mutableListOf<String>()
        var data: T? = null
        override fun onSuccess(data: T) {
            calls.add("success"); this.data = data
        }

        override fun onAppError(response: HttpResponse<T>): Boolean {
            calls.add("app:" + response.error_code); return false
        }

        override fun onError(throwable: Throwable): Boolean {
            calls.add("error"); return false
        }

        override fun onComplete() {
            calls.add("complete")
        }
    }

    private val server = MockWebServer()
    private lateinit var activity: ScreenActivity
    private lateinit var api: Api

    @Before
    fun setUp() {
        server.start()
        LogUtils.init(RuntimeEnvironment.getApplication(), "/log")
        // Toasts are throttled across all Ants; start each test with the throttle open.
        Ant::class.java.getDeclaredField("lastTime").apply { isAccessible = true }.setLong(null, 0)
        activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        api = RetrofitTools.createApi(server.url("/").toString(), Api::class.java)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun body(success: Boolean, code: Int = 0, level: Int = 0, message: String = "", data: String = "null") =
        MockResponse().setBody("""{"success":$success,"error_code":$code,"error_level":$level,"message":"$message","data":$data}""")

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("timed out", condition())
    }

    @Test
    fun runDeliversDataAndBalancesTheProgressIndicator() {
        server.enqueue(body(true, data = "\"hello\""))
        val callback = Recorder<String>()
        Ant.build(activity).run(api.get(), callback)
        waitFor { callback.calls.contains("complete") }
        assertEquals(listOf("success", "complete"), callback.calls)
        assertEquals("hello", callback.data)
        assertEquals(1, activity.shown)
        assertEquals(1, activity.closed)
    }

    @Test
    fun appErrorsShowAToastAtLevel1AndADialogAtLevel2() {
        server.enqueue(body(false, 1001, 1, "bad code"))
        val toast = Recorder<String>()
        Ant.build(activity).run(api.get(), toast)
        waitFor { toast.calls.contains("complete") }
        assertEquals(listOf("app:1001", "complete"), toast.calls)
        assertEquals("bad code", ShadowToast.getTextOfLatestToast())

        server.enqueue(body(false, 1002, 2, "please confirm"))
        val dialog = Recorder<String>()
        Ant.build(activity).run(api.get(), dialog)
        waitFor { dialog.calls.contains("complete") }
        val shown = ShadowDialog.getLatestDialog()
        assertNotNull(shown)
        assertEquals("please confirm", shown.findViewById<TextView>(R.id.content).text.toString())
    }

    @Test
    fun flyReportsEachErrorOnce() {
        server.enqueue(body(false, 1003, 3, "quiet"))
        val app = Recorder<String>()
        Ant.fly(activity, api.get(), app)
        waitFor { app.calls.contains("complete") }
        assertEquals(listOf("app:1003", "complete"), app.calls)

        server.shutdown()
        val net = Recorder<String>()
        Ant.fly(activity, api.get(), net)
        waitFor { net.calls.contains("complete") }
        assertEquals(listOf("error", "complete"), net.calls)
    }

    @Test
    fun antWithoutActivityRunsWithoutUi() {
        server.enqueue(body(false, 1004, 2, "no screen"))
        val callback = Recorder<String>()
        Ant.build().run(api.get(), callback)
        waitFor { callback.calls.contains("complete") }
        assertEquals(listOf("app:1004", "complete"), callback.calls)
    }

    /** Records each call of a base_net callback. */
    class BaseRecorder : com.torvitor.base_net.network.Callback<String>() {
        val calls = mutableListOf<String>()
        override fun onSuccess(data: String?) {
            calls.add("success:$data")
        }

        override fun onAppError(response: com.torvitor.base_net.network.HttpResponse<String>): Boolean {
            calls.add("app:" + response.error_code); return false
        }

        override fun onError(throwable: Throwable): Boolean {
            calls.add("error"); return true
        }

        override fun onComplete() {
            calls.add("complete")
        }
    }

    @Test
    fun baseNetAntDeliversDataAndEndsTheSessionWhenALevel2Error506IsConfirmed() {
        val ant = com.torvitor.base_net.network.Ant.build(activity)
        server.enqueue(body(true, data = "\"ok\""))
        val success = BaseRecorder()
        ant.run(api.getBase(), success)
        waitFor { success.calls.contains("complete") }
        assertEquals(listOf("success:ok", "complete"), success.calls)

        val codes = mutableListOf<Int>()
        com.torvitor.base_net.network.Ant.setOkHttpListener { codes.add(it) }
        server.enqueue(body(false, 506, 2, "signed out"))
        val app = BaseRecorder()
        ant.run(api.getBase(), app)
        waitFor { app.calls.contains("complete") }
        assertEquals(listOf("app:506", "complete"), app.calls)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.btn_ok).performClick()
        assertEquals(listOf(506), codes)
        assertTrue(!dialog.isShowing)

        server.enqueue(body(false, 1005, 1, "once"))
        val once = BaseRecorder()
        com.torvitor.base_net.network.Ant.fly(api.getBase(), once)
        waitFor { once.calls.contains("complete") }
        assertEquals(listOf("app:1005", "complete"), once.calls)

        server.shutdown()
        val net = BaseRecorder()
        com.torvitor.base_net.network.Ant.fly(api.getBase(), net)
        waitFor { net.calls.contains("error") }
        assertEquals(listOf("complete", "error"), net.calls)
    }
}

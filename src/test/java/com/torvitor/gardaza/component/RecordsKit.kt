package com.torvitor.gardaza.component

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.standin.backend.BackendStandin
import com.torvitor.utils.JsonTools
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The health-record tests' setup: the backend stand-in, a signed-in patient, polling and the visible text. */
object RecordsKit {
    val base: String by lazy {
        val url = "http://127.0.0.1:${BackendStandin.start(0)}/"
        System.setProperty("gardaza.api.url", url)
        System.setProperty("gardaza.pinsdev.url", url)
        url
    }
    var token = ""

    /** Signs a new patient in by SMS code at the stand-in and hands the detail to UserUtils.onLogin. */
    fun signIn(phone: String = "138" + (10000000 + (Math.random() * 89999999).toLong())) {
        Account.clicksOpen()
        post("api3/v1/common/getMessageCode", """{"telephone":"$phone"}""")
        val code = BackendStandin.store().smsCode(phone)
        val data = post("api3/v1/user/doLogin/patient-sms", """{"username":"$phone","vcode":"$code"}""")
            .getAsJsonObject("data")
        token = data.get("token").asString
        val detail = JsonTools.fromJson(data.toString(), PatientDetail::class.java)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UserUtils.onLogin(host, detail)
        idle()
        // the media player shadow plays any source (the evaluation's guide videos, voice prompts)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    /** A call to the stand-in as the signed-in patient (to read back what the app stored). */
    fun post(path: String, json: String): JsonObject {
        val c = URL(base + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        if (token.isNotEmpty()) c.setRequestProperty("Authorization", token)
        c.outputStream.use { it.write(json.toByteArray()) }
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the screen that an intent names. */
    fun open(intent: android.content.Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    /** Idles the main looper, with short real sleeps for the network threads, until the check holds. */
    fun until(what: String, seconds: Int = 30, check: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            idle()
            if (check()) return
            if (System.currentTimeMillis() > end) fail("timed out: $what")
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        }
    }

    /** Taps the shown view with this text (through its first clickable ancestor), after the app's fast-click window. */
    fun tap(a: Activity, text: String) {
        Thread.sleep(600)
        try {
            until("a view showing $text", 5) { Account.find(a.window.decorView, text) != null }
        } catch (e: AssertionError) {
            fail("no view shows $text: " + text(a))
        }
        var v: View? = Account.find(a.window.decorView, text)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        idle()
    }

    /** Taps the view with this id in the list row that shows the text. */
    fun tapInRow(a: Activity, text: String, id: Int) {
        until("a row showing $text", 5) { Account.find(a.window.decorView, text) != null }
        var row: View = Account.find(a.window.decorView, text)!!
        while (row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as View
        row.findViewById<View>(id).performClick()
        idle()
    }

    /** Presses the OK button of the latest dialog. */
    fun okDialog() {
        Thread.sleep(600)
        org.robolectric.shadows.ShadowDialog.getLatestDialog()
            .findViewById<View>(com.torvitor.base_common.R.id.btn_ok).performClick()
        idle()
    }

    /** The text of every shown TextView under the activity's window. */
    fun text(a: Activity): String = StringBuilder().also { collect(a.window.decorView, it) }.toString()

    private fun collect(v: View, out: StringBuilder) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotEmpty()) out.append(v.text).append('|')
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out)
    }
}

/** Starts each intent's screen in turn; fails with every screen that finishes or throws. */
fun opensAll(intents: List<android.content.Intent>) {
    val failures = mutableListOf<String>()
    for (intent in intents) {
        val name = intent.component!!.shortClassName
        try {
            val a = RecordsKit.open(intent)
            Thread.sleep(200)
            RecordsKit.idle()
            if (a.isFinishing) failures.add("$name finished")
            else if (RecordsKit.text(a).isEmpty()) failures.add("$name shows no text")
            else println("OPEN $name: " + RecordsKit.text(a).take(200))
        } catch (t: Throwable) {
            val w = java.io.StringWriter()
            t.printStackTrace(java.io.PrintWriter(w))
            var root: Throwable = t
            while (root.cause != null) root = root.cause!!
            failures.add("$name: " + w.toString().lines().take(3).joinToString("\n") + "\nroot: " +
                java.io.StringWriter().also { root.printStackTrace(java.io.PrintWriter(it)) }.toString().lines().take(8).joinToString("\n"))
        }
    }
    if (failures.isNotEmpty()) fail(failures.joinToString("\n\n"))
}

/** The intent that a caller's own start method hands to startActivity. */
fun started(start: (android.content.Context) -> Unit): android.content.Intent {
    val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
    start(caller)
    return shadowOf(caller).nextStartedActivity
}

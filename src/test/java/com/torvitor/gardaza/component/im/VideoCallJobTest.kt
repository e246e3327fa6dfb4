package com.torvitor.gardaza.component.im

import android.content.Intent
import android.os.Looper
import android.view.View
import com.netease.nimlib.sdk.LocalIm
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.DoctorsKit
import com.torvitor.gardaza.component.home.MainActivity
import com.torvitor.gardaza.support.im.NIMInitManager
import com.torvitor.standin.backend.BackendStandin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The doctor's call notice reaches MainActivity, which opens the call screen; the patient answers on the Agora stand-in (a tap on the small view before the doctor's video leaves the call on) and hangs up. */
@RunWith(RobolectricTestRunner::class)
class VideoCallJobTest {
    @Test
    fun incomingCallAnsweredThenHungUp() {
        val app = RuntimeEnvironment.getApplication()
        DoctorsKit.grantMedia()
        val host = DoctorsKit.login("13970001020")
        NIMInitManager.initIM(app) // as PrivatePolicyActivity does once the patient consents
        DoctorsKit.open(Intent(host, MainActivity::class.java))
        // the doctor's side opens the call's channel
        BackendStandin.store().addFor("13970001020", "channel", "{\"channel\":\"ch-2001\",\"channel_exist\":true,\"total\":1}")
        LocalIm.get().receiveCustomNotification("2001",
            "{\"module\":502,\"notice\":\"call\",\"channel\":\"ch-2001\",\"doctor_id\":\"2001\",\"doctor_name\":\"王明\"}")

        val call = DoctorsKit.open(DoctorsKit.nextStarted("the call screen", VideoCallActivity::class.java)).get()
        call.findViewById<View>(R.id.receive).performClick()
        DoctorsKit.waitFor("the call answered") { LocalIm.get().sentNotifications.any { it.content.contains("call_success") } }
        // a tap on the small view before the doctor's video arrives leaves the call on
        call.findViewById<View>(R.id.small_video_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle() // ButterKnife's click guard reopens
        assertFalse(call.isFinishing)
        call.findViewById<View>(R.id.avchat_video_logout).performClick()
        DoctorsKit.okInDialog()
        DoctorsKit.waitFor("the call hung up") { call.isFinishing }
        assertEquals("2001", LocalIm.get().sentNotifications.last { it.content.contains("call_over") }.sessionId)
    }
}

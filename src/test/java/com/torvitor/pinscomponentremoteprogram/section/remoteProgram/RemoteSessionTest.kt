package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import android.app.Activity
import android.content.Intent
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_communication.emqx.MqttConnectManager
import com.torvitor.gardaza.utils.RemoteModuleUtils
import com.torvitor.pinscomponentremoteprogram.RemoteTestSupport
import com.torvitor.pinscomponentremoteprogram.mq.ConnectBean
import com.torvitor.pinscomponentremoteprogram.mq.Message
import com.torvitor.pinscomponentremoteprogram.mq.RemoteSingleton
import com.torvitor.utils.JsonTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The remote session with the doctor's side on a loopback MQTT broker and the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteSessionTest {
    private val broker = RemoteTestSupport.startBroker()

    @After
    fun stop() {
        if (RemoteSingleton.getMqttConnection().isConnected) RemoteSingleton.getMqttConnection().disconnect()
        MqttConnectManager.disconnect()
        broker.destroy()
        broker.waitFor()
    }

    @Test
    fun waitingRoomSignsInRequestsTheDoctorAndOpensTheCallWhenHeAgreesToThisPatient() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemoteTestSupport.signIn(activity)
        RemoteModuleUtils.toRemoteModule(activity)
        RemoteTestSupport.started()
        val doctor = RemoteTestSupport.waitingDoctor()
        val (client, seen) = RemoteTestSupport.doctor("pins")
        val room = Robolectric.buildActivity(RemoteModuleWaitingRoomNewActivity::class.java,
            Intent(activity, RemoteModuleWaitingRoomNewActivity::class.java).putExtra("have_sign", false)).setup().get()

        RemoteTestSupport.await("Request") { seen["pins"]?.contains("\"Request\"") == true }
        val request = JsonTools.fromJson(seen["pins"], Message::class.java)
        val bean = JsonTools.fromJson(request.MsgContent, ConnectBean::class.java)
        val patient = com.torvitor.gardaza.utils.UserUtils.getUserDetail()
        assertEquals(doctor.doctor_real_id, bean.doctorId)
        assertEquals(patient.user_real_id, bean.patientId)
        val signIns = RemoteTestSupport.post("pins-soft-api/v1/appointmentSign/patient/getSignInList", "{}", SpTools.getString("KEY_AUTHORIZATION"))
        assertTrue(signIns, signIns.contains("\"doctor_real_id\":${doctor.doctor_real_id}"))

        // An agreement for another patient is ignored; the one for this session opens the call.
        for (patientId in listOf(patient.user_real_id + 1, patient.user_real_id)) {
            client.publish("pins/notice/", JsonTools.toString(Message("AgreeTele", ConnectBean(doctor.doctor_real_id, patientId, patientId))).toByteArray(), 0, false)
        }
        RemoteTestSupport.await("call") { shadowOf(room).peekNextStartedActivity() != null }
        assertEquals(RemoteCommandVideoActivity::class.java.name, shadowOf(room).nextStartedActivity.component!!.className)
        assertEquals(null, shadowOf(room).peekNextStartedActivity())
        client.disconnect()
    }
}

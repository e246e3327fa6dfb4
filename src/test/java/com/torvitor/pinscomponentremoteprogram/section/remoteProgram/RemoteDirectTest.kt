package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import android.app.Activity
import android.widget.TextView
import com.google.gson.JsonParser
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.SpTools
import com.torvitor.pinscomponentremoteprogram.RemoteTestSupport
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.AppointmentLastContentBean
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.DirectRemoteControlOrderCreatedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * A direct remote session: the patient confirms the information the doctor's last session left,
 * which creates the direct control order on the backend stand-in and hands it to the popup.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteDirectTest {
    class Popup {
        var created: DirectRemoteControlOrderCreatedEvent? = null
        @Subscribe
        fun onEvent(event: DirectRemoteControlOrderCreatedEvent) {
            created = event
        }
    }

    @Test
    fun confirmingCreatesTheDirectOrder() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemoteTestSupport.setUp()
        val doctor = RemoteTestSupport.reserveState(RemoteTestSupport.signIn(host))
        val popup = Popup().also { EventBus.getDefault().register(it) }
        RemoteModuleDirectInfoListActivity.start(host, AppointmentLastContentBean("tremor", "levodopa", false, false, null, false, "PD"))
        val info = Robolectric.buildActivity(RemoteModuleDirectInfoListActivity::class.java, RemoteTestSupport.started()).setup().get()
        info.findViewById<TextView>(R.id.next_tv).performClick()
        RemoteTestSupport.await("order") { popup.created != null }
        EventBus.getDefault().unregister(popup)

        assertEquals(doctor.doctor_id, popup.created!!.dircetOrderBean!!.doctor_id)
        val stored = RemoteTestSupport.post("api3/v1/appointment/patient/getAppointmentList", "{}", SpTools.getString("KEY_AUTHORIZATION"))
        val order = JsonParser.parseString(stored).asJsonObject["data"].asJsonArray[0].asJsonObject
        assertEquals("tremor", order["content"].asString)
        assertEquals("levodopa", order["medicines"].asString)
    }
}

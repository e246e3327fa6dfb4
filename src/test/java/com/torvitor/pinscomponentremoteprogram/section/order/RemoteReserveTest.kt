package com.torvitor.pinscomponentremoteprogram.section.order

import android.app.Activity
import android.view.View
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.utils.RemoteModuleUtils
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinscomponentremoteprogram.RemoteTestSupport
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Reserving a remote session: the confirm screen submits the appointment, which the backend
 * stand-in stores, and opens its order.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteReserveTest {
    @Test
    fun confirmSubmitsTheAppointmentAndOpensItsOrder() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemoteTestSupport.setUp()
        val patient = RemoteTestSupport.signIn(activity)
        RemoteModuleUtils.toRemoteModule(activity)
        RemoteTestSupport.started()
        val doctor = RemoteTestSupport.reserveState(patient)

        val confirm = Robolectric.buildActivity(RemoteReserveRemoteModuleActivity4::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        confirm.findViewById<View>(R.id.submit).performClick()
        RemoteTestSupport.await("order") { shadowOf(confirm).peekNextStartedActivity() != null }
        val order = shadowOf(confirm).nextStartedActivity
        assertEquals(RemoteModuleOrderDetailActivity::class.java.name, order.component!!.className)
        assertTrue(confirm.isFinishing)

        val stored = RemoteTestSupport.post("api3/v1/appointment/patient/getAppointmentList", "{}", SpTools.getString("KEY_AUTHORIZATION"))
        val appointment = JsonParser.parseString(stored).asJsonObject["data"].asJsonArray[0].asJsonObject
        assertEquals(order.getIntExtra("orderId", -1), appointment["id"].asInt)
        assertEquals(doctor.doctor_id, appointment["doctor_id"].asInt)
        assertEquals("tremor at night", appointment["content"].asString)
    }
}

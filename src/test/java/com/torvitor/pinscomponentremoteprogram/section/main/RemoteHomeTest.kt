package com.torvitor.pinscomponentremoteprogram.section.main

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.utils.RemoteModuleUtils
import com.torvitor.pinscomponentremoteprogram.RemoteTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The remote home lists the patient's reserved appointments and the doctors signed in for.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteHomeTest {
    @Test
    fun homeListsAppointmentsAndSignIns() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemoteTestSupport.setUp()
        val patient = RemoteTestSupport.signIn(host, "13800000044")
        val token = SpTools.getString("KEY_AUTHORIZATION")
        RemoteTestSupport.post("api3/v1/appointment/submitAppointment", """{"patient_id":"${patient.patient_id}","doctor_id":2001,"content":"tremor"}""", token)
        RemoteTestSupport.post("api3/v1/appointment/patient/signIn", """{"patient_id":"${patient.patient_id}","doctor_id":2002,"doctor_real_id":2002}""", token)

        RemoteModuleUtils.toRemoteModule(host)
        val intent = RemoteTestSupport.started()
        val home = Robolectric.buildActivity(RemoteProgramMainNewActivity::class.java, intent).setup().get()
        val reserved = home.findViewById<RecyclerView>(R.id.mReserveRv)
        val waiting = home.findViewById<RecyclerView>(R.id.mWaitRemoteRv)
        RemoteTestSupport.await("lists") { reserved.adapter!!.itemCount == 1 && waiting.adapter!!.itemCount == 1 }
        assertEquals(View.VISIBLE, reserved.visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.mNothingRv).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.mWaitRemoteCl).visibility)
    }
}

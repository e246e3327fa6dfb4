package com.torvitor.pinscomponentremoteprogram.section.main

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_net.network.utils.OkHttpTools
import com.torvitor.gardaza.utils.initOss
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.data.RemotePatientDetail
import com.torvitor.pinscomponentremoteprogram.utils.getUserId
import com.torvitor.gardaza.utils.RemoteModuleUtils
import com.torvitor.pinscomponentremoteprogram.RemoteTestSupport
import com.torvitor.standin.backend.BackendStandin
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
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

        // paid and under the doctor's review, the row names that state; cancelled (212), it leaves the list
        BackendStandin.store().setFor("13800000044", "order", """{"status":204,"service_status":211}""")
        val reviewed = Robolectric.buildActivity(RemoteProgramMainNewActivity::class.java, intent).setup().get()
        RemoteTestSupport.await("under review") { reviewed.findViewById<TextView>(R.id.mStatusTv)?.text == host.getString(R.string.wait_to_check) }
        BackendStandin.store().setFor("13800000044", "order", """{"service_status":212}""")
        val cancelled = Robolectric.buildActivity(RemoteProgramMainNewActivity::class.java, intent).setup().get()
        RemoteTestSupport.await("none left") { cancelled.findViewById<View>(R.id.mNothingRv).visibility == View.VISIBLE }
    }

    /**
     * The process made anew at a remote screen restores the patient from storage: its requests
     * carry the patient's token again.
     */
    @Test
    fun aRecreatedProcessRestoresThePatientsToken() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemoteTestSupport.setUp()
        RemoteTestSupport.signIn(host, "13800000045")
        RemoteModuleUtils.toRemoteModule(host)
        RemoteTestSupport.started()
        // What the new process has: MainApplication's start (the OSS headers of a signed-in user), no module state.
        initOss()
        RemoteContext.share.remotePatientDetail = RemotePatientDetail("", "", 0, "", "", 0)
        RemoteContext.share.token = ""
        getUserId()

        val sent = mutableListOf<String?>()
        val client = OkHttpTools.getInstance().newBuilder().addInterceptor { chain ->
            sent.add(chain.request().header("Authorization"))
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("")
                .body(ResponseBody.create(null, "")).build()
        }.build()
        client.newCall(Request.Builder().url(RemoteTestSupport.url + "pins-soft-api/v1/appointmentSign/patient/getSignInList").build()).execute().close()
        assertEquals(listOf(SpTools.getString("KEY_AUTHORIZATION")), sent)
    }
}

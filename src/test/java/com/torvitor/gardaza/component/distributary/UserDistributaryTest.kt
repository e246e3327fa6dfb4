package com.torvitor.gardaza.component.distributary

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.CommonFragmentActivity
import com.torvitor.gardaza.component.Account
import com.torvitor.gardaza.component.person.setting.SettingActivity
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.utils.UserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A new patient picks a disease, is asked about a pacemaker, and both answers are kept. */
@RunWith(RobolectricTestRunner::class)
class UserDistributaryTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Account.backend()
        }
    }

    @Test
    fun newPatientIsRoutedThroughBothSteps() {
        Account.login(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), "13800880311")
        val first = Robolectric.buildActivity(CommonFragmentActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity::class.java)
                .putExtra("P_FRAGMENT", UserDistributaryFragment1::class.java).putExtra("P_BUNDLE", Bundle())).setup().get()
        val rows = first.findViewById<RecyclerView>(R.id.disease_rv)
        Account.waitFor("the disease groups") { rows.childCount > 0 }
        val tag = (rows.getChildAt(0).findViewById<ViewGroup>(R.id.disease)).getChildAt(0)
        val disease = Account.texts(tag).first()
        tag.performClick()
        first.findViewById<android.view.View>(R.id.button).performClick()
        Account.waitFor("the first step closes") { first.isFinishing }
        val next = shadowOf(first).nextStartedActivity
        assertEquals(UserDistributaryFragment2::class.java, next.getSerializableExtra("P_FRAGMENT"))

        val second = Robolectric.buildActivity(CommonFragmentActivity::class.java, next).setup().get()
        // the question, and the picture of each answer to tap
        assertTrue(Account.texts(second).toString(), Account.texts(second).any { it.contains("起搏器") })
        assertTrue(second.findViewById<android.widget.ImageView>(R.id.user_no_pacemaker).drawable.intrinsicWidth > 0)
        second.findViewById<android.view.View>(R.id.user_pacemaker).performClick()
        shadowOf(Looper.getMainLooper()).idle() // ButterKnife takes one click a frame
        second.findViewById<android.view.View>(R.id.button).performClick()
        Account.waitFor("the second step closes") { second.isFinishing }
        val kept = RetrofitTools.createApi(ApiService::class.java).getUserDetail(UserUtils.getUserId()).blockingFirst().data
        assertTrue(kept.patient_disease, kept.patient_disease.contains(disease))
        assertEquals("1", kept.operation_status)
    }

    /** Skip tapped before the patient's detail has come back closes the screen. */
    @Test
    fun skipBeforeTheDetailAnswersClosesTheScreen() {
        Account.login(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), "13800880312")
        val first = Robolectric.buildActivity(CommonFragmentActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity::class.java)
                .putExtra("P_FRAGMENT", UserDistributaryFragment1::class.java).putExtra("P_BUNDLE", Bundle())).setup().get()
        first.findViewById<android.view.View>(R.id.jump).performClick()
        assertTrue(first.isFinishing)
    }
}

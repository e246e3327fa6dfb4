package com.torvitor.gardaza.component.person.patient

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Account
import com.torvitor.gardaza.component.person.setting.SettingActivity
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.view.CommonBarLayout
import com.torvitor.gardaza.view.CommonEditBarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** An editor opened from the patient profile saves its part, and the profile shows it done. */
@RunWith(RobolectricTestRunner::class)
class PatientProfileTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Account.backend()
        }
    }

    @Test
    fun savedSymptomsShowAsDone() {
        Account.login(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), "13800880061")
        val profile = Robolectric.buildActivity(PatientInfoActivity::class.java).setup()
        val row = profile.get().findViewById<CommonBarLayout>(R.id.symptom_info)
        Account.waitFor("the profile") { "未填写" in Account.texts(row) }
        assertEquals("当前症状", row.textView.text.toString())
        row.performClick()
        val intent: Intent = shadowOf(profile.get()).nextStartedActivity
        val editor = Robolectric.buildActivity(PatientSetCurrentDescribeActivity::class.java, intent).setup().get()
        editor.findViewById<EditText>(R.id.editText).setText("右手静止性震颤")
        editor.findViewById<android.view.View>(R.id.button).performClick()
        Account.waitFor("the editor closes") { editor.isFinishing }
        profile.pause().resume()
        Account.waitFor("the row done") { "已完成" in Account.texts(row) }
        val reopened = Robolectric.buildActivity(PatientSetCurrentDescribeActivity::class.java, intent).setup().get()
        assertEquals("右手静止性震颤", reopened.findViewById<EditText>(R.id.editText).text.toString())
    }

    /** The base-info form, the patient's details stored earlier and the phone typed, is saved with its Save button. */
    @Test
    fun baseInfoIsSavedWithSave() {
        val detail = Account.login(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), "13800880063")
        UserUtils.putUserDetail(detail.apply {
            patient_relation = "本人"; patient_name = "王小明"; patient_sex = "男"; patient_idtype = "护照"
            patient_idcardnum = "E12345678"; patient_birthday = java.util.Date(0)
        })
        val form = Robolectric.buildActivity(PatientSetBaseInfoActivity::class.java).setup().get()
        form.findViewById<CommonEditBarLayout>(R.id.patient_tel).editText.setText("13800880064")
        form.findViewById<android.view.View>(R.id.btn_save).performClick()
        Account.waitFor("the form saved") { form.isFinishing }
        val saved = RetrofitTools.createApi(ApiService::class.java).getUserDetail(UserUtils.getUserId()).blockingFirst().data
        assertEquals("13800880064", saved.patient_tel)
        assertEquals("男", saved.patient_sex)
    }

    /** The visit form's add tile, with no field focused, offers the camera and the album for a record picture. */
    @Test
    fun recordTileOffersCameraAndAlbum() {
        Account.login(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), "13800880065")
        Account.grantDeclared()
        val form = Robolectric.buildActivity(PatientSetInquiryInfoActivity::class.java).setup().visible().get()
        val hospital = form.findViewById<CommonEditBarLayout>(R.id.inquiry_hospital)
        assertEquals(listOf("就诊医院", "请输入就诊医院"), listOf(hospital.textView.text.toString(), hospital.editText.hint.toString()))
        val list = form.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerview)
        list.measure(0, 0); list.layout(0, 0, 1080, 400)
        list.findViewById<android.view.View>(R.id.iv_photo).performClick()
        Account.waitFor("the menu") {
            val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            menu?.isShowing == true && "从相册选择" in Account.texts(menu.contentView)
        }
    }

    @Test
    fun blankSymptomsAreRefused() {
        Account.login(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), "13800880062")
        val editor = Robolectric.buildActivity(PatientSetCurrentDescribeActivity::class.java).setup().get()
        editor.findViewById<EditText>(R.id.editText).setText("   ")
        editor.findViewById<android.view.View>(R.id.button).performClick()
        val alert = ShadowDialog.getLatestDialog()
        assertEquals("请正确填写症状", alert.findViewById<TextView>(com.torvitor.base_common.R.id.content).text.toString())
        assertFalse(editor.isFinishing)
    }
}

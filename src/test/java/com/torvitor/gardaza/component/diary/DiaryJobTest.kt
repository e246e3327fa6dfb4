package com.torvitor.gardaza.component.diary

import android.widget.EditText
import android.widget.TextView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.RecordsKit
import com.torvitor.gardaza.component.diary.snm.AddDiarySnmDrinkingActivity
import com.torvitor.gardaza.component.diary.snm.DiarySnmDiaryActivity
import com.torvitor.gardaza.component.diary.vns.DiaryVnsDiaryActivity
import com.torvitor.gardaza.component.diary.vns.DiaryVnsSymptomActivity
import com.torvitor.gardaza.component.started
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** Diary entries added from the day's diary are stored (and shown on it). */
// a tall screen: the flat test layouts put the answer lists below a phone screen's fold
@Config(qualifiers = "w360dp-h3000dp")
@RunWith(RobolectricTestRunner::class)
class DiaryJobTest {
    @Test
    fun addsDrinkingToTheSnmDiary() {
        RecordsKit.signIn()
        val app = RuntimeEnvironment.getApplication()
        // as the SNM record list opens today's diary
        val diary = Robolectric.buildActivity(DiarySnmDiaryActivity::class.java,
            started { DiarySnmDiaryActivity.startActivity(it, Date(), true, false) }).setup().get()
        RecordsKit.idle()
        diary.findViewById<android.view.View>(R.id.btn_2).performClick()
        val addIntent = shadowOf(app).nextStartedActivity
        assertEquals(AddDiarySnmDrinkingActivity::class.java.name, addIntent.component!!.className)
        val add = Robolectric.buildActivity(AddDiarySnmDrinkingActivity::class.java, addIntent).setup().get()
        add.findViewById<EditText>(R.id.et_mg).setText("300")
        add.findViewById<TextView>(R.id.title_right).performClick()
        RecordsKit.until("saved") { add.isFinishing }
        val day = RecordsKit.post("api3/v1/diary/getSnmDiaryList", "{}").getAsJsonObject("data")
        assertEquals(300, day.getAsJsonArray("drinking")[0].asJsonObject.get("amount").asInt)
        try {
            RecordsKit.until("the diary shows it") { RecordsKit.text(diary).contains("300") }
        } catch (e: AssertionError) {
            throw AssertionError("diary shows: " + RecordsKit.text(diary) + " / stored: " + day)
        }
        // the day's pad count, sent with the get-up and sleep times unset (0): read back, they stay unset
        diary.findViewById<android.view.View>(R.id.times_pee).performClick()
        val pads = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        pads.findViewById<EditText>(com.torvitor.base_common.R.id.content).setText("2")
        pads.findViewById<android.view.View>(com.torvitor.base_common.R.id.btn_ok).performClick()
        RecordsKit.until("the count saved") { RecordsKit.text(diary).contains("2次") }
        Thread.sleep(500) // the day read back after it
        RecordsKit.idle()
        assertEquals("", diary.findViewById<com.torvitor.gardaza.view.CommonBarLayout>(R.id.time_sleep).textViewRight.text.toString())
        // the record list: one row a day, the day's latest record
        val list = Robolectric.buildActivity(DiagnosisDiaryRecordListActivity::class.java, started {
            DiagnosisDiaryRecordListActivity.startActivity(it, DiagnosisDiaryRecordListActivity.type_parkins_urinary, true) }).setup().get()
        RecordsKit.until("the list shows the day") { RecordsKit.text(list).contains("数量: 300mL") }
    }

    /** In the VNS diary, the seizure form shows its words and choices and adds a symptom label; a seizure noted with its scope, 有 and a note, its durations left at their start, is saved; the day's note too; the list's row names the day's latest, a day without seizure says so. */
    @Test
    fun seizureIsSavedWithItsDurationsAtTheirStart() {
        RecordsKit.signIn()
        val symptom = Robolectric.buildActivity(DiaryVnsSymptomActivity::class.java,
            started { DiaryVnsSymptomActivity.startActivity(it, Date()) }).setup().get()
        RecordsKit.idle()
        // each group says what it asks and shows its choices, a choice's mark and words inside the row its click is bound to
        val form = RecordsKit.text(symptom)
        for (group in listOf("发作时间", "本次发作症状", "发作持续时间", "恢复时间", "发作范围|局部|全身|不详", "发作后未能回应|有|无", "是否出现跌落|有|无", "备注"))
            assertTrue("$group in $form", form.contains(group))
        assertTrue(symptom.findViewById<android.view.View>(R.id.ll_btn_4).height > 0)
        assertNotNull(symptom.findViewById<android.widget.ImageView>(R.id.iv_btn_4).drawable)
        // the empty symptom list offers its add entry: a label added there shows in the list
        val tags = symptom.findViewById<android.view.ViewGroup>(R.id.flowlayout_tag1)
        RecordsKit.until("the add entry") { tags.childCount == 1 }
        (tags.getChildAt(0) as android.view.ViewGroup).getChildAt(0).performClick()
        val input = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.content).setText("强直")
        input.findViewById<android.view.View>(R.id.btn_ok).performClick()
        RecordsKit.until("the label shows") { RecordsKit.text(symptom).contains("本次发作症状|强直|") }
        RecordsKit.tap(symptom, "局部")
        RecordsKit.tap(symptom, "有")
        symptom.findViewById<EditText>(R.id.et_input).setText("右手抽动")
        symptom.findViewById<TextView>(R.id.title_right).performClick()
        RecordsKit.until("saved") { symptom.isFinishing }
        val seizure = RecordsKit.post("api3/v1/diary/getVnsDiaryList", "{}").getAsJsonObject("data").getAsJsonArray("vns_effect_list")[0].asJsonObject
        assertEquals(201, seizure.get("attack_range").asInt)
        assertEquals("有", seizure.get("not_response").asString)
        // the record list's row names the day's latest record: the seizure (no symptom chosen), not 无发作
        val vnsList = {
            Robolectric.buildActivity(DiagnosisDiaryRecordListActivity::class.java, started {
                DiagnosisDiaryRecordListActivity.startActivity(it, DiagnosisDiaryRecordListActivity.type_parkins_epilepsy, true) }).setup().get()
        }
        val list = vnsList()
        RecordsKit.until("the list names the seizure") { RecordsKit.text(list).contains("|发作|发作记录") }
        // the day's note, typed in the note popup and saved
        val day = Robolectric.buildActivity(DiaryVnsDiaryActivity::class.java,
            started { DiaryVnsDiaryActivity.startActivity(it, Date(), true, false) }).setup().get()
        RecordsKit.idle()
        day.findViewById<android.view.View>(R.id.btn_4).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<EditText>(R.id.event_note).setText("发作后头痛")
        popup.contentView.findViewById<android.view.View>(R.id.tv_confirm).performClick()
        RecordsKit.until("the note saved and shown") { !popup.isShowing && RecordsKit.text(day).contains("发作后头痛") }
        // now the note is the day's latest record
        val after = vnsList()
        RecordsKit.until("the list names the note") { RecordsKit.text(after).contains("|发作后头痛|发作记录") }
        // the day before, 无发作: its row says so and counts no seizure
        val yesterday = Robolectric.buildActivity(DiaryVnsDiaryActivity::class.java,
            started { DiaryVnsDiaryActivity.startActivity(it, Date(System.currentTimeMillis() - 86_400_000L), true, false) }).setup().get()
        RecordsKit.tap(yesterday, "无发作")
        RecordsKit.okDialog()
        RecordsKit.until("saved") { RecordsKit.text(yesterday).contains("|无发作|身高") }
        val both = vnsList()
        RecordsKit.until("the list says 无发作") { RecordsKit.text(both).contains("|无发作|发作记录：|0|") }
    }

    /** In the VNS diary, the height and weight dialog stays open while the height is left blank, then saves both. */
    @Test
    fun baseInfoDialogStaysOpenWhileTheHeightIsBlank() {
        RecordsKit.signIn()
        val day = Robolectric.buildActivity(DiaryVnsDiaryActivity::class.java,
            started { DiaryVnsDiaryActivity.startActivity(it, Date(), true, false) }).setup().get()
        RecordsKit.idle()
        day.findViewById<android.view.View>(R.id.user_base_info).performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.content).setText("")
        dialog.findViewById<EditText>(R.id.content1).setText("60")
        dialog.findViewById<android.view.View>(R.id.btn_ok).performClick()
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.content).setText("170")
        dialog.findViewById<android.view.View>(R.id.btn_ok).performClick()
        RecordsKit.until("saved and shown") { !dialog.isShowing && RecordsKit.text(day).contains("170 cm") }
    }

    /** In the VNS diary, a seizure whose duration minutes are left empty is saved with its seconds as the duration. */
    @Test
    fun seizureWithEmptyDurationMinutesIsSaved() {
        RecordsKit.signIn()
        val symptom = Robolectric.buildActivity(DiaryVnsSymptomActivity::class.java,
            started { DiaryVnsSymptomActivity.startActivity(it, Date()) }).setup().get()
        RecordsKit.idle()
        RecordsKit.tap(symptom, "局部")
        symptom.findViewById<EditText>(R.id.et_input).setText("右手抽动")
        symptom.findViewById<EditText>(R.id.et_duration_time_m).setText("")
        symptom.findViewById<EditText>(R.id.et_duration_time_s).setText("30")
        symptom.findViewById<TextView>(R.id.title_right).performClick()
        RecordsKit.until("saved") { symptom.isFinishing }
        val seizure = RecordsKit.post("api3/v1/diary/getVnsDiaryList", "{}").getAsJsonObject("data").getAsJsonArray("vns_effect_list")[0].asJsonObject
        assertEquals(30.0, seizure.get("continue_time").asDouble, 0.0)
    }
}

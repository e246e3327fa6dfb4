package com.torvitor.gardaza.component.diagnosis

import android.content.Intent
import com.torvitor.gardaza.component.RecordsKit
import com.torvitor.gardaza.utils.UserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J26: a self-assessment scale answered through to its result, and the answers read back from the records. */
// a tall screen: the flat test layouts put the answer lists below a phone screen's fold
@Config(qualifiers = "w360dp-h3000dp")
@RunWith(RobolectricTestRunner::class)
class ScaleJobTest {
    @Test
    fun answersAScaleThroughToItsResult() {
        RecordsKit.signIn()
        val app = RuntimeEnvironment.getApplication()
        // as DiagnosisQuestionBaseInfoActivity starts it once the base info is filled in
        val me = UserUtils.getUserDetail().apply { patient_relation = "患者本人" }
        val start = Intent(app, AssesAnswerQuestionActivity::class.java).putExtra("ASSES_MODLE", 203)
            .putExtra("ASSES_NAME", "帕金森病综合评分").putExtra("ASSES_INFO", me).putExtra("TASK_ID", 0)
        val a = Robolectric.buildActivity(AssesAnswerQuestionActivity::class.java, start).setup().get()
        RecordsKit.until("the questions") { RecordsKit.text(a).contains("行走") }
        for ((choice, next) in listOf("轻度困难" to "睡眠", "一般" to "震颤", "没有" to "")) {
            val rv = a.findViewById<androidx.recyclerview.widget.RecyclerView>(com.torvitor.gardaza.R.id.mSingleRv)
            println("RV items=${rv.adapter?.itemCount} children=${rv.childCount} h=${rv.height} shown=${rv.isShown} req=${rv.isLayoutRequested} att=${rv.isAttachedToWindow} anim=${rv.isAnimating}")
            RecordsKit.tap(a, choice)
            if (next.isNotEmpty()) RecordsKit.until("the next question") { RecordsKit.text(a).contains(next) }
        }
        RecordsKit.until("submit shown") { a.findViewById<android.view.View>(com.torvitor.gardaza.R.id.submit).isShown }
        a.findViewById<android.view.View>(com.torvitor.gardaza.R.id.submit).performClick()
        RecordsKit.okDialog()
        RecordsKit.until("the result screen") { a.isFinishing }
        val result = shadowOf(app).nextStartedActivity
        assertEquals(AssesResultDetailActivity::class.java.name, result.component!!.className)
        val records = RecordsKit.post("api3/v1/scale/getAnswerList", "{}").getAsJsonArray("data")
        assertEquals(1, records.size())
        val record = records[0].asJsonObject
        assertEquals(record.get("id").asInt, result.getIntExtra("id", 0))
        assertEquals("患者本人", record.get("patient_relation").asString)

        val shown = Robolectric.buildActivity(AssesResultDetailActivity::class.java, result).setup().get()
        RecordsKit.until("the answers shown") { RecordsKit.text(shown).contains("轻度困难") }
        val text = RecordsKit.text(shown)
        assertTrue(text, text.contains("一般") && text.contains("没有"))
    }
}

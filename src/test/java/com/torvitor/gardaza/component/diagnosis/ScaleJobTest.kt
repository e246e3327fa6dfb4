package com.torvitor.gardaza.component.diagnosis

import android.content.Intent
import com.torvitor.gardaza.component.RecordsKit
import com.torvitor.gardaza.utils.UserUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A self-assessment scale answered through to its result, and the answers read back from the records. */
// a tall screen: the flat test layouts put the answer lists below a phone screen's fold
@Config(qualifiers = "w360dp-h3000dp")
@RunWith(RobolectricTestRunner::class)
class ScaleJobTest {
    @Test
    fun answersAScaleThroughToItsResult() {
        RecordsKit.signIn()
        val app = RuntimeEnvironment.getApplication()
        // the Profile tab's self-assessment entry -> a disease -> its scales -> a scale's base info
        val main = Robolectric.buildActivity(DiagnosisMainActivity::class.java, Intent(app, DiagnosisMainActivity::class.java)).setup().get()
        RecordsKit.tapInRow(main, "帕金森病评估量表", com.torvitor.gardaza.R.id.cv_item)
        val scales = RecordsKit.open(shadowOf(app).nextStartedActivity)
        RecordsKit.tap(scales, "帕金森病综合评分")
        val baseInfo = shadowOf(app).nextStartedActivity
        assertEquals(DiagnosisQuestionBaseInfoActivity::class.java.name, baseInfo.component!!.className)
        // as DiagnosisQuestionBaseInfoActivity starts the questions once the base info is filled in
        val me = UserUtils.getUserDetail().apply { patient_relation = "患者本人"; patient_birthday = java.util.Date(-315648000000L) }
        val start = Intent(app, AssesAnswerQuestionActivity::class.java).putExtra("ASSES_MODLE", baseInfo.getIntExtra("disease_module", 0))
            .putExtra("ASSES_NAME", baseInfo.getStringExtra("disease_name")).putExtra("ASSES_INFO", me).putExtra("TASK_ID", 0)
        val a = Robolectric.buildActivity(AssesAnswerQuestionActivity::class.java, start).setup().get()
        RecordsKit.until("the questions") { RecordsKit.text(a).contains("行走") }
        // each answer through the choice list's own click handler: after the first question the
        // list's rows are not laid out under Robolectric (see the report), so the row is picked by position
        for ((position, next) in listOf(1 to "睡眠", 1 to "震颤", 0 to "")) {
            Thread.sleep(600)
            val rv = a.findViewById<androidx.recyclerview.widget.RecyclerView>(com.torvitor.gardaza.R.id.mSingleRv)
            val adapter = rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
            adapter.getOnItemClickListener()!!.onItemClick(adapter, rv, position)
            RecordsKit.idle()
            if (next.isNotEmpty()) RecordsKit.until("the next question") { RecordsKit.text(a).contains(next) }
        }
        RecordsKit.until("submit shown") { a.findViewById<android.view.View>(com.torvitor.gardaza.R.id.submit).isShown }
        Thread.sleep(600) // past the fast-click window of the last answer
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

        // the chosen choices, by question: [1], [1], [0]
        val detail = com.google.gson.JsonParser.parseString(record.get("score_detail").asString).asJsonArray
        assertEquals(listOf(1, 1, 0), detail.map { it.asJsonObject.getAsJsonArray("s")[0].asJsonObject.getAsJsonArray("choice_index")[0].asInt })

        val shown = Robolectric.buildActivity(AssesResultDetailActivity::class.java, result).setup().get()
        RecordsKit.until("the record shown") { RecordsKit.text(shown).contains("评估表填写人：患者本人") }
        // the score that the server gives the chosen choices: 1 + 1 + 0
        val score = shown.findViewById<android.widget.TextView>(com.torvitor.gardaza.R.id.all_score)
        assertEquals(true, score.isShown)
        assertEquals("2", score.text.toString())
    }
}

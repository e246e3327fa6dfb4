package com.torvitor.gardaza.component.followup

import android.app.Activity
import android.content.Intent
import com.torvitor.gardaza.component.RecordsKit
import com.torvitor.standin.backend.BackendStandin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The doctor's follow-up plans listed, and their details opened from the list. */
// a tall screen: the flat test layouts put the task list below a phone screen's fold
@Config(qualifiers = "w360dp-h3000dp")
@RunWith(RobolectricTestRunner::class)
class FollowupJobTest {
    @Test
    fun opensTheOngoingAndAFinishedPlan() {
        val phone = "13800881201"
        RecordsKit.signIn(phone)
        // a plan the doctor finished, with its task done
        BackendStandin.store().addFor(phone, "followup_finished", """{"id":1201,"task_project":"自评量表","task_name":"生活质量问卷",
            "task_name_code":213,"status":103,"start_date":"2026-11-01","end_date":"2026-11-30","frequency_code":1,"note":"每月一次",
            "user_name":"王明","office":"神经外科","position":"主任医师","hospital_name":"第一医院"}""")
        BackendStandin.store().addFor(phone, "followup_question", """{"id":1211,"followup_id":1201,"finish":1,"score":2}""")
        val app = RuntimeEnvironment.getApplication()
        // as the Profile tab opens it
        val list = Robolectric.buildActivity(FollowupRecordActivity::class.java,
            Intent(app, FollowupRecordActivity::class.java)).setup().get()
        RecordsKit.until("the counts") { RecordsKit.text(list).contains("未完成（1）") }
        RecordsKit.until("the plan") { RecordsKit.text(list).contains("帕金森病综合评分") }
        RecordsKit.tap(list, "帕金森病综合评分")
        val detailIntent = shadowOf(app).nextStartedActivity
        assertEquals(FollowupTaskDetailActivity::class.java.name, detailIntent.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val detail: Activity = Robolectric.buildActivity(FollowupTaskDetailActivity::class.java, detailIntent).setup().get()
        RecordsKit.until("the plan's state") { RecordsKit.text(detail).contains("本次随访计划正在进行中") }
        assertTrue(RecordsKit.text(detail).contains("请每天完成一次量表"))
        assertTrue(RecordsKit.text(detail), RecordsKit.text(detail).contains("开始日期|2026-12-01|结束日期|2027-01-01|随访频率|")) // the dates and frequency named

        RecordsKit.tap(list, "生活质量问卷")
        val finished = RecordsKit.open(shadowOf(app).nextStartedActivity)
        // the task's row (getQuestionList) and the plan's state (getDetail) come by two requests
        RecordsKit.until("the finished plan's task and state") { RecordsKit.text(finished).let { it.contains("生活质量问卷已完成") && it.contains("本次随访计划已完成|") } }
        assertTrue(RecordsKit.text(finished), RecordsKit.text(finished).contains("本次随访计划已完成|") && !RecordsKit.text(finished).contains("未完成"))
    }
}

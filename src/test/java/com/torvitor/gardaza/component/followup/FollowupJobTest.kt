package com.torvitor.gardaza.component.followup

import android.app.Activity
import android.content.Intent
import com.torvitor.gardaza.component.RecordsKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J30: the doctor's ongoing follow-up plan listed, and its detail opened from the list. */
@RunWith(RobolectricTestRunner::class)
class FollowupJobTest {
    @Test
    fun opensTheOngoingPlan() {
        RecordsKit.signIn()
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
    }
}

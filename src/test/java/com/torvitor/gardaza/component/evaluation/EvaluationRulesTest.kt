package com.torvitor.gardaza.component.evaluation

import com.torvitor.gardaza.component.RecordsKit
import com.torvitor.gardaza.component.started
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Leaving the evaluation's content page: nothing done saves nothing, a part done saves it as unfinished (101). */
@RunWith(RobolectricTestRunner::class)
class EvaluationRulesTest {
    @Test
    fun backSavesOnlyStartedEvaluations() {
        RecordsKit.signIn()
        val empty = Robolectric.buildActivity(EvaluateContentActivity::class.java,
            started { EvaluateContentActivity.start(it, 0, 0, 0, 0, 0) }).setup().get()
        empty.onBackPressed()
        RecordsKit.until("closed") { empty.isFinishing }
        Thread.sleep(300)
        assertEquals(0, RecordsKit.post("api3/v1/aiEvaluation/getList", "{}").getAsJsonArray("data").size())

        // as the voice step returns with its id
        val partly = Robolectric.buildActivity(EvaluateContentActivity::class.java,
            started { EvaluateContentActivity.start(it, 0, 0, 0, 0, 5) }).setup().get()
        partly.onBackPressed()
        RecordsKit.until("saved") { partly.isFinishing }
        val records = RecordsKit.post("api3/v1/aiEvaluation/getList", "{}").getAsJsonArray("data")
        assertEquals(1, records.size())
        assertEquals(101, records[0].asJsonObject.get("status").asInt)
        assertEquals("5", records[0].asJsonObject.get("voice_id").asString)
    }
}

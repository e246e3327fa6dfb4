package com.torvitor.gardaza.component.evaluation

import android.Manifest
import android.widget.TextView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.RecordsKit
import com.torvitor.gardaza.component.started
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J29: from the evaluation's content page, the motor-symptom questionnaire answered, then the evaluation submitted. */
@RunWith(RobolectricTestRunner::class)
class EvaluationJobTest {
    @Test
    fun answersTheMotorPartAndSubmits() {
        RecordsKit.signIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO)
        // as the record list starts a new evaluation
        val contentCtl = Robolectric.buildActivity(EvaluateContentActivity::class.java,
            started { EvaluateContentActivity.start(it, 0, 0, 0, 0, 0) }).setup()
        val content = contentCtl.get()
        RecordsKit.idle()
        content.findViewById<android.view.View>(R.id.mSportCL).performClick()
        RecordsKit.idle()
        val q = Robolectric.buildActivity(EvaluateQuestionnaireActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        RecordsKit.until("the questions") { RecordsKit.text(q).contains("行走") }
        for (choice in listOf("轻度困难", "良好", "经常")) {
            RecordsKit.tap(q, choice)
            Thread.sleep(600)
            q.findViewById<TextView>(R.id.tv_next2).performClick()
            RecordsKit.idle()
        }
        RecordsKit.okDialog()
        RecordsKit.until("back to the content page") { q.isFinishing }
        // the content page is singleTask: the questionnaire's answer id comes back as a new intent
        contentCtl.newIntent(shadowOf(app).nextStartedActivity)
        RecordsKit.until("the motor part done") { content.findViewById<TextView>(R.id.mSportBtn).text == "已完成" }
        content.findViewById<android.view.View>(R.id.mSubmitBt).performClick()
        RecordsKit.idle()
        // not every part is done: the dialog's cancel button submits anyway
        org.robolectric.shadows.ShadowDialog.getLatestDialog()
            .findViewById<android.view.View>(com.torvitor.base_common.R.id.btn_cancel).performClick()
        RecordsKit.until("saved") { content.isFinishing }
        val records = RecordsKit.post("api3/v1/aiEvaluation/getList", "{}").getAsJsonArray("data")
        assertEquals(1, records.size())
        assertEquals(102, records[0].asJsonObject.get("status").asInt)
        assertEquals("upsrs2 holds the motor answer", true, records[0].asJsonObject.get("upsrs2_id").asString.toInt() > 0)
    }
}

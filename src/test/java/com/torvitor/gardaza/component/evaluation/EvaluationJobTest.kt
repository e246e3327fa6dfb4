package com.torvitor.gardaza.component.evaluation

import android.Manifest
import android.content.ComponentName
import android.os.Binder
import android.os.Looper
import android.view.TextureView
import android.widget.TextView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.RecordsKit
import com.torvitor.gardaza.component.evaluation.Business.EvaluateBundle
import com.torvitor.gardaza.component.evaluation.VideoInteraction.CaptureVideoStartActivity
import com.torvitor.gardaza.component.started
import com.torvitor.gardaza.support.TimeService
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** From the evaluation's content page, the motor-symptom questionnaire answered, then the evaluation submitted; an action filmed and uploaded. */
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

    @Test
    fun filmsAnActionAndUploadsIt() {
        System.setProperty("pins.server.url", RecordsKit.base) // the OSS credentials, read at sign-in
        RecordsKit.signIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // the timer service binds as on a phone (the capture screen's connection takes no null binder)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TimeService::class.java), Binder())
        val startCtl = Robolectric.buildActivity(EvaluateVideoStartActivity::class.java,
            started { EvaluateVideoStartActivity.start(it, 0, null, 1) }).setup()
        RecordsKit.idle()
        startCtl.get().findViewById<android.view.View>(R.id.mStartBt).performClick()
        RecordsKit.okDialog() // 帮拍模式
        val capture = Robolectric.buildActivity(CaptureVideoStartActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val texture = capture.findViewById<TextureView>(R.id.texture)
        // the patient stands in the frame (pose stand-in); the screen shows each frame of the camera's stream
        val end = System.currentTimeMillis() + 60_000
        while (ShadowDialog.getLatestDialog()?.isShowing != true) {
            texture.surfaceTextureListener?.takeIf { texture.isAvailable }?.onSurfaceTextureUpdated(texture.surfaceTexture!!)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            assertTrue("the take ends: " + RecordsKit.text(capture), System.currentTimeMillis() < end)
        }
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(com.torvitor.base_common.R.id.btn_cancel).performClick() // 继续下一个动作
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        startCtl.newIntent(shadowOf(app).nextStartedActivity)
        val userId = startCtl.get().userId
        RecordsKit.until("the film uploaded", 20) { EvaluateBundle.getVideoList(userId)!![0]?.startsWith("http") == true }
    }
}

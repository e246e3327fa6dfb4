package com.torvitor.gardaza.component.evaluation

import android.media.MediaRecorder
import android.widget.Button
import android.widget.TextView
import com.torvitor.base_oss.oss.OSSBucketFolder
import com.torvitor.base_oss.oss.PinsOssManager
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.evaluation.Business.QuestionIdBean
import com.torvitor.gardaza.component.evaluation.Business.VoiceList
import java.io.File
import java.text.SimpleDateFormat
import java.util.concurrent.Executors

/**
 * The voice step of the evaluation: the patient reads the VoiceList passages aloud while it
 * records, then the recording goes to OSS and its URL to submitVoice. The returned voice_id is
 * handed back to EvaluateContentActivity, which marks the step done.
 */
class EvaluateVoiceRecordActivity : BaseActivity() {

    private var recorder: MediaRecorder? = null
    private lateinit var voiceFile: File
    private var recorded = false
    private val uploadExecutor = Executors.newSingleThreadExecutor()

    override fun getLayoutId() = R.layout.activity_evaluate_voice_record

    override fun build() {
        setTitle("语音采集")
        voiceFile = File(getExternalFilesDir(null) ?: filesDir, "evaluate_voice.m4a")
        findViewById<TextView>(R.id.mVoiceTextTv).text = VoiceList.voiceContent.joinToString("\n\n")
        val recordBt = findViewById<Button>(R.id.mRecordBt)
        recordBt.setOnClickListener {
            if (recorder == null) {
                startRecord()
                recordBt.text = "停止录音"
            } else {
                stopRecord()
                recordBt.text = "重新录音"
            }
        }
        findViewById<Button>(R.id.mSubmitBt).setOnClickListener {
            if (recorder != null) {
                stopRecord()
                recordBt.text = "重新录音"
            }
            if (!recorded) {
                showAlert("请先朗读并录音")
            } else {
                upload()
            }
        }
    }

    private fun startRecord() {
        recorded = false
        voiceFile.delete()
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(voiceFile.path)
            prepare()
            start()
        }
    }

    private fun stopRecord() {
        try {
            recorder?.stop()
            recorded = true
        } catch (e: RuntimeException) {
            // stop right after start has no data: that take doesn't count
            recorded = false
        }
        recorder?.release()
        recorder = null
    }

    private fun upload() {
        val progress = showProgressDialog()
        val day = SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())
        uploadExecutor.submit {
            val url = PinsOssManager.getInstance().uploadFile(voiceFile.path, OSSBucketFolder.PRParkinsonAiUpload,
                arrayOf(userId, "ai_voice", day), arrayOf(), voiceFile.name, "")
            runOnUiThread {
                progress.dismiss()
                if (url.isEmpty()) {
                    AlertDialog.showDialog(context, "上传失败,请点击“提交”按钮重新上传").setOkLabel("关闭")
                } else {
                    submitVoice(url)
                }
            }
        }
    }

    private fun submitVoice(url: String) {
        ant.run(apiService.submitVoice(mapOf("patient_id" to userId, "voice" to url)), object : Callback<QuestionIdBean>() {
            override fun onSuccess(data: QuestionIdBean?) {
                EvaluateContentActivity.start(context, 0, 0, 0, 0, data!!.voice_id)
                finish()
            }
        })
    }

    override fun onDestroy() {
        if (recorder != null) {
            stopRecord()
        }
        uploadExecutor.shutdown()
        super.onDestroy()
    }
}

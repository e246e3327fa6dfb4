/*
 * Runs a questionnaire screen that fetches the question list for the module passed in the intent,
 * shows one question at a time and submits the summed answers. Only questions with status 1 are
 * visited, and the answers picked in QuestionSingleView are stored in mScoreArray under each
 * question's sid. Next and previous steps move curTopicIndex, then initView redraws progress,
 * buttons and the question from the list and stored answer. An optional audio clip per question
 * plays through a single MediaPlayer, which every navigation, submit, back and destroy path stops
 * and releases. A registered network callback and a popup warn when connectivity is lost.
 */
package com.torvitor.gardaza.component.evaluation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Handler
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.diagnosis.business.AnswerNewBean
import com.torvitor.gardaza.component.diagnosis.business.QuestionNewBean
import com.torvitor.gardaza.component.evaluation.Business.NetUtil
import com.torvitor.gardaza.component.evaluation.Business.QuestionIdBean
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.view.CustomHorizontalProgres
import com.torvitor.gardaza.view.DiagnosisQuestionInputExplainDialog
import com.torvitor.gardaza.view.QuestionSingleView
import com.torvitor.utils.JsonTools

import java.io.IOException
import java.util.Locale

class EvaluateQuestionnaireActivity : BaseActivity() {

    /**
     * Set when the player was paused by the voice button, so the next tap resumes that clip
     * instead of loading it again; initMediaPlayer clears it.
     */
    var isPanse: Boolean = false
    lateinit var mPopWinSubmit: PopupWindowSubmit
    lateinit var mContenView: View

    var mediaPlayer: MediaPlayer? = null


    /**
     * Answers keyed by question sid; a null entry means the question counts as unanswered in
     * isComplete.
     */
    var mScoreArray: SparseArray<AnswerNewBean>? = null

    private var module = 0


    /**
     * Position in mQuestionList, not in the filtered set, so skipped questions with other status
     * values still count in progress numbers.
     */
    private var curTopicIndex = 0

    var handler = Handler()
    var url = ""
    var mTitle = ""


    override fun getLayoutId() = R.layout.activity_evaluate_question


    private val mQuestionList: MutableList<QuestionNewBean> = ArrayList()
    private var mAnswerList: MutableList<AnswerNewBean> = ArrayList()

    /**
     * The callback arrives off the main thread, hence runOnUiThread; connectivity is checked again
     * so losing one network while another is still up shows no popup.
     */
    private val netUtil: NetUtil = object : NetUtil() {
        override fun onLost(network: Network) {
            runOnUiThread {
                if (!NetworkUtils.isNetworkConnected(this@EvaluateQuestionnaireActivity)) {
                    showNetPop()
                }
            }

        }
    }

    /**
     * Builds a fresh popup on each call, keeps it in mPopWinSubmit and makes its confirm button
     * only dismiss it.
     */
    private fun showNetPop() {

        mPopWinSubmit = PopupWindowSubmit(
            this,
            R.drawable.pic_pop_wifi, "无法连接网络，请您检查网络设置", null, "好的",
            false, null
        )

        try {
            mPopWinSubmit.showAtLocation(mContenView, Gravity.CENTER, 0, 0)
        } catch (e: Exception) {
            // If showing fails at once, one more attempt is made 200 ms later and its failure is
            // ignored; onDestroy clears pending posts from this handler.
            handler.postDelayed(Runnable {
                try {
                    mPopWinSubmit.showAtLocation(mContenView, Gravity.CENTER, 0, 0)
                } catch (e: Exception) {
                }
            }, 200)
        }

        mPopWinSubmit.run { setMConfirmListener { dismiss() } }


    }

    override fun build() {
        module = intent.getIntExtra("module", 0)

        // 视图树
        mContenView = LayoutInflater.from(context).inflate(R.layout.activity_evaluate_question, null)
        title = if (module == 203)
            "运动症状评估"
        else
            "非运动症状评估"

        mTitle = if (module == 203)
            "日常生活中的运动症状"
        else
            "日常生活中的非运动症状"

        setTitleRightIcon(R.mipmap.icon_diagnosis_explain)
        rightBtn.setOnClickListener { showExplainDialog() }
        setTitleBack(R.mipmap.icon_cancel)
        setTitleBack { onBackPressed() }

        mScoreArray = SparseArray()

        // The list arrives asynchronously, so until its callback fills mQuestionList every button
        // handler guards against an empty list.
        loadData()
        curTopicIndex = 0

        findViewById<TextView>(R.id.tv_previous).setOnClickListener {
            if (mediaPlayer != null) {
                mediaPlayer!!.stop()
                mediaPlayer!!.release()
                mediaPlayer = null
            }
            if (mQuestionList.isEmpty()) {
                showToast("未获取到题目")
                return@setOnClickListener
            }
            // 找到上一题
            var i = curTopicIndex - 1
            // Walks backwards to the nearest status-1 question; if none is found, curTopicIndex
            // stays put and the same question is redrawn.
            while (i >= 0) {

                if (1 == mQuestionList[i]!!.status) {
                    curTopicIndex = i
                    break
                }
                i--
            }

            initView()
        }
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            nextQuestion()
        }
        findViewById<TextView>(R.id.tv_next2).setOnClickListener {
            nextQuestion()
        }

        findViewById<RelativeLayout>(R.id.mVoiceRv).setOnClickListener {

            if (!NetworkUtils.isNetworkConnected(context)){
                showNetPop()
                return@setOnClickListener
            }

            if (mQuestionList.isEmpty()) {
                showToast("未获取到题目")
                return@setOnClickListener
            }
            if (mediaPlayer != null) {

                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.pause()
                    isPanse = true
                    showNotPlay()

                } else {
                    // Paused clip resumes; a finished clip cannot reach here because completion
                    // nulls the player, so this else branch loads the current clip afresh.
                    if (isPanse) {
                        mediaPlayer!!.start()
                        isPanse = false
                        showPlay()
                    } else {
                        // The file name joins module and the 1-based question number, e.g. module
                        // 203 at index 4 gives 203_5.mp3.
                        url =
                            "https://media.example/app_questionnare_recource/voice/" + module + "_" + (curTopicIndex + 1) + ".mp3"
                        initMediaPlayer(url)
                    }

                }


            } else {
                url =
                    "https://media.example/app_questionnare_recource/voice/" + module + "_" + (curTopicIndex + 1) + ".mp3"
                initMediaPlayer(url)
            }


        }

        registerPop()

    }

    private fun showExplainDialog() {
        DiagnosisQuestionInputExplainDialog(module, mTitle).show(supportFragmentManager, "")
    }

    private fun showPlay() {
        findViewById<RelativeLayout>(R.id.mVoiceRv).setBackgroundResource(R.drawable.corner_18_3072f6)
        findViewById<ImageView>(R.id.mYuyinImg).setImageResource(R.drawable.icon_voice_white)
        findViewById<TextView>(R.id.mVoiceText).setTextColor(Color.parseColor("#FFFFFF"))

    }

    private fun showNotPlay() {
        findViewById<RelativeLayout>(R.id.mVoiceRv).setBackgroundResource(R.drawable.corner_18_3072f6_width_1)
        findViewById<ImageView>(R.id.mYuyinImg).setImageResource(R.drawable.ic_yuyin)
        findViewById<TextView>(R.id.mVoiceText).setTextColor(Color.parseColor("#3072f6"))

    }

    // 网络监测
    private fun registerPop() {

        val build = NetworkRequest.Builder().build()
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        connectivityManager.registerNetworkCallback(build, netUtil)

    }

    /**
     * 初始化音频播放器
     */
    private fun initMediaPlayer(url: String) {
        // Reuses an existing player but resets it first, since setDataSource is only allowed on a
        // player in its idle state.
        isPanse = false
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
        }
        //设定为语音音乐
        mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        //不循环播放
        mediaPlayer!!.setLooping(false)
        try {
            mediaPlayer!!.reset()
            //指定音频数据资源
            mediaPlayer!!.setDataSource(url)
            mediaPlayer!!.setOnPreparedListener {
                //开始播放
                it.start()
                showPlay()
            }
            //准备待播放
            mediaPlayer!!.prepareAsync()
            // After a clip ends the player is released and nulled, so the next voice tap builds a
            // new one through the else branch of the click handler.
            mediaPlayer!!.setOnCompletionListener {
                mediaPlayer?.release()
                mediaPlayer = null
                showNotPlay()
            }
        } catch (e: IOException) {
            UiUtils.showToast(context, "音频播放错误")
            showNotPlay()
        }

    }


    /**
     * 下一题
     */
    private fun nextQuestion() {

        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }

        if (mQuestionList.isEmpty()) {
            showToast("未获取到题目")
            return
        }
        // 保存本题答案
        val bean = findViewById<QuestionSingleView>(R.id.view_question).tempAnswer
        // The answer is stored before the null check, so an unanswered question overwrites any
        // earlier answer with null and stays incomplete.
        mScoreArray!!.put(mQuestionList[curTopicIndex]!!.sid, bean)
        if (bean == null) {
            showToast("你还没有作答")
            return
        }
        // 找到下一题
        val preTopicIndex = curTopicIndex
        val size = mQuestionList.size
        // Forward search for the next status-1 question. Example: statuses [1,0,1,1,0] from index
        // 0 move to 2; from index 3 nothing matches and the index stays at 3.
        for (i in curTopicIndex + 1 until size) {
            if (1 == mQuestionList[i]!!.status) {
                curTopicIndex = i
                break
            }
        }

        // 已是最后一题且全部作答时去提交
        if (curTopicIndex == preTopicIndex && isComplete()) {
            // Reached only when no later status-1 question exists and every status-1 question has
            // a non-null answer; otherwise the same question is just redrawn.
            submitAnswerConfirm()
            initView()
            return
        }
        initView()
    }

    private fun submitAnswerConfirm() {

        // The callback returns true after starting submission, which the dialog uses as its click
        // result.
        AlertDialog.showDialog(
            context as Activity?,
            "确定要提交吗") { submitAnswer();true }

    }

    private fun submitAnswer() {

        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }

        mAnswerList.clear()
        var score = 0
        val size = mQuestionList.size
        // Score is the sum of the s field of each visited question's answer, e.g. answers with s
        // 2, 0 and 3 give 5; the JSON detail lists those same answers in list order.
        for (i in 0 until size) {
            if (1 == mQuestionList[i]!!.status) {

                val anwserBean = mScoreArray!![mQuestionList[i]!!.sid]
                mAnswerList.add(anwserBean)
                score = score + anwserBean.s
            }
        }

        val result = JsonTools.toJson(mAnswerList)

        val map = newParam()
            .addParam("module", module)
            .addParam("score", score)
            .addParam("score_detail", result)
            .addParam("user_id", userId)
        ant.run(apiService.submitAnswer(map), object : Callback<QuestionIdBean>() {
            override fun onSuccess(data: QuestionIdBean?) {

                // Module 203 passes the new id as the fifth argument to
                // EvaluateContentActivity.start, any other module as the fourth, then this screen
                // closes.
                if(module == 203)
                    EvaluateContentActivity.start(context, 0, 0,0, data!!.id,0)
                else
                    EvaluateContentActivity.start(context, 0, 0, data!!.id, 0,0)
                finish()

            }
        })
    }


    private fun loadData() {
        ant.run(apiService.getQuestionList(module), object : Callback<List<QuestionNewBean>?>() {
            override fun onSuccess(data: List<QuestionNewBean>?) {
                // An empty list hides the question view and leaves mQuestionList untouched, so
                // navigation keeps showing the no-questions toast.
                if (data!!.isEmpty()) {
                    findViewById<QuestionSingleView>(R.id.view_question).visibility = View.GONE
                    return
                }
                mQuestionList.clear()
                mQuestionList.addAll(data)

                findViewById<QuestionSingleView>(R.id.view_question).visibility = View.VISIBLE
                findViewById<CustomHorizontalProgres>(R.id.progress_bar).setMax(mQuestionList.size)
                // The explain dialog opens automatically once questions have loaded, and can be
                // reopened from the title bar icon.
                showExplainDialog()
                initView()
            }

            // The popup is shown only when the device is offline; the error is then handed to the
            // base callback's own handling.
            override fun onError(throwable: Throwable): Boolean {
                if (!NetworkUtils.isNetworkConnected(context)){
                    showNetPop()
                }
                return super.onError(throwable)
            }

        })
    }

    /**
     * Redraws everything for curTopicIndex and always resets the voice button to its idle look,
     * since every caller has already stopped or replaced playback.
     */
    private fun initView() {
        if (curTopicIndex == 0) {
            UiUtils.hide(findViewById<TextView>(R.id.tv_previous))
            UiUtils.hide(findViewById<RelativeLayout>(R.id.mVoiceRv))
        } else {
            UiUtils.show(findViewById<TextView>(R.id.tv_previous))
            UiUtils.show(findViewById<RelativeLayout>(R.id.mVoiceRv))
        }

        findViewById<CustomHorizontalProgres>(R.id.progress_bar).setProgress(curTopicIndex + 1)
        // Shows a 1-based position over the full list size, e.g. index 2 of 5 questions reads 3／5.
        findViewById<TextView>(R.id.tv_progress).setText(String.format(Locale.getDefault(), "%d／%d", curTopicIndex + 1, mQuestionList.size))
        findViewById<QuestionSingleView>(R.id.view_question).setData(mQuestionList, curTopicIndex, mScoreArray?.get(mQuestionList[curTopicIndex]!!.sid))
        // The submit label depends on the last list index, even when that question's status is not
        // 1.
        if (curTopicIndex == mQuestionList.size - 1) {
            findViewById<TextView>(R.id.tv_next2).setText("提交")
        } else {
            findViewById<TextView>(R.id.tv_next2).setText("下一题")
        }
        showNotPlay()


    }


    /**
     * 是否回答完全？
     */
    private fun isComplete(): Boolean {
        // Only status-1 questions are checked; a missing or null entry for any of them makes the
        // questionnaire incomplete.
        val size = mQuestionList.size
        for (i in 0 until size) {
            if (1 == mQuestionList[i]!!.status) {
                if (mScoreArray!![mQuestionList[i]!!.sid] == null) {
                    return false
                }
            }
        }
        return true
    }


    override fun onDestroy() {
        super.onDestroy()

        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }

        // 停止网络监测，避免页面销毁后仍弹窗
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(netUtil)
        // Drops the delayed popup retry so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Skips the base back handling and just stops audio and finishes.
     */
    override fun onBackPressed() {

        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }

        finish()
    }


    companion object {

        /**
         * 量表评估
         *
         */
        fun start(context: Context,module: Int) {
            // The module extra is read in build with a default of 0 when absent.
            val intent = Intent(context, EvaluateQuestionnaireActivity::class.java).apply {
                putExtra("module", module)
            }
            context.startActivity(intent)
        }

    }


}

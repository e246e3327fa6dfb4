/*
 * Shows an evaluation screen with four tasks (a video, two questionnaires and a voice recording),
 * keeps the id each task produced, and sends them to the server. The ids arrive as intent extras,
 * read in build and again in onNewIntent, and an id of zero means that task is not done.
 * checkStates turns the ids into four LiveData flags in the view model, and initObserve repaints
 * each task's button from them. A tile tap opens its task only while its flag is false.
 * Submitting, from the button or from Back, ends in continueSave, which adds or updates the record
 * and finishes the activity on success.
 */
package com.torvitor.gardaza.component.evaluation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout

import com.jaeger.library.StatusBarUtil
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.evaluation.Business.EvaluateBundle
import com.torvitor.gardaza.component.evaluation.Business.EvaluateStatus
import com.torvitor.gardaza.component.evaluation.Business.EvaluateViewModel
import com.torvitor.gardaza.utils.FileUtils
import com.torvitor.gardaza.utils.PermissionUtils

import java.io.File

class EvaluateContentActivity : BaseActivity() {
    /**
     * Server id of an existing evaluation record; while it stays 0, continueSave sends an add
     * request instead of an update.
     */
    var mRecordId:Int=0
    var mVideoId:Int=0
    var mUpsrs1Id:Int=0
    var mUpsrs2Id:Int=0
    var voice_id:Int=0
    val mViewModle: EvaluateViewModel by viewModels()
    /**
     * Status sent with the record; saveData and onBacK set it just before each save.
     */
    var mStatus:Int=EvaluateStatus.no_compete

    companion object {
        /**
         * Passes the record id and the four task ids as extras under the keys that build and
         * putIntent read back.
         */
        fun start(context: Context, recordId: Int, video_id: Int, upsrs1_id: Int, upsrs2_id: Int, voice_id: Int) {
            val intent = Intent(context, EvaluateContentActivity::class.java)
            intent.putExtra("record_id",recordId)
            intent.putExtra("video_id",video_id)
            intent.putExtra("upsrs1_id",upsrs1_id)
            intent.putExtra("upsrs2_id",upsrs2_id)
            intent.putExtra("voice_id",voice_id)
            context.startActivity(intent)
        }
    }
    override fun getLayoutId()= R.layout.activity_evaluate_content

    override fun onCreate(savedInstanceState: Bundle?) {
        // The status bar setup runs before the base class's onCreate.
        StatusBarUtil.setTransparentForImageView(this, null)
        super.onCreate(savedInstanceState)
    }

    override fun build() {
        // A field is filled from the intent only while it is still 0, so a value already set is
        // kept; a missing extra reads as 0 and counts as not done.
        if (mRecordId==0){
            mRecordId=intent.getIntExtra("record_id",0)
        }
        if (mVideoId==0){
            mVideoId=intent.getIntExtra("video_id",0)
        }
        if (mUpsrs1Id==0){
            mUpsrs1Id=intent.getIntExtra("upsrs1_id",0)
        }
        if (mUpsrs2Id==0){
            mUpsrs2Id=intent.getIntExtra("upsrs2_id",0)
        }
        if (voice_id==0){
            voice_id=intent.getIntExtra("voice_id",0)
        }
        hideToolbar()
        findViewById<ImageView>(R.id.mLeftImg).setOnClickListener {
            // Routed through onBackPressed, so the back arrow can save the record as well as close
            // the screen.
            onBackPressed()
        }
        findViewById<ConstraintLayout>(R.id.mVideoCL).setOnClickListener {
            val permissionUtils : PermissionUtils= PermissionUtils()
            // Each tap makes a new PermissionUtils. The listener gets whether the permissions were
            // granted, and the task opens only when they were and its flag is exactly false; a
            // null flag blocks it.
            permissionUtils.setListener { b ->
                if (b){
                    if (mViewModle.videoStates.value==false){
                        // Both branches clear the saved survey bundle for this user and open the
                        // recorder, so the result of deleting the files does not change what
                        // happens next.
                        if (deleteVideoFile()){
                            EvaluateBundle.saveSurveyBundleBundle(null,userId)
                            startActivity(Intent(context,EvaluateVideoActivity::class.java))
                        }else{
                            EvaluateBundle.saveSurveyBundleBundle(null,userId)
                            startActivity(Intent(context,EvaluateVideoActivity::class.java))
                        }
                    }
                }
            }
            permissionUtils.checkPermission(this, permissionUtils.AUDIO_CAMERA_STORAGE_AI)
        }
        findViewById<ConstraintLayout>(R.id.mSportCL).setOnClickListener {
            val permissionUtils : PermissionUtils= PermissionUtils()
            permissionUtils.setListener { b ->
                if (b){
                    if (mViewModle.sportStates.value==false){
                        // Both questionnaire tiles open the same activity and differ only in the
                        // code passed.
                        EvaluateQuestionnaireActivity.start(context,203)
                    }
                }
            }
            permissionUtils.checkPermission(this, permissionUtils.AUDIO_CAMERA_STORAGE_AI)
        }
        findViewById<ConstraintLayout>(R.id.mNoSportCL).setOnClickListener {
            val permissionUtils : PermissionUtils= PermissionUtils()
            permissionUtils.setListener { b ->
                if (b){
                    if (mViewModle.noSportStates.value==false){
                        EvaluateQuestionnaireActivity.start(context,211)
                    }
                }
            }
            permissionUtils.checkPermission(this, permissionUtils.AUDIO_CAMERA_STORAGE_AI)
        }
        findViewById<ConstraintLayout>(R.id.mSoundRecord).setOnClickListener {
            val permissionUtils : PermissionUtils= PermissionUtils()
            permissionUtils.setListener { b ->
                if (b){
                    if (mViewModle.noSoundRecord.value==false){
                        startActivity(Intent(context,EvaluateVoiceRecordActivity::class.java))
                    }
                }
            }
            permissionUtils.checkPermission(this, permissionUtils.AUDIO_CAMERA_STORAGE_AI)
        }
        findViewById<Button>(R.id.mSubmitBt).setOnClickListener {
            saveData()
        }
        initObserve()
        checkStates()
    }

    private fun checkStates(){
        // The flags are set with postValue, so the observers from initObserve see the new values
        // later on the main thread rather than during this call.
        mViewModle.resetStates()
        if (mVideoId>0){
            mViewModle.videoStates.postValue(true)
        }else{
            mViewModle.videoStates.postValue(false)
        }
        // The sport flag follows mUpsrs2Id and the no-sport flag follows mUpsrs1Id, matching the
        // order the start parameters are not in.
        if (mUpsrs2Id>0){
            mViewModle.sportStates.postValue(true)
        }else{
            mViewModle.sportStates.postValue(false)
        }
        if (mUpsrs1Id>0){
            mViewModle.noSportStates.postValue(true)
        }else{
            mViewModle.noSportStates.postValue(false)
        }
        if (voice_id>0){
            mViewModle.noSoundRecord.postValue(true)
        }else{
            mViewModle.noSoundRecord.postValue(false)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return the new one; putIntent then fills only the
        // ids that are still 0.
        setIntent(intent)
        putIntent(intent)
    }
    /**
     * record_id is not read here, so a new intent cannot change which record is updated.
     */
    private fun putIntent(netIntent: Intent){
        if (mVideoId==0){
            mVideoId=netIntent.getIntExtra("video_id",0)
        }
        if (mUpsrs1Id==0){
            mUpsrs1Id=netIntent.getIntExtra("upsrs1_id",0)
        }
        if (mUpsrs2Id==0){
            mUpsrs2Id=netIntent.getIntExtra("upsrs2_id",0)
        }
        if (voice_id==0){
            voice_id=netIntent.getIntExtra("voice_id",0)
        }
        checkStates()
    }

    private fun saveData(){
        // The status is set before the check, so a submit chosen from the warning dialog still
        // sends is_compete.
        mStatus=EvaluateStatus.is_compete
        if (mVideoId<=0||mUpsrs1Id<=0||mUpsrs2Id<=0||voice_id<=0){
            val dialog: AlertDialog =com.torvitor.common.view.AlertDialog.showDialog(context as Activity, "您没有完成全部项目！")
            dialog.setOkLabel("继续完成")
            dialog.setCancelBtnLabel("确定提交")
            dialog.showCancelButton(true)
            // Only the cancel button's listener is set, and it submits without the missing items.
            dialog.setOnCancelListener {
                continueSave()
            }
        }else{
            continueSave()
        }
    }

    private fun onBacK(){
        // With no task done the screen just closes. Otherwise it saves, with is_compete when all
        // four ids are positive and no_compete when only some are.
        if (mVideoId==0&&mUpsrs1Id==0&&mUpsrs2Id==0&&voice_id==0){
            finish()
        }else{
            if (mVideoId>0&&mUpsrs1Id>0&&mUpsrs2Id>0&&voice_id>0){
                mStatus=EvaluateStatus.is_compete
                continueSave()
            }else{
                mStatus=EvaluateStatus.no_compete
                continueSave()
            }
        }
    }
    private fun continueSave(){
        // Ids of 0 or less are sent as null, not "0". For example, mVideoId = 15 and voice_id = 0
        // send "video_id" = "15" and "voice_id" = null.
        val videoId :String?= if (mVideoId>0) mVideoId.toString() else null
        val upsrs1Id :String?= if (mUpsrs1Id>0) mUpsrs1Id.toString() else null
        val upsrs2Id :String?= if (mUpsrs2Id>0) mUpsrs2Id.toString() else null
        val voiceId :String?= if (voice_id>0) voice_id.toString() else null

        // An existing record is updated by its id, and a new one is added for the current user's
        // patient_id with the same fields.
        if (mRecordId>0){
            ant.run(
                apiService.updateEvaluate(
                    mapOf(
                        "id" to mRecordId,
                        "status" to mStatus,
                        "video_id" to videoId,
                        "upsrs1_id" to upsrs1Id,
                        "upsrs2_id" to upsrs2Id,
                        "voice_id" to voiceId)
                ), object : Callback<Any>()
                {
                    override fun onSuccess(data: Any?) {
                        // The screen closes only on success. Nothing is overridden for failure, so
                        // a failed request leaves the user on the screen.
                        finish()
                    }
                }
            )
        }else{
            ant.run(
                apiService.addEvaluate(
                    mapOf(
                        "patient_id" to userId,
                        "status" to mStatus,
                        "video_id" to videoId,
                        "upsrs1_id" to upsrs1Id,
                        "upsrs2_id" to upsrs2Id,
                        "voice_id" to voiceId)
                ), object : Callback<Any>()
                {
                    override fun onSuccess(data: Any?) {
                        finish()
                    }
                }
            )
        }
    }

    private fun initObserve() {
        mViewModle.videoStates.observe(this){
            // Comparing with true and false leaves the button unchanged when the flag is null.
            // true shows the completed style with blue text on an outline, and false shows the
            // to-do style with white text on a filled background.
            if (it==true){
                findViewById<TextView>(R.id.mVideoBtn).text="已完成"
                findViewById<TextView>(R.id.mVideoBtn).setTextColor(Color.parseColor("#3072f6"))
                findViewById<TextView>(R.id.mVideoBtn).setBackgroundResource(R.drawable.stroke_18_3072f6)
            }else if (it==false){
                findViewById<TextView>(R.id.mVideoBtn).text="去完成"
                findViewById<TextView>(R.id.mVideoBtn).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(R.id.mVideoBtn).setBackgroundResource(R.drawable.corner_18_5eabfb_3072f6)
            }
        }
        mViewModle.sportStates.observe(this){
            if (it==true){
                findViewById<TextView>(R.id.mSportBtn).text="已完成"
                findViewById<TextView>(R.id.mSportBtn).setTextColor(Color.parseColor("#3072f6"))
                findViewById<TextView>(R.id.mSportBtn).setBackgroundResource(R.drawable.stroke_18_3072f6)
            }else if (it==false){
                findViewById<TextView>(R.id.mSportBtn).text="去完成"
                findViewById<TextView>(R.id.mSportBtn).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(R.id.mSportBtn).setBackgroundResource(R.drawable.corner_18_5eabfb_3072f6)
            }
        }
        mViewModle.noSportStates.observe(this){
            if (it==true){
                findViewById<TextView>(R.id.mNoSportBtn).text="已完成"
                findViewById<TextView>(R.id.mNoSportBtn).setTextColor(Color.parseColor("#3072f6"))
                findViewById<TextView>(R.id.mNoSportBtn).setBackgroundResource(R.drawable.stroke_18_3072f6)
            }else if (it==false){
                findViewById<TextView>(R.id.mNoSportBtn).text="去完成"
                findViewById<TextView>(R.id.mNoSportBtn).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(R.id.mNoSportBtn).setBackgroundResource(R.drawable.corner_18_5eabfb_3072f6)
            }
        }
        mViewModle.noSoundRecord.observe(this){
            if (it==true){
                findViewById<TextView>(R.id.mSoundBtn).text="已完成"
                findViewById<TextView>(R.id.mSoundBtn).setTextColor(Color.parseColor("#3072f6"))
                findViewById<TextView>(R.id.mSoundBtn).setBackgroundResource(R.drawable.stroke_18_3072f6)
            }else if (it==false){
                findViewById<TextView>(R.id.mSoundBtn).text="去完成"
                findViewById<TextView>(R.id.mSoundBtn).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(R.id.mSoundBtn).setBackgroundResource(R.drawable.corner_18_5eabfb_3072f6)
            }
        }
    }

    /**
     * Every back press goes to onBacK, so when any task is done, leaving the screen means a save
     * and it closes only after the request succeeds.
     */
    override fun onBackPressed() {
        onBacK()
    }


    /**
     * Returns true when the app's external files directory is absent or FileUtils.deleteFile
     * reports success, and false when deletion fails.
     */
    fun deleteVideoFile(): Boolean {
        val returnState: Boolean
        var deleteState = false
        val file = File("/storage/emulated/0/Android/data/com.torvitor.gardaza/files")
        if (!file.exists()) { //如果不存在 就返回删除成功
            deleteState = true
        } else {
            returnState = FileUtils.deleteFile(file)
            if (returnState) {
                deleteState = true
            }
        }
        return deleteState
    }
}

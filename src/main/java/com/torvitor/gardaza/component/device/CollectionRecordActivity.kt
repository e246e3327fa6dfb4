/*
 * Lists the patient's collection records and uploads each record's two local data files. build
 * sets up the list and its upload button, then initData fetches records of product types 1 and 2
 * and pairs them by collect_date into one row each. Tapping upload on a row with no file_url runs
 * getFile on a background thread, which finds that row's ecg_data and ecg_log files, uploads both,
 * then calls updateRecord on the UI thread. updateRecord writes both URLs back in one request and,
 * on success, calls initData again so the row shows as uploaded.
 */
package com.torvitor.gardaza.component.device

import android.annotation.SuppressLint
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.base_oss.oss.OSSBucketFolder
import com.torvitor.base_oss.oss.PinsOssManager
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.remoteDataECG.business.ECGRecordBean
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.FileUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import java.io.File
import java.text.SimpleDateFormat

/**
 * 采集记录页面
 */
@SuppressLint("SimpleDateFormat")
class CollectionRecordActivity : BaseActivity() {
    lateinit var mAdapter: RecordAdapter

    /**
     * Read once when the activity is created; its user_real_id goes into every row built in
     * initData and into both entries sent by updateRecord.
     */
    private var mDetail: PatientDetail = UserUtils.getUserDetail()

    /**
     *  心电文件
     */
    var mHeartSelect: File? = null

    /**
     * 体外文件
     */
    var mExtionSelect: File? = null

    /**
     * 心电文件上传后的地址
     */
    var mHearUrl: String? = null

    /**
     * 体外文件上传后的地址
     */
    var mExcetionUrl: String? = null

    /**
     * 数据列表
     */
    var mDataList: MutableList<ECGRecordBean> = mutableListOf()
    override fun build() {
        setTitle("采集记录")
        mAdapter = RecordAdapter()
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter
        // Registering this id is what lets the child click listener below receive taps on the
        // upload button.
        mAdapter.addChildClickViewIds(R.id.mUpLoadTv)
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            val bean = mAdapter.data[i]
            // Rows that already have a file_url are drawn as uploaded by RecordAdapter, so taps on
            // them do nothing.
            if (bean.file_url.isNullOrEmpty()) {
                // File lookup and upload block, so they run off the UI thread; the lock on the
                // activity stops two taps from running getFile at the same time and overwriting
                // the shared selection fields.
                ThreadUtils.runOnNewThread { synchronized(this) { getFile(bean) } }
            }
        }
        initData()
    }

    /**
     * 获取列表
     */
    private fun initData() {
        val map = mapOf(Pair("patient_id", userId), Pair("product_types", arrayOf(1, 2)))
        ant.run(pinsDevApiService.getEcgLog(
            map), object : Callback<List<ECGRecordBean>>() {
            override fun onSuccess(data: List<ECGRecordBean>) {
                if (data.isEmpty()) {
                    findViewById<ConstraintLayout>(R.id.mNothingCl).visibility = View.VISIBLE
                } else {
                    mDataList.clear()
                    for (bean in data) {
                        for (bean1 in data) {
                            // Only a type 1 record starts a row; it pairs with every other record
                            // that has the same collect_date, and the partner's id becomes the
                            // row's second id. Example: type 1 id 10 and type 2 id 11 at the same
                            // time give one row (10, 11), while id 11 starts none.
                            if (bean.product_type == 1 && bean.collect_date == bean1.collect_date && bean.id != bean1.id) {
                                val bean2 = ECGRecordBean(
                                    bean.id,
                                    bean1.id,
                                    userId,
                                    mDetail.user_real_id,
                                    bean.product_type,
                                    bean.device_info,
                                    bean.product_model,
                                    bean.product_sn,
                                    bean.collect_date,
                                    bean.file_url, )
                                mDataList.add(bean2)
                            }
                        }
                    }
                    mAdapter.setList(mDataList)
                    findViewById<ConstraintLayout>(R.id.mNothingCl).visibility = View.GONE
                }
            }

        })
    }

    /**
     * 更新采集记录
     */
    private fun updateRecord(hearUrl: String?, excetionUrl: String?, data: ECGRecordBean, heartFile: File?, extionFile: File?) {
        // Two entries are sent in one call. The first is type 1 at data.id with the ecg_data URL.
        // The second is type 2 at the row's paired record (data.id1) with the ecg_log URL, so row
        // (10, 11) also updates id 11.
        val maps: Array<ParamMap> = arrayOf(ParamMap().addParam("id", data.id).addParam("patient_id", userId)
            .addParam("product_type", 1)
            .addParam("device_info", data.device_info).addParam("product_model", data.product_model)
            .addParam("product_sn", data.product_sn).addParam("collect_date", data.collect_date)
            .addParam("real_id", mDetail.user_real_id)
            .addParam("file_url", hearUrl),
            ParamMap().addParam("id", data.id1)
                .addParam("patient_id", userId)
                .addParam("product_type", 2)
                .addParam("device_info", data.device_info).addParam("product_model", data.product_model)
                .addParam("product_sn", data.product_sn).addParam("collect_date", data.collect_date)
                .addParam("real_id", mDetail.user_real_id)
                .addParam("file_url", excetionUrl))
        ant.run(pinsDevApiService.updateLog(mapOf(Pair("data", maps))), object : Callback<Any>() {
            override fun onSuccess(data: Any?) {
                UiUtils.showToast(context, "上传成功")
                // Local files are removed only when both uploads returned a non-empty URL.
                if (!hearUrl.isNullOrEmpty() && !excetionUrl.isNullOrEmpty()) {
                    // The && short-circuits, so the log file is deleted only after the heart
                    // file's delete returns true.
                    if (FileUtils.deleteFile(heartFile) && FileUtils.deleteFile(extionFile)) {
                        LogUtils.log("文件删除成功")
                    }
                }
                // Reloading brings back the new file_url values, which switches the row's button
                // to the uploaded style.
                initData()
            }

            override fun onError(throwable: Throwable): Boolean {
                UiUtils.showToast(context, "上传失败")
                return super.onError(throwable)
            }
        })
    }

    /**
     * 获取文件数据
     */
    private fun getFile(data: ECGRecordBean) {
        //多个文件上传 最终一次上传
        val path = FileUtils.getSdcardPath("/PINS/userData/${userId}")
        val list = FileUtils.getFileList(path)
        // With no files in the user's folder, the method returns without showing any message.
        if (list.isEmpty()) return
        // Cleared on each run so files matched for an earlier record cannot be reused for this
        // one.
        mHeartSelect = null
        mExtionSelect = null
        for (it in list) {

            //心电文件
            if (it.name.contains("ecg_data_${data.collect_date / 1000}")) {
                mHeartSelect = it
            }
            //体外文件
            if (it.name.contains("ecg_log_${data.collect_date / 1000}")) {
                mExtionSelect = it
            }
        }
        //获取年月日
        val arrayOf = arrayOf(userId, SimpleDateFormat("yyyy-MM-dd").format(data.collect_date))
        try {
            // 上传
            if (null == mHeartSelect) {
                runOnUiThread { UiUtils.showToast(context, "没有找到数据文件") }
                return
            }
            mHearUrl = PinsOssManager.getInstance().uploadFile(
                mHeartSelect!!.path,
                OSSBucketFolder.PDPatientData,
                arrayOf,
                arrayOf(),
                mHeartSelect!!.name,
                ""
            )

            // The heart file is uploaded before the log file is checked, so a missing log file
            // ends the run after that upload and no record is updated.
            if (null == mExtionSelect) {
                runOnUiThread { UiUtils.showToast(context, "没有找到数据文件") }
                return
            }
            //体外地址
            mExcetionUrl = PinsOssManager.getInstance().uploadFile(
                mExtionSelect!!.path,
                OSSBucketFolder.PDPatientData,
                arrayOf,
                arrayOf(),
                mExtionSelect!!.name,
                ""
            )
            //更新记录
            val hearUrl = mHearUrl
            val excetionUrl = mExcetionUrl
            val heartFile = mHeartSelect
            val extionFile = mExtionSelect
            runOnUiThread { updateRecord(hearUrl, excetionUrl, data, heartFile, extionFile) }
        } catch (e: Exception) {
            runOnUiThread { UiUtils.showToast(context, "上传失败") }

        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_detection_record
    }
}

/*
 * Shows the detail of one remote-control record passed in the launching intent: patient line,
 * complaint, history, advice, hospital, doctor, date, adjusted medicine, a doctor signature image
 * and fetched medicine history. build() reads the record first, and later steps dereference it
 * with !!, so the extra must be present. loadData() requests the medicine history. Its onComplete
 * then calls getResultData() when tele_result is set, which parses that field on a background
 * dispatcher and posts the parameter text back to the UI thread. The signature container's
 * visibility is set in build() and later overridden by the Glide listener's result.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import android.graphics.drawable.Drawable
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.reflect.TypeToken
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_net.network.Callback
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.data.RemotePatientDetail
import com.torvitor.pinscomponentremoteprogram.section.data.RemotectrlMedicine
import com.torvitor.pinscomponentremoteprogram.section.data.RemotectrlRecord
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.DbsMidicineBean
import com.torvitor.pinscomponentremoteprogram.utils.ChickenRibsUtils
import com.torvitor.pinscomponentremoteprogram.utils.getDiseaseReplace
import com.torvitor.pinscomponentremoteprogram.utils.getSex
import com.torvitor.pinscomponentremoteprogram.utils.getSexEn
import com.torvitor.pinscomponentremoteprogram.utils.getUserId

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinscomponentremoteprogram.network.data.TeleReportBean
import com.torvitor.pinscomponentremoteprogram.pulser.RemoteProgram

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_remotectrl_record_detail_new.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RemotectrlRecordDetailActivity : BaseNewActivity() {

    companion object {
        /**
         * Intent extra key for the record. build() casts it with as?, so a missing or wrong-typed
         * extra leaves record null and the next !! throws.
         */
        val P_DATA = "P_DATA"
    }

    /**
     * Assigned once in build(). Every later method reads it, mostly through !!.
     */
    var record: RemotectrlRecord? = null
    /**
     * Pattern of year/month/day, short weekday name, unpadded hour and two-digit minutes. The
     * weekday name follows the default locale.
     */
    var dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd E H:mm")
    override fun getLayoutId(): Int {
       return R.layout.activity_remotectrl_record_detail_new
    }

    lateinit var mRemoteMedicineAdapter: RemoteMedicineAdapter
    lateinit var mAdjustMedicineAdapter: AdjustMedicineAdapter
    /**
     * Read from the shared RemoteContext when the activity instance is constructed, before build()
     * runs.
     */
    val patientDetail: RemotePatientDetail = RemoteContext.share.remotePatientDetail

    val pinsBLE = PinsBLE.shared
    override fun build() {
        setTitleTv(getString(R.string.remote_report_detail))
        record = intent.getSerializableExtra(P_DATA) as? RemotectrlRecord
        recycler_view.layoutManager = LinearLayoutManager(context)
        // Turning nested scrolling off keeps this list out of nested scroll dispatch, so scroll
        // gestures are left to the enclosing layout.
        recycler_view.isNestedScrollingEnabled = false
        mRemoteMedicineAdapter = RemoteMedicineAdapter()
        recycler_view.adapter = mRemoteMedicineAdapter

        adjust_medicine_recycler_view.layoutManager = LinearLayoutManager(context)
        adjust_medicine_recycler_view.isNestedScrollingEnabled = false
        mAdjustMedicineAdapter = AdjustMedicineAdapter()
        adjust_medicine_recycler_view.adapter = mAdjustMedicineAdapter
        // adjusting_medicine holds a JSON list of DbsMidicineBean. A null or empty string, or a
        // parse that gives an empty list, falls back to one placeholder row named with the
        // "nothing" string, so the adapter never receives an empty list.
        if (!record!!.adjusting_medicine.isNullOrEmpty()) {
            val list = JsonTools.fromJsonToList(record!!.adjusting_medicine, DbsMidicineBean::class.java)
            if (!list.isNullOrEmpty()) {
                mAdjustMedicineAdapter.setList(list)
            } else {
                val dbsMidicineBean: DbsMidicineBean = DbsMidicineBean()
                dbsMidicineBean.name = getString(R.string.nothing)
                mAdjustMedicineAdapter.setList(listOf<DbsMidicineBean>(dbsMidicineBean))
            }
        } else {
            val dbsMidicineBean: DbsMidicineBean = DbsMidicineBean()
            dbsMidicineBean.name = getString(R.string.nothing)
            mAdjustMedicineAdapter.setList(listOf<DbsMidicineBean>(dbsMidicineBean))
        }

        val calendar = Calendar.getInstance()
        // The calendar is used only to read the birth year for the check below.
        calendar.time = DateFormatUtils.parseDate(record!!.patient_birthday)
        // No age is shown for birth years before 1900
        if (calendar.get(Calendar.YEAR) < 1900) {
            patient_base_info.setText("${record!!.patient_name} ${getSex(record!!.patient_sex)}")
        } else {
            // The age comes from ChickenRibsUtils.getAge on the same parsed birthday, followed by
            // the localized "year old" suffix. This branch uses the context-aware getSexEn, while
            // the other branch uses getSex.
            patient_base_info.setText("${record!!.patient_name} ${getSexEn(context,record!!.patient_sex)} ${ChickenRibsUtils.getAge(DateFormatUtils.parseDate(record!!.patient_birthday))}${getString(R.string.year_old)}")
        }
        // A null complaint becomes the "nothing" string. Non-empty text goes through
        // getDiseaseReplace and is replaced only when that returns non-empty text, so an empty
        // lookup keeps the original.
        var trmtchiefZhusu = record?.trmtchief_zhusu
        if (trmtchiefZhusu == null) {
            trmtchiefZhusu = getString(R.string.nothing)
        }
        if (trmtchiefZhusu.isNotEmpty()) {
            val dn = getDiseaseReplace(context,trmtchiefZhusu)
            if (dn.isNotEmpty()) {
                trmtchiefZhusu = dn
            }
        }
        zhusu.setText(trmtchiefZhusu)
        disease_history.setText(record!!.trmtchief_detail)
        yizhu.setText(record!!.trmtchief_yizhu)
        hospital_name.setText(record!!.hospital_name)
        doctor_name.setText(record!!.doctor_name)
        remotectrl_date.setText(dateFormat.format(record!!.trmtchief_date))
        // Called after the text fields are filled; its callbacks fill the lists later.
        loadData()

        // The signature path depends on the environment: production uses one folder and other
        // environments a test subfolder, with the file named by doctor_id.
        var path: String =
            if (Environment.ProductionEnvironment == RemoteContext.share.environment) {
                "https://signature-res.example/medicine/pres/signature/${record?.doctor_id}.png"
            } else {
                "https://signature-res.example/medicine/pres/signature/test/${record?.doctor_id}.png"
            }
        // Both branches above build a non-empty string, so the container is shown here first. The
        // Glide listener then hides it if the load fails.
        if (path.isNotEmpty()) {
            mSignCl.visibility = View.VISIBLE
        } else {
            mSignCl.visibility = View.GONE
        }

        initImage(path)
        messageActivityLayout.setParams(com.torvitor.pinscomponentremoteprogram.utils.getUserId())
    }

    /**
     * Returning false from both callbacks lets Glide continue its default handling on the target,
     * so only the container's visibility changes here.
     */
    private fun initImage(doctorUrl: String) {
        Glide.with(context!! as FragmentActivity).load(doctorUrl)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource, isFirstResource: Boolean
                ): Boolean {
                    mSignCl.visibility = View.VISIBLE
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    mSignCl.visibility = View.GONE
                    return false
                }
            }).into(mDoctorSign)
    }

    /**
     * The record's trmtchief_id is passed straight to getMedicineHistory. A null or empty result
     * hides the title and list; otherwise both are shown and filled.
     */
    private fun loadData() {
        val param = newParam()
        param.addParam("trmtchief_id", record!!.trmtchief_id)
        ant
            .run(pinsDevApiService?.getMedicineHistory(record!!.trmtchief_id),
                object : Callback<List<RemotectrlMedicine>>() {
                    override fun onSuccess(data: List<RemotectrlMedicine>?) {
                        if (data.isNullOrEmpty()) {
                            medicine_title.visibility = View.GONE
                            recycler_view.visibility = View.GONE
                        } else {
                            medicine_title.visibility = View.VISIBLE
                            recycler_view.visibility = View.VISIBLE
                            mRemoteMedicineAdapter.setList(data)
                        }
                    }

                    // Tele result parsing is chained here, so it starts only after the history
                    // request finishes. With a null tele_result, param_info keeps its layout
                    // visibility.
                    override fun onComplete() {
                        if (record?.tele_result != null) {
                            getResultData()
                        }
                    }
                })
    }

    /**
     * tele_result is read as a JSON byte array and wrapped in a one-element array. The wrapper is
     * serialized back to JSON and sent to getTeleReport on Dispatchers.Default. When the result is
     * not a success, nothing is shown.
     */
    private fun getResultData() {
        val serial_num_array: ByteArray =
            JsonTools.fromJson(
                record!!.tele_result,
                object : TypeToken<ByteArray>() {}
            ) as ByteArray
        val params = arrayOf(serial_num_array)
        GlobalScope.launch(Dispatchers.Default) {
            val jsonStr = JsonTools.toString(params)
            val result = RemoteProgram.instance.pinsRemoteParseService.getTeleReport(jsonStr)
            if (result.isSuccess) {
                val bodyJson = result.resultInfo as String
                val teleReport = JsonTools.fromJson(bodyJson, TeleReportBean::class.java)
                // The body needs at least two characters for the substring below. For example, a
                // 10-character body keeps the 8 characters at indices 1 to 8.
                val resultBodyUtf8 = teleReport.result_body
                // Drop the first and last character of the body
                val resultBodyStaticPrefix =
                    resultBodyUtf8.substring(1, teleReport.result_body.length - 1)
                // Index 1 requires at least two bytes. The byte becomes its signed decimal text,
                // for example 18 gives "18" and 0xFF gives "-1", and that text selects the device
                // type.
                val pbDeviceType =
                    PinsBLEDeviceType.getPinsBLEDeviceType(serial_num_array[1].toString())
                // Views may only be touched on the main thread, so both updates are posted there
                // from the background coroutine.
                runOnUiThread {
                    param_info.visibility = View.VISIBLE
                    pulser_detail.setParamString(pbDeviceType, resultBodyStaticPrefix)
                }
            }
        }
    }
}

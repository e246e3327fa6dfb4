/*
 * Collects a patient's base information and the user's relation to the patient before a
 * self-rating questionnaire, then opens the answering screen. The patient detail starts as the
 * stored user detail and can be replaced by the result of the detail-entry screen. When the test
 * starts, the relation chosen from a bottom list is written onto that detail. Blank fields of the
 * stored user detail are then filled from it and saved locally, and they are also sent to the
 * server when any were filled. The explanation dialog opens on entry and from the title icon.
 */
package com.torvitor.gardaza.component.diagnosis

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.view.BottomSelectListDialog
import com.torvitor.gardaza.view.CommonEditBarNewLayout
import com.torvitor.gardaza.view.DiagnosisQuestionInputExplainDialog

class DiagnosisQuestionBaseInfoActivity : BaseActivity() {

    private val relativeList = ArrayList<String>()
    private var diseaseName = ""
    private var diseaseCategory = 0
    private var diseaseId = 0
    private var diseaseModule = 0
    private var task_id = 0
    /**
     * This is loaded when the activity object is constructed, and the !! throws if no user detail
     * is stored.
     */
    var globalPatientDetail = UserUtils.getUserDetail()!!
    /**
     * This holds the detail that is shown and passed on; build makes it the same object as
     * globalPatientDetail, so setting its relation also changes the global one until
     * onActivityResult assigns the returned detail.
     */
    var patientDetail = PatientDetail()

    override fun getLayoutId(): Int {
        return R.layout.fragment_diagnosis_question_base_info
    }

    override fun build() {
        setTitle("自评量表")
        setTitleRightIcon(R.mipmap.icon_diagnosis_explain)
        setTitleRightIcon { v: View? ->
            showExplainDialog()
        }
        // Missing extras default to 0 for the task id and 1 for the disease values, and an absent
        // disease_name becomes the text "null" through toString.
        task_id = intent.getIntExtra("TASK_ID", 0)
        diseaseId = intent.getIntExtra("disease_id", 1)
        diseaseModule = intent.getIntExtra("disease_module", 1)
        diseaseName = intent.getStringExtra("disease_name").toString()
        diseaseCategory = intent.getIntExtra("disease_category", 1)

        patientDetail = globalPatientDetail
        // The name is shown only when all five required fields are present, so a stored detail
        // lacking, say, a birthday leaves the bar empty.
        if (checkUserData()) {
            findViewById<CommonEditBarNewLayout>(R.id.patient_base_info).mChooseTv?.text = patientDetail?.patient_name
        } else {
            findViewById<CommonEditBarNewLayout>(R.id.patient_base_info).mChooseTv?.text = ""
        }

        findViewById<Button>(R.id.btn_start_test).setOnClickListener { v: View? ->
            if (checkUserData() && !TextUtils.isEmpty(findViewById<CommonEditBarNewLayout>(R.id.patient_relative).mChooseTv?.text)){
                // The relation is stored as the displayed label, one of the three entries in
                // relativeList.
                patientDetail.patient_relation = findViewById<CommonEditBarNewLayout>(R.id.patient_relative).mChooseTv?.text.toString()
                // This runs before the next screen starts, so the stored user detail already holds
                // what was entered.
                saveGlobalUserInfo()
                val intent = Intent(this, AssesAnswerQuestionActivity::class.java)
                intent.putExtra("ASSES_MODLE", diseaseModule) //诊断模块
                intent.putExtra("ASSES_NAME", diseaseName) //诊断题目
                intent.putExtra("ASSES_INFO", patientDetail) //诊断患者信息
                intent.putExtra("TASK_ID", task_id) //未完成测试的诊断 id
                startActivity(intent)
                // Finishing removes this screen, so going back from the questionnaire skips it.
                finish()
            }else{
                showInputCompletelyTips()
            }
        }

        // These are the options offered by showRelativeList.
        relativeList.add("患者本人")
        relativeList.add("照料者")
        relativeList.add("患者和照料者")

        findViewById<CommonEditBarNewLayout>(R.id.patient_base_info).setOnClickListener { v: View? ->
            val intent = Intent(this, DiagnosisQuestionDetailInfoActivity::class.java)
            intent.putExtra("ASSES_INFO", patientDetail)
            startActivityForResult(intent, 101) //填写基础信息
        }

        findViewById<CommonEditBarNewLayout>(R.id.patient_relative).setOnClickListener { v: View? ->
            showRelativeList()
        }
        showExplainDialog()
    }

    /**
     * Only blank fields of globalPatientDetail are filled from patientDetail, and each filled one
     * is recorded in map; for example, if only the birthday is missing, map gets just
     * patient_birthday before the full set below is added.
     */
    private fun saveGlobalUserInfo() {
        val map = newParam()
        if (TextUtils.isEmpty(globalPatientDetail.patient_name)) {
            globalPatientDetail.patient_name = patientDetail.patient_name
            map.addParam("patient_name", globalPatientDetail.patient_name)
        }
        if (TextUtils.isEmpty(globalPatientDetail.patient_sex)) {
            globalPatientDetail.patient_sex = patientDetail.patient_sex
            map.addParam("patient_sex", globalPatientDetail.patient_sex)
        }
        if (TextUtils.isEmpty(globalPatientDetail.patient_tel)) {
            globalPatientDetail.patient_tel = patientDetail.patient_tel
            map.addParam("patient_tel", globalPatientDetail.patient_tel)
        }
        if (TextUtils.isEmpty(globalPatientDetail.patient_edu)) {
            globalPatientDetail.patient_edu = patientDetail.patient_edu
            map.addParam("patient_edu", globalPatientDetail.patient_edu)
        }
        if (globalPatientDetail.patient_birthday == null) {
            globalPatientDetail.patient_birthday = patientDetail.patient_birthday
            map.addParam("patient_birthday", globalPatientDetail.patient_birthday)
        }
        // The detail is saved locally every time, even when nothing was filled.
        UserUtils.putUserDetail(globalPatientDetail)

        // An empty map means the stored detail was already complete, so no request is made.
        if (!map.isEmpty()) {
            //同步用户 部分信息 到服务器
            map.addParam("patient_id", userId)
            // The rest of the stored profile is sent alongside the filled fields, with
            // patient_relation taken from the global object.
            map.addParam("patient_relation", globalPatientDetail.patient_relation)
            map.addParam("patient_idtype", globalPatientDetail.patient_idtype)
            map.addParam("patient_idcardnum", globalPatientDetail.patient_idcardnum)
            map.addParam("patient_nation", globalPatientDetail.patient_nation)
            map.addParam("patient_job", globalPatientDetail.patient_job)
            //1--居住地址
            map.addParam("contact_province", globalPatientDetail.contact_province)
            map.addParam("province_code", globalPatientDetail.province_code)
            map.addParam("city_code", globalPatientDetail.city_code)
            map.addParam("area_code", globalPatientDetail.area_code)
            map.addParam("contact_city", globalPatientDetail.contact_city)
            map.addParam("contact_area", globalPatientDetail.contact_area)
            map.addParam("contact_address", globalPatientDetail.contact_address)
            //2--联系人
            map.addParam("contact_relation", globalPatientDetail.contact_relation)
            map.addParam("contact_tel", globalPatientDetail.contact_tel)
            //3--身高体重
            map.addParam("patient_height", globalPatientDetail.patient_height)
            map.addParam("patient_weight", globalPatientDetail.patient_weight)
            val apiService = RetrofitTools.createApi(ApiService::class.java)
            ant.run<Any?>(apiService.setPatientDetail(map), object : Callback<Any?>() {
                // The success callback does nothing with the response.
                override fun onSuccess(response: Any?) {}
            })
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, so the detail screen must finish with result code 101
        // for its data to be taken, and the cast throws if data or the ASSES_INFO extra is
        // missing.
        if (resultCode == 101) {
            patientDetail = data?.getSerializableExtra("ASSES_INFO") as PatientDetail
            if (checkUserData()) {
                findViewById<CommonEditBarNewLayout>(R.id.patient_base_info).mChooseTv?.text = patientDetail?.patient_name
            } else {
                findViewById<CommonEditBarNewLayout>(R.id.patient_base_info).mChooseTv?.text = ""
            }
        }
    }

    private fun checkUserData(): Boolean {
        // The rule is a non-empty name, sex, education and phone plus a non-null birthday, and the
        // same check controls both the name display and the start button.
        return (!TextUtils.isEmpty(patientDetail?.patient_name) &&
                !TextUtils.isEmpty(patientDetail.patient_sex) && patientDetail.patient_birthday != null &&
                !TextUtils.isEmpty(patientDetail.patient_edu) && !TextUtils.isEmpty(patientDetail.patient_tel)
                )
    }

    //弹窗
    private fun showExplainDialog() {
        val dialog = DiagnosisQuestionInputExplainDialog(diseaseModule, diseaseName)
        dialog.show(supportFragmentManager, "show")
    }

    private fun showRelativeList() {
        val dialog = BottomSelectListDialog(relativeList, "")
        dialog.show(supportFragmentManager, "show")
        // The selected label replaces the relative bar's text, which the start button later reads
        // and checks for emptiness.
        dialog.setListener {
            findViewById<CommonEditBarNewLayout>(R.id.patient_relative).mChooseTv?.text = it
        }
    }

    private fun showInputCompletelyTips() {
        // Missing patient info is reported before a missing relation, so the relation message
        // appears only once the info is complete.
        AlertDialog
            .showDialog(this, if (!checkUserData()) "请将患者信息填写完整" else "请选择您与患者的关系", { true }, false)
            .setOkLabel("好的")
    }
}

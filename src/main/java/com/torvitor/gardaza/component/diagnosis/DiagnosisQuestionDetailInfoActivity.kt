/*
 * Shows an editable form for a patient's name, sex, birthday, education and phone, prefilled from
 * the PatientDetail passed under "ASSES_INFO", and hands the edited object back with result code
 * 101. build wires the listeners and copies the record into the views, and the birthday and
 * education rows open pickers that write their choice straight into the row text. Leaving through
 * back or the title back button compares the views with the stored record and either finishes or
 * asks whether to save. Saving runs checkUserInfo, which stops at the first empty field with a
 * notice; only then does saveUserInfo copy the view values into patientDetail and finish.
 */
package com.torvitor.gardaza.component.diagnosis

import android.text.InputType
import android.text.TextUtils
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup

import com.codbking.widget.bean.DateType
import com.netease.nim.avchatkit.common.util.TimeUtil
import com.netease.nim.uikit.common.util.string.NameLengthFilter
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.view.CommonEditBarNewLayout
import com.torvitor.gardaza.view.codbking.DatePickDialog
import com.torvitor.gardaza.view.dialog.OnePickerDialog
import com.torvitor.gardaza.view.dialog.PickerDialogHelper
import com.torvitor.gardaza.view.wheel.adapter.AbstractWheelTextAdapter

class DiagnosisQuestionDetailInfoActivity : BaseActivity() {

    /**
     * Replaced in build by the intent extra; until saveUserInfo writes to it, it holds the opening
     * values that saveOrExit uses as the baseline for detecting edits.
     */
    var patientDetail = PatientDetail()
    /**
     * Labels for the education wheel; the helper keeps the last picked index so that reopening the
     * dialog starts on it.
     */
    var educationHelper = PickerDialogHelper(
        arrayOf(
            "未知",
            "研究生",
            "本科",
            "大专",
            "中专",
            "技校",
            "高中",
            "初中",
            "小学",
            "文盲"
        )
    )

    override fun getLayoutId(): Int {
        return R.layout.fragment_diagnosis_question_detail_info
    }

    override fun build() {

        setTitle("患者信息")
        setTitleBack {
            saveOrExit()
        }
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            checkUserInfo()
        }
        // The name field uses a NameLengthFilter with limit 20, and the contact field below is
        // capped at 11 characters of digit input.
        findViewById<CommonEditBarNewLayout>(R.id.patient_name).mContentEt?.filters =
            arrayOf(NameLengthFilter(20))
        findViewById<CommonEditBarNewLayout>(R.id.patient_contact).setInputLength(11)
        findViewById<CommonEditBarNewLayout>(R.id.patient_contact).mContentEt?.inputType =
            InputType.TYPE_CLASS_NUMBER
        findViewById<CommonEditBarNewLayout>(R.id.patient_birthday).setOnClickListener {
            showTimeSelectDialog()
        }
        findViewById<CommonEditBarNewLayout>(R.id.patient_education).setOnClickListener {
            showEducationSelectDialog()
        }
        // The caller must put a PatientDetail under "ASSES_INFO"; if the extra is missing, this
        // non-null cast throws.
        patientDetail = intent?.getSerializableExtra("ASSES_INFO") as PatientDetail

        // Only "男" and "女" check a button; any other value, null included, leaves both unchecked,
        // so checkUserInfo will ask for the sex.
        when (patientDetail.patient_sex) {
            "男" -> {
                findViewById<RadioButton>(R.id.rb_male).isChecked = true
                findViewById<RadioButton>(R.id.rb_female).isChecked = false

            }
            "女" -> {
                findViewById<RadioButton>(R.id.rb_female).isChecked = true
                findViewById<RadioButton>(R.id.rb_male).isChecked = false

            }
            else -> {
                findViewById<RadioButton>(R.id.rb_female).isChecked = false
                findViewById<RadioButton>(R.id.rb_male).isChecked = false

            }
        }

        // Null fields become "" so that later comparisons with view text, which is "" when blank,
        // match; TextUtils.equals(null, "") is false, so an untouched null name would otherwise
        // trigger the save prompt.
        if (TextUtils.isEmpty(patientDetail.patient_name)) {
            patientDetail.patient_name = ""
        }
        if (TextUtils.isEmpty(patientDetail.patient_edu)) {
            patientDetail.patient_edu = ""
        }
        if (TextUtils.isEmpty(patientDetail.patient_tel)) {
            patientDetail.patient_tel = ""
        }
        if (TextUtils.isEmpty(patientDetail.patient_sex)) {
            patientDetail.patient_sex = ""
        }
        // saveOrExit formats the stored birthday through the same DateFormatUtils.formatDate, so
        // an unchanged date compares equal as text.
        findViewById<CommonEditBarNewLayout>(R.id.patient_birthday).mChooseTv?.text =
            DateFormatUtils.formatDate(patientDetail.patient_birthday)
        findViewById<CommonEditBarNewLayout>(R.id.patient_name).mContentEt?.setText(patientDetail.patient_name)
        findViewById<CommonEditBarNewLayout>(R.id.patient_education).mChooseTv?.text =
            patientDetail.patient_edu
        findViewById<CommonEditBarNewLayout>(R.id.patient_contact).mContentEt?.setText(patientDetail.patient_tel)
    }

    override fun onBackPressed() {
        saveOrExit()
    }

    /**
     * Reads the current text of all four rows, plus the sex, derived the same way saveUserInfo
     * does, and checks them against patientDetail.
     */
    private fun saveOrExit() {
        val patient_name =
            findViewById<CommonEditBarNewLayout>(R.id.patient_name).mContentEt?.text.toString()
        val patient_birthday =
            findViewById<CommonEditBarNewLayout>(R.id.patient_birthday).mChooseTv?.text.toString()
        val patient_education =
            findViewById<CommonEditBarNewLayout>(R.id.patient_education).mChooseTv?.text.toString()
        val patient_contact =
            findViewById<CommonEditBarNewLayout>(R.id.patient_contact).mContentEt?.text.toString()
        val patient_gender = findViewById<RadioGroup>(R.id.patient_gender).checkedRadioButtonId
        var genderCheck = ""
        genderCheck = if (findViewById<RadioButton>(R.id.rb_male).isChecked) {
            "男"
        } else if (findViewById<RadioButton>(R.id.rb_female).isChecked) {
            "女"
        } else {
            ""
        }
        // Example: opened with an empty name, the user types "Li"; "Li" differs from "", so the
        // save prompt appears. If all five values match, the screen closes without setting a
        // result.
        if (!TextUtils.equals(patient_name, patientDetail.patient_name) ||
            !TextUtils.equals(
                patient_birthday,
                DateFormatUtils.formatDate(patientDetail.patient_birthday)
            )
            || !TextUtils.equals(patient_education, patientDetail.patient_edu)
            || !TextUtils.equals(patient_contact, patientDetail.patient_tel)
            || !TextUtils.equals(genderCheck, patientDetail.patient_sex)
        ) {
            showExitTips()
        } else
            finish()
    }

    private fun showEducationSelectDialog() {

        // The wheel items are the helper's labels, and the picked index maps straight back to a
        // label.
        val mAdapter = object : AbstractWheelTextAdapter(context, R.layout.adapter_wheel_text) {
            override fun getItemsCount(): Int {
                return educationHelper.getTitles().size
            }

            override fun getItemText(index: Int): CharSequence {
                return educationHelper.getTitles()[index]
            }
        }
        val dialog =
            OnePickerDialog(context, "受教育程度", mAdapter) { _, id ->
                educationHelper.setPosition(id)
                val text = educationHelper.getTitles()[id]
                findViewById<CommonEditBarNewLayout>(R.id.patient_education).mChooseTv?.text = text
            }
        dialog.show()
        // The wheel is moved to the stored index after the dialog is shown.
        dialog.setPostion(educationHelper.getPosition())
    }

    /**
     * Opens a year-month-day picker whose chosen date is written into the birthday row in the same
     * format that build uses.
     */
    private fun showTimeSelectDialog() {
        val dialog = DatePickDialog(context)
        dialog.setType(DateType.TYPE_YMD)
        dialog.setMessageFormat("yyyy-MM-dd")

        //设置上下年分限制
        dialog.setYearLimt(200)
        dialog.setTitle("出生日期")
        dialog.setOnSureLisener { date ->
            findViewById<CommonEditBarNewLayout>(R.id.patient_birthday).mChooseTv?.text =
                DateFormatUtils.formatDate(date)

        }
        dialog.show()
    }

    /**
     * Checks name, sex, birthday, education and contact in that order; the first empty one shows
     * its notice and returns, and saveUserInfo runs only when all five are filled.
     */
    private fun checkUserInfo() {
        if (TextUtils.isEmpty(
                findViewById<CommonEditBarNewLayout>(R.id.patient_name).mContentEt?.text
            )
        ) {
            showInputCompletelyTips("请填写患者姓名")
            return
        }

        // -1 is the RadioGroup value for no checked button.
        if (findViewById<RadioGroup>(R.id.patient_gender).checkedRadioButtonId == -1) {
            showInputCompletelyTips("请选择患者性别")
            return
        }

        if (TextUtils.isEmpty(
                findViewById<CommonEditBarNewLayout>(R.id.patient_birthday).mChooseTv?.text
            )
        ) {
            showInputCompletelyTips("请选择出生日期")
            return
        }


        if (TextUtils.isEmpty(
                findViewById<CommonEditBarNewLayout>(R.id.patient_education).mChooseTv?.text
            )
        ) {
            showInputCompletelyTips("请选择受教育程度")
            return
        }

        if (TextUtils.isEmpty(
                findViewById<CommonEditBarNewLayout>(R.id.patient_contact).mContentEt?.text
            )
        ) {
            showInputCompletelyTips("请输入联系方式")
            return
        }

        saveUserInfo()
    }

    /**
     * Copies the form into patientDetail and returns it; it is reached only through checkUserInfo,
     * so every field is non-empty here.
     */
    private fun saveUserInfo() {

        if (findViewById<RadioButton>(R.id.rb_male).isChecked) {
            patientDetail.patient_sex = "男"
        } else if (findViewById<RadioButton>(R.id.rb_female).isChecked) {
            patientDetail.patient_sex = "女"
        } else {
            patientDetail.patient_sex = ""
        }

        // The birthday is parsed back from the displayed text, so the format written by build and
        // the date picker must be one TimeUtil.getDateFromFormatString can read.
        patientDetail.patient_birthday =
            TimeUtil.getDateFromFormatString(findViewById<CommonEditBarNewLayout>(R.id.patient_birthday).mChooseTv?.text.toString())
        patientDetail.patient_name =
            findViewById<CommonEditBarNewLayout>(R.id.patient_name).mContentEt?.text.toString()
        patientDetail.patient_edu =
            findViewById<CommonEditBarNewLayout>(R.id.patient_education).mChooseTv?.text.toString()
        patientDetail.patient_tel =
            findViewById<CommonEditBarNewLayout>(R.id.patient_contact).mContentEt?.text.toString()

        // The updated object goes back on this activity's own intent under the same key and is
        // returned with result code 101.
        intent.putExtra("ASSES_INFO", patientDetail)
        setResult(101, intent)
        finish()

    }

    /**
     * Shows the given message in a dialog with a single acknowledge button; the caller's check has
     * already returned, so the form stays open for correction.
     */
    private fun showInputCompletelyTips(title: String) {
        val dialog = AlertDialog.showDialog(this, title, { true }, false)
        dialog.setOkLabel("知道了")
    }

    private fun showExitTips() {
        val dialog = AlertDialog.showDialog(
            this,
            "是否保存所填信息？",
            {
                // Saving here checks the fields first; a complete form is saved and the screen
                // finishes, because saveUserInfo calls finish().
                checkUserInfo()
                true
            },
            true
        )
        dialog.setOkLabel("保存")
        dialog.setCancelBtnLabel("不保存")
        // Choosing not to save finishes without setting a result, so the caller keeps its original
        // record.
        dialog.setOnCancelListener {
            finish()
        }
    }
}

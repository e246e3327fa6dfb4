/*
 * Drives a questionnaire form in which each row opens a bottom PopupWindowSelect, and that popup's
 * listener stores the chosen text in a field and shows it in the row's TextView. The medicine row
 * works differently: it opens SelectMedicineAIActivity, and the result arrives through the
 * EventBus subscriber getEvent, which fills mMedicineInfo, medicineList and medicineDetail.
 * Submitting validates in two stages, first the click handler and then continueCheck. On success
 * it stores a SurveyBean, starts TimeService and moves on to the video step. The date choice sets
 * keepDate, which getEvent copies into the medicine info when the event arrives, so the date has
 * to be picked before the medicine.
 */
package com.torvitor.gardaza.component.evaluation

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.diary.business.DbsMidicineBean
import com.torvitor.gardaza.component.evaluation.Business.EvaluateBundle
import com.torvitor.gardaza.component.evaluation.Business.EvaluateList
import com.torvitor.gardaza.component.evaluation.Business.EventMedicine
import com.torvitor.gardaza.component.evaluation.Business.MedicineInfo
import com.torvitor.gardaza.component.evaluation.Business.SurveyBean
import com.torvitor.gardaza.support.TimeService
import com.torvitor.utils.JsonTools
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class QuestionnaireSurveyActivity : BaseActivity() {
    /**
     * A new popup replaces this one on every row click, so only the latest instance is held.
     */
    lateinit var mPopupWindowSelect: PopupWindowSelect
    var onOff: String? = null
    var mMedicineDate = ""
    var mFeel = ""
    var mEffect = ""
    var mMedicineInfo: MedicineInfo? = null
    var medicineDetail = ""
    /**
     * Holds the medicines from the last non-empty medicine event and is sent back as JSON when the
     * picker is reopened.
     */
    var medicineList = mutableListOf<DbsMidicineBean>()
    /**
     * Milliseconds timestamp of either now or the same time one day earlier, set by the date
     * popup; it stays 0 until a date other than the escaped option is chosen.
     */
    var keepDate = 0L
    override fun build() {
        setTitle("问卷填写")
        setTitleBack{
            onBackPressed()
        }
        // Registration is what lets getEvent receive EventMedicine posts.
        EventBus.getDefault().register(this)
        // This is a separate inflated copy of the layout, used only as the anchor view for every
        // showAtLocation call; the form's own widgets are found with findViewById instead.
        val view = LayoutInflater.from(context).inflate(R.layout.activity_questionnaire_survey, null)
        findViewById<RelativeLayout>(R.id.mDateRv).setOnClickListener {

            mPopupWindowSelect = PopupWindowSelect(context, EvaluateList.medicineDataList, mMedicineDate )

            mPopupWindowSelect.showAtLocation(view,Gravity.BOTTOM,0,0)

            mPopupWindowSelect.setMSelectListener {
                mMedicineDate = it
                findViewById<TextView>(R.id.mDateTv).text = mMedicineDate
                // Choosing this escaped option hides the medicine title, row and divider, and on
                // submit it drops any medicine info so that medicine becomes optional.
                if (mMedicineDate == "\u66f4\u4e45\u4ee5\u524d") {
                    findViewById<TextView>(R.id.mMedicineTitle).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.mMedicineTitleRv).visibility = View.GONE
                    findViewById<View>(R.id.mView2).visibility = View.GONE
                } else {
                    val calendar = Calendar.getInstance()
                    //是否保存到上一天
                    if (mMedicineDate == "\u4eca\u5929") {
                         keepDate = calendar.timeInMillis
                    } else {
                        // Any other option stores the current clock time minus one day, so picking
                        // it at 09:30 yields 09:30 of the previous day in milliseconds.
                        calendar.add(Calendar.DATE, -1)
                        keepDate = calendar.timeInMillis
                    }
                    findViewById<TextView>(R.id.mMedicineTitle).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.mMedicineTitleRv).visibility = View.VISIBLE
                    findViewById<View>(R.id.mView2).visibility = View.VISIBLE
                }
            }
        }

        findViewById<RelativeLayout>(R.id.mFeelRv).setOnClickListener {
            mPopupWindowSelect = PopupWindowSelect(context, EvaluateList.feelList, mFeel )

            mPopupWindowSelect.showAtLocation(view,Gravity.BOTTOM,0,0)

            mPopupWindowSelect.setMSelectListener {
                mFeel = it
                findViewById<TextView>(R.id.mFeelTv).text = mFeel
            }
        }

        findViewById<RelativeLayout>(R.id.mEquipmentRv).setOnClickListener {
            // Device on/off uses the same option list as medicine effect; onOff starts null and is
            // not required on submit.
            mPopupWindowSelect = PopupWindowSelect(context, EvaluateList.onOffList, onOff )

            mPopupWindowSelect.showAtLocation(view,Gravity.BOTTOM,0,0)

            mPopupWindowSelect.setMSelectListener {
                onOff = it
                findViewById<TextView>(R.id.mEquipmentTv).text = onOff
            }
        }

        findViewById<RelativeLayout>(R.id.mMedicineTitleRv).setOnClickListener {
            // 跳转到选药页面
            if (mMedicineInfo == null) {
                SelectMedicineAIActivity.start(context, null, null)
            } else {
                // Reopening sends the stored list as JSON together with the earlier event time;
                // mMedicineInfo is non-null only after a non-empty medicine event.
                SelectMedicineAIActivity.start(context, JsonTools.toString(medicineList), mMedicineInfo!!.eventTime)
            }
        }

        findViewById<RelativeLayout>(R.id.mMedicineEffectRv).setOnClickListener {
            mPopupWindowSelect = PopupWindowSelect(context, EvaluateList.onOffList, mEffect )

            mPopupWindowSelect.showAtLocation(view,Gravity.BOTTOM,0,0)

            mPopupWindowSelect.setMSelectListener {
                mEffect = it
                findViewById<TextView>(R.id.mMedicineEffectTv).text = mEffect
            }
        }
        findViewById<Button>(R.id.mSubmitBt).setOnClickListener {
            // 跳转到下一页

            if (mMedicineDate.isEmpty()) {
                showAlert(context, "请填写必填项信息")
                return@setOnClickListener
            }

            if (mMedicineDate == "\u66f4\u4e45\u4ee5\u524d") {
                mMedicineInfo = null
                continueCheck()
            } else {
                // medicineDetail is filled only by getEvent, so a medicine must have been picked
                // whenever the date is not the escaped option.
                if (medicineDetail.isEmpty()) {
                    showAlert(context, "请填写必填项信息")
                    return@setOnClickListener
                } else {
                    continueCheck()
                }
            }
        }
    }
    fun showAlert(context: Activity, msg:String) {
        AlertDialog.showDialog(context, msg)
    }

    private fun continueCheck() {
        // Feel and effect are checked only here, after the date and medicine checks in the submit
        // handler pass; onOff is never checked, so it may be saved as null.
        if (mFeel.isEmpty()) {
            showAlert(context, "请填写必填项信息")
            return
        }
        if (mEffect.isEmpty()) {
            showAlert(context, "请填写必填项信息")
            return
        }
        //暂存
        val surveyBean = SurveyBean(mMedicineDate, JsonTools.toString(mMedicineInfo), mFeel, onOff, mEffect)
        // The survey is stored per userId, and mMedicineInfo is serialized as JSON, which is null
        // after the escaped-date choice.
        EvaluateBundle.saveSurveyBundleBundle(JsonTools.toString(surveyBean), userId)
        val timeServiceIntent = Intent(context, TimeService::class.java)
        // TimeService receives 45 minutes and 0 seconds as extras.
        val mMinute = 45
        timeServiceIntent.putExtra("minute", mMinute)
        val mSecond = 0
        timeServiceIntent.putExtra("second", mSecond)
        startService(timeServiceIntent)
        SpTools.saveProp("KEY_SHOW_EVALUATE_POP", true)
        // Clears any saved video list for this user before EvaluateVideoStartActivity opens.
        EvaluateBundle.saveVideoList(null, userId)
        EvaluateVideoStartActivity.start(context, 0, null, 1)
        finish()
    }

    @Subscribe
    fun getEvent(event: EventMedicine) {
        // An empty eventInfo only shows the none label and returns, leaving mMedicineInfo,
        // medicineList and medicineDetail as they were.
        if (event.getEventMedicine().eventInfo.isEmpty()) {
            findViewById<TextView>(R.id.mMedicineTv).text = "无"
            return
        }
        mMedicineInfo = event.getEventMedicine()
        // keepDate is copied at the moment the event arrives, so a later date change does not
        // update it.
        mMedicineInfo!!.keepDate = keepDate
        val mDatas = JsonTools.fromJsonToList(event.getEventMedicine().eventInfo, DbsMidicineBean::class.java)
        medicineDetail = ""
        for (i in mDatas.indices) {
            val bean = mDatas[i]
            // Entries are joined with a newline and have no trailing one, so A 1 and B 2 become "A
            // 1\nB 2".
            medicineDetail = if (i < mDatas.size - 1) {
                "$medicineDetail${bean.name} ${bean.dose}\n"
            } else {
                "$medicineDetail${bean.name} ${bean.dose}"
            }
        }
        // Clear followed by addAll replaces the list rather than appending to it.
        medicineList.clear()
        medicineList.addAll(mDatas)
        findViewById<TextView>(R.id.mMedicineTv).text = medicineDetail
    }

    override fun onBackPressed() {
        // Both system Back and the title back arrow open EvaluateContentActivity with all zero
        // arguments and close this form, discarding unsaved answers.
        EvaluateContentActivity.start(context, 0, 0, 0, 0, 0)
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_questionnaire_survey
    }

}

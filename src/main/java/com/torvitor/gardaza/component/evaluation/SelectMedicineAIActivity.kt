/*
 * Collects a list of medicines and a last-dose time, then posts them over EventBus and closes.
 * Medicines come from a JSON extra in the launching intent and from AddDrugAIActivity results.
 * Each one is appended to `list` and shown as a row in symptom_group. Both must stay in the same
 * order, because deleting a row removes the `list` entry at that row's index. Saving serializes
 * `list` to JSON, reads the time from timeView and wraps both in an EventMedicine, either from the
 * title-bar save button or from the dialog shown on back press.
 */
package com.torvitor.gardaza.component.evaluation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.diary.business.DbsMidicineBean
import com.torvitor.gardaza.component.evaluation.Business.EventMedicine
import com.torvitor.gardaza.component.evaluation.Business.MedicineInfo
import com.torvitor.gardaza.view.dialog.TimePickerDialogHM
import com.torvitor.gardaza.view.recycleView.ViewHolder
import com.torvitor.utils.JsonTools

import java.util.Calendar

import org.greenrobot.eventbus.EventBus

class SelectMedicineAIActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_dbs_diary_getup
    }

    companion object {
        /**
         * Both values travel as string extras; a null or empty extra leaves the screen with no
         * preloaded medicines or with the current time.
         */
        fun start(context: Context, medicineList: String?, eventTime: String?) {
            val intent = Intent(context, SelectMedicineAIActivity::class.java)
            intent.putExtra("medicineList",medicineList)
            intent.putExtra("eventTime",eventTime)
            context.startActivity(intent)
        }
    }

    /**
     * Created lazily on the first tap on the time view and reused afterwards.
     */
    var timePickerDialog: TimePickerDialogHM? = null
    /**
     * Working list that save serializes; entry i always matches row i in symptom_group.
     */
    var list: MutableList<DbsMidicineBean> = mutableListOf()
    /**
     * Holds only the medicines parsed from the intent; later additions and deletions go to `list`,
     * not here.
     */
    var medicineList: MutableList<DbsMidicineBean> = mutableListOf()
    var eventTime = ""

    override fun build() {
        title = "服药"
        setTitleRight("保存")
        // Each preloaded medicine gets a row labelled name, comma, dose, semicolon; for example
        // name A with dose 1片 shows "A,1片;".
        if (intent.getStringExtra("medicineList").isNullOrEmpty().not()){
            medicineList = JsonTools.fromJsonToList(intent.getStringExtra("medicineList"), DbsMidicineBean::class.java)
            list.addAll(medicineList)
            medicineList.forEach {
                addSymptom(it.name+","+it.dose+";")
            }
        }

        if (intent.getStringExtra("eventTime").isNullOrEmpty().not()){
            eventTime = intent.getStringExtra("eventTime") ?: ""
        }

        setTitleRight(View.OnClickListener {
            save()
        })

        setTitleBack(View.OnClickListener {
            onBackPressed()
        })
        findViewById<TextView>(R.id.description).text = "服药情况"
        findViewById<TextView>(R.id.symptom_view).text = "最后一次服药时间"
        findViewById<TextView>(R.id.text_content).text = "请记录您的服药时间，服用药品，本次服用的药量。例如：6:10 美多芭1片"
        // With no preset time, the current clock time is shown in HHmm form.
        if (eventTime.isEmpty()){
            val calendar = Calendar.getInstance()
            findViewById<TextView>(R.id.timeView).text = DateFormatUtils.formatHHmm(calendar.time)
        }else{
            findViewById<TextView>(R.id.timeView).text = eventTime
        }

        findViewById<ConstraintLayout>(R.id.symptom_description).setOnClickListener {
            // The count includes preloaded medicines, so a screen opened with 10 entries cannot
            // add more.
            if (list.size >= 10) {
                showAlert("最多只能添加10条记录")
                return@setOnClickListener
            }
            // Request code 1 is the only one onActivityResult handles.
            startActivityForResult(Intent(context, AddDrugAIActivity::class.java), 1)
        }

        findViewById<TextView>(R.id.timeView).setOnClickListener {
            // The picker callback writes the chosen time back into timeView, which is where save
            // reads it.
            if (timePickerDialog == null) {
                timePickerDialog = TimePickerDialogHM(context as Activity?) { time, _, _ ->
                    val tv = findViewById<TextView>(R.id.timeView)
                    tv.text = time
                }
            }
            timePickerDialog!!.show()
            // The picker is set after showing, from the displayed text, so it opens at the time
            // currently shown.
            timePickerDialog!!.setTime(findViewById<TextView>(R.id.timeView).text.toString())
        }
    }

    private fun save() {
        // With nothing added, a toast is shown and the screen stays open.
        if (list.isEmpty()) {
            showToast("请您添加服药情况")
            return
        }
        var medicineData: String = JsonTools.toString(list)
        // The time is taken from the view rather than the eventTime field, so a time picked on
        // this screen is the one saved.
        val eventTime: String = findViewById<TextView>(R.id.timeView).text.toString()
        var medicineInfo = MedicineInfo(medicineData, eventTime, 0L, "服药")
        val eventMedicine = EventMedicine(medicineInfo)
        EventBus.getDefault().post(eventMedicine)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // AddDrugAIActivity reports a chosen medicine with result code 2
        if (resultCode != 2) {
            return
        }
        when (requestCode) {
            1 -> {
                // The returned medicine is added to `list` and as a row in the same order, keeping
                // the index alignment.
                val record = data?.getSerializableExtra("medicineBean") as DbsMidicineBean
                list.add(record)
                addSymptom(record.name+","+record.dose+";")
            }
        }
    }

    private fun addSymptom(result: String) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_dbs_diary, findViewById(R.id.symptom_group), false)
        val holder = ViewHolder(view)
        holder.setText(R.id.text_view,result)

        holder.get<View>(R.id.delete_btn).setOnClickListener {
            AlertDialog.showDialog(context as Activity, "确定删除吗？") {
                // The index is looked up when deletion is confirmed, so earlier deletions cannot
                // leave it stale; the same index then removes the matching list entry.
                val index: Int = findViewById<LinearLayout>(R.id.symptom_group).indexOfChild(view)
                findViewById<LinearLayout>(R.id.symptom_group).removeView(view)
                list.removeAt(index)
                true
            }
        }

        // Rows are appended last, mirroring list.add.
        findViewById<LinearLayout>(R.id.symptom_group).addView(view)
    }

    override fun onBackPressed(){
        // Choosing save runs save(), which closes only when the list is non-empty; choosing not to
        // save closes without posting.
        var alertDialog = AlertDialog.showDialog(context as Activity,"是否要保存本次记录？",true){
            save()
        }
        alertDialog.setOnCancelListener(View.OnClickListener {
            finish()
        })
        alertDialog.setOkLabel("保存")
        alertDialog.setCancelBtnLabel("不保存")
        alertDialog.setOnCancelListener(View.OnClickListener {
            finish()
        })
    }
}

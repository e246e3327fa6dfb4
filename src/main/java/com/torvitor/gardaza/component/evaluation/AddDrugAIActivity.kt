/*
 * Lets the user pick exactly one medicine and one dose from two tag flow layouts and returns the
 * choice to the caller. Both tag lists are loaded per user from EvaluateBundle, or from the
 * EvaluateList defaults when nothing is stored. After each add or confirmed delete, the whole list
 * is saved back as JSON. Saving requires a selection in both layouts. The result is a
 * DbsMidicineBean sent back with result code 2.
 */
package com.torvitor.gardaza.component.evaluation

import android.content.Intent
import android.widget.TextView

import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.diary.business.DbsMidicineBean
import com.torvitor.gardaza.component.evaluation.Business.EvaluateBundle
import com.torvitor.gardaza.component.evaluation.Business.EvaluateList
import com.torvitor.gardaza.view.flowlayout.StringTagAdapter
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout
import com.torvitor.gardaza.view.flowlayout.TagView
import com.torvitor.utils.JsonTools

import java.io.Serializable
import java.util.TreeSet

class AddDrugAIActivity : BaseActivity() {
    /**
     * medicine and number are written as tags are added and are overwritten from the current
     * selections in save().
     */
    var medicine: String? = null
    var number: String? = null
    var medicineList: MutableList<String> = mutableListOf()
    var numberList: MutableList<String> = mutableListOf()
    /**
     * Keep the selection from before a delete so it can be reapplied after the adapter is rebuilt.
     */
    var nameSelect: String? = null
    var numberSelect: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_dbs_add_drug
    }

    override fun build() {

        setTitle("服药情况")
        setTitleRight("保存")
        this.showInfo()
        findViewById<TextView>(R.id.text).text = "请选择药品（单选）"

    }

    private fun showInfo() {
        val name = EvaluateBundle.getMedicineName(userId)
        val number = EvaluateBundle.getMedicineNumber(userId)
        // A null or empty stored list falls back to the defaults. The adapters and listeners below
        // all work on these same list objects.
        medicineList.addAll(if (name.isNullOrEmpty()) EvaluateList.medicineListDefault else name)
        numberList.addAll(if (number.isNullOrEmpty()) EvaluateList.numberListDefault else number)
        findViewById<TagFlowLayout>(R.id.drug_name).adapter = StringTagAdapter(medicineList, true)
        findViewById<TagFlowLayout>(R.id.rv_drugs).adapter = StringTagAdapter(numberList, true)
        // When the count passes 35, the just-added tag is taken back out of the adapter's data.
        // For example, a 36th tag gives 36 > 35, so at most 35 tags remain.
        findViewById<TagFlowLayout>(R.id.drug_name).setOnAddTagClickListener { parent ->
            if (medicineList.size > 35) {
                showAlert("标签添加已达上限")
                findViewById<TagFlowLayout>(R.id.drug_name).adapter.getmTagDatas().remove(parent)
                findViewById<TagFlowLayout>(R.id.drug_name).adapter.notifyDataChanged()
                return@setOnAddTagClickListener
            }
            // The new tag becomes the only selection. Its index is found by value, so if two tags
            // have the same text, the first one is selected.
            val selectList = TreeSet<Int>()
            selectList.add(medicineList.indexOf(parent))
            findViewById<TagFlowLayout>(R.id.drug_name).adapter.setSelectedList(selectList)
            val listSelect = findViewById<TagFlowLayout>(R.id.drug_name).getSelectedList<String>()
            // Joins the trimmed selected values with commas and drops the last comma; a selection
            // of "A " gives "A". With no selection, medicine keeps its previous value.
            val sb = StringBuffer()
            if (listSelect.isNotEmpty()) {
                for (i in listSelect.indices) {
                    sb.append(listSelect[i].trim { it <= ' ' }).append(',')
                }
                medicine = sb.substring(0, sb.length - 1)
            }
            // The full list is saved after every accepted add, so added tags come back on the next
            // visit.
            EvaluateBundle.saveMedicineName(JsonTools.toJson(medicineList), userId)
        }
        // Same flow as the medicine listener, but for doses, writing number and saving with
        // saveMedicineNumber.
        findViewById<TagFlowLayout>(R.id.rv_drugs).setOnAddTagClickListener { parent ->
            if (numberList.size > 35) {
                showAlert("标签添加已达上限")
                findViewById<TagFlowLayout>(R.id.rv_drugs).adapter.getmTagDatas().remove(parent)
                findViewById<TagFlowLayout>(R.id.rv_drugs).adapter.notifyDataChanged()
                return@setOnAddTagClickListener
            }
            val selectList = TreeSet<Int>()
            selectList.add(numberList.indexOf(parent))
            findViewById<TagFlowLayout>(R.id.rv_drugs).adapter.setSelectedList(selectList)
            val listSelect = findViewById<TagFlowLayout>(R.id.rv_drugs).getSelectedList<String>()
            val sb = StringBuffer()
            if (listSelect.isNotEmpty()) {
                for (i in listSelect.indices) {
                    sb.append(listSelect[i].trim { it <= ' ' }).append(',')
                }
                this.number = sb.substring(0, sb.length - 1)
            }
            EvaluateBundle.saveMedicineNumber(JsonTools.toJson(numberList), userId)
        }
        // A tap offers deletion only for a tag that is not a default and not the current
        // selection; any other tap does nothing here.
        findViewById<TagFlowLayout>(R.id.drug_name).setOnDetectTagClickListener { parent, position ->
            var value = medicineList[position]

            nameSelect = findViewById<TagFlowLayout>(R.id.drug_name).getSelectedObject<String>()
            if (!EvaluateList.medicineListDefault.contains(value) && nameSelect != value) {
                // On confirmation the tag is removed from the view and the list, then the adapter
                // is rebuilt. The tag whose text matches the earlier selection is selected again
                // by its new index, and the list is saved. The lambda returns true to the dialog.
                AlertDialog.showDialog(context, "确认删除$value" + "吗？") {
                    findViewById<TagFlowLayout>(R.id.drug_name).removeView(parent)
                    medicineList.removeAt(position)
                    findViewById<TagFlowLayout>(R.id.drug_name).adapter = StringTagAdapter(medicineList, true)
                    for (i in medicineList.indices) {
                        if (medicineList[i] == nameSelect) {
                            findViewById<TagFlowLayout>(R.id.drug_name).doSelect(findViewById<TagFlowLayout>(R.id.drug_name).getChildAt(i) as TagView, i)
                        }
                    }
                    EvaluateBundle.saveMedicineName(JsonTools.toJson(medicineList), userId)
                    true
                }
                return@setOnDetectTagClickListener
            } else {
                return@setOnDetectTagClickListener
            }
        }
        findViewById<TagFlowLayout>(R.id.rv_drugs).setOnDetectTagClickListener { parent, position ->
            var value = numberList[position]

            numberSelect = findViewById<TagFlowLayout>(R.id.rv_drugs).getSelectedObject<String>()
            // Unlike the medicine side, this checks the whole selected list rather than the single
            // selected object before offering deletion.
            if (!EvaluateList.numberListDefault.contains(value) && !findViewById<TagFlowLayout>(R.id.rv_drugs).getSelectedList<String>().contains(value)) {
                AlertDialog.showDialog(context, "确认删除$value" + "吗？") {
                    findViewById<TagFlowLayout>(R.id.rv_drugs).removeView(parent)
                    numberList.removeAt(position)
                    findViewById<TagFlowLayout>(R.id.rv_drugs).adapter = StringTagAdapter(numberList, true)
                    for (i in numberList.indices) {
                        if (numberList[i] == numberSelect) {
                            findViewById<TagFlowLayout>(R.id.rv_drugs).doSelect(findViewById<TagFlowLayout>(R.id.rv_drugs).getChildAt(i) as TagView, i)
                        }
                    }
                    EvaluateBundle.saveMedicineNumber(JsonTools.toJson(numberList), userId)
                    true
                }
                return@setOnDetectTagClickListener
            } else {
                return@setOnDetectTagClickListener
            }
        }
        setTitleRight {
            save()
        }
    }

    private fun save() {
        // Each missing selection shows its own toast and returns, so the screen stays open until
        // both a medicine and a dose are chosen.
        if (findViewById<TagFlowLayout>(R.id.drug_name).isSelectNone) {
            showToast("请选择本次服用的药品")
            return
        }
        if (findViewById<TagFlowLayout>(R.id.rv_drugs).isSelectNone) {
            showToast("请选择本次服用药量")
            return
        }
        medicine = findViewById<TagFlowLayout>(R.id.drug_name).getSelectedObject<String>()
        number = findViewById<TagFlowLayout>(R.id.rv_drugs).getSelectedObject<String>()

        val dbsMidicineBean = DbsMidicineBean()
        dbsMidicineBean.dose = number
        dbsMidicineBean.name = medicine
        // The caller must read the "medicineBean" extra and expect result code 2; the bean is
        // passed as Serializable.
        val intent = Intent().putExtra("medicineBean", dbsMidicineBean as Serializable)
        setResult(2, intent)
        finish()
    }
}

/*
 * Collects a medication user's name, ID-card number, offline-diagnosis answer and allergy answer,
 * and saves them to the server. build wires the screen up. It fills the preset disease and drug
 * tag lists and asks for the last saved record, which updateView uses to prefill fields and
 * selections. It also sets radio listeners that show or hide the tag sections. On save, submitData
 * runs local checks, then checkCard asks the server whether name and card match and stores the
 * answer in check; only that callback calls submitInfoData, which posts the record. Both tag
 * sections keep a working name list, a fixed preset copy and a sorted set of selected indexes.
 */
package com.torvitor.gardaza.component.buymedicine.ui

import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseSupportFragment
import com.torvitor.gardaza.component.buymedicine.model.UserDrugInfoBean
import com.torvitor.gardaza.component.buymedicine.model.UserInfoCheckBean
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.FormatUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.view.flowlayout.StringTagAdapter
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout
import com.torvitor.utils.JsonTools
import java.util.TreeSet

class UserDrugInfoFragment : BaseSupportFragment() {

    /**
     * Null until build sets it to false; the checkCard callbacks overwrite it, and submitInfoData
     * reads it with !!, which holds because submitInfoData is only called right after onSuccess
     * assigns it.
     */
    var check:Boolean? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_drug_info
    }

    /**
     * Preset disease names, copied by getData into diseaseList (the working list, which grows with
     * names from a saved record) and into diseaseList1 (left as the presets, used to tell preset
     * tags from added ones).
     */
    var array1 = arrayOf("帕金森","肌张力障碍","特发性震颤")
    var diseaseList : MutableList<String>? = mutableListOf()
    var diseaseList1 : MutableList<String>? = mutableListOf()

    /**
     * Preset drug names, copied by getData into drugList (working list shown as tags) and
     * drugList2 (preset copy consulted before a tag may be deleted).
     */
    var array2 = arrayOf("青霉素", "头孢类抗生素", "破伤风抗霉素 ( TAT )",
    "普鲁卡因", "地卡因", "磺胺类药物", "链霉素", "维生素 B1", "泛影葡胺", "安定", "阿司匹林", "去痛片")
    var drugList : MutableList<String>? = mutableListOf()
    var drugList2 : MutableList<String>? = mutableListOf()

    /**
     * Order matters: getData must fill the lists before diseaseInfo and drugInfo build adapters
     * from them. The null calls show the presets with nothing selected, and updateView later calls
     * both again with the saved record, replacing those adapters.
     */
    override fun build() {
        check = false
        setTitle("用药人信息")
        // Caps input at 10 characters for the name and 18 for the card, the same length submitData
        // requires before validating the card.
        this.requireView().findViewById<EditText>(R.id.patient_name).filters = arrayOf(InputFilter.LengthFilter(10))
        this.requireView().findViewById<EditText>(R.id.patient_card).filters = arrayOf(InputFilter.LengthFilter(18))

        setTitleBack { context.onBackPressed() }
        this.requireView().findViewById<Button>(R.id.save).setOnClickListener {
            submitData()
        }
        getData()
        loadData()
        showInfo()
        diseaseInfo(null)
        drugInfo(null)
    }

    private fun showInfo() {
        // RadioGroup reports -1 as checkedRadioButtonId when no option is chosen, and
        // findViewById(-1) returns null, so this tests "unanswered"; in that case both buttons get
        // the neutral color and the drug tags are hidden.
        if (this.requireView().findViewById<RadioGroup>(R.id.radio_drug).findViewById<View>(this.requireView().findViewById<RadioGroup>(R.id.radio_drug).checkedRadioButtonId) == null){
            this.requireView().findViewById<RadioButton>(R.id.radio_4).setTextColor(this.resources.getColor(R.color.black_292f38))
            this.requireView().findViewById<RadioButton>(R.id.radio_3).setTextColor(this.resources.getColor(R.color.black_292f38))
            this.requireView().findViewById<LinearLayout>(R.id.ll_drug).visibility = View.GONE
        }

        // Same unanswered test for the diagnosis group; it hides the disease tags together with
        // their label, star and divider.
        if (this.requireView().findViewById<RadioGroup>(R.id.radio_inquiry).findViewById<View>(this.requireView().findViewById<RadioGroup>(R.id.radio_inquiry).checkedRadioButtonId) == null){
            this.requireView().findViewById<RadioButton>(R.id.radio_2).setTextColor(this.resources.getColor(R.color.black_292f38))
            this.requireView().findViewById<RadioButton>(R.id.radio_1).setTextColor(this.resources.getColor(R.color.black_292f38))
            this.requireView().findViewById<TextView>(R.id.textView_inquiry).visibility = View.GONE
            this.requireView().findViewById<View>(R.id.view3).visibility = View.GONE
            this.requireView().findViewById<TextView>(R.id.disease_star).visibility = View.GONE
            this.requireView().findViewById<LinearLayout>(R.id.ll_disease).visibility = View.GONE
        }

        // radio_1 highlights itself and shows the disease section; radio_2 shows an informational
        // dialog and hides it; any other id, such as -1 after the group is cleared, resets both
        // colors and hides it. Setting isChecked in updateView also reaches this listener, so
        // prefilled answers get the same colors and visibility.
        this.requireView().findViewById<RadioGroup>(R.id.radio_inquiry).setOnCheckedChangeListener{
                    group, checkedId ->
            if (checkedId == R.id.radio_1) {
                this.requireView().findViewById<RadioButton>(R.id.radio_1).setTextColor(this.resources.getColor(R.color.C_1A75D2))
                this.requireView().findViewById<RadioButton>(R.id.radio_2).setTextColor(this.resources.getColor(R.color.black_292f38))
                this.requireView().findViewById<TextView>(R.id.textView_inquiry).visibility = View.VISIBLE
                this.requireView().findViewById<TextView>(R.id.disease_star).visibility = View.VISIBLE
                this.requireView().findViewById<View>(R.id.view3).visibility = View.VISIBLE
                this.requireView().findViewById<LinearLayout>(R.id.ll_disease).visibility = View.VISIBLE
            } else if (checkedId == R.id.radio_2){
                // The dialog only informs; radio_2 stays checked, and submitData warns again
                // before continuing.
                AlertDialog.showDialog(
                    context, "您没有在线下就诊，无法免费续方购药，为了您的用药安全，请您线下问诊开药"
                ).setOkLabel("好的")
                this.requireView().findViewById<RadioButton>(R.id.radio_2).setTextColor(this.resources.getColor(R.color.C_1A75D2))
                this.requireView().findViewById<RadioButton>(R.id.radio_1).setTextColor(this.resources.getColor(R.color.black_292f38))
                this.requireView().findViewById<TextView>(R.id.textView_inquiry).visibility = View.GONE
                this.requireView().findViewById<TextView>(R.id.disease_star).visibility = View.GONE
                this.requireView().findViewById<LinearLayout>(R.id.ll_disease).visibility = View.GONE
                this.requireView().findViewById<View>(R.id.view3).visibility = View.GONE
            } else {
                this.requireView().findViewById<RadioButton>(R.id.radio_2).setTextColor(this.resources.getColor(R.color.black_292f38))
                this.requireView().findViewById<RadioButton>(R.id.radio_1).setTextColor(this.resources.getColor(R.color.black_292f38))
                this.requireView().findViewById<TextView>(R.id.textView_inquiry).visibility = View.GONE
                this.requireView().findViewById<TextView>(R.id.disease_star).visibility = View.GONE
                this.requireView().findViewById<LinearLayout>(R.id.ll_disease).visibility = View.GONE
                this.requireView().findViewById<View>(R.id.view3).visibility = View.GONE
            }
        }

        // radio_3 shows the drug tag section and radio_4 hides it; with no id chosen both buttons
        // return to the neutral color and the section stays hidden.
        this.requireView().findViewById<RadioGroup>(R.id.radio_drug).setOnCheckedChangeListener{
                group, checkedId ->
            if (checkedId == R.id.radio_3) {
                this.requireView().findViewById<RadioButton>(R.id.radio_3).setTextColor(this.resources.getColor(R.color.C_1A75D2))
                this.requireView().findViewById<RadioButton>(R.id.radio_4).setTextColor(this.resources.getColor(R.color.black_292f38))
                this.requireView().findViewById<LinearLayout>(R.id.ll_drug).visibility = View.VISIBLE
            } else if (checkedId == R.id.radio_4){
                this.requireView().findViewById<RadioButton>(R.id.radio_4).setTextColor(this.resources.getColor(R.color.C_1A75D2))
                this.requireView().findViewById<RadioButton>(R.id.radio_3).setTextColor(this.resources.getColor(R.color.black_292f38))
                this.requireView().findViewById<LinearLayout>(R.id.ll_drug).visibility = View.GONE
            } else {
                this.requireView().findViewById<RadioButton>(R.id.radio_4).setTextColor(this.resources.getColor(R.color.black_292f38))
                this.requireView().findViewById<RadioButton>(R.id.radio_3).setTextColor(this.resources.getColor(R.color.black_292f38))
                this.requireView().findViewById<LinearLayout>(R.id.ll_drug).visibility = View.GONE
            }
        }
    }

    /**
     * Appends rather than replaces, so each list holds the presets exactly once only because build
     * calls this a single time.
     */
    private fun getData() {
        for (item in array1) {
            diseaseList?.add(item)
        }
        for (item in array2) {
            drugList?.add(item)
        }
        for (item in array1) {
            diseaseList1?.add(item)
        }
        for (item in array2) {
            drugList2?.add(item)
        }
    }

    /**
     * Fetches the last saved record for userId; a null body leaves the preset-only tag sections
     * from build untouched, and an app error only shows its message as a toast.
     */
    private fun loadData() {
        val map = ParamMap().addParam("patient_id",userId)
        ant.run(apiService.lastUserDrugInfo(map), object : Callback<UserDrugInfoBean>() {
            override fun onSuccess(t: UserDrugInfoBean?) {
                t?.let {
                    updateView(it)
                }
            }
            override fun onAppError(appError: HttpResponse<UserDrugInfoBean>?): Boolean {
                appError?.let {
                    UiUtils.showToast(context, it.message)
                }
                return false
            }
        })
    }

    /**
     * Any diagnosis_type other than 1, including null or 0, checks radio_2; likewise any
     * allergy_type other than 1 checks radio_4. After a record arrives, each group therefore
     * always has an answer. Both tag sections are then rebuilt so the saved names become selected.
     */
    private fun updateView(it: UserDrugInfoBean?) {
        it?.let { item ->
            item.patient_name?.let {
                this.requireView().findViewById<EditText>(R.id.patient_name).setText(it.toString())
            }
            item.id_card?.let {
                this.requireView().findViewById<EditText>(R.id.patient_card).setText(it.toString())
            }
            if (item.diagnosis_type == null || item.diagnosis_type != 1) {
                this.requireView().findViewById<RadioButton>(R.id.radio_1).isChecked = false
                this.requireView().findViewById<RadioButton>(R.id.radio_2).isChecked = true
            } else {
                this.requireView().findViewById<RadioButton>(R.id.radio_1).isChecked = true
                this.requireView().findViewById<RadioButton>(R.id.radio_2).isChecked = false
            }

            if (item.allergy_type == null || item.allergy_type != 1){
                this.requireView().findViewById<RadioButton>(R.id.radio_3).isChecked = false
                this.requireView().findViewById<RadioButton>(R.id.radio_4).isChecked = true
            } else {
                this.requireView().findViewById<RadioButton>(R.id.radio_3).isChecked = true
                this.requireView().findViewById<RadioButton>(R.id.radio_4).isChecked = false
            }
        }
        diseaseInfo(it)
        drugInfo(it)
    }

    /**
     * Sends the raw field text, with no trimming, so the server checks exactly what submitInfoData
     * will later post.
     */
    private fun checkCard(){
        val card = this.requireView().findViewById<EditText>(R.id.patient_card).text.toString()
        val name = this.requireView().findViewById<EditText>(R.id.patient_name).text.toString()
        val params = mapOf("id_card" to card,
            "name" to name)
        ant.run(apiService.getUserDrugInfo(params), object : Callback<UserInfoCheckBean>() {
            override fun onSuccess(t: UserInfoCheckBean?) {
                // On a null body, and in onAppError, check is reset to false and nothing is
                // submitted, so an earlier result cannot carry over.
                if (t == null) {
                    check = false
                } else {
                    // Only the status "01" counts as a match; for example "00" sets check to
                    // false, and submitInfoData then shows the mismatch dialog instead of posting.
                    check = t.status == "01"
                    submitInfoData()
                }
            }

            override fun onAppError(appError: HttpResponse<UserInfoCheckBean>?): Boolean {
                check = false
                appError?.let {
                    UiUtils.showToast(context, it.message)
                }
                return false
            }
        })
    }

    /**
     * Parses the saved allergy JSON into the names that should start selected. Names not already
     * in drugList are appended so they get a tag. Example: drugList holds 12 presets at indexes 0
     * to 11; a saved list of one preset at index 10 plus one new name appends the new name at 12,
     * giving the set {10, 12}.
     */
    private fun drugInfo(it: UserDrugInfoBean?){
        val list = JsonTools.fromJsonToList(it?.allergy, String::class.java)
        for (item in list) {
            if (!drugList!!.contains(item)) {
                drugList?.add(item)
            }
        }
        // A TreeSet keeps the indexes sorted and drops duplicates, so a name saved twice selects
        // its tag once.
        val set = TreeSet<Int>()
        for (item in list) {
            drugList?.let {
                set.add(it.indexOf(item))
            }
        }
        // A new adapter is attached on every call, replacing any earlier adapter together with its
        // selection.
        this.requireView().findViewById<TagFlowLayout>(R.id.drug_taglayout).adapter = StringTagAdapter(drugList, true)
        this.requireView().findViewById<TagFlowLayout>(R.id.drug_taglayout).adapter.setSelectedList(set)

        // Toggles the tapped name in list, which the closure keeps between clicks, then rebuilds
        // the whole selection from it, so several drugs can be selected at once. A later drugInfo
        // call starts a fresh list.
        this.requireView().findViewById<TagFlowLayout>(R.id.drug_taglayout).setOnTagClickListener{
            _, position, _ ->
            if (list.contains(drugList?.get(position))) {
                list.remove(drugList?.get(position))
            } else {
                list.add(drugList?.get(position))
            }
            val set = TreeSet<Int>()
            for (item in list) {
                drugList?.let {
                    set.add(it.indexOf(item))
                }
            }
            this.requireView().findViewById<TagFlowLayout>(R.id.drug_taglayout).adapter.setSelectedList(set)
            true
        }

        // Deletion path: a tag whose name is not among the presets in drugList2, subject also to
        // the selected-list check, can be removed after the user confirms in a dialog. Both the
        // view and the drugList entry are removed.
        this.requireView().findViewById<TagFlowLayout>(R.id.drug_taglayout).setOnDetectTagClickListener{
                view, position ->
            val value = drugList!![position]
            if (!drugList2!!.contains(value)) {
                if (!this.requireView().findViewById<TagFlowLayout>(R.id.drug_taglayout).getSelectedList<String>().contains(
                        value)) {
                    AlertDialog.showDialog(
                        context,
                        "确认删除$value" + "吗？"
                    ) {
                        this.requireView().findViewById<TagFlowLayout>(R.id.drug_taglayout).removeView(view)
                        drugList!!.removeAt(position)
                        true
                    }
                }
            }
        }
    }

    /**
     * Mirrors drugInfo for the diagnosis JSON, but allows one selection. Example: with 3 presets
     * at 0 to 2, a saved name outside them is appended at index 3 and the selection becomes {3}.
     */
    private fun diseaseInfo(it: UserDrugInfoBean?){
        val list = JsonTools.fromJsonToList(it?.diagnosis, String::class.java)
        for (item in list) {
            if (!diseaseList!!.contains(item)) {
                diseaseList?.add(item)
            }
        }
        val set = TreeSet<Int>()
        for (item in list) {
            diseaseList?.let {
                set.add(it.indexOf(item))
            }
        }
        // Limits the disease tags to a single selected tag, matching the click handler below,
        // which keeps exactly one name in list.
        this.requireView().findViewById<TagFlowLayout>(R.id.disease_taglayout).setMaxSelectCount(1)

        this.requireView().findViewById<TagFlowLayout>(R.id.disease_taglayout).adapter = StringTagAdapter(diseaseList, true)
        this.requireView().findViewById<TagFlowLayout>(R.id.disease_taglayout).adapter.setSelectedList(set)

        // Clearing list first means a tap always selects just the tapped tag; tapping the selected
        // tag again keeps it selected rather than toggling it off as the drug tags do.
        this.requireView().findViewById<TagFlowLayout>(R.id.disease_taglayout).setOnTagClickListener{
                _, position, _ ->
            list.clear()
            list.add(diseaseList?.get(position))
            val set = TreeSet<Int>()
            for (item in list) {
                    diseaseList?.let {
                        set.add(it.indexOf(item))
                    }
                }
            this.requireView().findViewById<TagFlowLayout>(R.id.disease_taglayout).adapter.setSelectedList(set)
            true
        }

        // Same confirm-and-delete rule as the drug tags, with diseaseList1 as the preset copy that
        // protects built-in names.
        this.requireView().findViewById<TagFlowLayout>(R.id.disease_taglayout).setOnDetectTagClickListener{
                view, position ->
            val value = diseaseList!![position]
            if (!diseaseList1!!.contains(value)) {
                if (!this.requireView().findViewById<TagFlowLayout>(R.id.disease_taglayout).getSelectedList<String>().contains(
                        value)) {
                    AlertDialog.showDialog(
                        context,
                        "确认删除$value" + "吗？"
                    ) {
                        this.requireView().findViewById<TagFlowLayout>(R.id.disease_taglayout).removeView(view)
                        diseaseList!!.removeAt(position)
                        true
                    }
                }
            }
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows its dialog and returns. The order
     * is name blank, card blank, card length or format, diagnosis unanswered, allergy unanswered,
     * then an empty selection under a yes answer. An empty tag selection is only an error when
     * radio_1 or radio_3 is checked.
     */
    private fun submitData() {
        val selectedList1 = this.requireView().findViewById<TagFlowLayout>(R.id.disease_taglayout).getSelectedList<String>()
        val selectedList2 = this.requireView().findViewById<TagFlowLayout>(R.id.drug_taglayout).getSelectedList<String>()

        if (this.requireView().findViewById<EditText>(R.id.patient_name).text.toString().isBlank()) {
            AlertDialog.showDialog(context, "请填写患者姓名").setOkLabel("好的")
            return
        }
        if (this.requireView().findViewById<EditText>(R.id.patient_card).text.isNullOrBlank()) {
            AlertDialog.showDialog(context, "请填写患者身份证号").setOkLabel("好的")
            return
        }
        // Example: a 17-character card fails here without calling the validator, while an
        // 18-character card goes on to FormatUtils.validateIdcard.
        if (this.requireView().findViewById<EditText>(R.id.patient_card).text.toString().length == 18) {
            val result: Boolean = FormatUtils.validateIdcard(this.requireView().findViewById<EditText>(R.id.patient_card).text.toString())
            if (!result){
                AlertDialog.showDialog(context, "请填写合规的身份证号").setOkLabel("好的")
                return
            }
        } else {
            AlertDialog.showDialog(context, "请填写合规的身份证号").setOkLabel("好的")
            return
        }

        // Same -1 lookup as in showInfo, here blocking submission when the question is unanswered.
        if (this.requireView().findViewById<RadioGroup>(R.id.radio_inquiry).findViewById<View>(this.requireView().findViewById<RadioGroup>(R.id.radio_inquiry).checkedRadioButtonId) == null){
            AlertDialog.showDialog(context, "请选择是否在线下医院就诊").setOkLabel("好的")
            return
        }

        if (this.requireView().findViewById<RadioGroup>(R.id.radio_drug).findViewById<View>(this.requireView().findViewById<RadioGroup>(R.id.radio_drug).checkedRadioButtonId) == null){
            AlertDialog.showDialog(context, "请选择是否有药物过敏史").setOkLabel("好的")
            return
        }

        if (this.requireView().findViewById<RadioButton>(R.id.radio_1).isChecked) {
            if (selectedList1.isEmpty()) {
                AlertDialog.showDialog(context, "请选择线下确诊疾病名称").setOkLabel("好的")
                return
            }
        }

        if (this.requireView().findViewById<RadioButton>(R.id.radio_3).isChecked) {
            if (selectedList2.isEmpty()) {
                AlertDialog.showDialog(context, "请选择过敏药物名称").setOkLabel("好的")
                return
            }
        }

        // With radio_2 checked the warning is shown again, and checkCard runs only from the
        // dialog's OK listener; otherwise the name and card check starts at once.
        if (this.requireView().findViewById<RadioButton>(R.id.radio_2).isChecked) {
            val dialog = AlertDialog.showDialog(context,"您没有在线下就诊，无法免费续方购药，为了您的用药安全，请您线下问诊开药。")
            dialog.setOkLabel("好的")
            dialog.setOnOkShowCancelListener{
                checkCard()
                true
            }
        } else {
            checkCard()
        }
    }

    /**
     * Stops with the mismatch dialog when checkCard did not confirm the pair. Otherwise it builds
     * the request from the current fields. The diagnosis and allergy JSON arrays are sent only
     * with a type of 1; a no answer sends 0 without the list.
     */
    private fun submitInfoData(){
        if (!check!!) {
            AlertDialog.showDialog(context, "姓名与身份证号不匹配，请重新填写").setOkLabel("好的")
            return
        }

        val selectedList1 = this.requireView().findViewById<TagFlowLayout>(R.id.disease_taglayout).getSelectedList<String>()
        val selectedList2 = this.requireView().findViewById<TagFlowLayout>(R.id.drug_taglayout).getSelectedList<String>()

        var map = ParamMap()
        map.addParam("patient_id",userId)
        map.addParam("patient_name", this.requireView().findViewById<EditText>(R.id.patient_name).text.toString())
        map.addParam("id_card", this.requireView().findViewById<EditText>(R.id.patient_card).text.toString())
        if (this.requireView().findViewById<RadioButton>(R.id.radio_1).isChecked) {
            map.addParam("diagnosis_type", 1)
            map.addParam("diagnosis", JsonTools.toString(selectedList1))
        } else {
            map.addParam("diagnosis_type", 0)
        }
        if (this.requireView().findViewById<RadioButton>(R.id.radio_3).isChecked) {
            map.addParam("allergy_type", 1)
            map.addParam("allergy", JsonTools.toString(selectedList2))
        } else {
            map.addParam("allergy_type", 0)
        }
        // Age and gender are derived by FormatUtils from the card, which submitData has already
        // limited to 18 characters that pass validation.
        val age = FormatUtils.IdNoToAge(this.requireView().findViewById<EditText>(R.id.patient_card).text.toString())
        map.addParam("gender", FormatUtils.IdNoToSex(this.requireView().findViewById<EditText>(R.id.patient_card).text.toString()))
        map.addParam("age", age)
        // On success it sets the KEY_USER_DRUG_INFO_DETAIL preference to true, shows a toast and
        // leaves the screen; errors are left to the Callback's own handling, since onAppError is
        // not overridden here.
        ant.run(apiService.addUserDrugInfo(map), object : Callback<Any>() {
            override fun onSuccess(t: Any?) {
                SpTools.saveProp("KEY_USER_DRUG_INFO_DETAIL", true)
                UiUtils.showToast(context, "用药人信息已保存")
                context.onBackPressed()
            }
        })
    }
}

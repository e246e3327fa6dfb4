/*
 * Shows the detail of one finished assessment: the module and record id arrive as Intent extras,
 * and the screen fills a result header and a list of question-and-answer rows. The work runs in a
 * fixed order. build wires the views and calls initQuestion, which fetches the module's questions.
 * Only after that succeeds does initAnswer fetch the answer record, which then feeds updateView
 * for the header and initList for the rows. initList matches each parsed answer to its question by
 * sid, turns it into AnswerItem rows inside mAnswerShowList, and passes the whole list to
 * mQuestionAdapter.
 */
package com.torvitor.gardaza.component.diagnosis

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.diagnosis.business.AnswerItem
import com.torvitor.gardaza.component.diagnosis.business.AnswerList
import com.torvitor.gardaza.component.diagnosis.business.AnswerShowList
import com.torvitor.gardaza.component.diagnosis.business.AssesAnswerDetail
import com.torvitor.gardaza.component.diagnosis.business.ChoiceItem
import com.torvitor.gardaza.component.diagnosis.business.ChoiceItemPart
import com.torvitor.gardaza.component.diagnosis.business.QuestionBean
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.view.DiagnosisQuestionInputExplainDialog
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider
import com.torvitor.utils.JsonTools
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AssesResultDetailActivity : BaseActivity() {

    companion object {
        /**
         * Builds the launch Intent with the "module" and "id" extras, which build reads back with
         * the same keys; callers must supply both, because a missing extra becomes 0.
         */
        fun start(context: Context, module: Int, id: Int) {
            val intent = Intent(context, AssesResultDetailActivity::class.java).also {
                it.putExtra("module", module)
                it.putExtra("id", id)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Filled from the Intent in build. It selects the question set, the explain dialog, and is
     * compared with the module codes in initList and updateView.
     */
    var module : Int = 0
    /**
     * Record id sent to getAnswerDetail; it defaults to 0 when the extra is absent.
     */
    var id : Int = 0
    var questionList : List<QuestionBean> = mutableListOf()  //问题列表
    var answerList : List<AnswerList> = mutableListOf()  //答案列表

    lateinit var mQuestionAdapter: QuestionAdapter
    /**
     * Rows for the answer list, one per question except the assessor and filler ones. It is only
     * appended to, never cleared, so each initList call adds a full new set of rows.
     */
    var mAnswerShowList: MutableList<AnswerShowList> = mutableListOf()

    /**
     * Sets up both lists before any network call, because initList later calls
     * mQuestionAdapter.setList and needs the lateinit adapter to be assigned by then.
     */
    override fun build() {
        hideToolbar()
        module = intent.getIntExtra("module", 0)
        id = intent.getIntExtra("id", 0)

        findViewById<TextView>(R.id.mTitle).text = "评估结果"
        findViewById<ImageView>(R.id.mLeftImg).setOnClickListener { onBackPressed() }

        findViewById<RecyclerView>(R.id.mDrugRv).setLayoutManager(
            LinearLayoutManager(
                context
            )
        )
        findViewById<RecyclerView>(R.id.mDrugRv).addItemDecoration(
            RecycleViewDivider(
                context, LinearLayoutManager.HORIZONTAL
            )
        )
        mDrugAdapter = DrugAdapter()
        findViewById<RecyclerView>(R.id.mDrugRv).setAdapter(mDrugAdapter)

        findViewById<RecyclerView>(R.id.mAnswerRv).setLayoutManager(
            LinearLayoutManager(
                context
            )
        )
        findViewById<RecyclerView>(R.id.mAnswerRv).addItemDecoration(
            RecycleViewDivider(
                context, LinearLayoutManager.VERTICAL, R.color.C_E8E8E8
            )
        )
        mQuestionAdapter = QuestionAdapter()
        findViewById<RecyclerView>(R.id.mAnswerRv).setAdapter(mQuestionAdapter)
        // Starts the load chain: first the questions, then the answers, then the header and rows.
        initQuestion()
    }

    private fun showExplainDialog(evaluateName: String?) {
        // The dialog gets only the module and the title "评估依据", so its content depends on the
        // module, not on the evaluateName argument.
        var dia = DiagnosisQuestionInputExplainDialog(module, "评估依据", false)
        dia.show(supportFragmentManager,"")
    }

    /**
     * Questions come first because initList needs their types and choice_item JSON to read the
     * answers. When data is null, the chain stops and the answer detail is never requested.
     */
    private fun initQuestion() {
        Ant.fly(
            context as Activity,
            apiService.getDiagnosisQuestionList(module),
            object : Callback<List<QuestionBean>> (){
                override fun onSuccess(data: List<QuestionBean>?) {
                    if (data != null) {
                        initAnswer(data)
                    }
                }
            }
        )
    }

    /**
     * Fetches the answer record by id. updateView runs before initList, so the header is filled
     * even if building the rows throws.
     */
    private fun initAnswer(questionList : List<QuestionBean>) {
        Ant.fly(
            context as Activity,
            apiService.getAnswerDetail(mapOf("id" to id)),
            object : Callback<AssesAnswerDetail>() {
                override fun onSuccess(answerList: AssesAnswerDetail) {
                    updateView(answerList)
                    initList(questionList, answerList)
                }
            }
        )
    }

    /**
     * Assigned in build before any rows are built; initList never uses it.
     */
    lateinit var mDrugAdapter: DrugAdapter

    private fun initList(questionList : List<QuestionBean>, answerList : AssesAnswerDetail?) {  //列表
        // score_detail is a JSON string parsed into AnswerList entries. Each entry has a sid that
        // links it to a question and a list s of chosen answers.
        val AnswerBeanList = JsonTools.fromJsonToList(answerList?.score_detail, AnswerList::class.java)
        for (i in questionList){
            // Questions whose text contains "评估人" or "填写人" are handled here and add no row to the
            // list.
            if (i.question.contains("评估人") || i.question.contains("填写人")) {
                val sValue = AnswerBeanList.getOrNull(0)?.s?.getOrNull(0)?.choice_index?.getOrNull(0)
                val comparisonList = JsonTools.fromJson(i.choice_item, object : TypeToken<List<ChoiceItem>>() {}) as MutableList<ChoiceItem>
            } else {
                val itemSl : MutableList<AnswerItem> = mutableListOf()
                // The row is created before any answers are matched, so a question with no
                // matching answer entry still shows, with an empty item list.
                val answerShowList = AnswerShowList(i.sid, i.question_type, i.question, itemSl)
                mAnswerShowList.add(answerShowList)
                // Every answer entry whose sid equals the question's sid is processed, so
                // duplicate entries for one sid add more items to the same row.
                for (k in AnswerBeanList) {
                    if (k.sid == i.sid) {
                        val aList = k.s  //评估项列表
                        when (i.question_type) {
                            // Type 102 is a single choice. The first number in choice_index is a
                            // position in the question's choice list. For example, choice_index
                            // [2] takes list[2].score and list[2].choice_name. A blank choice_name
                            // or an empty answer list shows "未选择" with a null score.
                            102 -> {
                                val list = JsonTools.fromJson(i.choice_item, object : TypeToken<List<ChoiceItem>>() {}) as MutableList<ChoiceItem>
                                val d : Float?
                                val name : String
                                var item: AnswerItem
                                if (aList.isNotEmpty()) {
                                    d = list[aList[0].choice_index?.get(0)!!].score
                                    name =  if (list[aList[0].choice_index?.get(0)!!].choice_name.isNullOrEmpty()) {
                                        "未选择"
                                    } else {
                                        list[aList[0].choice_index?.get(0)!!].choice_name
                                    }
                                } else {
                                    d = null
                                    name =  "未选择"
                                }
                                // The last AnswerItem argument depends on the module: 232 and 233
                                // use 1f; 234, 235, 260 and 261 use 0f; any other module uses the
                                // record's total_score, which then needs answerList to be
                                // non-null.
                                item = if (answerList?.module == 232 || answerList?.module == 233){
                                    AnswerItem(d, name, null, null, 1f)
                                } else if (answerList?.module == 235  || answerList?.module == 234 || answerList?.module == 260 || answerList?.module == 261) {
                                    AnswerItem(d, name, null, null, 0f)
                                } else {
                                    AnswerItem(d, name, null, null, answerList!!.total_score)
                                }
                                // The item is added to every row with this sid, not just the row
                                // created in this pass of the loop.
                                for (m in mAnswerShowList) {
                                    if (m.sid == k.sid) {
                                        m.mItemShowList?.add(item)
                                    }
                                }
                            }
                            // Type 107 shows the entered choice_value as text with no score, or
                            // "未选择" when nothing was answered.
                            107 -> {
                                if (aList.isNotEmpty()) {
                                    aList[0].score
                                }
                                val item = if (aList.isNotEmpty()){
                                    AnswerItem(null, aList[0].choice_value, null, null, 0f)
                                } else {
                                    AnswerItem(null, "未选择", null, null, 0f)
                                }
                                for (m in mAnswerShowList) {
                                    if (m.sid == k.sid) {
                                        m.mItemShowList?.add(item)
                                    }
                                }
                            }
                            // Type 108 also shows choice_value, but adds a unit picked by the
                            // answer's sid.
                            108 -> {
                                if (aList.isNotEmpty()) {
                                    aList[0].score
                                }
                                // unit shown after the entered value
                                val unit = when (k.sid) {
                                    // Only sids 1 and 3 get "点" and only sid 4 gets "小时"; every
                                    // other sid gets an empty unit.
                                    1, 3 -> { "点" }
                                    4 -> { "小时" }
                                    else -> { "" }
                                }
                                val item = if (aList.isNotEmpty()){
                                    AnswerItem(null, aList[0].choice_value, null, null, 0f,"", unit)
                                } else {
                                    AnswerItem(null, "未选择", null, null, 0f ,"", unit)
                                }
                                for (m in mAnswerShowList) {
                                    if (m.sid == k.sid) {
                                        m.mItemShowList?.add(item)
                                    }
                                }
                            }
                            else -> {
                                // Any other type is treated as a grouped choice. Each choice in
                                // the list gets one item, which starts out as "name:未选择" and is
                                // filled in only if an answer points at it.
                                val list = JsonTools.fromJson(i.choice_item, object : TypeToken<List<ChoiceItem>>() {}) as MutableList<ChoiceItem>
                                for (j in list.indices){
                                    // This branch only treats modules 232 and 233 specially; all
                                    // other modules, including 234, 235, 260 and 261, take
                                    // total_score.
                                    val item : AnswerItem = if (answerList?.module == 232 || answerList?.module == 233) {
                                        val name = list[j].choice_name+":未选择"
                                        AnswerItem(null, name, null, null, 1f)
                                    } else {
                                        val name = list[j].choice_name+":未选择"
                                        AnswerItem(null, name, null, null, answerList!!.total_score)
                                    }
                                    if (aList.isNotEmpty()) {
                                        for (l in aList.indices){
                                            //获取多选的最终选择内容和对应分值
                                            if (aList[l].choice_index?.get(0) == j){
                                                val scoreList = JsonTools.fromJson(list[j].items, object : TypeToken<List<ChoiceItemPart>>() {}) as MutableList<ChoiceItemPart>
                                                val score = scoreList[aList[l].choice_index!![1]].score
                                                val name = list[j].choice_name+":"+scoreList[aList[l].choice_index!![1]].choice_name
                                                // The item was built just above, so its fields can
                                                // be overwritten in place before it is added to the
                                                // row.
                                                item.choice_image = list[j].image
                                                item.choice_name = name
                                                item.score = score
                                            }
                                        }
                                    }
                                    for (n in mAnswerShowList) {
                                        if (n.sid == k.sid) {
                                            n.mItemShowList?.add(item)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The adapter receives the whole accumulated list once, after all questions have been
        // processed.
        mQuestionAdapter.setList(mAnswerShowList)
    }


    /**
     * The pattern fixes its own format, so the lint warning about the default locale is
     * suppressed. The minutes are shown, but seconds are not.
     */
    @SuppressLint("SimpleDateFormat")
    private fun updateView(data : AssesAnswerDetail?) {
        findViewById<TextView>(R.id.mTitleTv).text = data?.evaluate_name
        findViewById<LinearLayout>(R.id.mIntroduceFromRv).setOnClickListener {
            showExplainDialog(data?.evaluate_name)
        }

        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        findViewById<TextView>(R.id.mAssesTimeTv).text ="评估时间："+ sf.format(data?.evaluate_date)
        findViewById<TextView>(R.id.mPatientNameTv).text = data?.patient_name
        // Both this line and the relation line below show patient_relation, each after its own
        // label.
        findViewById<TextView>(R.id.writer).text = "评估表填写人："+data?.patient_relation

        // Joins sex, age, education and phone with trailing spaces, leaving out any part that is
        // empty or null.
        var patientInfoStr = ""
        if (!data?.patient_sex.isNullOrEmpty())  {
            patientInfoStr += "${data?.patient_sex} "
        }
        if (data?.patient_birthday != null) {
            // Age is the current year minus the birth year only. A birthday later in the current
            // year still counts that whole year.
            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            val birthday = Date(data.patient_birthday)
            val birthdayCalendar = Calendar.getInstance()
            birthdayCalendar.time = birthday
            patientInfoStr += "${currentYear - birthdayCalendar.get(Calendar.YEAR)}岁 "
        }
        if (!data?.patient_edu.isNullOrEmpty())  {
            patientInfoStr += "${data?.patient_edu} "
        }
        if (!data?.patient_tel.isNullOrEmpty())  {
            patientInfoStr += data?.patient_tel
        }
        findViewById<TextView>(R.id.mPatientInfoTv).text = patientInfoStr
        findViewById<TextView>(R.id.mRelationTv).text = "知情人与患者的关系："+data?.patient_relation
        findViewById<RelativeLayout>(R.id.mStatusInfoRl).visibility = View.GONE
        // Both branches use score with !!, so data and its score must be non-null here or this
        // line throws. Module 235 shows the raw Float text; the other modules go through
        // UiUtils.changeFloatInt2String.
        if (data?.module==235) findViewById<TextView>(R.id.all_score).text = data?.score!!.toString()
        else findViewById<TextView>(R.id.all_score).text = UiUtils.changeFloatInt2String(data?.score!!).toString()

        //评估解读
        if (data.patient_text.isNullOrEmpty()) findViewById<TextView>(R.id.text_explain).text = "此评估结果用于评价患者的症状做参考。"
        else findViewById<TextView>(R.id.text_explain).text = data.patient_text.toString()
        // 评估结果分数显示
        if (data.module == 260 || data.module == 261) {
            UiUtils.show(findViewById(R.id.no_sore))
            UiUtils.hide(findViewById(R.id.diagnose_text))
            UiUtils.hide(findViewById(R.id.degree))
            UiUtils.show(findViewById(R.id.consult_doctor))
            UiUtils.hide(findViewById(R.id.all_score))
            UiUtils.hide(findViewById(R.id.score_unit))
            UiUtils.hide(findViewById(R.id.degree_color))
            findViewById<TextView>(R.id.all_score).setTextColor(resources.getColor(R.color.C_3072F6))
            findViewById<ImageView>(R.id.image).background = ContextCompat.getDrawable(context, R.drawable.pic_bluecircle)
            findViewById<ImageView>(R.id.image_back).background = ContextCompat.getDrawable(context, R.drawable.bg_bluecircle)
            findViewById<ConstraintLayout>(R.id.ll_text).background = ContextCompat.getDrawable(context, R.drawable.bg_gradientramp_blue)
        } else if (data.module == 235 || data.module == 234 || data.module == 232 || data.module == 233){
            UiUtils.hide(findViewById(R.id.no_sore))
            UiUtils.hide(findViewById(R.id.diagnose_text))
            UiUtils.hide(findViewById(R.id.degree))
            UiUtils.show(findViewById(R.id.consult_doctor))
            UiUtils.show(findViewById(R.id.all_score))
            UiUtils.show(findViewById(R.id.score_unit))
            UiUtils.hide(findViewById(R.id.degree_color))
            findViewById<TextView>(R.id.all_score).setTextColor(resources.getColor(R.color.C_3072F6))
            findViewById<ImageView>(R.id.image).background = ContextCompat.getDrawable(context, R.drawable.pic_bluecircle)
            findViewById<ImageView>(R.id.image_back).background = ContextCompat.getDrawable(context, R.drawable.bg_bluecircle)
            findViewById<ConstraintLayout>(R.id.ll_text).background = ContextCompat.getDrawable(context, R.drawable.bg_gradientramp_blue)
        } else {
            // For the other modules, a total_score of zero or less is handled like modules 260 and
            // 261: no score is shown.
            if (data.total_score <= 0F) {
                UiUtils.show(findViewById(R.id.no_sore))
                UiUtils.hide(findViewById(R.id.diagnose_text))
                UiUtils.hide(findViewById(R.id.degree))
                UiUtils.show(findViewById(R.id.consult_doctor))
                UiUtils.hide(findViewById(R.id.all_score))
                UiUtils.hide(findViewById(R.id.score_unit))
                UiUtils.hide(findViewById(R.id.degree_color))
                findViewById<TextView>(R.id.all_score).setTextColor(resources.getColor(R.color.C_3072F6))
                findViewById<ImageView>(R.id.image).background = ContextCompat.getDrawable(context, R.drawable.pic_bluecircle)
                findViewById<ImageView>(R.id.image_back).background = ContextCompat.getDrawable(context, R.drawable.bg_bluecircle)
                findViewById<ConstraintLayout>(R.id.ll_text).background = ContextCompat.getDrawable(context, R.drawable.bg_gradientramp_blue)
            } else {
                // Degrees 1 to 4 choose the label, text colour and backgrounds: 1 is green "正常", 2
                // is yellow "轻度", 3 is orange "中度", and 4 falls to the red "重度" branch.
                if (data.degree > 0 && data.degree <= 4){
                    UiUtils.hide(findViewById(R.id.no_sore))
                    UiUtils.hide(findViewById(R.id.consult_doctor))
                    UiUtils.show(findViewById(R.id.all_score))
                    UiUtils.show(findViewById(R.id.score_unit))
                    UiUtils.show(findViewById(R.id.diagnose_text))
                    UiUtils.show(findViewById(R.id.degree))
                    UiUtils.show(findViewById(R.id.degree_color))
                    if (data.degree == 1) {
                        findViewById<TextView>(R.id.all_score).setTextColor(resources.getColor(R.color.C_39CEAE))
                        findViewById<TextView>(R.id.degree).text = "正常"
                        findViewById<TextView>(R.id.degree).setTextColor(resources.getColor(R.color.C_39CEAE))
                        findViewById<ImageView>(R.id.image).background = ContextCompat.getDrawable(context, R.drawable.pic_circle_green)
                        findViewById<ImageView>(R.id.image_back).background = ContextCompat.getDrawable(context, R.drawable.bg_greencircle)
                        findViewById<ConstraintLayout>(R.id.ll_text).background = ContextCompat.getDrawable(context, R.drawable.bg_gradientramp_green)
                    } else if (data.degree == 2){
                        findViewById<TextView>(R.id.all_score).setTextColor(resources.getColor(R.color.C_FDBE3E))
                        findViewById<TextView>(R.id.degree).text = "轻度"
                        findViewById<TextView>(R.id.degree).setTextColor(resources.getColor(R.color.C_FDBE3E))
                        findViewById<ImageView>(R.id.image).background = ContextCompat.getDrawable(context, R.drawable.pic_yellowcircle)
                        findViewById<ImageView>(R.id.image_back).background = ContextCompat.getDrawable(context, R.drawable.bg_yellowcircle)
                        findViewById<ConstraintLayout>(R.id.ll_text).background = ContextCompat.getDrawable(context, R.drawable.bg_gradientramp_yellow)
                    } else if (data.degree == 3){
                        findViewById<TextView>(R.id.all_score).setTextColor(resources.getColor(R.color.C_FF8201))
                        findViewById<TextView>(R.id.degree).text = "中度"
                        findViewById<TextView>(R.id.degree).setTextColor(resources.getColor(R.color.C_FF8201))
                        findViewById<ImageView>(R.id.image).background = ContextCompat.getDrawable(context, R.drawable.pic_orangecircle)
                        findViewById<ImageView>(R.id.image_back).background = ContextCompat.getDrawable(context, R.drawable.bg_orangecircle)
                        findViewById<ConstraintLayout>(R.id.ll_text).background = ContextCompat.getDrawable(context, R.drawable.bg_gradientramp_orange)
                    } else {
                        findViewById<TextView>(R.id.all_score).setTextColor(resources.getColor(R.color.C_FE7074))
                        findViewById<TextView>(R.id.degree).text = "重度"
                        findViewById<TextView>(R.id.degree).setTextColor(resources.getColor(R.color.C_FE7074))
                        findViewById<ImageView>(R.id.image).background = ContextCompat.getDrawable(context, R.drawable.pic_redcircle)
                        findViewById<ImageView>(R.id.image_back).background = ContextCompat.getDrawable(context, R.drawable.bg_redcircle)
                        findViewById<ConstraintLayout>(R.id.ll_text).background = ContextCompat.getDrawable(context, R.drawable.bg_gradientramp_red)
                    }
                }else{
                    // Any degree outside 1 to 4 still shows the score, but with the neutral blue
                    // styling, no degree, and the consult-doctor view.
                    UiUtils.hide(findViewById(R.id.no_sore))
                    UiUtils.hide(findViewById(R.id.diagnose_text))
                    UiUtils.hide(findViewById(R.id.degree))
                    UiUtils.show(findViewById(R.id.consult_doctor))
                    UiUtils.show(findViewById(R.id.all_score))
                    UiUtils.show(findViewById(R.id.score_unit))
                    UiUtils.hide(findViewById(R.id.degree_color))
                    findViewById<TextView>(R.id.all_score).setTextColor(resources.getColor(R.color.C_3072F6))
                    findViewById<ImageView>(R.id.image).background = ContextCompat.getDrawable(context, R.drawable.pic_bluecircle)
                    findViewById<ImageView>(R.id.image_back).background = ContextCompat.getDrawable(context, R.drawable.bg_bluecircle)
                    findViewById<ConstraintLayout>(R.id.ll_text).background = ContextCompat.getDrawable(context, R.drawable.bg_gradientramp_blue)
                }
            }
        }
    }

    /**
     * The base activity inflates this layout; every view id looked up in build and updateView must
     * exist in it.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_asses_result_detail
    }

}

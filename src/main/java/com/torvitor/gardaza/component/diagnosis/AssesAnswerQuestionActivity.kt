/*
 * Runs a self-assessment questionnaire screen. build reads the task id, module, scale name and
 * patient details from the launching intent, and initData loads that module's questions into a
 * question view that records the answers. The last and next buttons move currentIndex, and
 * updateProgressShowQuestion then redraws the progress text and decides which of last, next and
 * submit are visible, based on how many questions getTotalAnsweredNum counts as answered.
 * Submitting goes through a confirm dialog and uploadAnswer, which posts the answers. On success
 * it starts a follow-up completion call and a patient-info call, and when the patient-info call
 * succeeds it opens the result screen and closes this one. questionList starts empty and
 * topSelectQuestionIndexDialog exists only after the question load succeeds, so helpers that use
 * the dialog check the list first.
 */
package com.torvitor.gardaza.component.diagnosis

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.diagnosis.business.AnswerBean
import com.torvitor.gardaza.component.diagnosis.business.AnswerItemBean
import com.torvitor.gardaza.component.diagnosis.business.AnswerResult
import com.torvitor.gardaza.component.diagnosis.business.ChoiceItem
import com.torvitor.gardaza.component.diagnosis.business.ChoiceItemPart
import com.torvitor.gardaza.component.diagnosis.business.QuestionBean
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.view.AssesQuestionView
import com.torvitor.gardaza.view.DiagnosisQuestionInputExplainDialog
import com.torvitor.gardaza.view.TopSelectQuestionIndexPopWindow
import com.torvitor.utils.JsonTools

import org.apache.commons.lang3.StringEscapeUtils

class AssesAnswerQuestionActivity : BaseActivity() {
    /**
     * Zero-based position of the question on screen. lastQuestion and nextQuestion keep it within
     * 0..questionList.size-1.
     */
    var currentIndex = 0
    var module = 0
    var task_id = 0
    lateinit var questionList: List<QuestionBean>
    lateinit var topSelectQuestionIndexDialog: TopSelectQuestionIndexPopWindow
    /**
     * A literal substring, not a pattern: it is passed to String.contains to find a selected
     * option in unescaped JSON text.
     */
    var regex = "\"status\":1"
    /**
     * Replaced in build by the intent extra; contactPatientAndID forwards its fields to the
     * server.
     */
    var patientDetail = PatientDetail()
    override fun getLayoutId() = R.layout.activity_diagnosis_answer_question
    /**
     * questionList is set to an empty list before any listener can fire, so lastQuestion and
     * dismissQuestionSelectDialog can test isEmpty before the network load finishes.
     */
    override fun build() {
        title = "自评量表"
        UiUtils.hide(findViewById(R.id.btn_line))
        setTitleRightIcon(R.mipmap.icon_diagnosis_explain)
        setTitleBack(R.mipmap.icon_cancel)
        task_id = intent.getIntExtra("TASK_ID", 0)
        module = intent.getIntExtra("ASSES_MODLE", 0)
        findViewById<TextView>(R.id.tv_question_name).text =
            intent.getStringExtra("ASSES_NAME")
        // The launching intent must carry a PatientDetail under ASSES_INFO; if the extra is
        // absent, this non-null cast throws.
        patientDetail = intent.getSerializableExtra("ASSES_INFO") as PatientDetail
        questionList = mutableListOf()
        leftBtn.setOnClickListener { dismissQuestionSelectDialog();finish() }
        rightBtn.setOnClickListener {
            dismissQuestionSelectDialog()
            showExplainDialog()
        }
        findViewById<Button>(R.id.next).setOnClickListener {
            // Taps that isFastClick flags are ignored, so a quick double tap cannot skip two
            // questions or open the submit confirmation twice.
            if (UiUtils.isFastClick()) return@setOnClickListener
            nextQuestion()
        }
        findViewById<Button>(R.id.last).setOnClickListener {
            if (UiUtils.isFastClick()) return@setOnClickListener
            lastQuestion()
        }
        findViewById<Button>(R.id.submit).setOnClickListener {
            if (UiUtils.isFastClick()) return@setOnClickListener
            showUploadAnswerTips()
        }
        initData()
    }

    /**
     * Turns the view's answered snapshot into one AnswerBean per answered question, serialises the
     * list as JSON and posts it with the module, user and optional task.
     */
    private fun uploadAnswer() {
        val answerList: MutableList<AnswerBean> = mutableListOf()

        val quetionListWithAnswer = getQuestionListWithAnswer() as List<QuestionBean>

        quetionListWithAnswer.forEach {
            var isNoChoice = false
            val answerItems = arrayListOf<AnswerItemBean>()
            var replace_choice_item = it.choice_item
            val question_type = it.question_type
            val sid = it.sid
            // Type 102: only the first option with status 1 counts, and it becomes a single
            // AnswerItemBean holding that option's index and score. For example, if the third
            // option is selected, the index list is [2]. If no option is selected, no AnswerBean
            // is added for that question.
            if (question_type == 102) {
                //当前选项是量表题
                val choiceItemList =
                    JsonTools.fromJson(replace_choice_item,
                        object : TypeToken<List<ChoiceItem>>() {}) as MutableList<ChoiceItem>
                for (ci in 0 until choiceItemList.size) {
                    val choiceItem = arrayListOf<Int>()
                    if (choiceItemList[ci].status == 1) {
                        choiceItem.add(ci)
                        val ScoreTabelResultScoreStr = choiceItemList[ci].score
                        val choiceItemBean = AnswerItemBean(
                            choiceItem, ScoreTabelResultScoreStr
                        )
                        answerItems.add(choiceItemBean)
                        val answerBean = AnswerBean(
                            sid, question_type, answerItems
                        )
                        answerList.add(answerBean)
                        break
                    }
                }
            } else if (question_type == 107 || question_type == 108) {
                val value = it.choice_value ?: ""
                if (value.isEmpty()) {
                    isNoChoice = true
                }
                if (isNoChoice == false) {
                    val choiceItem = arrayListOf<Int>()
                    val choiceItemBean = AnswerItemBean(
                        choiceItem, 0f, it.choice_value!!
                    )
                    answerItems.add(choiceItemBean)
                    val answerBean = AnswerBean(
                        sid, question_type, answerItems
                    )
                    answerList.add(answerBean)
                }


            } else {
                //当前选项不是量表题
                val choiceItemList =
                    JsonTools.fromJson(replace_choice_item,
                        object : TypeToken<List<ChoiceItem>>() {}) as MutableList<ChoiceItem>
                // Other types: choice_item is a list of groups, and each group's items field is
                // itself a JSON list of parts. In each group the first part with status 1 adds an
                // item with the index pair [group, part]; for example, part 3 of group 1 gives [1,
                // 3]. An AnswerBean is added even if no part was picked, so the loop below filters
                // such entries out.
                for (ci in 0 until choiceItemList.size) {
                    val choiceItem = arrayListOf<Int>()
                    val choiceItemParts =
                        JsonTools.fromJson(choiceItemList[ci].items,
                            object : TypeToken<List<ChoiceItemPart>>() {}) as MutableList<ChoiceItemPart>
                    for (cii in 0 until choiceItemParts.size) {
                        if (choiceItemParts[cii].status == 1) {
                            choiceItem.add(ci)
                            choiceItem.add(cii)
                            val ScoreTabelResultScoreStr = choiceItemParts[cii].score
                            val choiceItemBean = AnswerItemBean(
                                choiceItem, ScoreTabelResultScoreStr
                            )
                            answerItems.add(choiceItemBean)
                            break
                        }
                    }
                }
                val answerBean = AnswerBean(
                    sid, question_type, answerItems
                )
                answerList.add(answerBean)
            }
        }
        // Removes entries whose s collection is empty. The loop runs backwards so each removeAt
        // shifts only entries that have already been checked.
        for (index in answerList.size - 1 downTo 0) {
            if (answerList[index].s.isEmpty()) {
                answerList.removeAt(index)
            }
        }
        val str = JsonTools.toJson(answerList)
        val map = ParamMap().also {
            it.addParam("module", module)//量表 id
            it.addParam("score_detail", str)
            it.addParam("label","")//标签 id
            it.addParam("createuserid",userId)
            // task_id defaults to 0 when the intent has no TASK_ID, so the parameter is sent only
            // for a real positive task.
            if(task_id>0) {
                it.addParam("task_id",task_id)
            }
        }
        // After a successful upload, two calls start: finishFollowUp, whose result is ignored, and
        // contactPatientAndID, which receives the new result id that later navigation needs.
        Ant.fly(context as Activity, apiService.setAnswer(map), object : Callback<AnswerResult>() {
            override fun onSuccess(answerResult: AnswerResult) {
                finishFollowUp()
                contactPatientAndID(answerResult.id)
            }
        })
    }

    /**
     * Marks the follow-up task as done, sending the current userId as patient_id and module as
     * task_code. Its success handler does nothing.
     */
    private fun finishFollowUp(){
        Ant.fly(context as Activity,
            apiService.finishFOllowUp(mapOf("patient_id" to userId, "task_code" to module)),
            object : Callback<Any>() {
                override fun onSuccess(data: Any?) {
                }
            })
    }
    /**
     * Sends the patient details linked to the stored scale result id, with the displayed scale
     * name and the current epoch-millisecond time. Only after this succeeds does it open
     * AssesResultDetailActivity with module and id and close this screen.
     */
    private fun contactPatientAndID(id: Int?) {
        val map = ParamMap().also {
            it.addParam("scale_result_id",id)//量表作答结果 id
            it.addParam("createuserid",userId)
            it.addParam("patient_id",patientDetail.patient_id)
            it.addParam("patient_name",patientDetail.patient_name)
            it.addParam("patient_sex",patientDetail.patient_sex)
            it.addParam("patient_birthday",patientDetail.patient_birthday)
            it.addParam("patient_edu",patientDetail.patient_edu)
            it.addParam("patient_tel",patientDetail.patient_tel)
            it.addParam("patient_idtype",patientDetail.patient_idtype)
            it.addParam("patient_idcardnum",patientDetail.patient_idcardnum)
            it.addParam("patient_disease",patientDetail.patient_disease)
            it.addParam("disease_date",patientDetail.disease_date)
            it.addParam("patient_relation",patientDetail.patient_relation)
            it.addParam("evaluate_name", findViewById<TextView>(R.id.tv_question_name).text)
            it.addParam("evaluate_date", System.currentTimeMillis())
        }

        Ant.fly(context as Activity, apiService.setPatientInfo(map), object : Callback<Any>() {
            override fun onSuccess(data: Any?) {
                val intent = Intent(context, AssesResultDetailActivity::class.java)
                intent.putExtra("module", module)
                intent.putExtra("id", id)
                context.startActivity(intent)
                finish()
            }
        })
    }


    /**
     * Moves back one question and clamps at 0. With no questions loaded it returns before touching
     * any view.
     */
    private fun lastQuestion() {

        currentIndex--

        if (currentIndex < 0) {
            currentIndex = 0
        }

        if (questionList.isEmpty()) {
            return
        }
        updateProgressShowQuestion()
    }


    fun nextQuestion() {
        // btn_line is hidden in build and shown once the user first presses next.
        UiUtils.show(findViewById(R.id.btn_line))
        // On the last question the index stays where it is, but the screen is still refreshed, so
        // the button state is checked again.
        if (currentIndex + 1 >= questionList.size) {
            updateProgressShowQuestion()
            return
        } else {
            currentIndex++
        }
        updateProgressShowQuestion()
    }

    /**
     * Progress shows currentIndex+1. The index label is zero-padded only when there are ten or
     * more questions and the index is below 9. For example, index 4 of 12 shows "05", while index
     * 4 of 8 shows "5".
     */
    fun updateProgressShowQuestion() {
        UiUtils.show(findViewById<LinearLayout>(R.id.ll_progress))
        findViewById<ProgressBar>(R.id.pb_progress).progress = currentIndex + 1
        findViewById<AssesQuestionView>(R.id.question_view).setIndex(currentIndex)
        if (questionList.size >= 10 && currentIndex < 9) {
            findViewById<TextView>(R.id.tv_progress_index).text = "0${currentIndex + 1}"
        } else {
            findViewById<TextView>(R.id.tv_progress_index).text = "${currentIndex + 1}"
        }
        // Button visibility assumes questions are answered in order, so the answered count tells
        // whether the current question is done. For example, in the general branch index 3 with 3
        // answered means questions 0-2 are done and this one is not, so next stays hidden.
        when (currentIndex) {
            0 -> {
                //第一题
                if (questionList.size == 1) {
                    if (getTotalAnsweredNum() == 1) {
                        //显示提交按钮
                        UiUtils.show(findViewById<Button>(R.id.submit))
                        UiUtils.hide(findViewById<Button>(R.id.last))
                        UiUtils.hide(findViewById<Button>(R.id.next))
                    } else {
                        //未答题
                        UiUtils.hide(findViewById<Button>(R.id.last))
                        UiUtils.hide(findViewById<Button>(R.id.submit))
                        UiUtils.hide(findViewById<Button>(R.id.next))
                    }
                } else {
                    //大于1题
                    if (getTotalAnsweredNum() == 0) {
                        //未答题
                        UiUtils.hide(findViewById<Button>(R.id.last))
                        UiUtils.hide(findViewById<Button>(R.id.submit))
                        UiUtils.hide(findViewById<Button>(R.id.next))
                    } else {
                        //已答完第一题
                        UiUtils.hide(findViewById<Button>(R.id.last))
                        UiUtils.hide(findViewById<Button>(R.id.submit))
                        UiUtils.show(findViewById<Button>(R.id.next))
                    }
                }
            }
            1 -> {
                //第二题
                if (questionList.size > 2) {
                    if (getTotalAnsweredNum() < 2) {
                        //未答题
                        UiUtils.show(findViewById<Button>(R.id.last))
                        UiUtils.hide(findViewById<Button>(R.id.submit))
                        UiUtils.hide(findViewById<Button>(R.id.next))
                    } else {
                        //已答完第二题
                        UiUtils.show(findViewById<Button>(R.id.last))
                        UiUtils.hide(findViewById<Button>(R.id.submit))
                        UiUtils.show(findViewById<Button>(R.id.next))
                    }
                } else {
                    if (getTotalAnsweredNum() == questionList.size) {
                        UiUtils.show(findViewById<Button>(R.id.submit))
                    } else {
                        UiUtils.hide(findViewById<Button>(R.id.submit))
                    }
                    UiUtils.show(findViewById<Button>(R.id.last))
                    UiUtils.hide(findViewById<Button>(R.id.next))
                }
            }
            else -> {
                // On the last question, currentIndex == count-1 means every question is answered.
                // For example, with 5 questions, index 4 and count 5, submit and last are shown.
                if (currentIndex + 1 == questionList.size) {
                    if (currentIndex != getTotalAnsweredNum() - 1) {
                        //未答题
                        UiUtils.hide(findViewById<Button>(R.id.next))
                        UiUtils.hide(findViewById<Button>(R.id.submit))
                        UiUtils.show(findViewById<Button>(R.id.last))
                    } else {
                        //已答完最后一题
                        UiUtils.hide(findViewById<Button>(R.id.next))
                        UiUtils.show(findViewById<Button>(R.id.submit))
                        UiUtils.show(findViewById<Button>(R.id.last))
                    }
                } else {
                    if (currentIndex == getTotalAnsweredNum()) {
                        //未答题
                        UiUtils.hide(findViewById<Button>(R.id.next))
                        UiUtils.hide(findViewById<Button>(R.id.submit))
                        UiUtils.show(findViewById<Button>(R.id.last))
                    } else {

                        UiUtils.show(findViewById<Button>(R.id.next))
                        UiUtils.hide(findViewById<Button>(R.id.submit))
                        UiUtils.show(findViewById<Button>(R.id.last))
                    }
                }
            }
        }
        // Progress max was set to questionList.size in initData, so this block runs once every
        // question counts as answered. It then sets the buttons by position alone, overriding the
        // rules above.
        if (getTotalAnsweredNum() == findViewById<ProgressBar>(R.id.pb_progress).max) {
            if (questionList.size == 1) {
                UiUtils.hide(findViewById<Button>(R.id.next))
                UiUtils.show(findViewById<Button>(R.id.submit))
                UiUtils.hide(findViewById<Button>(R.id.last))
            } else {
                if (currentIndex == questionList.size - 1) {
                    UiUtils.hide(findViewById<Button>(R.id.next))
                    UiUtils.show(findViewById<Button>(R.id.submit))
                    UiUtils.show(findViewById<Button>(R.id.last))
                } else {
                    if (currentIndex == 0) {
                        UiUtils.show(findViewById<Button>(R.id.next))
                        UiUtils.hide(findViewById<Button>(R.id.submit))
                        UiUtils.hide(findViewById<Button>(R.id.last))
                    } else {
                        UiUtils.show(findViewById<Button>(R.id.next))
                        UiUtils.hide(findViewById<Button>(R.id.submit))
                        UiUtils.show(findViewById<Button>(R.id.last))
                    }
                }
            }
        }
    }

    /**
     * Counts answered questions in a fresh snapshot. Type 103 scans each group's items after
     * unescaping and counts the question once, at the first group containing "status":1. Types 107
     * and 108 count a non-empty choice_value. Every other type counts if its whole unescaped
     * choice_item contains the marker.
     */
    private fun getTotalAnsweredNum(): Int {

        var count = 0

        val quetionListWithAnswer = getQuestionListWithAnswer() as List<QuestionBean>

        for (i in 0 until quetionListWithAnswer.size) {
            if (quetionListWithAnswer[i].question_type == 103) {
                val choiceItemList =
                    JsonTools.fromJson(quetionListWithAnswer[i].choice_item,
                        object : TypeToken<List<ChoiceItem>>() {}) as MutableList<ChoiceItem>
                for (choiceItem in choiceItemList) {
                    val replace_item = choiceItem.items
                    if (StringEscapeUtils.unescapeJava(replace_item).contains(regex)) {
                        count++
                        break
                    }
                }
            } else if (quetionListWithAnswer[i].question_type == 107 || quetionListWithAnswer[i].question_type == 108) {
                val value = quetionListWithAnswer[i].choice_value ?: ""
                if (value.isEmpty() == false) {
                    count++
                    quetionListWithAnswer[i].status = 1
                }
            } else {
                val replace_choice_item =
                    StringEscapeUtils.unescapeJava(quetionListWithAnswer[i].choice_item)
                if (replace_choice_item.contains(regex)) {
                    count++
                }
            }
        }

        return count
    }


    /**
     * Resets to the first question and loads the module's questions. Until onSuccess runs,
     * questionList stays empty and the selection dialog does not exist.
     */
    private fun initData() {
        currentIndex = 0
        ant.run(apiService.getDiagnosisQuestionList(module), object : Callback<List<QuestionBean>>() {
            override fun onSuccess(data: List<QuestionBean>) {
                LogUtils.log(JsonTools.toString(data))
                questionList = data
                findViewById<AssesQuestionView>(R.id.question_view).setQuestionList(questionList)
                // The progress max is the question count, which the all-answered check in
                // updateProgressShowQuestion compares against.
                findViewById<ProgressBar>(R.id.pb_progress).max = questionList.size
                findViewById<ProgressBar>(R.id.pb_progress).progress = 0
                findViewById<TextView>(R.id.tv_progress_max).text = "/ ${questionList.size}"
                updateProgressShowQuestion()
                // Runs after questionList is assigned, so any later non-empty list means the
                // dialog has been created.
                initSelectQuestionIndexDialog()
            }
        })

    }

    /**
     * Returns a new mutable list over the view's answered questions, so callers can add or remove
     * items without changing the view's own list.
     */
    private fun getQuestionListWithAnswer(): MutableList<QuestionBean> {

        return findViewById<AssesQuestionView>(R.id.question_view).mQuestionListWithAnswer.toMutableList()
    }


    /**
     * Builds the jump-to-question popup from a snapshot and the current index. Picking an entry
     * sets currentIndex, redraws the screen and closes the popup.
     */
    private fun initSelectQuestionIndexDialog() {
        topSelectQuestionIndexDialog =
            TopSelectQuestionIndexPopWindow(this, getQuestionListWithAnswer(), currentIndex)

        topSelectQuestionIndexDialog.adapter.setListener {
            currentIndex = it
            updateProgressShowQuestion()
            topSelectQuestionIndexDialog.dismiss()
        }
    }

    /**
     * uploadAnswer runs only from the confirm action of this dialog, never directly from the
     * submit button.
     */
    private fun showUploadAnswerTips() {

        val dialog = AlertDialog.showDialog(
            this@AssesAnswerQuestionActivity, "是否确认提交本次自评结果？", {
                uploadAnswer()
                true
            }, true
        )
        dialog.setOkLabel("是")
        dialog.setCancelBtnLabel("否")


    }

    private fun showExplainDialog() {
        DiagnosisQuestionInputExplainDialog(module, intent.getStringExtra("ASSES_NAME")).show(
            this.supportFragmentManager, ""
        )
    }


    /**
     * The popup's vertical offset is the distance from the toolbar's top to the progress bar's top
     * plus the bar's height. For example, a toolbar at y=60 and a bar at y=200 that is 10 high
     * give 150. After it is shown, the popup's list is refreshed with the latest answers and
     * index.
     */
    private fun showQuestionSelectDialog() {

        if (questionList.isNotEmpty() && !topSelectQuestionIndexDialog.isShowing) {
            val intArray1 = IntArray(2)
            val intArray2 = IntArray(2)
            activityBaseToolbar.getLocationOnScreen(intArray1)
            findViewById<ProgressBar>(R.id.pb_progress).getLocationOnScreen(intArray2)
            topSelectQuestionIndexDialog.showPopupWindow(
                findViewById<RelativeLayout>(R.id.rl_parent),
                intArray2[1] - intArray1[1] + findViewById<ProgressBar>(R.id.pb_progress).height
            )

            topSelectQuestionIndexDialog.setQuestionListWhitAnswer(
                getQuestionListWithAnswer(), currentIndex
            )
        } else {
            initSelectQuestionIndexDialog()
            showQuestionSelectDialog()
        }
    }

    private fun dismissQuestionSelectDialog() {
        // An empty questionList means the load has not finished and the lateinit dialog may not
        // exist yet, so this check must come first and must short-circuit.
        if (questionList.isEmpty() || !topSelectQuestionIndexDialog.isShowing) {
            return
        }
        topSelectQuestionIndexDialog.dismiss()
    }


}

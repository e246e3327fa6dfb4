/*
 * Shows one assessment question at a time and writes the user's answer back into the shared
 * QuestionBean list. setIndex acts only once setQuestionList has supplied questions; it reads
 * question_type and shows one of four areas: a single-choice list (102), a header list over an
 * answer list (103), rows of paired radio buttons (104–106), or a horizontal picker (107, 108).
 * Options travel as JSON: choice_item decodes into ChoiceItem objects whose parts sit in a nested
 * JSON string in items, and each selection re-encodes them onto the question, while picker answers
 * go into choice_value. A finished question asks the hosting AssesAnswerQuestionActivity for the
 * next one after 270 ms.
 */
package com.torvitor.gardaza.view

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.reflect.TypeToken
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.diagnosis.AssesAnswerQuestionActivity
import com.torvitor.gardaza.component.diagnosis.business.ChoiceItem
import com.torvitor.gardaza.component.diagnosis.business.ChoiceItemPart
import com.torvitor.gardaza.component.diagnosis.business.PickerSelect
import com.torvitor.gardaza.component.diagnosis.business.QuestionBean
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider
import com.torvitor.utils.JsonTools
import org.apache.commons.lang3.StringEscapeUtils

/**
 * 评估问卷选择view
 * 根据问题类型分别进行显示 （问题类型问题字段question_type）
 */
class AssesQuestionView : ConstraintLayout {
    /**
     * The view fields below are bound only by the two-argument constructor; the other constructors
     * do not inflate the layout or assign them.
     */
    lateinit var mTitleTv: TextView
    lateinit var mSingleRv: RecyclerView
    lateinit var mComplexOneRv: RecyclerView
    lateinit var mComplexTitleRv: RecyclerView
    lateinit var mAnswerRv: RecyclerView
    lateinit var mBottomCl: ConstraintLayout
    lateinit var mPickerRv: RecyclerView

    /**
     * Holds the caller's QuestionBean objects themselves, so answers written into choice_item or
     * choice_value here are visible to whoever passed the list in.
     */
    var mQuestionListWithAnswer: List<QuestionBean> = listOf()
    /**
     * Index of the header currently active in a 103 question; reset to 0 by each setIndex call and
     * advanced by the answer click handler.
     */
    var headPosition = 0

    /**
     * Decoded options of the question currently shown; reassigned by setIndex for every type
     * except 107 and 108, and read by all click handlers afterwards.
     */
    lateinit var choiceItemList: List<ChoiceItem>
    /**
     * Parts of the active 103 header, decoded from that header's items string by
     * changePartOfChoiceItem and mutated in place when an answer is tapped.
     */
    lateinit var choiceItemPartList: List<ChoiceItemPart>
    lateinit var mComplexAnswerAdapter: ComplexAnswerAdapter

    lateinit var mPickerAnswerAdapter: PickerAnswerAdapter

    constructor(context: Context) : super(context)

    /**
     * Inflates the layout into this view and binds every RecyclerView and container that setIndex
     * later shows or hides.
     */
    constructor(context: Context, attr: AttributeSet) : super(context, attr) {

        val view = LayoutInflater.from(context).inflate(R.layout.layout_asses_question, this)

        mTitleTv = view.findViewById(R.id.mTitleTv)
        mSingleRv = view.findViewById(R.id.mSingleRv)
        mComplexOneRv = view.findViewById(R.id.mComplexOneRv)
        mComplexTitleRv = view.findViewById(R.id.mComplexTitleRv)
        mAnswerRv = view.findViewById(R.id.mAnswerRv)
        mBottomCl = view.findViewById(R.id.mBottomCl)
        mPickerRv = view.findViewById(R.id.mPickerRv)
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttrs: Int) : super(
        context,
        attr,
        defStyleAttrs
    )

    /**
     * Only stores the reference; nothing is drawn until setIndex is called.
     */
    fun setQuestionList(questionList: List<QuestionBean>) {
        mQuestionListWithAnswer = questionList
    }

    /**
     * A false argument does nothing, so callers can pass a computed flag. A true argument waits
     * 270 ms before calling nextQuestion, which lets the selection colour render first; it casts
     * the view's context, so the view must be hosted directly by AssesAnswerQuestionActivity.
     */
    private fun updateProgress(isJump: Boolean) {
        if (isJump) {
            Handler().postDelayed({
                (context as AssesAnswerQuestionActivity).nextQuestion()
            }, 270)
        }
    }

    /**
     * 设置显示当前问题
     */
    fun setIndex(currentIndex: Int) {
        // A fresh question always starts at the first header, so a header left active by the
        // previous 103 question does not carry over.
        headPosition = 0

        // The guard means an empty list, or an index equal to or past the size, leaves the view
        // untouched.
        if (mQuestionListWithAnswer.isNotEmpty() && currentIndex + 1 <= mQuestionListWithAnswer.size) {
            val questionItem = mQuestionListWithAnswer[currentIndex]
            //获取已经改变成新的数据，查看它的选项状态
            //recyclerView没有更新UI和adapter绑定数据需要更新

            mTitleTv.text = questionItem.question

            //数字类型和时间类型没有选项列表
            if (questionItem.question_type != 107 && questionItem.question_type != 108) {
                // Rebuilding choiceItemList from the stored JSON restores earlier selections,
                // because every click handler writes its statuses back into choice_item.
                choiceItemList = JsonTools.fromJson(
                    questionItem.choice_item,
                    object : TypeToken<List<ChoiceItem>>() {}) as MutableList<ChoiceItem>
            }

            println("question_type===${questionItem.question_type}")
            when (questionItem.question_type) {
                102 -> {
                    //单选
                    UiUtils.show(mSingleRv)
                    UiUtils.hide(mComplexOneRv)
                    UiUtils.hide(mPickerRv)
                    UiUtils.hide(mBottomCl)

                    //初始化选择项
                    mSingleRv.layoutManager = LinearLayoutManager(context)
                    // A new adapter is created on each setIndex call, so no state from the
                    // previous question's adapter is reused.
                    val singleAdapter = SingleAdapter()
                    mSingleRv.adapter = singleAdapter
                    singleAdapter.setList(choiceItemList)
                    // Single choice: status 1 marks the tapped row and 0 every other row, then the
                    // whole list is stored as JSON and the view advances to the next question.
                    singleAdapter.setOnItemClickListener { adapter, view, position ->
                        //设置当前选中项也就是选中颜色 所有子View的背景变化一起刷新
                        if (UiUtils.isFastClick()) {
                            return@setOnItemClickListener
                        }

                        // Each row is refreshed individually so the previously selected row also
                        // redraws as unselected.
                        for (i in choiceItemList.indices) {
                            //空心和实心
                            if (i == position) {
                                choiceItemList[i].status = 1
                            } else {
                                choiceItemList[i].status = 0
                            }
                            singleAdapter.notifyItemChanged(i)
                        }
                        // For example, with three options and the second tapped, the stored JSON
                        // carries statuses 0, 1 and 0.
                        val chooseResultStr = JsonTools.toJson(choiceItemList)
                        val questionBean: QuestionBean = mQuestionListWithAnswer[currentIndex]
                        questionBean.choice_item = chooseResultStr

                        updateProgress(true)
                    }
                }
                103 -> {
                    //多选
                    UiUtils.show(mBottomCl)
                    UiUtils.hide(mComplexOneRv)
                    UiUtils.hide(mPickerRv)
                    UiUtils.hide(mSingleRv)

                    //取出所有的title选项
                    val flexboxLayoutManager = FlexboxLayoutManager(context)
                    flexboxLayoutManager.flexWrap =
                        FlexWrap.WRAP //列表项换行显示
                    flexboxLayoutManager.flexDirection = FlexDirection.ROW //ROW 表示水平显示
                    flexboxLayoutManager.justifyContent =
                        JustifyContent.SPACE_BETWEEN
                    // This second assignment overrides the SPACE_BETWEEN above, so headers are
                    // packed from the start of each row.
                    flexboxLayoutManager.justifyContent =
                        JustifyContent.FLEX_START    //FLEX_START  所有列表集中显示在开始位置
                    mComplexTitleRv.layoutManager = flexboxLayoutManager

                    val complexTitleAdapter = ComplexTitleAdapter()
                    mComplexTitleRv.adapter = complexTitleAdapter

                    //默认为当前选中
                    choiceItemList[0].status = 2
                    complexTitleAdapter.setList(choiceItemList)

                    //底部列表
                    mAnswerRv.layoutManager = LinearLayoutManager(context)
                    // setIndex runs again on the same view for later questions, and this check
                    // keeps dividers from stacking on mAnswerRv.
                    if (mAnswerRv.itemDecorationCount == 0) {
                        mAnswerRv.addItemDecoration(
                            RecycleViewDivider(
                                context,
                                LinearLayoutManager.HORIZONTAL
                            )
                        )
                    }
                    mComplexAnswerAdapter = ComplexAnswerAdapter()
                    mAnswerRv.adapter = mComplexAnswerAdapter

                    // Fills the answer list with the first header's parts before any header is
                    // tapped.
                    changePartOfChoiceItem(0)
                    complexTitleAdapter.setOnItemClickListener { adapter, view, position ->
                        //设置为当前选中项，切换下面的选项
                        if (UiUtils.isFastClick()) {
                            return@setOnItemClickListener
                        }
                        // Updates the field so that a later answer tap writes into the header the
                        // user chose, not the one reached automatically.
                        headPosition = position
                        changePart(adapter, position)
                    }

                    //其实是单选切换
                    mComplexAnswerAdapter.setOnItemClickListener { adapter, view, position ->
                        //设置当前选中项也就是选中颜色 所有子View的背景变化一起刷新
                        if (UiUtils.isFastClick()) {
                            return@setOnItemClickListener
                        }

                        // Within one header the parts behave like single choice: only the tapped
                        // part gets status 1.
                        for (i in choiceItemPartList.indices) {
                            //空心和实心
                            if (i == position) {
                                choiceItemPartList[i].status = 1
                            } else {
                                choiceItemPartList[i].status = 0
                            }
                            mComplexAnswerAdapter.notifyItemChanged(i)
                        }
                        val chooseResultStr =
                            JsonTools.toJson(choiceItemPartList)
                        // The header's parts are re-encoded into its own items string before the
                        // whole option list is encoded, because the parts live nested inside each
                        // header.
                        choiceItemList[headPosition].items = chooseResultStr
                        choiceItemList[headPosition].status = 1

                        val chooseResultStrTotal = JsonTools.toJson(choiceItemList)

                        val questionBean: QuestionBean = mQuestionListWithAnswer[currentIndex]
                        questionBean.choice_item = chooseResultStrTotal

                        //下一题到当前界面状态
                        Handler().postDelayed({
                            // Moves on to the next header after 270 ms. The prefix increment also
                            // updates the field; for example, with three headers, answering header
                            // 2 makes headPosition 3, and changePart then requests the next
                            // question.
                            changePart(complexTitleAdapter, ++headPosition)
                        }, 270)

                        // Passing false does nothing; leaving a 103 question is handled by
                        // changePart once the last header is passed.
                        updateProgress(false)
                    }
                }
                104, 105, 106 -> {
                    UiUtils.show(mComplexOneRv)
                    UiUtils.hide(mBottomCl)
                    UiUtils.hide(mSingleRv)
                    UiUtils.hide(mPickerRv)

                    //初始化选择项
                    mComplexOneRv.layoutManager = LinearLayoutManager(context)
                    // Unlike mAnswerRv, a divider is added here on every call without checking the
                    // existing decoration count.
                    mComplexOneRv.addItemDecoration(
                        RecycleViewDivider(
                            context,
                            LinearLayoutManager.HORIZONTAL
                        )
                    )

                    // The question type is passed to the adapter so it can choose how each row is
                    // laid out.
                    val mComplexOneAdapter = ComplexOneAdapter(questionItem.question_type)
                    mComplexOneRv.adapter = mComplexOneAdapter

                    mComplexOneAdapter.setList(choiceItemList)
                    // Both radio pairs are registered, so taps on either layout variant reach
                    // initComplexOneAdapterClick.
                    mComplexOneAdapter.addChildClickViewIds(
                        R.id.mRadio0,
                        R.id.mRadio1,
                        R.id.mRadio0_1,
                        R.id.mRadio1_1
                    )
                    initComplexOneAdapterClick(
                        mComplexOneAdapter,
                        currentIndex,
                        questionItem.question_type
                    )
                }
                107, 108 -> {
                    //数字和带时间单位的数字
                    UiUtils.show(mPickerRv)
                    UiUtils.hide(mComplexOneRv)
                    UiUtils.hide(mBottomCl)
                    UiUtils.hide(mSingleRv)

                    //滚动控件
                    val mStrList: MutableList<PickerSelect> = ArrayList()
                    var pickerSelectStr = ""
                    // These parts are captured by the listener and, for a number question, are
                    // set from the stored choice_value once initPicker has run.
                    var pickerHundred = 0
                    // These digits hold place values, not digits: a ten wheel set to 4 gives
                    // pickerTen 40, so the answer is their sum.
                    var pickerTen = 0
                    var pickerUnit = 0

                    val linearLayoutManager: LinearLayoutManager =
                        LinearLayoutManager(context)
                    linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL

                    mPickerRv.layoutManager = linearLayoutManager
                    mPickerAnswerAdapter = PickerAnswerAdapter(
                        questionItem.question_type,
                        object : PickerSelectListener {
                            override fun updateSelect(
                                strSelect: String,
                                index: Int,
                                position: Int,
                                questionType: Int
                            ) {
                                // For 107, wheel 0 is the hundreds wheel, with values 0 or 1, and
                                // wheels 1 and 2 are tens and units.
                                if (questionType == 107) {
                                    when (position) {
                                        0 -> {
                                            // Changing the hundreds wheel clears the lower digits
                                            // and rebuilds all wheels through initPicker: hundreds
                                            // 1 forces 1, 0, 0 with the value "100", and hundreds
                                            // 0 resets all wheels to 0 with the value "0".
                                            pickerHundred = strSelect.toInt() * 100
                                            pickerTen = 0
                                            pickerUnit = 0
                                            mQuestionListWithAnswer[currentIndex].choice_value =
                                                "0"

                                            if (pickerHundred >= 100) {
                                                initPicker(questionItem, mStrList, 100)
                                            } else {
                                                initPicker(questionItem, mStrList, 0)
                                            }
                                        }
                                        1 -> {
                                            pickerTen = strSelect.toInt() * 10
                                            // The value never exceeds 100: with hundreds at 100,
                                            // moving the ten wheel to 3 still stores "100", while
                                            // hundreds 0, tens 40 and units 7 store "47".
                                            pickerSelectStr =
                                                if (pickerHundred == 100) pickerHundred.toString() else (pickerHundred + pickerTen + pickerUnit).toString()
                                            mQuestionListWithAnswer[currentIndex].choice_value =
                                                pickerSelectStr
                                        }
                                        2 -> {
                                            pickerUnit = strSelect.toInt()
                                            pickerSelectStr =
                                                if (pickerHundred == 100) pickerHundred.toString() else (pickerHundred + pickerTen + pickerUnit).toString()
                                            mQuestionListWithAnswer[currentIndex].choice_value =
                                                pickerSelectStr
                                        }
                                    }
                                } else {
                                    // For 108, the single wheel's text is stored as is.
                                    pickerSelectStr = strSelect
                                    mQuestionListWithAnswer[currentIndex].choice_value =
                                        pickerSelectStr
                                }
                            }
                        }
                    )
                    mPickerRv.adapter = mPickerAnswerAdapter
                    //初始默认 并保存
                    if (questionItem.choice_value.isNullOrEmpty()) {
                        questionItem.choice_value = ""
                    }

                    if (questionItem.question_type == 107) {
                        //初始默认 并保存
                        initPicker(questionItem, mStrList, 55)
                        val savedValue = questionItem.choice_value!!.toInt()
                        // Re-seeds the captured place values from the stored answer. For example,
                        // "72" gives 0, 70 and 2, and "100" gives 100, 0 and 0.
                        pickerHundred = savedValue / 100 * 100
                        pickerTen = savedValue % 100 / 10 * 10
                        pickerUnit = savedValue % 10
                    } else {
                        //数字
                        when (currentIndex) {
                            0 -> {
                                val hourStrList = arrayListOf(
                                    "13", "14", "15", "16", "17",
                                    "18", "19", "20", "21", "22", "23", "24", "1", "2", "3", "4", "5",
                                    "6", "7", "8", "9", "10", "11", "12"
                                )
                                mStrList.clear()
                                LogUtils.log("questionItem.choice_value:" + questionItem.choice_value)
                                if (questionItem.choice_value.isNullOrEmpty()) {
                                    questionItem.choice_value = "20"
                                }
                                mStrList.add(PickerSelect(hourStrList, questionItem.choice_value!!, "点"))
                                mPickerAnswerAdapter.setList(mStrList)
                            }
                            2, 3 -> {
                                val dateStr = arrayListOf(
                                    "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14"
                                    , "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"
                                )
                                mStrList.clear()
                                if (questionItem.choice_value.isNullOrEmpty()) {
                                    questionItem.choice_value = "8"
                                }
                                // Index 2 is labelled as a clock hour and index 3 as a count of
                                // hours.
                                val company = if (currentIndex == 2) "点" else "小时"
                                mStrList.add(
                                    PickerSelect(
                                        dateStr,
                                        questionItem.choice_value!!,
                                        company
                                    )
                                )
                                mPickerAnswerAdapter.setList(mStrList)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the three 107 wheels and, where it picks a default, also writes choice_value. At
     * 100 or above it shows 1, 0, 0 with the value "100". Otherwise, an empty value gives the
     * default 0, 5, 5 with "55", a number of 0 forces zeros with "0", and any other number keeps
     * the stored value split into digits.
     */
    fun initPicker(questionItem: QuestionBean, mStrList: MutableList<PickerSelect>, number: Int) {
        // The hundreds wheel offers only 0 and 1, which together with the tens and units wheels
        // limits answers to 0 through 100.
        val numStr = arrayListOf("0", "1")
        val numStr1 = arrayListOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")

        mStrList.clear()
        if (number >= 100) {
            mStrList.add(PickerSelect(numStr, "1", "", "100"))
            //如果有滑动就置为0
            mStrList.add(PickerSelect(numStr1, "0", "", "100"))
            mStrList.add(PickerSelect(numStr1, "0", "", "100"))
            questionItem.choice_value = "100"
        } else {
            if (questionItem.choice_value.isNullOrEmpty()) {
                mStrList.add(PickerSelect(numStr, "0"))
                mStrList.add(PickerSelect(numStr1, "5"))
                mStrList.add(PickerSelect(numStr1, "5"))
                questionItem.choice_value = "55"
            } else {
                //如果有滑动就置为0
                if (number == 0) {
                    mStrList.add(PickerSelect(numStr, "0", "", "0"))
                    mStrList.add(PickerSelect(numStr1, "0", "", "0"))
                    mStrList.add(PickerSelect(numStr1, "0", "", "0"))
                    questionItem.choice_value = "0"
                } else {
                    val currentValue = questionItem.choice_value!!.toInt()
                    val hundred = currentValue / 100
                    // Splits the stored value by place. For example, 72 gives hundred 0, ten 7 and
                    // single 2, and each digit becomes that wheel's selected text.
                    val ten = (currentValue - hundred * 100) / 10
                    val single = currentValue % 10
                    mStrList.add(PickerSelect(numStr, hundred.toString()))
                    mStrList.add(PickerSelect(numStr1, ten.toString()))
                    mStrList.add(PickerSelect(numStr1, single.toString()))
                }
            }
        }

        // mStrList is cleared and refilled in place, so the adapter always receives the same list
        // object.
        mPickerAnswerAdapter.setList(mStrList)
    }

    private fun initComplexOneAdapterClick(
        mComplexOneAdapter: ComplexOneAdapter,
        currentIndex: Int,
        questionType: Int
    ) {
        //本View中的子View单击事件像一个recyclerview的点击事件来设置data回调
        mComplexOneAdapter.setOnItemChildClickListener { adapter, view, position ->
            val chooseResult: MutableList<ChoiceItemPart> = JsonTools.fromJson(
                choiceItemList[position].items,
                object : TypeToken<List<ChoiceItemPart>>() {}) as MutableList<ChoiceItemPart>
            //如果不是两个选项的数据有问题之前可以发现
            if (chooseResult.size > 1) {
                when (view.id) {
                    //只对单选进行操作，其实有几列就加载第几列的数据
                    R.id.mRadio0, R.id.mRadio0_1 -> {
                        chooseResult[0].status = 1
                        chooseResult[1].status = 0
                    }
                    R.id.mRadio1, R.id.mRadio1_1 -> {
                        chooseResult[1].status = 1
                        chooseResult[0].status = 0
                    }
                }
            }

            val chooseResultStr = JsonTools.toJson(chooseResult)

            //设置回原有的itemcontent，然后选择的状态update到本地数据
            choiceItemList[position].items = chooseResultStr
            // The row's new parts are stored in its items, then the whole option list is stored on
            // the question, keeping nested and outer JSON in step.
            val questionBean: QuestionBean =
                mQuestionListWithAnswer[currentIndex]
            val chooseResultStrTotal = JsonTools.toJson(choiceItemList)
            questionBean.choice_item = chooseResultStrTotal

            // The view advances only when the tapped row is the last one. For example, with 5
            // rows, tapping row 4 moves on; a user who answers the last row first is moved on even
            // if earlier rows are unanswered.
            val isJump = position + 1 == choiceItemList.size
            updateProgress(isJump)
        }
    }

    /**
     * Makes headPosition the active header, or, once it runs past the last header, requests the
     * next question instead.
     */
    private fun changePart(adapter: BaseQuickAdapter<*, *>, headPosition: Int) {
        if (headPosition >= choiceItemList.size) {
            updateProgress(true)
            return
        }

        changePartOfChoiceItem(headPosition)

        choiceItemList[headPosition].status = 2
        // Every header other than the active one is re-marked 1 or 0 by searching its raw parts
        // JSON for a status of 1, instead of decoding it.
        for (i in choiceItemList.indices) {
            if (i == headPosition) {
                continue
            }
            // The items string is unescaped first so that escaped quotes in it still match the
            // plain "status":1 pattern.
            val decodeStr = StringEscapeUtils.unescapeJava(choiceItemList[i].items)
            if (decodeStr.contains("\"status\":" + 1)) {
                choiceItemList[i].status = 1
            } else {
                choiceItemList[i].status = 0
            }
        }
        // A full refresh is needed because any header's status may have changed, not only the
        // tapped one.
        adapter.notifyDataSetChanged()
    }

    private fun changePartOfChoiceItem(index: Int) {
        if (mComplexAnswerAdapter != null) {
            // The decoded list is kept in the field because the answer click handler mutates these
            // objects and then re-encodes them into the header's items.
            choiceItemPartList =
                JsonTools.fromJson(
                    choiceItemList[index].items,
                    object : TypeToken<List<ChoiceItemPart>>() {}) as MutableList<ChoiceItemPart>
            mComplexAnswerAdapter.setList(choiceItemPartList)
        }
    }
}

/**
 * Binds one two-radio row: the title comes from choice_name, and each radio's label, image and
 * checked state come from the first two decoded parts. With fewer than two parts, only the title
 * is set.
 */
fun initItem(
    item: ChoiceItem,
    mRadio0: RadioButton,
    mRadio1: RadioButton,
    mChooseTv: TextView,
    mAnswerImg: ImageView,
    mChooseIndex: Int
) {

    mChooseTv.text = item.choice_name

    val assessList = JsonTools.fromJson(
        item.items,
        object : TypeToken<List<ChoiceItemPart>>() {}
    ) as MutableList<ChoiceItemPart>
    if (assessList != null && assessList.size > 1) {
        // A part's choice text is used when it is non-empty, otherwise its choice_name.
        mRadio0.text =
            if (TextUtils.isEmpty(assessList[0].choice)) assessList[0].choice_name else assessList[0].choice
        mRadio1.text =
            if (TextUtils.isEmpty(assessList[1].choice)) assessList[1].choice_name else assessList[1].choice

        val status0 = assessList[0].status
        val status1 = assessList[1].status

        // With mChooseIndex 105 the image view is always shown, even when item.image is empty; for
        // other values it is hidden when there is no image.
        if (item.image.isNullOrEmpty() && mChooseIndex != 105) {
            mAnswerImg.visibility = View.GONE
        } else {
            mAnswerImg.visibility = View.VISIBLE
            ImageUtils.displayNoScaleType(mAnswerImg,item.image)
        }

        // Checked states are set from the stored statuses, so a recycled row shows the saved
        // answer rather than a stale one; if neither part has status 1, both radios are cleared.
        mRadio0.isChecked = status0 == 1

        mRadio1.isChecked = status1 == 1
    }
}

/*
 * Lets the user pick any of four preset questions and add a free-text note for a video
 * consultation, then joins them into one question string for a preview screen. The selection
 * flags, their text fragments and the note are held in fields and saved to and restored from local
 * data under string keys, so the screen keeps its state when the user goes back. build reads the
 * coupon and position values, attaches the click listeners, then calls initView to restore the
 * saved state. The submit button writes the joined question and all state, then starts
 * VideoFormPreviewFragment. Back saves only the selections and the note, then pops.
 */
package com.torvitor.gardaza.component.videoInquiry.submit

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.torvitor.imageselector.utils.StringUtils
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseSupportFragment

/**
 * Local-data key under which the submit button stores the joined question text. It is top-level
 * and public, so code outside this class can use it.
 */
const val QUESTION_TO_ASK = "question_to_ask"

/**
 * 问诊单记录了用户需要说的内容
 * 缓存数据项
 * QUESTION_TO_ASK：问题
 * NOTE：额外添加的内容
 * QUESTION1 ~ QUESTION4：选中状态
 */
class VideoSubmit3Fragment : BaseSupportFragment() {

    /**
     * Selection flag for preset question 1. The changeQ*State methods treat false as unselected
     * and true as selected, and do nothing while the flag is null.
     */
    var question1: Boolean? = false
    var question2: Boolean? = false
    var question3: Boolean? = false
    var question4: Boolean? = false
    /**
     * Text that question 1 adds to the joined question: empty when unselected, or the question
     * phrase followed by a full-width comma when selected.
     */
    var textQuestion1: String? = ""
    var textQuestion2: String? = ""
    var textQuestion3: String? = ""
    var textQuestion4: String? = ""
    /**
     * Both keep -2 unless build finds a stored value; the submit button writes them back to local
     * data unchanged.
     */
    var positionSelect: Int? = -2
    var couponId: Int? = -2


    /**
     * Note text copied from the EditText on submit and on back, and put back into it by initView
     * when it is not empty.
     */
    var addedNote: String = ""


    override fun getLayoutId(): Int = R.layout.fragment_inquiry_submit_3

    override fun build() {

        setTitle("视频问诊")
        setTitleBack {
            onBackPressedSupport()
        }
        // The same key is read twice, once to test for a value and once to cast it. A stored value
        // that is not an Int makes the cast throw ClassCastException.
        if (getLocalData<Any>("couponId") != null) {
            couponId = getLocalData("couponId") as Int?
        }
        if (getLocalData<Any>("position_select") != null) {
            positionSelect = getLocalData("position_select") as Int?
        }
        setListener()
        initView()

    }

    /**
     * Saves the four selections and the note so that initView can restore them later, pops this
     * fragment, and returns true to mark the back press as handled. Unlike submit, it writes
     * neither the joined question nor the coupon and position values.
     */
    override fun onBackPressedSupport(): Boolean {
        addedNote = requireView().findViewById<EditText>(R.id.note).text.toString()
        setLocalData("question1", question1)
        setLocalData("question2", question2)
        setLocalData("question3", question3)
        setLocalData("question4", question4)
        setLocalData("note", addedNote)
        pop()
        return true
    }

    /**
     * Example of the restore: a stored true is inverted to false, and changeQ1State then selects
     * it again, setting its text fragment and highlighted style. A missing question1 has no ?:
     * false fallback, so null != true gives true, which is toggled to unselected, the same result
     * as the others.
     */
    private fun initView() {

        // The stored state is inverted here so that the changeQ*State() calls below restore it
        question1 = getLocalData("question1") as Boolean?
        question1 = question1 != true

        question2 = getLocalData("question2") as Boolean? ?: false
        question2 = question2 != true

        question3 = getLocalData("question3") as Boolean? ?: false
        question3 = question3 != true

        question4 = getLocalData("question4") as Boolean? ?: false
        question4 = question4 != true

        addedNote = getLocalData("note") as String? ?: ""

        changeQ1State()
        changeQ2State()
        changeQ3State()
        changeQ4State()
        // An empty note leaves the EditText as the layout defines it.
        if (addedNote != "") {
            requireView().findViewById<EditText>(R.id.note).setText(addedNote)
        }

    }

    /**
     * Each preset TextView toggles only its own question. The button builds the question text and
     * moves on to the preview.
     */
    private fun setListener() {

        requireView().findViewById<TextView>(R.id.question_1).setOnClickListener {
            changeQ1State()
        }

        requireView().findViewById<TextView>(R.id.question_2).setOnClickListener {
            changeQ2State()
        }
        requireView().findViewById<TextView>(R.id.question_3).setOnClickListener {
            changeQ3State()
        }
        requireView().findViewById<TextView>(R.id.question_4).setOnClickListener {
            changeQ4State()
        }

        requireView().findViewById<Button>(R.id.button).setOnClickListener {

            // The note is read from the view here because addedNote is refreshed only on submit
            // and on back.
            addedNote = requireView().findViewById<EditText>(R.id.note).text.toString()
            // A note that StringUtils.isBlank reports as blank is cleared in both the EditText and
            // the field, so only an empty note is ever stored.
            if (StringUtils.isBlank(addedNote)) {
                requireView().findViewById<EditText>(R.id.note).setText("")
                addedNote = ""
            }
            // Fragments are joined in fixed order 1 to 4, not in click order. Example: with
            // questions 1 and 3 selected and no note, the result is "是否需要到医院就医，希望调整当前服用药物，", and
            // the trim below removes the final comma. With the note abc, the comma before abc
            // stays. With nothing selected and no note, the string is empty and the length check
            // skips the trim.
            var questionToAsk: String = textQuestion1 + textQuestion2 + textQuestion3+textQuestion4+ addedNote
            // Without a note, drop the trailing separator of the last selected question
            if (StringUtils.isBlank(addedNote) && questionToAsk.length > 0) {
                questionToAsk = questionToAsk.substring(0, questionToAsk.length - 1)
            }
            // Every value is written to local data before the preview starts, so this screen can
            // restore its state when the user comes back.
            setLocalData(QUESTION_TO_ASK, questionToAsk)
            setLocalData("question1", question1)
            setLocalData("question2", question2)
            setLocalData("question3", question3)
            setLocalData("question4", question4)
            setLocalData("note", addedNote)
            setLocalData("couponId", couponId)
            setLocalData("positionSelect", positionSelect)

            start(VideoFormPreviewFragment())
        }
    }

    /**
     * Toggles question 4. From unselected, it fills the label, sets the text fragment, and
     * switches to the highlighted background and white text. From selected, it clears the label
     * and the fragment, shows the phrase as a hint instead, and restores the plain background.
     */
    private fun changeQ4State() {
        question4?.let {
            if (!it) {
                requireView().findViewById<TextView>(R.id.question_4)
                    .text = "希望了解疾病情况"
                textQuestion4 = "希望了解疾病情况，"
                question4 = true
                requireView().findViewById<TextView>(R.id.question_4)
                    .setBackground(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.corner_16_3072f6
                        )
                    )
                requireView().findViewById<TextView>(R.id.question_4)
                    .setTextColor(resources.getColor(R.color.C_ffffff))
            } else {
                // Clearing the text lets the hint show, so the phrase stays visible in the
                // unselected style.
                requireView().findViewById<TextView>(R.id.question_4)
                    .text = ""
                requireView().findViewById<TextView>(R.id.question_4)
                    .hint = "希望了解疾病情况"
                textQuestion4 = ""
                question4 = false
                requireView().findViewById<TextView>(R.id.question_4)
                    .setBackground(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.corner_16_5_f4f8fe
                        )
                    )
            }
        }

    }

    /**
     * Same toggle as changeQ4State, applied to question 3's view, phrase and fields.
     */
    private fun changeQ3State() {
        question3?.let {
            if (!it) {
                requireView().findViewById<TextView>(R.id.question_3)
                    .text = "希望调整当前服用药物"
                textQuestion3 = "希望调整当前服用药物，"
                question3 = true
                requireView().findViewById<TextView>(R.id.question_3)
                    .setBackground(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.corner_16_3072f6
                        )
                    )
                requireView().findViewById<TextView>(R.id.question_3)
                    .setTextColor(resources.getColor(R.color.C_ffffff))
            } else {
                requireView().findViewById<TextView>(R.id.question_3)
                    .text = ""
                requireView().findViewById<TextView>(R.id.question_3)
                    .hint = "希望调整当前服用药物"
                textQuestion3 = ""
                question3 = false
                requireView().findViewById<TextView>(R.id.question_3)
                    .setBackground(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.corner_16_5_f4f8fe
                        )
                    )
            }
        }
    }

    /**
     * Same toggle as changeQ4State, applied to question 2's view, phrase and fields.
     */
    private fun changeQ2State() {
        question2?.let {
            if (!it) {
                requireView().findViewById<TextView>(R.id.question_2)
                    .text = "是否需要远程调控参数"
                textQuestion2 = "是否需要远程调控参数，"
                question2 = true
                requireView().findViewById<TextView>(R.id.question_2)
                    .setBackground(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.corner_16_3072f6
                        )
                    )
                requireView().findViewById<TextView>(R.id.question_2)
                    .setTextColor(resources.getColor(R.color.C_ffffff))
            } else {
                requireView().findViewById<TextView>(R.id.question_2)
                    .text = ""
                requireView().findViewById<TextView>(R.id.question_2)
                    .hint = "是否需要远程调控参数"
                textQuestion2 = ""
                question2 = false
                requireView().findViewById<TextView>(R.id.question_2)
                    .setBackground(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.corner_16_5_f4f8fe
                        )
                    )
            }
        }

    }

    /**
     * Same toggle as changeQ4State, applied to question 1's view, phrase and fields.
     */
    private fun changeQ1State() {
        question1?.let {
            if (!it) {
                requireView().findViewById<TextView>(R.id.question_1)
                    .text = "是否需要到医院就医"
                textQuestion1 = "是否需要到医院就医，"
                question1 = true
                requireView().findViewById<TextView>(R.id.question_1)
                    .setBackground(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.corner_16_3072f6
                        )
                    )
                requireView().findViewById<TextView>(R.id.question_1)
                    .setTextColor(resources.getColor(R.color.C_ffffff))
            } else {
                requireView().findViewById<TextView>(R.id.question_1)
                    .text = ""
                requireView().findViewById<TextView>(R.id.question_1)
                    .hint = "是否需要到医院就医"
                textQuestion1 = ""
                question1 = false
                requireView().findViewById<TextView>(R.id.question_1)
                    .setBackground(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.corner_16_5_f4f8fe
                        )
                    )
            }
        }
    }
}

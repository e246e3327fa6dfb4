/*
 * Collects the patient's question for an inquiry from four toggleable preset questions plus a
 * free-text note, joined into one string when the button is tapped. Each preset has a nullable
 * selection flag and a text fragment, and the changeQ*State methods flip both together and restyle
 * the matching TextView. Selections and the note are saved through setLocalData on back navigation
 * and on submit, and initView reads them back so a returning user sees the same choices.
 * Submitting also saves the joined text, coupon id and position, then starts
 * InquiryConfirmFragment.
 */
package com.torvitor.gardaza.component.inquiry.submit

import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.torvitor.imageselector.utils.StringUtils
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseSupportFragment
import com.torvitor.gardaza.component.inquiry.order.InquiryType
import com.torvitor.gardaza.utils.hideSoftKeyboard
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * Key under which the submit button saves the joined question text before InquiryConfirmFragment
 * is started.
 */
const val QUESTION_TO_ASK = "question_to_ask"

class InquirySubmit3Fragment : BaseSupportFragment() {

    /**
     * Selection flags for the four preset questions; a null flag turns the matching changeQ*State
     * call into a no-op, so that chip stops toggling.
     */
    var question1: Boolean? = false
    var question2: Boolean? = false
    var question3: Boolean? = false
    var question4: Boolean? = false

    /**
     * Each holds what its question adds to the joined text: the preset wording plus a trailing
     * full-width comma when selected, or empty otherwise.
     */
    var textQuestion1: String? = ""
    var textQuestion2: String? = ""
    var textQuestion3: String? = ""
    var textQuestion4: String? = ""

    var addedNote = ""

    /**
     * Stays -2 unless build finds a stored "position_select" value; saved again on submit.
     */
    var positionSelect:Int? = -2

    /**
     * Stays -2 unless build finds a stored "couponId" value; saved again on submit.
     */
    var couponId:Int? = -2

    override fun getLayoutId() = R.layout.fragment_inquiry_submit_3

    override fun build() {
        // Pans the window instead of resizing it, so the note field stays visible above the soft
        // keyboard.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // The title follows the globally held inquiry type: GRAPHIC gets the first title, and
        // every other type gets the second.
        if (CurrentDoctorInfoHolder.inquiryType == InquiryType.GRAPHIC) {
            setTitle("图文问诊")
        } else {
            setTitle("视频问诊")
        }
        // The back arrow runs the same save-and-pop path as the system back press.
        setTitleBack { v ->
            onBackPressedSupport()
            v?.let { SensorsDataAutoTrackHelper.trackViewOnClick(it) }
        }
        setListener()

        // The cast assumes an Int was stored; a value of any other type throws ClassCastException.
        if (getLocalData<Any>("couponId") != null) {
            couponId = getLocalData("couponId") as Int?
        }

        if (getLocalData<Any>("position_select") != null) {
            positionSelect = getLocalData("position_select") as Int?
        }

        // Listeners are attached first, and then initView restores state through the same toggle
        // methods the listeners call.
        initView()

    }

    /**
     * Saves the four flags and the current note so initView can restore them later, then pops;
     * returning true marks the back press as handled. The textQuestion fields are not saved
     * because the toggles rebuild them.
     */
    override fun onBackPressedSupport(): Boolean {
        addedNote = requireView().findViewById<EditText>(R.id.note).text.toString()
        setLocalData("question1",question1)
        setLocalData("question2",question2)
        setLocalData("question3",question3)
        setLocalData("question4",question4)
        setLocalData("note",addedNote)
        pop()
        return true
    }

    /**
     * Restores the saved selections and note, and treats a missing flag as unselected.
     */
    private fun initView() {
        // Stored states are inverted here; the changeQ*State() calls below flip them back and update the views.
        question1 = getLocalData("question1") as Boolean?
        question1 = question1 == null || question1!!.not()

        // Trace: a stored true becomes false here, and the toggle turns it back to true and
        // selects the chip. A stored false or a missing value becomes true, and the toggle clears
        // it to false.
        question2 = getLocalData("question2") as Boolean? ?: false
        question2 = question2 == null || question2!!.not()

        question3 = getLocalData("question3") as Boolean? ?: false
        question3 = question3 == null || question3!!.not()

        question4 = getLocalData("question4") as Boolean? ?: false
        question4 = question4 == null || question4!!.not()

        // A missing note becomes empty, so the check below leaves the field untouched.
        addedNote = getLocalData("note") as String? ?: ""

        changeQ1State()
        changeQ2State()
        changeQ3State()
        changeQ4State()

        if (addedNote != "") {
            requireView().findViewById<EditText>(R.id.note).setText(addedNote)
        }

    }

    private fun setListener() {

        // Each chip tap toggles its question and then reports the click to the analytics helper.
        requireView().findViewById<TextView>(R.id.question_1).setOnClickListener { v ->
            changeQ1State()
            v?.let { SensorsDataAutoTrackHelper.trackViewOnClick(it) }
        }
        requireView().findViewById<TextView>(R.id.question_2).setOnClickListener { v ->
            changeQ2State()
            v?.let { SensorsDataAutoTrackHelper.trackViewOnClick(it) }
        }

        requireView().findViewById<TextView>(R.id.question_3).setOnClickListener { v ->
            changeQ3State()
            v?.let { SensorsDataAutoTrackHelper.trackViewOnClick(it) }
        }

        requireView().findViewById<TextView>(R.id.question_4).setOnClickListener { v ->
            changeQ4State()
            v?.let { SensorsDataAutoTrackHelper.trackViewOnClick(it) }
        }

        // Builds the question text, saves all state, hides the keyboard and pushes the confirm
        // screen.
        requireView().findViewById<Button>(R.id.button).setOnClickListener { v ->
            addedNote = requireView().findViewById<EditText>(R.id.note).text.toString()

            // A whitespace-only note is cleared from the field and treated as no note.
            if (StringUtils.isBlank(addedNote)) {
                requireView().findViewById<EditText>(R.id.note).setText("")
                addedNote = ""
            }


            // Selected presets appear in order 1 to 4, each ending in "，", followed by the note.
            // For example, questions 1 and 3 with note "N" give the wording of 1, "，", the wording
            // of 3, "，", then "N".
            var questionToAsk =
                textQuestion1 + textQuestion2 + textQuestion3 + textQuestion4 + addedNote

            // Without a note, drop the trailing separator of the last selected question
            if (StringUtils.isBlank(addedNote)) {
                // This guards against an empty string, which occurs with no selection and no note,
                // where substring would get an end of -1. Example: with only question 2 and no
                // note, removing the last character leaves its wording without the comma.
                if (questionToAsk.isNotEmpty()){
                    questionToAsk = questionToAsk.substring(0, questionToAsk.length - 1)
                }
            }

            setLocalData(QUESTION_TO_ASK, questionToAsk)

            // These are the same keys used on the back path, so coming back to this screen
            // restores the choices.
            setLocalData("question1",question1)
            setLocalData("question2",question2)
            setLocalData("question3",question3)
            setLocalData("question4",question4)
            setLocalData("note",addedNote)
            setLocalData("couponId",couponId)
            setLocalData("positionSelect",positionSelect)

            // Closes the keyboard before the next fragment is pushed.
            hideSoftKeyboard(activity)

            start(InquiryConfirmFragment())

            v?.let { SensorsDataAutoTrackHelper.trackViewOnClick(it) }
        }

    }

    /**
     * If question4 is false, this shows its wording as text, sets textQuestion4 with the
     * separator, and applies the highlighted background and white text. If it is true, this clears
     * the text, empties textQuestion4 and restores the plain background.
     */
    private fun changeQ4State() {
        question4?.let {
            if (it.not()) {
                requireView().findViewById<TextView>(R.id.question_4).text = "希望了解疾病情况"
                textQuestion4 = "希望了解疾病情况，"
                question4 = true
                requireView().findViewById<TextView>(R.id.question_4)?.let { v ->
                    v.background = ContextCompat.getDrawable(context, R.drawable.corner_16_3072f6)
                }
                requireView().findViewById<TextView>(R.id.question_4)
                    .setTextColor(resources.getColor(R.color.C_ffffff))
            } else {
                // Clearing the text lets the hint show, so the wording stays visible while the
                // chip is unselected.
                requireView().findViewById<TextView>(R.id.question_4).text = ""
                requireView().findViewById<TextView>(R.id.question_4).hint = "希望了解疾病情况"
                textQuestion4 = ""
                question4 = false
                requireView().findViewById<TextView>(R.id.question_4)?.let { v ->
                    v.background = ContextCompat.getDrawable(context, R.drawable.corner_16_5_f4f8fe)
                }
            }
        }
    }

    /**
     * This is the same toggle as changeQ4State, applied to question 3 and its view.
     */
    private fun changeQ3State() {
        question3?.let {
            if (it.not()) {
                requireView().findViewById<TextView>(R.id.question_3).text = "希望调整当前服用药物"
                textQuestion3 = "希望调整当前服用药物，"
                question3 = true
                requireView().findViewById<TextView>(R.id.question_3)?.let { v ->
                    v.background = ContextCompat.getDrawable(context, R.drawable.corner_16_3072f6)
                }
                requireView().findViewById<TextView>(R.id.question_3)
                    .setTextColor(resources.getColor(R.color.C_ffffff))
            } else {
                requireView().findViewById<TextView>(R.id.question_3).text = ""
                requireView().findViewById<TextView>(R.id.question_3).hint = "希望调整当前服用药物"
                textQuestion3 = ""
                question3 = false
                requireView().findViewById<TextView>(R.id.question_3)?.let { v ->
                    v.background = ContextCompat.getDrawable(context, R.drawable.corner_16_5_f4f8fe)
                }
            }
        }
    }

    /**
     * This is the same toggle as changeQ4State, applied to question 2 and its view.
     */
    private fun changeQ2State() {
        question2?.let {
            if (it.not()) {
                requireView().findViewById<TextView>(R.id.question_2).text = "是否需要远程调控参数"
                textQuestion2 = "是否需要远程调控参数，"
                question2 = true
                requireView().findViewById<TextView>(R.id.question_2)?.let { v ->
                    v.background = ContextCompat.getDrawable(context, R.drawable.corner_16_3072f6)
                }
                requireView().findViewById<TextView>(R.id.question_2)
                    .setTextColor(resources.getColor(R.color.C_ffffff))
            } else {
                requireView().findViewById<TextView>(R.id.question_2).text = ""
                requireView().findViewById<TextView>(R.id.question_2).hint = "是否需要远程调控参数"
                textQuestion2 = ""
                question2 = false
                requireView().findViewById<TextView>(R.id.question_2)?.let { v ->
                    v.background = ContextCompat.getDrawable(context, R.drawable.corner_16_5_f4f8fe)
                }
            }
        }

    }

    /**
     * This is the same toggle as changeQ4State, applied to question 1 and its view.
     */
    private fun changeQ1State() {
        question1?.let {
            if (it.not()) {
                requireView().findViewById<TextView>(R.id.question_1).text = "是否需要到医院就医"
                textQuestion1 = "是否需要到医院就医，"
                question1 = true
                requireView().findViewById<TextView>(R.id.question_1)?.let { v ->
                    v.background = ContextCompat.getDrawable(context, R.drawable.corner_16_3072f6)
                }
                requireView().findViewById<TextView>(R.id.question_1)
                    .setTextColor(resources.getColor(R.color.C_ffffff))
            } else {
                requireView().findViewById<TextView>(R.id.question_1).text = ""
                requireView().findViewById<TextView>(R.id.question_1).hint = "是否需要到医院就医"
                textQuestion1 = ""
                question1 = false
                requireView().findViewById<TextView>(R.id.question_1)?.let { v ->
                    v.background = ContextCompat.getDrawable(context, R.drawable.corner_16_5_f4f8fe)
                }
            }
        }

    }


}

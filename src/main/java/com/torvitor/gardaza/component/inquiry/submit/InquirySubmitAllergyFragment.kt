/*
 * Collects a patient's pregnancy and allergy-history answers, plus an allergy source when allergy
 * is yes, as one step of an inquiry or remote-programming flow. build sets the title, restores
 * earlier answers from SpTools in the remote submit/edit cases and from the fragment's local data
 * otherwise, and wires radio listeners that keep the pregnancy and allergy fields in step with the
 * UI. The button validates both groups, writes the answers to both stores, and then closes the
 * activity, sends a direct appointment control order, or opens the next screen, chosen by
 * CurrentDoctorInfoHolder's inquiryType and eventType. Back press saves partial answers to local
 * data before leaving.
 */
package com.torvitor.gardaza.component.inquiry.submit

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.FragmentActivity

import com.google.android.material.textfield.TextInputLayout
import com.torvitor.base_common.utils.SpTools
import com.torvitor.network.Callback
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.AppointEventType
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseSupportFragment
import com.torvitor.gardaza.component.inquiry.order.InquiryType
import com.torvitor.gardaza.component.remoteProgram.DirectRemoteControlOrderCreatedEvent
import com.torvitor.gardaza.component.remoteProgram.business.DirectAppointmentControlOrderBean
import com.torvitor.gardaza.component.remoteProgram.submit.ReserveActivity2
import com.torvitor.gardaza.component.remoteProgram.submit.ReserveActivity3
import com.torvitor.gardaza.component.remoteProgram.submit.ReserveActivity4
import com.torvitor.gardaza.support.http.ParamMap

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus

class InquirySubmitAllergyFragment : BaseSupportFragment() {
    companion object {
        /**
         * Held in the companion, so it is shared by every instance; the most recent build call
         * overwrites it. Being weak, it does not keep a finished activity alive.
         */
        private var mActivityRef: WeakReference<FragmentActivity>? = null
        /**
         * Lets other screens close this fragment's host activity without holding it. It does
         * nothing if build has not run yet or the activity has been collected.
         */
        fun finishActivity() {
            if (mActivityRef != null) {
                if (mActivityRef?.get() != null) {
                    mActivityRef?.get()!!.finish()
                }
            }
        }
    }

    /**
     * Null means the question has not been answered yet; true maps to radio_1 and false to
     * radio_2.
     */
    var pregnancy: Boolean? = null
    /**
     * Null means unanswered; true maps to radio_3 (allergic), which is the only case where a
     * source is required.
     */
    var allergy: Boolean? = null
    /**
     * Only meaningful when allergy is true; it is reset to an empty string whenever the answer is
     * no.
     */
    var allergy_source: String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_submit_allergy
    }

    override fun build() {
        // 501: picture-text inquiry, 502: video inquiry, otherwise remote programming (503)
        when (CurrentDoctorInfoHolder.inquiryType) {
            InquiryType.GRAPHIC -> setTitle("图文问诊")
            InquiryType.VIDEO -> setTitle("视频问诊")
            else -> setTitle("远程程控")
        }
        // Set before any branching, so finishActivity can close this host activity in every flow.
        mActivityRef = WeakReference(activity)
        // The remote submit and edit cases restore from SpTools, so answers kept across app
        // screens are shown. Every other case restores from local data saved by
        // onBackPressedSupport.
        if (CurrentDoctorInfoHolder.inquiryType == InquiryType.REMOTE && CurrentDoctorInfoHolder.eventType == AppointEventType.SUBMIT_REMOTE_INFO) {
            showSpToolsInfo()
            requireView().findViewById<Button>(R.id.button).text = "下一步"
        } else if (CurrentDoctorInfoHolder.inquiryType == InquiryType.REMOTE && CurrentDoctorInfoHolder.eventType == AppointEventType.EDIT_REMOTE_INFO) {
            showSpToolsInfo()
            requireView().findViewById<Button>(R.id.button).text = "保存"
        } else {
            showInfo()
            requireView().findViewById<Button>(R.id.button).text = "下一步"
        }

        // Any checked id other than radio_1 counts as false. This includes radio_2 and also a
        // programmatic restore that checks radio_2.
        requireView().findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { group, checkedId ->
            pregnancy = when (checkedId) {
                R.id.radio_1 -> true
                else -> false
            }
        }

        // Choosing no hides the source field and clears its text, so a source typed earlier is
        // never submitted with a no answer.
        requireView().findViewById<RadioGroup>(R.id.radioGroup1).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radio_3 -> {
                    allergy = true
                    requireView().findViewById<EditText>(R.id.mContent).visibility = View.VISIBLE
                    requireView().findViewById<TextInputLayout>(R.id.mContentField).visibility = View.VISIBLE
                }
                else -> {
                    allergy = false
                    requireView().findViewById<EditText>(R.id.mContent).visibility = View.GONE
                    requireView().findViewById<TextInputLayout>(R.id.mContentField).visibility = View.GONE
                    requireView().findViewById<EditText>(R.id.mContent).setText("")
                }
            }

        }

        // The checks run in order: pregnancy group first, then allergy group, then the source
        // text. Only the first missing item is reported in an alert, and nothing is saved until
        // all three pass.
        requireView().findViewById<Button>(R.id.button).setOnClickListener {
            if (requireView().findViewById<RadioButton>(R.id.radio_1).isChecked || requireView().findViewById<RadioButton>(R.id.radio_2).isChecked) {
                if (requireView().findViewById<RadioButton>(R.id.radio_3).isChecked || requireView().findViewById<RadioButton>(R.id.radio_4).isChecked) {
                    // A yes answer with an empty source is rejected. Whitespace-only text is not
                    // empty, so it passes this check.
                    if (requireView().findViewById<RadioButton>(R.id.radio_3).isChecked && requireView().findViewById<EditText>(R.id.mContent).text.toString().isEmpty()) {
                        showAlert("请填写过敏源")
                    } else {
                        // Answers go to local data as booleans and to SpTools as ints. In SpTools,
                        // 2 means yes and 1 means no; showSpToolsInfo treats any value above 0 as
                        // answered.
                        setLocalData("pregnancy", pregnancy)
                        setLocalData("allergy", allergy)
                        // For example, choosing radio_1 stores 2. A later showSpToolsInfo reads 2,
                        // sets pregnancy to true and checks radio_1 again.
                        if (pregnancy == true) {
                            SpTools.saveProp("pregnancy", 2)
                        } else {
                            SpTools.saveProp("pregnancy", 1)
                        }

                        if (allergy == true) {
                            SpTools.saveProp("allergy", 2)
                        } else {
                            SpTools.saveProp("allergy", 1)
                        }
                        // The source is read from the EditText rather than from the allergy_source
                        // field, because showSpToolsInfo fills only the EditText.
                        if (requireView().findViewById<RadioButton>(R.id.radio_3).isChecked) {
                            allergy_source = requireView().findViewById<EditText>(R.id.mContent).text.toString()
                            setLocalData("allergy_source", allergy_source)
                            SpTools.saveProp("allergy_source", allergy_source)
                        } else {
                            allergy_source = ""
                            setLocalData("allergy_source", "")
                            SpTools.saveProp("allergy_source", "")
                        }


                        // When editing, the saved SpTools values are the result, so the activity
                        // simply closes.
                        if (CurrentDoctorInfoHolder.inquiryType == InquiryType.REMOTE && CurrentDoctorInfoHolder.eventType == AppointEventType.EDIT_REMOTE_INFO) {
                            activity?.finish()
                        } else if (CurrentDoctorInfoHolder.inquiryType == InquiryType.REMOTE && CurrentDoctorInfoHolder.eventType == AppointEventType.SUBMIT_REMOTE_INFO) {
                            // The note, the medicines saved in SpTools by an earlier step, and the
                            // reserved doctor's ids are sent together with this screen's answers.
                            // The doctor ids may be null if no reserveDoctorBean is set.
                            val params = ParamMap()
                                    .addParam("content", CurrentDoctorRemoteInfo.note)
                                    .addParam("medicines", SpTools.getString("medicines"))
                                    .addParam("pregnancy", pregnancy)
                                    .addParam("allergy", allergy)
                                    .addParam("allergy_source", allergy_source)
                                    .addParam("patient_id", userId)
                                    .addParam("doctor_id", CurrentDoctorRemoteInfo.reserveDoctorBean?.doctor_id)
                                    .addParam("doctor_real_id", CurrentDoctorRemoteInfo.reserveDoctorBean?.doctor_real_id)

                            ant.run(apiService.directAppointmentControlOrder(params),
                                    object : Callback<DirectAppointmentControlOrderBean>() {
                                        // On success, the earlier reservation screens 2 and 3 are
                                        // closed, and the created order is broadcast on the
                                        // default EventBus for whichever subscriber continues the
                                        // flow. Nothing is handled here on failure.
                                        override fun onSuccess(t: DirectAppointmentControlOrderBean?) {
                                            ReserveActivity2.finishActivity()
                                            ReserveActivity3.finishActivity()
                                            EventBus.getDefault().post(DirectRemoteControlOrderCreatedEvent(t))
                                        }
                                    })

                        } else {
                            // Graphic and video inquiries continue inside the same fragment stack.
                            // Any other type, including remote with an event type other than
                            // submit or edit, opens ReserveActivity4.
                            when (CurrentDoctorInfoHolder.inquiryType) {
                                InquiryType.GRAPHIC -> {
                                    start(InquirySubmit2Fragment())
                                }
                                InquiryType.VIDEO -> {
                                    start(InquirySubmit2Fragment())
                                }
                                else -> {
                                    startActivity(Intent(context, ReserveActivity4::class.java))
                                }
                            }
                        }
                    }
                } else {
                    showAlert("请选择是否有过敏史")
                }
            } else {
                showAlert("请选择是否妊娠")
            }
        }
    }

    /**
     * Restores from local data. The source field starts hidden and is shown only if a stored
     * allergy value is true.
     */
    private fun  showInfo() {
        requireView().findViewById<EditText>(R.id.mContent).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.mContentField).visibility = View.GONE
        if (getLocalData<Any>("pregnancy") != null) {
            // The stored value is cast directly, so it must be the Boolean written by the click
            // handler or by onBackPressedSupport.
            pregnancy = getLocalData("pregnancy") as Boolean
            if (pregnancy!!) {
                requireView().findViewById<RadioButton>(R.id.radio_1).isChecked = true
                requireView().findViewById<RadioButton>(R.id.radio_2).isChecked = false
            } else {
                requireView().findViewById<RadioButton>(R.id.radio_1).isChecked = false
                requireView().findViewById<RadioButton>(R.id.radio_2).isChecked = true
            }
        }

        if (getLocalData<Any>("allergy") != null) {
            allergy = getLocalData("allergy") as Boolean
            if (allergy!!) {
                requireView().findViewById<RadioButton>(R.id.radio_3).isChecked = true
                requireView().findViewById<RadioButton>(R.id.radio_4).isChecked = false
                requireView().findViewById<EditText>(R.id.mContent).visibility = View.VISIBLE
                requireView().findViewById<TextInputLayout>(R.id.mContentField).visibility = View.VISIBLE
                // A stored empty source is not written into the field, which leaves the EditText
                // unchanged.
                if (getLocalData<Any>("allergy_source") != null) {
                    allergy_source = getLocalData("allergy_source") as String
                    if (allergy_source.isNotEmpty()) {
                        requireView().findViewById<EditText>(R.id.mContent).setText(allergy_source)
                    }
                }
            } else {
                requireView().findViewById<RadioButton>(R.id.radio_3).isChecked = false
                requireView().findViewById<RadioButton>(R.id.radio_4).isChecked = true
                requireView().findViewById<EditText>(R.id.mContent).visibility = View.GONE
                requireView().findViewById<TextInputLayout>(R.id.mContentField).visibility = View.GONE
                allergy_source = ""
            }
        }

    }

    /**
     * Restores from SpTools using the 2 = yes, 1 = no encoding. A value of 0 or below leaves the
     * question unanswered and its radios untouched.
     */
    private fun  showSpToolsInfo() {
        requireView().findViewById<EditText>(R.id.mContent).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.mContentField).visibility = View.GONE
        val pregnancyTag = SpTools.getInt("pregnancy")
        if (pregnancyTag > 0) {
            pregnancy = pregnancyTag == 2
            if (pregnancyTag == 2) {
                requireView().findViewById<RadioButton>(R.id.radio_1).isChecked = true
                requireView().findViewById<RadioButton>(R.id.radio_2).isChecked = false
            } else {
                requireView().findViewById<RadioButton>(R.id.radio_1).isChecked = false
                requireView().findViewById<RadioButton>(R.id.radio_2).isChecked = true
            }
        }

        val allergyTag = SpTools.getInt("allergy")
        if (allergyTag > 0) {
            allergy = allergyTag == 2
            if (allergyTag == 2) {
                requireView().findViewById<RadioButton>(R.id.radio_3).isChecked = true
                requireView().findViewById<RadioButton>(R.id.radio_4).isChecked = false
                requireView().findViewById<EditText>(R.id.mContent).visibility = View.VISIBLE
                requireView().findViewById<TextInputLayout>(R.id.mContentField).visibility = View.VISIBLE
                // The default of an empty string means a missing source clears the field.
                // allergy_source itself stays unchanged until the button is pressed.
                val allergySource = SpTools.getString("allergy_source", "")
                requireView().findViewById<EditText>(R.id.mContent).setText(allergySource)
            } else {
                requireView().findViewById<RadioButton>(R.id.radio_3).isChecked = false
                requireView().findViewById<RadioButton>(R.id.radio_4).isChecked = true
                requireView().findViewById<EditText>(R.id.mContent).visibility = View.GONE
                requireView().findViewById<TextInputLayout>(R.id.mContentField).visibility = View.GONE
            }
        }
    }

    /**
     * Saves whatever is answered so far, so showInfo can restore it if this screen is shown again.
     * Null answers are skipped, which leaves any earlier stored value in place.
     */
    override fun onBackPressedSupport(): Boolean {
        if (pregnancy != null) {
            setLocalData("pregnancy", pregnancy)
        }
        if (allergy != null) {
            setLocalData("allergy", allergy)
        }
        // An empty source is not saved, so a previously stored non-empty source survives a back
        // press with a cleared field.
        if (allergy == true) {
            allergy_source = requireView().findViewById<EditText>(R.id.mContent).text.toString()
            if (allergy_source.isNotEmpty()) {
                setLocalData("allergy_source", allergy_source)
            }
        }
        // In the edit flow this fragment is the activity's whole purpose, so back closes the
        // activity instead of popping. Returning true marks the back press as handled.
        if (CurrentDoctorInfoHolder.inquiryType == InquiryType.REMOTE && CurrentDoctorInfoHolder.eventType == AppointEventType.EDIT_REMOTE_INFO) {
            activity?.finish()
        } else {
            pop()
        }
        return true
    }
}

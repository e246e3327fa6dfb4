/*
 * Collects a patient's pregnancy and allergy answers and hands them to the next step of a
 * remote-program booking flow. build() chooses where earlier answers are restored from (SpTools
 * preferences or the fragment's local data) and wires the radio groups, which keep the pregnancy
 * and allergy fields in step with the UI. The button runs upLoadData(), which validates the
 * answers, stores them in both local data and SpTools, and then, depending on
 * CurrentDoctorInfoHolder and the app name, closes the screen, creates a direct control order,
 * submits an appointment, or opens the next activity. EventBus registration spans build() to
 * onDestroy(), and a static weak reference lets other screens close this fragment's activity.
 */
package com.torvitor.pinscomponentremoteprogram.section.order

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.HttpResponse
import com.torvitor.base_net.network.ParamMap
import com.torvitor.pinscomponentremoteprogram.base.BaseSupportFragment
import com.torvitor.pinscomponentremoteprogram.network.RemoteApiServe
import com.torvitor.pinscomponentremoteprogram.network.RemoteRetrofitTools
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteConfig
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.data.AppointmentDoctorTimeListBean
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo
import com.torvitor.pinscomponentremoteprogram.section.data.EventFinish
import com.torvitor.pinscomponentremoteprogram.section.data.InquiryType
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.AppointEventType
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.DirectAppointmentControlOrderBean
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.DirectRemoteControlOrderCreatedEvent
import com.torvitor.pinscomponentremoteprogram.utils.getUserId
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference

class RemoteSubmitAllergyFragment : BaseSupportFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_remote_submit_allergy;
    }

    /**
     * A separate API instance is created for each fragment instance; both network branches of
     * upLoadData() use it.
     */
    val apiService = RemoteRetrofitTools.createApi(RemoteApiServe::class.java)
    /**
     * Null means not answered and not restored yet; set by the radio listener, showInfo() or
     * showSpToolsInfo().
     */
    var pregnancy: Boolean? = null
    var allergy: Boolean? = null
    /**
     * Holds the typed allergy source, or "" whenever the answer is no allergy.
     */
    var allergy_source: String = ""
    /**
     * This and listBean are filled only in the app_remote_program submit branch, just before the
     * request is built.
     */
    private var bean: AppointmentDoctorTimeListBean? = null
    private var listBean: RemoteReserveDoctorBean? = null
    var note: String? = null

    override fun build() {
        setTitleTv(getString(R.string.remote_program))
        // Stored in the companion, so each build() overwrites the reference used by the static
        // finishActivity(); the weak reference keeps the static field from holding the activity
        // alive.
        mActivityRef = WeakReference<FragmentActivity?>(activity)
        // The eventType checks run before the app-name check, so a REMOTE submit or edit flow
        // restores from SpTools even in app_remote_program. Button text: next step for submit,
        // save for edit, submit for app_remote_program, next step otherwise.
        if (CurrentDoctorInfoHolder.inquiryType == InquiryType.REMOTE && CurrentDoctorInfoHolder.eventType == AppointEventType.SUBMIT_REMOTE_INFO) {
            showSpToolsInfo()
            requireView().findViewById<Button>(R.id.button).text = getString(R.string.next_step)
        } else if (CurrentDoctorInfoHolder.inquiryType == InquiryType.REMOTE && CurrentDoctorInfoHolder.eventType == AppointEventType.EDIT_REMOTE_INFO) {
            showSpToolsInfo()
            requireView().findViewById<Button>(R.id.button).text = getString(R.string.save)
        } else if (RemoteContext.share.appName == "app_remote_program") {
            showInfo()
            requireView().findViewById<Button>(R.id.button).text = getString(R.string.submit)
        } else {
            showInfo()
            requireView().findViewById<Button>(R.id.button).text = getString(R.string.next_step)
        }
        // The listeners are attached after prefilling, so the checks made by showInfo() or
        // showSpToolsInfo() do not reach them; those methods set the fields themselves.
        requireView().findViewById<RadioGroup>(R.id.radioGroup)
            .setOnCheckedChangeListener { radioGroup, checkedId ->
                pregnancy = checkedId == requireView().findViewById<RadioButton>(R.id.radio_1).id
                SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, checkedId)
            }
        requireView().findViewById<RadioGroup>(R.id.radioGroup1)
            .setOnCheckedChangeListener { radioGroup, checkedId ->
                if (checkedId == requireView().findViewById<RadioButton>(R.id.radio_3).id) {
                    allergy = true
                    requireView().findViewById<EditText>(R.id.mContent).visibility = View.VISIBLE
                    requireView().findViewById<TextInputLayout>(R.id.mContentField).visibility =
                        View.VISIBLE
                } else {
                    allergy = false
                    requireView().findViewById<EditText>(R.id.mContent).visibility = View.GONE
                    requireView().findViewById<TextInputLayout>(R.id.mContentField).visibility =
                        View.GONE
                    requireView().findViewById<EditText>(R.id.mContent).setText("")
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, checkedId)
            }
        requireView().findViewById<Button>(R.id.button).setOnClickListener { view ->
            this.upLoadData()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        // Paired with the unregister in onDestroy(); events are received from build() onward.
        EventBus.getDefault().register(this)
    }


    @Subscribe
    fun onEvent(event: EventFinish) {
        // Only events whose finish flag is true lead to finishActivity(); others are ignored.
        if (event.finish) {
            finishActivity();
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }

    /**
     * Validation stops at the first failure with an alert and saves nothing. Order: a pregnancy
     * choice, then an allergy choice, then a non-empty source when radio_3 is checked. Example:
     * radio_1 and radio_3 checked with an empty text field shows the allergy-source tip.
     */
    private fun upLoadData() {
        if (!requireView().findViewById<RadioButton>(R.id.radio_1).isChecked && !requireView().findViewById<RadioButton>(
                R.id.radio_2
            ).isChecked
        ) {
            showAlert(getString(R.string.tip_thepy_select))
            return
        }
        if (!requireView().findViewById<RadioButton>(R.id.radio_3).isChecked && !requireView().findViewById<RadioButton>(
                R.id.radio_4
            ).isChecked
        ) {
            showAlert(getString(R.string.tip_guomin_select))
            return
        }
        if (requireView().findViewById<RadioButton>(R.id.radio_3).isChecked && requireView().findViewById<EditText>(
                R.id.mContent
            ).text.toString().isEmpty()
        ) {
            showAlert(getString(R.string.tip_guominyuan_compete))
            return
        }
        // The Boolean answers go to local data, which showInfo() reads back; the Int codes go to
        // SpTools, which showSpToolsInfo() reads back.
        setLocalData("pregnancy", pregnancy)
        setLocalData("allergy", allergy)
        // SpTools code: 2 for yes, 1 for no or null. showSpToolsInfo() treats 2 as yes and any
        // other positive value as no.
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

        // The source is taken from the text field only when radio_3 is checked; otherwise "" is
        // written to both stores so an older source is overwritten.
        if (requireView().findViewById<RadioButton>(R.id.radio_3).isChecked) {
            this.allergy_source = requireView().findViewById<EditText>(R.id.mContent).text.toString()
            setLocalData("allergy_source", allergy_source)
            SpTools.saveProp("allergy_source", allergy_source)
        } else {
            this.allergy_source = ""
            setLocalData("allergy_source", "")
            SpTools.saveProp("allergy_source", "")
        }
        // Editing only saves and finishes the activity, with no request. Submitting remote info
        // creates a direct control order. Other flows either submit an appointment or move to the
        // next activity.
        if (CurrentDoctorInfoHolder.inquiryType == InquiryType.REMOTE && CurrentDoctorInfoHolder.eventType == AppointEventType.EDIT_REMOTE_INFO) {
            getActivity()?.finish()
        } else if (CurrentDoctorInfoHolder.inquiryType == InquiryType.REMOTE && CurrentDoctorInfoHolder.eventType == AppointEventType.SUBMIT_REMOTE_INFO) {
            // content comes from CurrentDoctorRemoteInfo.note and medicines from SpTools; the
            // doctor ids are null if no reserveDoctorBean is set.
            val params = ParamMap()
                .addParam("content", CurrentDoctorRemoteInfo.note)
                .addParam("medicines", SpTools.getString("medicines"))
                .addParam("pregnancy", pregnancy)
                .addParam("allergy", allergy)
                .addParam("allergy_source", allergy_source)
                .addParam("patient_id", getUserId())
                .addParam("doctor_id", CurrentDoctorRemoteInfo.reserveDoctorBean?.doctor_id)
                .addParam("doctor_real_id", CurrentDoctorRemoteInfo.reserveDoctorBean?.doctor_real_id)
            ant.run(
                apiService.directAppointmentControlOrder(params),
                object :
                    Callback<DirectAppointmentControlOrderBean>() {
                    override fun onSuccess(bean: DirectAppointmentControlOrderBean) {
                        // On success the two earlier booking activities are closed through their
                        // static finishActivity(), and the response is broadcast in a
                        // DirectRemoteControlOrderCreatedEvent.
                        RemoteReserveRemoteModuleActivity2.finishActivity()
                        RemoteReserveRemoteModuleActivity3.finishActivity()
                        EventBus.getDefault()
                            .post(DirectRemoteControlOrderCreatedEvent(bean))

                    }
                })
        } else {
            // Only app_remote_program submits the appointment from this screen; other apps move on
            // to RemoteReserveRemoteModuleActivity4.
            if (RemoteContext.share.appName == "app_remote_program") {
                bean = CurrentDoctorRemoteInfo.appointmentTimeList
                listBean = CurrentDoctorRemoteInfo.reserveDoctorBean
                note = CurrentDoctorRemoteInfo.note
                val date = bean?.startDate
                // appointment_time joins start and end as HH:mm, for example a 09:00 start and a
                // 09:30 end give "09:00-09:30". appointment_date sends the raw startDate.
                var params = ParamMap()
                    .addParam("medicines", SpTools.getString("medicines", ""))
                    .addParam("patient_id", getUserId())
                    .addParam("doctor_id", bean?.doctorId)
                    .addParam("appointment_date", date)
                    .addParam("pregnancy", pregnancy)
                    .addParam("allergy", allergy)
                    .addParam("allergy_source", allergy_source)
                    .addParam(
                        "appointment_time",
                        String.format(
                            "%s-%s",
                            DateFormatUtils.format(bean?.startDate, "HH:mm"),
                            DateFormatUtils.format(bean?.endDate, "HH:mm")
                        )
                    )
                    .addParam("content", note)
                    .addParam("timeset_id", bean?.id)
                    .addParam("goods_id", listBean?.base_goods_id)
                    .addParam("discount_type", 100)

                ant.run(apiService.submitAppointment(params), object : Callback<Int>() {
                    // For error_level 2 it shows a dialog and returns true; any other level
                    // returns false without showing anything here.
                    override fun onAppError(response: HttpResponse<Int>?): Boolean {
                        if (response?.error_level == 2) {
                            var msg = response?.message ?: ""
                            // A message equal to RemoteConfig.submit_appointment_error is replaced
                            // by the app's string resource; any other message is shown as the
                            // server sent it.
                            if (msg == RemoteConfig.submit_appointment_error) {
                                AlertDialog.showDialog(
                                    context,
                                    getString(R.string.submit_appointment_error)
                                )
                            } else {
                                AlertDialog.showDialog(context, response?.message)
                            }
                            return true
                        }
                        return false
                    }

                    override fun onSuccess(appointmentId: Int) {
                        //跳转到详情页
                        RemoteContext.share.remotePatientDetail.appointment_id = appointmentId
                        RemoteReserveDetailActivity.startActivity(context, appointmentId)
                        context.finish()
                    }
                })
            } else {
                // Nothing is sent here; the answers travel only through the local data and SpTools
                // values saved above.
                context?.startActivity(Intent(context, RemoteReserveRemoteModuleActivity4::class.java))
            }
        }
    }


    /**
     * Restores answers from local data, the same store that upLoadData() and
     * onBackPressedSupport() write. The source field starts hidden and is shown only when a stored
     * allergy answer is true. A missing key leaves that question unanswered.
     */
    private fun showInfo() {
        requireView().findViewById<EditText>(R.id.mContent).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.mContentField).visibility = View.GONE
        if (getLocalData<Any>("pregnancy") != null) {
            // The cast assumes the stored value is a Boolean, as written by setLocalData() in this
            // class.
            pregnancy = getLocalData("pregnancy") as Boolean

            if (pregnancy == true) {
                requireView().findViewById<RadioButton>(R.id.radio_1).isChecked = true
                requireView().findViewById<RadioButton>(R.id.radio_2).isChecked = false
            } else {
                requireView().findViewById<RadioButton>(R.id.radio_2).isChecked = true
                requireView().findViewById<RadioButton>(R.id.radio_1).isChecked = false
            }
        }
        if (getLocalData<Any>("allergy") != null) {
            allergy = getLocalData("allergy") as Boolean

            if (allergy == true) {
                requireView().findViewById<RadioButton>(R.id.radio_3).isChecked = true
                requireView().findViewById<RadioButton>(R.id.radio_4).isChecked = false
                requireView().findViewById<EditText>(R.id.mContent).visibility = View.VISIBLE
                requireView().findViewById<TextInputLayout>(R.id.mContentField).visibility =
                    View.VISIBLE
                if (getLocalData<Any>("allergy_source") != null) {
                    // The local variable shadows the field, so the field is assigned explicitly on
                    // the next line.
                    var allergy_source = getLocalData("allergy_source") as String
                    this.allergy_source = allergy_source
                    if (allergy_source.isNotEmpty()) {
                        requireView().findViewById<EditText>(R.id.mContent).setText(allergy_source)
                    }
                }
            } else {
                requireView().findViewById<RadioButton>(R.id.radio_3).isChecked = false
                requireView().findViewById<RadioButton>(R.id.radio_4).isChecked = true
                requireView().findViewById<EditText>(R.id.mContent).visibility = View.GONE
                requireView().findViewById<TextInputLayout>(R.id.mContentField).visibility =
                    View.GONE
                // A stored no-allergy answer clears any restored source, so a stale value is not
                // kept.
                allergy_source = ""
            }
        }
    }

    /**
     * Restores answers from the SpTools codes written by upLoadData(). A code of 0 or less leaves
     * that question unanswered; 2 means yes, any other positive value means no.
     */
    private fun showSpToolsInfo() {
        requireView().findViewById<EditText>(R.id.mContent).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.mContentField).visibility = View.GONE
        var value: Int = SpTools.getInt("pregnancy")
        if (value > 0) {
            pregnancy = value == 2
            if (value == 2) {
                requireView().findViewById<RadioButton>(R.id.radio_1).isChecked = true
                requireView().findViewById<RadioButton>(R.id.radio_2).isChecked = false
            } else {
                requireView().findViewById<RadioButton>(R.id.radio_1).isChecked = false
                requireView().findViewById<RadioButton>(R.id.radio_2).isChecked = true
            }
        }
        var value1: Int = SpTools.getInt("allergy")

        if (value1 > 0) {
            allergy = value1 == 2
            if (value1 == 2) {
                requireView().findViewById<RadioButton>(R.id.radio_3).isChecked = true
                requireView().findViewById<RadioButton>(R.id.radio_4).isChecked = false
                requireView().findViewById<EditText>(R.id.mContent).visibility = View.VISIBLE
                requireView().findViewById<TextInputLayout>(R.id.mContentField).visibility =
                    View.VISIBLE
                // Only the text field is filled; the allergy_source field stays unchanged until
                // upLoadData() reads the field again.
                val allergy_source = SpTools.getString("allergy_source", "")
                requireView().findViewById<EditText>(R.id.mContent).setText(allergy_source)
            } else {
                requireView().findViewById<RadioButton>(R.id.radio_3).isChecked = false
                requireView().findViewById<RadioButton>(R.id.radio_4).isChecked = true
                requireView().findViewById<EditText>(R.id.mContent).visibility = View.GONE
                requireView().findViewById<TextInputLayout>(R.id.mContentField).visibility =
                    View.GONE
            }
        }


    }

    /**
     * Keeps partial answers in local data so showInfo() can restore them on return; nulls and an
     * empty source are not written. It always finishes the host activity and returns true.
     */
    override fun onBackPressedSupport(): Boolean {
        if (pregnancy != null) {
            setLocalData("pregnancy", pregnancy)
        }
        if (allergy != null) {
            setLocalData("allergy", allergy)
        }
        // The source is read from the text field only while allergy is true.
        if (allergy == true) {
            allergy_source = requireView().findViewById<EditText>(R.id.mContent).text.toString()
            if (allergy_source.isNotEmpty()) {
                setLocalData("allergy_source", allergy_source)
            }
        }
        if (CurrentDoctorInfoHolder.inquiryType == InquiryType.REMOTE && CurrentDoctorInfoHolder.eventType == AppointEventType.EDIT_REMOTE_INFO) {
            getActivity()?.finish()
        } else {
            getActivity()?.finish()
        }
        return true
    }

    companion object {
        private var mActivityRef: WeakReference<FragmentActivity?>? = null
        fun finishActivity() {
            // Does nothing if build() has not run yet or the referenced activity has already been
            // collected.
            if (mActivityRef != null && mActivityRef?.get() != null) {
                mActivityRef!!.get()!!.finish()
            }
        }
    }
}

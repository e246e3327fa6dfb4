/*
 * Shows a patient's remote-consultation details as grouped cards and submits them when the next
 * button is tapped. build reads the intent extras, wires the adapter to the shared dataSource list
 * and fills it through loadDataSource. Tapping a group header copies that group's values into
 * CurrentDoctorRemoteInfo or SpTools, opens an editor and records the group in
 * clickedGroupPosition. onResume then reads the edited values back into remoteInfo and rebuilds
 * the list. The next button either posts a direct control order and an EventBus event, or saves
 * the values and submits an appointment or opens another step, depending on eventType and the app
 * name.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.HttpResponse
import com.torvitor.base_net.network.ParamMap
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteConfig
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteReserveDetailActivity
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteReserveRemoteModuleActivity3
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteReserveRemoteModuleActivity4
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteSubmitAllergyFragment
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteSubmitRemoteFragment1
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.AppointmentLastContentBean
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.DirectAppointmentControlOrderBean
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.DirectRemoteControlOrderCreatedEvent
import com.torvitor.pinscomponentremoteprogram.utils.ComponentUtils
import com.torvitor.pinscomponentremoteprogram.utils.getUserId

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus

/**
 * The activity and its nested adapter share one dataSource list and one remoteInfo object, so both
 * must be set before loadDataSource runs.
 */
class RemoteModuleDirectInfoListActivity : BaseNewActivity() {
    companion object {

        /**
         * Weak so that this static field does not keep a finished activity alive; it points at the
         * most recently built instance.
         */
        private var mActivityRef: WeakReference<RemoteModuleDirectInfoListActivity>? = null

        /**
         * Lets code that holds no reference to the screen close the latest built instance; it does
         * nothing if that instance has already been collected.
         */
        fun finishActivity() {
            mActivityRef?.get()?.finish()
        }

        const val REMOTE_INFO = "remote_info"
        const val EVENT_TYPE = "event_type"

        /**
         * remoteInfo goes in as a Serializable extra and eventType as its raw int, which build
         * turns back into the enum.
         */
        fun start(context: Context, remoteInfo: AppointmentLastContentBean, eventType: AppointEventType = AppointEventType.EDIT_REMOTE_INFO) {
            val intent = Intent(context, RemoteModuleDirectInfoListActivity::class.java)
            intent.putExtra(REMOTE_INFO, remoteInfo)
            intent.putExtra(EVENT_TYPE, eventType.rawValue)
            context.startActivity(intent)
        }
    }
    private lateinit var adapter: RemoteInfoListAdapter
    /**
     * Only null until build runs; the adapter receives the same object, so edits made here show up
     * on the next rebind.
     */
    private var remoteInfo: AppointmentLastContentBean? = null
    /**
     * Mutated in place by loadDataSource and never reassigned, because the adapter holds this
     * exact list instance.
     */
    private var dataSource: MutableList<CommonRemoteInfoBean> = mutableListOf()
    private var eventType: AppointEventType = AppointEventType.EDIT_REMOTE_INFO
    /**
     * -1 means no editor is pending; the adapter sets 0, 1 or 2 before opening an editor so that
     * onResume knows which values to reload.
     */
    var clickedGroupPosition: Int = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_remote_info_list
    }

    /**
     * Order matters: the weak reference, event type and remoteInfo are set before the adapter is
     * built and loadDataSource fills it.
     */
    @SuppressLint("SetTextI18n")
    override fun build() {
        mActivityRef = WeakReference(this)

        // Falls back to code 2 when the extra is missing.
        val eventTypeInt: Int = intent.getIntExtra(EVENT_TYPE, 2)
        eventType = AppointEventType.getAppointEventTypeByCode(eventTypeInt)

        remoteInfo = intent.getSerializableExtra(REMOTE_INFO) as AppointmentLastContentBean
        setTitleTv(getString(R.string.remote_program))

        // dataSource is still empty here; loadDataSource fills it and then notifies the adapter.
        adapter = RemoteInfoListAdapter(this.context, this, dataSource, remoteInfo)

        findViewById<RecyclerView>(R.id.remote_info_rc).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.remote_info_rc).adapter = adapter

        loadDataSource()

        // Edit mode sends a direct control order; every other event type stores the values locally
        // first and then either submits an appointment or moves to the next step.
        findViewById<TextView>(R.id.next_tv).setOnClickListener {

            if (eventType == AppointEventType.EDIT_REMOTE_INFO) {

                // Empty content is replaced by the localized "nothing" text, so the order never
                // carries blank content; loadDataSource treats that text as empty again.
                if (remoteInfo?.content.isNullOrEmpty()) {
                    remoteInfo?.content = getString(R.string.nothing_1)
                }


                // Doctor ids come from the shared CurrentDoctorRemoteInfo state, so a doctor must
                // already have been chosen before this screen.
                val paramMap = ParamMap()
                    .addParam("doctor_id", CurrentDoctorRemoteInfo.reserveDoctorBean?.doctor_id)
                    .addParam("doctor_real_id", CurrentDoctorRemoteInfo.reserveDoctorBean?.doctor_real_id)
                    .addParam("patient_id", com.torvitor.pinscomponentremoteprogram.utils.getUserId())
                    .addParam("medicines", remoteInfo?.medicines)
                    .addParam("content", remoteInfo?.content)
                    .addParam("pregnancy", remoteInfo?.pregnancy)
                    .addParam("allergy", remoteInfo?.allergy)
                // The allergy source is sent only when allergy is true; for false or null the key
                // is left out.
                if(remoteInfo?.allergy == true) {
                    paramMap.addParam("allergy_source", remoteInfo?.allergy_source)
                }

                // On success this only posts DirectRemoteControlOrderCreatedEvent and does not
                // finish the screen; closing it is left to finishActivity or to whoever handles
                // the event.
                ant.run(apiService.directAppointmentControlOrder(paramMap),
                    object : Callback<DirectAppointmentControlOrderBean>() {
                        override fun onSuccess(data: DirectAppointmentControlOrderBean) {
                            EventBus.getDefault()
                                .post(DirectRemoteControlOrderCreatedEvent(data))
                        }
                    })
            } else {
                // Stores the values in the same shared fields and SpTools keys that the editors
                // read, using the encoding 2 = yes and 1 = no for pregnancy and allergy.
                CurrentDoctorRemoteInfo.note = remoteInfo?.content ?: ""
                SpTools.saveProp("medicines", remoteInfo?.medicines)
                // A null pregnancy is stored as 1, the same as false.
                if (remoteInfo?.pregnancy == true) {
                    SpTools.saveProp("pregnancy", 2)
                } else {
                    SpTools.saveProp("pregnancy", 1)
                }

                // allergy_source is saved only on the true branch, so a stale source from an
                // earlier save stays in SpTools when allergy is false.
                if (remoteInfo?.allergy == true) {
                    SpTools.saveProp("allergy", 2)
                    SpTools.saveProp("allergy_source", remoteInfo?.allergy_source)
                } else {
                    SpTools.saveProp("allergy", 1)
                }

                // Only this app name submits the appointment directly; any other app continues to
                // RemoteReserveRemoteModuleActivity4 with the values saved above.
                if (RemoteContext.share.appName == "app_remote_program") {
                    val timeList = CurrentDoctorRemoteInfo.appointmentTimeList
                    val doctor = CurrentDoctorRemoteInfo.reserveDoctorBean
                    val reserveText = CurrentDoctorRemoteInfo.note
                    val date = timeList?.startDate
                    // medicines is read back from SpTools right after being saved there; the time
                    // slot and doctor come from CurrentDoctorRemoteInfo.appointmentTimeList.
                    val paramMap = ParamMap()
                        .addParam("medicines", SpTools.getString("medicines", ""))
                        .addParam("patient_id", com.torvitor.pinscomponentremoteprogram.utils.getUserId())
                        .addParam("doctor_id", timeList?.doctorId)
                        .addParam("appointment_date", date)
                        .addParam("allergy", remoteInfo?.allergy)
                        .addParam("allergy_source", remoteInfo?.allergy_source)
                        .addParam("pregnancy", remoteInfo?.pregnancy)
                        .addParam(
                            "appointment_time",
                            String.format(
                                "%s-%s",
                                DateFormatUtils.format(timeList?.startDate, "HH:mm"),
                                DateFormatUtils.format(timeList?.endDate, "HH:mm")
                            )
                        )
                        .addParam("content", reserveText)
                        .addParam("timeset_id", timeList?.id)
                        .addParam("goods_id", doctor?.base_goods_id)
                        .addParam("discount_type", 100)
                    // Example: a slot from 09:00 to 09:30 is sent as appointment_time
                    // "09:00-09:30", and its start date is sent as appointment_date.
                    this.ant.run(apiService.submitAppointment(paramMap), object : Callback<Int>() {
                        override fun onSuccess(data: Int) {
                            // The returned int is the new appointment id; it is stored on the
                            // shared patient detail before the detail screen opens and this screen
                            // finishes.
                            RemoteContext.share.remotePatientDetail.appointment_id = data
                            RemoteReserveDetailActivity.startActivity(this@RemoteModuleDirectInfoListActivity.context, data)
                            this@RemoteModuleDirectInfoListActivity.context.finish()
                        }

                        // Only errors with error_level 2 show a dialog and return true; every
                        // other error returns false.
                        override fun onAppError(res: HttpResponse<Int>?): Boolean {
                            if (res?.error_level == 2) {
                                val msg = res.message ?: ""
                                // The known server message is swapped for a localized text; any
                                // other level-2 message is shown as sent.
                                if (msg == RemoteConfig.submit_appointment_error) {
                                    AlertDialog.showDialog(
                                        (this@RemoteModuleDirectInfoListActivity.context as Activity),
                                        getString(R.string.submit_appointment_error)
                                    )
                                } else {

                                    AlertDialog.showDialog(
                                        (this@RemoteModuleDirectInfoListActivity.context as Activity),
                                        res.message
                                    )
                                }
                                return true
                            }
                            return false
                        }

                    })
                }else {
                    startActivity(Intent(context, RemoteReserveRemoteModuleActivity4::class.java))
                }
            }
        }
    }

    /**
     * Runs after returning from an editor opened by a header tap; each case reads back the source
     * that editor's header click wrote.
     */
    override fun onResume() {
        super.onResume()
        if (clickedGroupPosition >= 0) {
            when(clickedGroupPosition) {
                0 -> {
                    remoteInfo?.content = CurrentDoctorRemoteInfo.note
                }
                1 -> {
                    remoteInfo?.medicines = SpTools.getString("medicines")
                }
                2 -> {
                    val pregnancy = SpTools.getInt("pregnancy")
                    // Pregnancy and allergy are decoded from the stored ints, where only 2 means
                    // true.
                    remoteInfo?.pregnancy = SpTools.getInt("pregnancy") == 2
                    SpTools.getInt("allergy")
                    remoteInfo?.allergy = SpTools.getInt("allergy") == 2
                    remoteInfo?.allergy_source = SpTools.getString("allergy_source")
                }
            }
            // The list is rebuilt only when an editor was opened, so returning from other screens
            // leaves it as it is.
            loadDataSource()
        }
        // Reset on every resume so that a later resume does not reload again.
        clickedGroupPosition = -1
    }

    /**
     * Rebuilds dataSource from remoteInfo: disease info, medicine info and, outside edit mode,
     * other info, then notifies the adapter.
     */
    @SuppressLint("SetTextI18n")
    private fun loadDataSource() {
        dataSource.clear()
        // Four labelled rows by default; the branches below fill them, or replace them with one
        // unlabelled row.
        var discomfortArea: MutableList<RemoteInfoItemBean> = mutableListOf(
            RemoteInfoItemBean(getString(R.string.discomfort_area_1), ""),
            RemoteInfoItemBean(getString(R.string.symptom_select_1), ""),
            RemoteInfoItemBean(getString(R.string.during_time_1), ""),
            RemoteInfoItemBean(getString(R.string.other_introduce_1), "")
        )

        // A single blank row makes the adapter show the empty placeholder for this group.
        if (remoteInfo?.content.isNullOrEmpty() || remoteInfo?.content == getString(R.string.nothing_1)) {
            discomfortArea.clear()
            discomfortArea.add(RemoteInfoItemBean("", ""))
        } else {
            // Content is split on the full-width comma. Example: "a，b，c，d，e，f，g" has seven parts,
            // so the rows get b, d, f and g. "x，y" has two parts, so y goes to the last row.
            // "x，y，z" has three parts, so y and z fill the first two rows.
            val content = remoteInfo?.content?.split("，") ?: listOf()
            for ((index, subString) in content.withIndex()) {
                when {
                    // 癫痫时只展示第二段内容，并结束解析
                    index == 1 && content.first() == "癫痫" -> {
                        discomfortArea.clear()
                        discomfortArea.add(RemoteInfoItemBean("", subString))
                        break
                    }
                    // Six or more parts are read as label/value pairs plus an optional seventh
                    // free part; this branch reassigns the same values on every pass, so repeating
                    // it does no harm.
                    content.size >= 6 -> {
                        discomfortArea[0].content = content[1]
                        discomfortArea[1].content = content[3]
                        discomfortArea[2].content = content[5]
                        if (content.size > 6) {
                            discomfortArea[3].content = content[6]
                        }
                    }
                    // One part carries only the leading segment and no values, so it shows as
                    // empty.
                    content.size == 1 -> {
                        discomfortArea.clear()
                        discomfortArea.add(RemoteInfoItemBean("", ""))
                    }
                    // For two to five parts, index 0 matches no branch and is skipped; the later
                    // parts fill the rows.
                    index > 0 -> {
                        // With two parts the only value goes to the last, free-text row rather
                        // than the first row.
                        if (content.size == 2) {
                            discomfortArea.last().content = subString
                        } else {
                            // With three to five parts, part n goes to row n-1; with at most five
                            // parts the index never goes past 4.
                            when (index) {
                                in 1..4 -> {
                                    discomfortArea[index - 1].content = subString
                                }
                            }
                        }
                    }
                }
            }
        }

        dataSource.add(
            CommonRemoteInfoBean(getString(R.string.disease_info), discomfortArea)
        )

        // Medicines are stored as a JSON array of strings; each entry becomes one unlabelled row.
        val medicineInfo: MutableList<RemoteInfoItemBean> = mutableListOf()
        if (!remoteInfo?.medicines.isNullOrEmpty()) {
            val medicines = JsonTools.fromJsonToList(remoteInfo?.medicines, String::class.java)
            // An empty parsed array shows the "nothing" text, which counts as non-empty content
            // for the adapter, whereas a missing or empty raw string gives a blank row and the
            // placeholder.
            if (medicines.isNotEmpty()) {
                medicineInfo.addAll(medicines.map {
                    RemoteInfoItemBean("", it)
                })
            } else {
                medicineInfo.add(RemoteInfoItemBean("", getString(R.string.nothing_1)))
            }
        } else {
            medicineInfo.add(RemoteInfoItemBean("", ""))
        }

        dataSource.add(
            CommonRemoteInfoBean(getString(R.string.medicine_info), medicineInfo)
        )

        // The third group, with pregnancy and allergy, is added only outside edit mode, so its
        // header and the group-2 click branch exist only then.
        if (eventType != AppointEventType.EDIT_REMOTE_INFO) {
            val otherInfo: MutableList<RemoteInfoItemBean> = mutableListOf()
            // A null value shows "-" under a different label resource than a known yes or no.
            if (remoteInfo?.pregnancy == null) {
                otherInfo.add(RemoteInfoItemBean(getString(R.string.label_thepy_history), "-"))
            } else {
                val pregnancy = if (remoteInfo?.pregnancy == true) {
                    getString(R.string.yes)
                } else {
                    getString(R.string.no)
                }
                otherInfo.add(RemoteInfoItemBean(getString(R.string.thepy_history), pregnancy))

            }
            if (remoteInfo?.allergy == null) {
                otherInfo.add(RemoteInfoItemBean(getString(R.string.lable_guomin_history), "-"))
            } else {
                val guominHistory = if (remoteInfo?.allergy == true) {
                    // Example: allergy true with source "dust" gives yes + "," + "dust"; a null
                    // source shows "-" after the comma.
                    val guominReason = remoteInfo?.allergy_source ?: "-"
                    getString(R.string.yes) + "," + guominReason
                } else {
                    getString(R.string.no)
                }
                otherInfo.add(RemoteInfoItemBean(getString(R.string.guomi_history), guominHistory))
            }

            dataSource.add(
                CommonRemoteInfoBean(getString(R.string.other_info), otherInfo)
            )
        }
        // dataSource is the list the adapter holds, so this notify is what makes the rebuilt
        // groups appear.
        adapter.notifyDataChanged()
    }

    /**
     * Every group has a header, its rows and an empty footer; mGroups is the activity's
     * dataSource, so changes show only after notifyDataChanged.
     */
    class RemoteInfoListAdapter(context: Context?, activity: RemoteModuleDirectInfoListActivity, mGroups: List<CommonRemoteInfoBean>, remoteInfo: AppointmentLastContentBean?) : GroupedRecyclerViewAdapter(context) {
        var context: Context? = null
        private var mGroups: List<CommonRemoteInfoBean>? = null
        var activity: RemoteModuleDirectInfoListActivity? = null
        var remoteInfo: AppointmentLastContentBean? = remoteInfo

        init {
            this.context = context
            this.mGroups = mGroups
            this.activity = activity
            this.remoteInfo = remoteInfo

            var dataList = mutableListOf<Any>()
        }

        override fun getGroupCount(): Int {
            return mGroups!!.size
        }

        /**
         * Group positions past the end of the list give zero children.
         */
        override fun getChildrenCount(groupPosition: Int): Int {
            if (groupPosition < mGroups!!.size) {
                return mGroups!!.get(groupPosition).childList.size
            }
            return 0
        }

        override fun hasHeader(groupPosition: Int): Boolean {
            return true
        }

        override fun hasFooter(groupPosition: Int): Boolean {
            return true
        }

        override fun getHeaderLayout(groupPosition: Int): Int {
            return R.layout.item_remote_info_list_header
        }

        override fun getFooterLayout(groupPosition: Int): Int {
            return R.layout.item_remote_info_list_footer
        }

        override fun getChildLayout(viewType: Int): Int {
            return R.layout.item_remote_info_list
        }

        /**
         * Sets the title and the change-button text per group, and wires the edit area to open the
         * matching editor.
         */
        @SuppressLint("SetTextI18n")
        override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
            holder?.setText(R.id.disease_info_tv, mGroups!!.get(groupPosition).title)
            val mEditLl = holder?.itemView?.findViewById<LinearLayout>(R.id.disease_info_edit_ll)
            val mHeader = holder?.itemView?.findViewById<ConstraintLayout>(R.id.herder_back)
            val mChangeTv = holder?.itemView?.findViewById<TextView>(R.id.mChangeTv)
            when (groupPosition) {
                0 -> mChangeTv?.text = context?.getString(R.string.change_disease)
                1 -> mChangeTv?.text = context?.getString(R.string.change_medicine)
                2 -> mChangeTv?.text = context?.getString(R.string.change_other)
            }
            // Each branch seeds the shared state that its editor reads, and clickedGroupPosition
            // is set afterwards so that onResume reloads from the same place.
            mEditLl?.setOnClickListener {
                when (groupPosition) {
                    0 -> {
                        // Seeds the note from the activity's current content so that the editor
                        // starts from the latest values.
                        CurrentDoctorRemoteInfo.note = activity!!.remoteInfo?.content ?: ""
                        CurrentDoctorInfoHolder.eventType = AppointEventType.EDIT_REMOTE_INFO
                        CurrentDoctorInfoHolder.inquiryType = 503
                        mHeader?.setBackgroundResource(R.color.transparent)

                        // 收集病情信息各条目的内容
                        val selectedList = mutableListOf<String?>()
                        // Example: content "x，y，z" gives rows with y, z, empty and empty, which
                        // are sent as a JSON array of those four values.
                        mGroups!![0].childList.forEach {
                            selectedList.add(it.content)
                        }
                        var patientDisease = JsonTools.toString(selectedList)
                        // When every row in the group is empty, the editor gets an empty string
                        // instead of a list of blanks.
                        if (remoteInfoIsNotEmpty(0)) {
                            RemoteReserveRemoteModuleActivity3.startActivity(activity as Context, patientDisease, remoteInfo?.operation_disease)
                        } else {
                            RemoteReserveRemoteModuleActivity3.startActivity(activity as Context, "", remoteInfo?.operation_disease)
                        }
                    }
                    1 -> {
                        // The medicine editor reads its starting list from this SpTools key, and
                        // onResume reads it back from there.
                        SpTools.saveProp("medicines", activity!!.remoteInfo?.medicines)
                        CurrentDoctorInfoHolder.eventType = AppointEventType.EDIT_REMOTE_INFO
                        CurrentDoctorInfoHolder.inquiryType = 503
                        mHeader?.setBackgroundResource(R.color.white)
                        ComponentUtils.openFragmentOnLogin(context, RemoteSubmitRemoteFragment1::class.java)
                    }
                    2 -> {
                        // Null values are not written, so SpTools keeps whatever was stored
                        // before; when allergy is false the old allergy_source also stays.
                        if (activity!!.remoteInfo?.pregnancy != null) {
                            if (activity!!.remoteInfo?.pregnancy == true) {
                                SpTools.saveProp("pregnancy", 2)
                            } else {
                                SpTools.saveProp("pregnancy", 1)
                            }
                        }

                        if (activity!!.remoteInfo?.allergy != null) {
                            if (activity!!.remoteInfo?.allergy == true) {
                                SpTools.saveProp("allergy", 2)
                                SpTools.saveProp("allergy_source", activity!!.remoteInfo?.allergy_source)
                            } else {
                                SpTools.saveProp("allergy", 1)
                            }
                        }
                        mHeader?.setBackgroundResource(R.color.white)
                        CurrentDoctorInfoHolder.eventType = AppointEventType.EDIT_REMOTE_INFO
                        CurrentDoctorInfoHolder.inquiryType = 503
                        ComponentUtils.openFragmentOnLogin(context, RemoteSubmitAllergyFragment::class.java)
                    }
                }
                activity!!.clickedGroupPosition = groupPosition

            }
        }

        /**
         * Whether to show the placeholder is decided for the whole group, so every row of an empty
         * group shows it, not just blank rows.
         */
        override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
            val item = mGroups!![groupPosition].childList.get(childPosition)
            val itemId: LinearLayout? = holder?.itemView?.findViewById(R.id.item_id)
            val infoLayout: LinearLayout? = holder?.itemView?.findViewById(R.id.mInfoLl)
            val emptyLayout: LinearLayout? = holder?.itemView?.findViewById(R.id.mInfoEmpty)
            val emptyImg: ImageView? = holder?.itemView?.findViewById(R.id.diseaseImg)
            val emptyTv: TextView? = holder?.itemView?.findViewById(R.id.mEmptyTv)
            val isNotEmpty = remoteInfoIsNotEmpty(groupPosition)
            if (isNotEmpty) {
                infoLayout?.visibility = View.VISIBLE
                emptyLayout?.visibility = View.GONE
            } else {
                infoLayout?.visibility = View.GONE
                emptyLayout?.visibility = View.VISIBLE

                // Only groups 0 and 1 get their own placeholder image and text; group 2 keeps
                // whatever the layout defines.
                when(groupPosition) {
                    0 -> {
                        emptyImg?.setImageResource(R.drawable.icon_disease_info_empty)
                        emptyTv?.text = context?.getString(R.string.disease_info_empty)
                    }
                    1 -> {
                        emptyImg?.setImageResource(R.drawable.icon_medicine_info_empty)
                        emptyTv?.text = context?.getString(R.string.medicine_info_empty)
                    }
                    else -> {}
                }
            }
            // The disease group uses a transparent row background and all other groups use white.
            if (groupPosition == 0) {
                itemId?.setBackgroundResource(R.color.transparent)
            } else {
                itemId?.setBackgroundResource(R.color.white)
            }

            // A non-empty title gets a full-width colon appended; an empty title shows nothing, so
            // rows without a title show only their value.
            if (item.title.isNullOrEmpty()) {
                holder?.setText(R.id.info_title_tv, "")
            } else {
                holder?.setText(R.id.info_title_tv, item.title + "：")
            }

            holder?.setText(R.id.sub_title_tv, item.content)
        }

        // 判断该信息是否为空
        fun remoteInfoIsNotEmpty(index: Int): Boolean {
            // True as soon as any row in the group has non-empty content; a group whose rows are
            // all blank or null gives false.
            var isRemoteInfoNotEmpty =  false
            mGroups!![index].childList.forEach {
                if (!it.content.isNullOrEmpty()) {
                    isRemoteInfoNotEmpty = true
                }
            }
            return isRemoteInfoNotEmpty
        }

        /**
         * Footers only draw their layout and bind no data.
         */
        override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {

        }
    }
}

/*
 * Shows a previous remote-program request as a grouped list of condition details, medication and,
 * outside edit mode, pregnancy and allergy details, and lets the user edit each group and go on.
 * build reads the bean and the event type from the intent, hands the shared dataSource list to the
 * adapter and fills it through loadDataSource. Tapping a group header copies that group's current
 * values into CurrentDoctorRemoteInfo, CurrentDoctorInfoHolder and SpTools, opens an editor and
 * records the group index. onResume then reads the edited values back from the same stores into
 * the bean and rebuilds the list. The next button either submits an order and posts an EventBus
 * event, or copies the bean into those stores and opens ReserveActivity4.
 */
package com.torvitor.gardaza.component.remoteProgram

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
import com.torvitor.base_common.utils.SpTools
import com.torvitor.network.Callback
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.AppointEventType
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.inquiry.submit.InquirySubmit1Fragment
import com.torvitor.gardaza.component.inquiry.submit.InquirySubmitAllergyFragment
import com.torvitor.gardaza.component.remoteProgram.business.AppointmentLastContentBean
import com.torvitor.gardaza.component.remoteProgram.business.DirectAppointmentControlOrderBean
import com.torvitor.gardaza.component.remoteProgram.submit.ReserveActivity3
import com.torvitor.gardaza.component.remoteProgram.submit.ReserveActivity4
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.utils.JsonTools
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

class RemoteOldInfoListActivity : BaseActivity() {
    /**
     * Created in build before loadDataSource runs, because loadDataSource ends by notifying this
     * adapter.
     */
    private lateinit var adapter: RemoteInfoListAdapter
    /**
     * Null when the extra is missing or is not an AppointmentLastContentBean, because of the safe
     * cast in build. Every later access is null-safe, so a null bean shows empty groups and sends
     * null fields. Only its properties change after build, so the adapter keeps seeing the same
     * object.
     */
    private var remoteInfo: AppointmentLastContentBean? = null
    /**
     * Owned by the activity and passed by reference to the adapter, so loadDataSource refills this
     * same list in place rather than replacing it.
     */
    private var dataSource = mutableListOf<CommonRemoteInfoBean>()
    private var eventType: AppointEventType = AppointEventType.EDIT_REMOTE_INFO
    /**
     * Header index whose editor was opened, or -1 when none was opened since the last resume. The
     * header click sets it and onResume reads and resets it.
     */
    var clickedGroupPosition: Int = -1;

    override fun getLayoutId(): Int {
        return R.layout.activity_old_remote_info_list
    }

    override fun build() {
        // Overwritten on each build, so finishActivity closes the most recently built instance.
        mActivityRef = WeakReference(this)
        val codeType = intent.getIntExtra(EVENT_TYPE, 2)
        eventType = AppointEventType.getAppointEventTypeByCode(codeType)
        remoteInfo = intent.getSerializableExtra(REMOTE_INFO) as? AppointmentLastContentBean
        setTitle("远程程控")
        adapter = RemoteInfoListAdapter(this.context, this, dataSource, remoteInfo)
        val layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.remote_info_rc).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.remote_info_rc).adapter = adapter
        loadDataSource()

        findViewById<TextView>(R.id.next_tv).setOnClickListener {
            if (eventType == AppointEventType.EDIT_REMOTE_INFO) {
                // An empty note is sent as "无", which loadDataSource also treats as empty, so the
                // screen and the request agree.
                if (remoteInfo?.content.isNullOrEmpty()) {
                    remoteInfo?.content = "无"
                }
                ParamMap()
                    .addParam("doctor_id", CurrentDoctorRemoteInfo.reserveDoctorBean?.doctor_id)
                    .addParam(
                        "doctor_real_id",
                        CurrentDoctorRemoteInfo.reserveDoctorBean?.doctor_real_id
                    )
                    .addParam("patient_id", userId)
                    .addParam("medicines", remoteInfo?.medicines)
                    .addParam("content", remoteInfo?.content)
                    .let { params ->
                        ant.run(apiService.directAppointmentControlOrder(params),
                            object : Callback<DirectAppointmentControlOrderBean>() {
                                override fun onSuccess(data: DirectAppointmentControlOrderBean?) {
                                    // Only the success path is handled here; listeners elsewhere
                                    // receive the created order through this event.
                                    EventBus.getDefault().post(DirectRemoteControlOrderCreatedEvent(data))
                                }
                            })
                    }
            } else {
                // Outside edit mode, the bean's values are written into the shared stores that the
                // next screen reads. Flags are stored as 2 for true and 1 for false, and
                // allergy_source is written only when allergy is true.
                CurrentDoctorRemoteInfo.note = remoteInfo?.content ?: ""
                SpTools.saveProp("medicines", remoteInfo?.medicines)
                if (remoteInfo?.pregnancy==true) {
                    SpTools.saveProp("pregnancy",2)
                } else {
                    SpTools.saveProp("pregnancy",1)
                }
                if (remoteInfo?.allergy==true) {
                    SpTools.saveProp("allergy",2)
                    SpTools.saveProp("allergy_source",remoteInfo?.allergy_source)
                } else {
                    SpTools.saveProp("allergy",1)
                }
                startActivity(Intent(context, ReserveActivity4::class.java))
            }
        }
    }

    private fun loadDataSource() {
        // Cleared and rebuilt on every call, so calling it from both build and onResume never
        // duplicates groups.
        dataSource.clear()

        // Four titled rows with empty contents. Slots 0 to 3 are filled below by position in the
        // split note.
        val subRemoteInfoList = mutableListOf<RemoteInfoItemBean>().apply {
            add(RemoteInfoItemBean("不适部位",""))
            add(RemoteInfoItemBean("有哪些症状",""))
            add(RemoteInfoItemBean("持续时间",""))
            add(RemoteInfoItemBean("其他说明",""))
        }
        val content = remoteInfo?.content
        // A missing note, an empty note or "无" becomes one untitled empty row, which the adapter
        // shows as the empty placeholder.
        if (content.isNullOrEmpty() || content == "无") {
            subRemoteInfoList.clear()
            subRemoteInfoList.add(RemoteInfoItemBean("",""))
        } else {
            // The note is split on the full-width comma. The branches below choose the layout from
            // the number of parts.
            val parts = remoteInfo?.content?.split("，") ?: emptyList()
            for ((index, part) in parts.withIndex()) {
                //癫痫：只展示第二段内容
                if (index == 1 && parts.first() == "癫痫"){
                    subRemoteInfoList.clear()
                    subRemoteInfoList.add(RemoteInfoItemBean("",part))
                    break
                }
                // With six or more parts the odd positions hold values. For "A，B，C，D，E，F" slots 0
                // to 2 get B, D and F; a seventh part G goes to slot 3. The same assignments
                // repeat on every loop pass.
                if (parts.size>=6){
                    subRemoteInfoList[0].content = parts[1]
                    subRemoteInfoList[1].content = parts[3]
                    subRemoteInfoList[2].content = parts[5]
                    if (parts.size>6){
                        subRemoteInfoList[3].content = parts[6]
                    }
                } else {
                    // With fewer than six parts, part 0 is skipped. Two parts put the second one
                    // in the last slot. Three to five parts fill slots from 0 in order, so "A，B，C"
                    // gives B in slot 0 and C in slot 1. A single part leaves all four slots
                    // empty.
                    if (index>0){
                        if (parts.size==2){
                            subRemoteInfoList.last().content=part
                        } else {
                            subRemoteInfoList[index-1].content=part
                        }
                    }
                }
            }
        }
        dataSource.add(CommonRemoteInfoBean("病情信息", subRemoteInfoList))

        val subMedicineList = mutableListOf<RemoteInfoItemBean>()
        // medicines holds a JSON list of strings, and each string becomes one untitled row. An
        // empty JSON list shows one "无" row, while a null or empty string shows the empty
        // placeholder.
        if (remoteInfo?.medicines.isNullOrEmpty()) {
            subMedicineList.add(RemoteInfoItemBean("",""))
        } else {
            val medicineList = JsonTools.fromJsonToList(remoteInfo?.medicines, String::class.java)
            if (medicineList.isNotEmpty()) {
                subMedicineList.addAll(medicineList.map { RemoteInfoItemBean("",it) })
            } else {
                subMedicineList.add(RemoteInfoItemBean("","无"))
            }
        }
        dataSource.add(CommonRemoteInfoBean("服药信息", subMedicineList))

        // The third group is added only outside edit mode, so the adapter has two groups in edit
        // mode and three otherwise.
        if (eventType != AppointEventType.EDIT_REMOTE_INFO) {
            val subOtherInfoList = mutableListOf<RemoteInfoItemBean>()
            // A null flag shows "-". Otherwise true becomes "是" and false becomes "否".
            if (remoteInfo?.pregnancy==null) {
                subOtherInfoList.add(RemoteInfoItemBean("妊娠史","-"))
            } else {
                val content = if (remoteInfo?.pregnancy==true) "是" else "否"
                subOtherInfoList.add(RemoteInfoItemBean("妊娠史",content))
            }
            if (remoteInfo?.allergy==null){
                subOtherInfoList.add(RemoteInfoItemBean("过敏史","-"))
            } else {
                val source = remoteInfo?.allergy_source?:"-"
                // When allergy is true the source is appended after a comma, with "-" if the
                // source is null.
                val all = if(remoteInfo?.allergy==true) "是,$source" else "否"
                subOtherInfoList.add(RemoteInfoItemBean("过敏史",all))
            }
            dataSource.add(CommonRemoteInfoBean("其他信息", subOtherInfoList))
        }
        adapter.notifyDataChanged();
    }

    override fun onResume() {
        super.onResume()
        // Values are pulled back only for the group whose editor was opened. The index picks the
        // store that editor uses: the note, the medicines string, or the pregnancy and allergy
        // values, where 2 means true.
        if (clickedGroupPosition>=0){
           when (clickedGroupPosition){
                0 -> remoteInfo?.content = CurrentDoctorRemoteInfo.note
                1 -> remoteInfo?.medicines = SpTools.getString("medicines")
               2 -> {
                   remoteInfo?.pregnancy = SpTools.getInt("pregnancy")==2
                   remoteInfo?.allergy = SpTools.getInt("allergy")==2
                   remoteInfo?.allergy_source = SpTools.getString("allergy_source")
               }
            }
            loadDataSource()
        }
        // Reset on every resume, so returning from any other screen does not reload the list.
        clickedGroupPosition = -1;
    }

    /**
     * Binds each CommonRemoteInfoBean as one group with a header, one child row per
     * RemoteInfoItemBean and a footer. It reads mGroups, which is the activity's dataSource list
     * itself.
     */
    class RemoteInfoListAdapter(
        var context: Context?,
        activity: RemoteOldInfoListActivity,
        private var mGroups: MutableList<CommonRemoteInfoBean>,
        var remoteInfo: AppointmentLastContentBean?
    ) : GroupedRecyclerViewAdapter(context) {

        /**
         * The header clicks read and write the activity's remoteInfo and clickedGroupPosition
         * through this field and assert that it is non-null.
         */
        var activity: RemoteOldInfoListActivity? = activity

        override fun getGroupCount(): Int {
            return mGroups.size
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            // Indices past the end of mGroups report no children instead of throwing.
            if (groupPosition < mGroups.size) {
                return mGroups[groupPosition].childList.size;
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

        override fun getChildLayout(groupPosition: Int): Int {
            return R.layout.item_remote_info_list
        }

        override fun onBindHeaderViewHolder(
            holder: BaseViewHolder?,
            groupPosition: Int
        ) {
            holder?.setText(R.id.disease_info_tv, mGroups[groupPosition].title)
            val contentBack: ConstraintLayout? = holder?.itemView?.findViewById(R.id.herder_back)
            val contentLl: LinearLayout? = holder?.itemView?.findViewById(R.id.disease_info_edit_ll)

            val mChangeTv = holder?.itemView?.findViewById<TextView>(R.id.mChangeTv)
            // Group positions follow the order of loadDataSource, so position 2 exists only
            // outside edit mode.
            when (groupPosition) {
                0 -> mChangeTv?.text = "修改病情"
                1 -> mChangeTv?.text = "修改服药"
                2 -> mChangeTv?.text = "修改其他"
            }
            // Each header click puts the group's current values into the shared stores that its
            // editor reads, marks the editor as an EDIT_REMOTE_INFO edit with inquiryType 503, and
            // opens it.
            contentLl?.setOnClickListener {
                when (groupPosition) {
                    0 -> {
                        CurrentDoctorRemoteInfo.note = activity!!.remoteInfo?.content ?: ""
                        CurrentDoctorInfoHolder.eventType = AppointEventType.EDIT_REMOTE_INFO
                        CurrentDoctorInfoHolder.inquiryType = 503
                        contentBack?.setBackgroundResource(R.color.transparent)
                        // The four row contents of the condition group are passed as a JSON list.
                        // If every content is empty, an empty string is passed instead, so the
                        // editor starts blank.
                        val first = mGroups[0].childList
                        val list: MutableList<String?> = ArrayList()
                        for (bean in first) {
                            list.add(bean.content)
                        }
                        if (remoteInfoIsNotEmpty(0)) {
                            val content = JsonTools.toString(list)
                            ReserveActivity3.startActivity(
                                context, content, remoteInfo?.operation_disease
                            )
                        } else {
                            ReserveActivity3.startActivity(
                                context, "", remoteInfo?.operation_disease
                            )
                        }
                    }

                    1 -> {
                        SpTools.saveProp("medicines",activity!!.remoteInfo?.medicines)
                        CurrentDoctorInfoHolder.eventType = AppointEventType.EDIT_REMOTE_INFO
                        CurrentDoctorInfoHolder.inquiryType = 503
                        ComponentUtils.openFragmentOnLogin(context, InquirySubmit1Fragment::class.java)
                        contentBack?.setBackgroundResource(R.color.white)
                    }
                    2 -> {
                        contentBack?.setBackgroundResource(R.color.white)
                        // A null flag leaves its stored key untouched, so the editor sees whatever
                        // value was stored earlier.
                        if (activity!!.remoteInfo?.pregnancy!=null) {
                            if (activity!!.remoteInfo?.pregnancy == true) {
                                SpTools.saveProp("pregnancy",2)
                            } else {
                                SpTools.saveProp("pregnancy",1)
                            }
                        }
                        if (activity!!.remoteInfo?.allergy!=null) {
                            if (activity!!.remoteInfo?.allergy == true) {
                                SpTools.saveProp("allergy",2)
                                SpTools.saveProp("allergy_source",activity!!.remoteInfo?.allergy_source)
                            } else {
                                SpTools.saveProp("allergy",1)
                            }
                        }
                        CurrentDoctorInfoHolder.eventType = AppointEventType.EDIT_REMOTE_INFO
                        CurrentDoctorInfoHolder.inquiryType = 503
                        ComponentUtils.openFragmentOnLogin(context, InquirySubmitAllergyFragment::class.java)
                    }
                }
                // Set after the editor is started and read by onResume to know which values to
                // pull back.
                activity!!.clickedGroupPosition = groupPosition
            }
        }

        override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
            val bean = mGroups[groupPosition].childList[childPosition]

            val mItem = holder?.itemView?.findViewById<LinearLayout>(R.id.item_id)
            val mInfoLl = holder?.itemView?.findViewById<LinearLayout>(R.id.mInfoLl)
            val mInfoEmpty = holder?.itemView?.findViewById<LinearLayout>(R.id.mInfoEmpty)
            val mImg = holder?.itemView?.findViewById<ImageView>(R.id.diseaseImg)
            val mEmptyTv = holder?.itemView?.findViewById<TextView>(R.id.mEmptyTv)

            // The empty state is chosen for the whole group, so every row in a group shows either
            // its text or the placeholder. Only groups 0 and 1 get placeholder text, and the rows
            // built for group 2 always carry non-empty text.
            val isNotEmpty = remoteInfoIsNotEmpty(groupPosition)
            if (isNotEmpty) {
                mInfoLl?.visibility = View.VISIBLE
                mInfoEmpty?.visibility = View.GONE
            } else {
                mInfoLl?.visibility = View.GONE
                mInfoEmpty?.visibility = View.VISIBLE
                when (groupPosition) {
                    0 -> {
                        mImg?.setImageResource(R.drawable.icon_disease_info_empty)
                        mEmptyTv?.text = "暂无病情信息"
                    }

                    1 -> {
                        mImg?.setImageResource(R.drawable.icon_medicine_info_empty)
                        mEmptyTv?.text = "暂无服药信息"
                    }
                }
            }
            if (groupPosition == 0) {
                mItem?.setBackgroundResource(R.color.transparent)
            } else {
                mItem?.setBackgroundResource(R.color.white)
            }
            // A non-empty title gets a full-width colon appended, and untitled rows show no label.
            if (bean.title.isNullOrEmpty()) {
                holder?.setText(R.id.info_title_tv,"")
            }else{
                holder?.setText(R.id.info_title_tv, bean.title+"：")
            }
            holder?.setText(R.id.sub_title_tv, bean.content)
        }

        /**
         * Returns true when at least one child in the group has non-empty content. For example,
         * four rows that are all "" give false.
         */
        fun remoteInfoIsNotEmpty(index: Int): Boolean {
            var isNotEmpty = false
            for (bean in mGroups[index].childList) {
                if ((bean.content != null) && (bean.content?.isNotEmpty() == true)) {
                    isNotEmpty = true
                }
            }
            return isNotEmpty
        }

        override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {

        }
    }


    /**
     * start packs the bean and the event type's rawValue under REMOTE_INFO and EVENT_TYPE, which
     * build reads back; the bean must be Serializable for putExtra.
     */
    companion object {
        var operation_disease = ""
        fun start(
            context: Context,
            remoteInfo: AppointmentLastContentBean?,
            eventType: AppointEventType = AppointEventType.EDIT_REMOTE_INFO
        ) {
            val intent = Intent(
                context,
                RemoteOldInfoListActivity::class.java
            ).also {
                it.putExtra(REMOTE_INFO, remoteInfo)
                it.putExtra(EVENT_TYPE, eventType.rawValue)
            }
            context.startActivity(intent)
        }

        const val REMOTE_INFO = "remote_info"
        const val EVENT_TYPE = "event_type"
        private var mActivityRef: WeakReference<RemoteOldInfoListActivity>? = null

        /**
         * Finishes the instance recorded in build, if it is still alive; the weak reference lets
         * that activity be collected once it is gone.
         */
        fun finishActivity() {
            val activity = mActivityRef?.get()
            activity?.finish()
        }
    }
}

/*
 * Shows a patient's remote-programming request as grouped sections for the condition, the
 * medication and, outside edit mode, pregnancy and allergy history, and lets the user edit a
 * section or go on. build reads the event type and request bean from the intent, wires the adapter
 * to the shared dataSource list and fills it through loadDataSource. A header tap in the adapter
 * stores the section's current values in CurrentDoctorInfoHolder, CurrentDoctorRemoteInfo and
 * SpTools, opens an editor and records the group index in clickedGroupPosition. onResume reads
 * that section back into remoteInfo and rebuilds the list. The next button either submits a direct
 * order and posts the result on EventBus, or copies the values into the same stores and opens
 * ReserveActivity4.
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
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.inquiry.submit.InquirySubmit1Fragment
import com.torvitor.gardaza.component.inquiry.submit.InquirySubmitAllergyFragment
import com.torvitor.gardaza.component.myDoctor.CurrentDoctorInfoHolder
import com.torvitor.gardaza.component.myDoctor.CurrentDoctorRemoteInfo
import com.torvitor.gardaza.component.remoteProgram.business.AppointmentLastContentBean
import com.torvitor.gardaza.component.remoteProgram.business.DirectAppointmentControlOrderBean
import com.torvitor.gardaza.component.remoteProgram.submit.ReserveActivity3
import com.torvitor.gardaza.component.remoteProgram.submit.ReserveActivity4
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.utils.JsonTools
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

class RemoteInfoListActivity : BaseActivity() {

    /**
     * Created in build before loadDataSource runs, because loadDataSource ends by notifying this
     * adapter.
     */
    private lateinit var adapter: RemoteInfoListAdapter
    /**
     * The request being shown, or null when the intent has no bean of this type. onResume changes
     * its fields in place and never replaces it, so the adapter's reference to the same bean stays
     * current.
     */
    private var remoteInfo : AppointmentLastContentBean? = null
    /**
     * Shared with the adapter as its group list: loadDataSource clears and refills it, so the
     * adapter sees new contents without being rebuilt.
     */
    private val dataSource = mutableListOf<CommonRemoteInfoBean>()
    /**
     * Chooses what the next button does and whether loadDataSource adds the third group. It is
     * replaced from the intent in build.
     */
    private var eventType = AppointEventType.EDIT_REMOTE_INFO

    override fun getLayoutId() = R.layout.activity_remote_info_list

    override fun build() {
        mActivityRef = WeakReference(this)
        // A missing extra falls back to code 2, which getAppointEventTypeByCode maps to an event
        // type.
        val eventTypeCode = intent.getIntExtra(EVENT_TYPE, 2)
        eventType = AppointEventType.getAppointEventTypeByCode(eventTypeCode)
        val serializableExtra = intent.getSerializableExtra(REMOTE_INFO)
        remoteInfo = serializableExtra as? AppointmentLastContentBean
        title = "远程程控"
        // The adapter takes both the list and the bean by reference, so later changes to either
        // show up on the next notify.
        adapter = RemoteInfoListAdapter(context, this, dataSource, remoteInfo)

        val layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.remote_info_rc).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(R.id.remote_info_rc).adapter = adapter
        loadDataSource()
        findViewById<TextView>(R.id.next_tv).setOnClickListener { view ->
            if (eventType == AppointEventType.EDIT_REMOTE_INFO) {
                // An empty condition is sent as the literal "无". loadDataSource treats that value
                // the same as empty.
                if (remoteInfo?.content.isNullOrEmpty()) {
                    remoteInfo?.content = "无"
                }
                // Builds the order from the reserved doctor's ids, the current user and the bean's
                // medicines and content. Only a successful call triggers the event; nothing is
                // done here on failure.
                ant.run(
                    apiService.directAppointmentControlOrder(
                        ParamMap()
                            .addParam("doctor_id", CurrentDoctorRemoteInfo.reserveDoctorBean?.doctor_id)
                            .addParam("doctor_real_id", CurrentDoctorRemoteInfo.reserveDoctorBean?.doctor_real_id)
                            .addParam("patient_id", userId)
                            .addParam("medicines", remoteInfo?.medicines)
                            .addParam("content", remoteInfo?.content)
                    ), object : Callback<DirectAppointmentControlOrderBean>() {
                        override fun onSuccess(data: DirectAppointmentControlOrderBean?) {
                            EventBus.getDefault().post(DirectRemoteControlOrderCreatedEvent(data))
                        }
                    })
            } else {
                // A null content becomes "" in CurrentDoctorRemoteInfo.note before the next screen
                // opens.
                val content: String = remoteInfo?.content ?: ""
                CurrentDoctorRemoteInfo.note = content
                SpTools.saveProp("medicines", remoteInfo?.medicines)

                // Flags are stored as 2 for true and 1 for false. A null flag is stored as 1 here,
                // whereas the adapter's group-2 click leaves the stored value untouched when the
                // flag is null.
                if (remoteInfo?.pregnancy == true) {
                    SpTools.saveProp("pregnancy", 2)
                } else {
                    SpTools.saveProp("pregnancy", 1)
                }
                if (remoteInfo?.allergy == true) {
                    SpTools.saveProp("allergy", 2)
                    // allergy_source is only written when allergy is true. Otherwise any earlier
                    // stored source is left as it was.
                    SpTools.saveProp("allergy_source", remoteInfo?.allergy_source)
                } else {
                    SpTools.saveProp("allergy", 1)
                }

                startActivity(Intent(context, ReserveActivity4::class.java))
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * The header index tapped last, or -1. The adapter sets it just before the editor opens, and
     * onResume reads it back once.
     */
    var clickedGroupPosition = -1

    override fun onResume() {
        super.onResume()
        // Only a resume after a header tap reloads data. A resume from anything else, such as the
        // first start, leaves the list as build filled it.
        if (clickedGroupPosition >= 0) {
            if (clickedGroupPosition == 0) {
                // Each index reads back the store that the matching header click filled before
                // opening its editor: the note for 0, "medicines" for 1, and the pregnancy/allergy
                // keys for 2.
                remoteInfo?.content = CurrentDoctorRemoteInfo.note
            } else if (clickedGroupPosition == 1) {
                remoteInfo?.medicines = SpTools.getString("medicines")
            } else if (clickedGroupPosition == 2) {
                val pregnancy: Int = SpTools.getInt("pregnancy") // 1 否，2 是
                remoteInfo?.pregnancy = pregnancy == 2

                val allergy: Int = SpTools.getInt("allergy") // 1 否，2 是
                remoteInfo?.allergy = allergy == 2
                remoteInfo?.allergy_source = SpTools.getString("allergy_source")
            }
            loadDataSource()
        }

        // Reset on every resume so the same section is not read back twice.
        clickedGroupPosition = -1
    }


    /**
     * Rebuilds every group from remoteInfo in order: condition, medication and, outside edit mode,
     * other history. The group index therefore matches the positions that the header click and
     * onResume check.
     */
    private fun loadDataSource() {
        dataSource.clear()
        var dataList = mutableListOf(
            RemoteInfoItemBean("不适部位", ""),
            RemoteInfoItemBean("有哪些症状", ""),
            RemoteInfoItemBean("持续时间", ""),
            RemoteInfoItemBean("其他说明", "")
        )

        var contentList: List<String>
        // An empty or "无" condition collapses to one row with blank content, which makes
        // remoteInfoIsNotEmpty(0) false and shows the empty placeholder.
        if (remoteInfo?.content.isNullOrEmpty() || remoteInfo?.content == "无") {
            dataList.clear()
            dataList.add(RemoteInfoItemBean("", ""))
        } else {
            // 病情内容以“，”分隔
            remoteInfo?.content?.let {
                contentList = it.split("，")

                // Content is read as title/value pairs. With six or more parts, parts 1, 3 and 5
                // fill the first three rows and part 6 the fourth, e.g. "a，b，c，d，e，f，g" gives b,
                // d, f, g. With fewer parts, each part after the first fills rows in order. Two
                // parts put the second into the last row instead.
                for ((index, s) in contentList.withIndex()) {
                    // When the first part is "癫痫" and a second part exists, the list becomes one
                    // untitled row holding that second part, replacing anything filled at index 0.
                    if (index == 1 && contentList.first() == "癫痫") {
                        dataList.clear()
                        dataList.add(RemoteInfoItemBean("", s))
                        break
                    }
                    if (contentList.size >= 6) {
                        dataList[0].content = contentList[1]
                        dataList[1].content = contentList[3]
                        dataList[2].content = contentList[5]
                        if (contentList.size > 6) {
                            dataList[3].content = contentList[6]
                        }
                    } else if (index > 0) {
                        if (contentList.size == 2) {
                            dataList.last().content = s
                        } else {
                            dataList[index - 1].content = s
                        }
                    }
                }
            }
        }
        dataSource.add(CommonRemoteInfoBean("病情信息", dataList))

        dataList = mutableListOf()
        if (remoteInfo?.medicines.isNullOrEmpty()) {
            dataList.add(RemoteInfoItemBean("", ""))
        } else {
            // medicines is a JSON array of strings, one row per entry. A parsed empty array shows
            // a single "无" row, while a null or empty string gives a blank row and so the empty
            // placeholder.
            val medicineList = JsonTools.fromJsonToList(remoteInfo?.medicines, String::class.java)
            if (medicineList.isNotEmpty()) {
                medicineList.forEach {
                    dataList.add(RemoteInfoItemBean("", it))
                }
            } else {
                dataList.add(RemoteInfoItemBean("", "无"))
            }
        }
        dataSource.add(CommonRemoteInfoBean("服药信息", dataList))

        if (eventType != AppointEventType.EDIT_REMOTE_INFO) {
            dataList = mutableListOf()
            // Each history row always gets non-empty text ("-", "是" or "否", the latter with the
            // source appended), so this group never shows the empty placeholder.
            if (null == remoteInfo?.pregnancy) {
                dataList.add(RemoteInfoItemBean("妊娠史", "-"))
            } else {
                val pregnancy = if (remoteInfo?.pregnancy == true) "是" else "否"
                dataList.add(RemoteInfoItemBean("妊娠史", pregnancy))
            }
            if (null == remoteInfo?.allergy) {
                dataList.add(RemoteInfoItemBean("过敏史", "-"))
            } else {
                val allergyType = remoteInfo?.allergy_source ?: "-"
                // A true allergy with no source still shows "是,-".
                val allergy = if (remoteInfo?.allergy == true) "是,$allergyType" else "否"
                dataList.add(RemoteInfoItemBean("过敏史", allergy))
            }
            dataSource.add(CommonRemoteInfoBean("其他信息", dataList))
        }
        // Called after every rebuild, including the first in build, so the adapter always shows
        // the current dataSource.
        adapter.notifyDataChanged()
    }


    /**
     * Renders each group as a header with an edit action, one row per RemoteInfoItemBean, and an
     * empty footer. A header tap starts the edit cycle that the activity's onResume completes.
     */
    class RemoteInfoListAdapter(
        var context: Context?,
        activity: RemoteInfoListActivity,
        private var mGroups: MutableList<CommonRemoteInfoBean>,
        var remoteInfo : AppointmentLastContentBean?
    ) : GroupedRecyclerViewAdapter(context) {

        var activity: RemoteInfoListActivity? = activity

        override fun getGroupCount() = mGroups.size
        override fun getChildrenCount(groupPosition: Int): Int {
            // An out-of-range group reports zero children instead of throwing.
            return if (groupPosition < mGroups.size) {
                mGroups[groupPosition].childList.size
            } else 0
        }

        override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {}

        override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
            val title = mGroups[groupPosition].title
            holder?.setText(R.id.disease_info_tv, title)

            val herderBack = holder?.itemView?.findViewById<ConstraintLayout>(R.id.herder_back)
            val mChangeLl = holder?.itemView?.findViewById<LinearLayout>(R.id.disease_info_edit_ll)
            val mChangeTv = holder?.itemView?.findViewById<TextView>(R.id.mChangeTv)
            // Only groups 0 to 2 get an edit label. Any other index keeps whatever text the layout
            // or a recycled view already shows.
            when (groupPosition) {
                0 -> {
                    mChangeTv?.text = "修改病情"
                }

                1 -> {
                    mChangeTv?.text = "修改服药"
                }

                2 -> {
                    mChangeTv?.text = "修改其他"
                }
            }

            mChangeLl?.setOnClickListener(View.OnClickListener { view ->
                if (groupPosition == 0) {
                    // Copies the current condition text into the shared note so the editor starts
                    // from it and onResume can read the edited value back.
                    val content: String = activity!!.remoteInfo?.content ?: ""
                    CurrentDoctorRemoteInfo.note = content
                    CurrentDoctorInfoHolder.eventType = AppointEventType.EDIT_REMOTE_INFO
                    CurrentDoctorInfoHolder.inquiryType = 503

                    herderBack?.setBackgroundResource(R.color.transparent)
                    val mStrList = mutableListOf<String?>()
                    for (childListBean in mGroups[0].childList) {
                        mStrList.add(childListBean.content)
                    }
                    // The editor gets the rows' contents as a JSON string list only when some row
                    // has content. Otherwise it gets "".
                    if (remoteInfoIsNotEmpty(0)) {
                        val json = JsonTools.toString(mStrList)
                        ReserveActivity3.startActivity(context, json, remoteInfo?.operation_disease)
                    } else {
                        ReserveActivity3.startActivity(context, "", remoteInfo?.operation_disease)
                    }
                } else if (groupPosition == 1) {
                    SpTools.saveProp("medicines", activity!!.remoteInfo?.medicines)
                    CurrentDoctorInfoHolder.eventType = AppointEventType.EDIT_REMOTE_INFO
                    CurrentDoctorInfoHolder.inquiryType = 503
                    ComponentUtils.openFragmentOnLogin(context, InquirySubmit1Fragment::class.java)
                    herderBack?.setBackgroundResource(R.color.white)
                } else if (groupPosition == 2) {
                    herderBack?.setBackgroundResource(R.color.white)
                    // Only non-null flags are written, using the same 2/1 coding as the next
                    // button, so an unset flag leaves the previous stored value in SpTools.
                    if (null != activity!!.remoteInfo?.pregnancy) {
                        if (activity!!.remoteInfo?.pregnancy == true) {
                            SpTools.saveProp("pregnancy", 2)
                        } else {
                            SpTools.saveProp("pregnancy", 1)
                        }
                    }
                    if (null != activity!!.remoteInfo?.allergy) {
                        if (activity!!.remoteInfo?.allergy == true) {
                            SpTools.saveProp("allergy", 2)
                            SpTools.saveProp("allergy_source", activity!!.remoteInfo?.allergy_source)
                        } else {
                            SpTools.saveProp("allergy", 1)
                        }
                    }
                    CurrentDoctorInfoHolder.eventType = AppointEventType.EDIT_REMOTE_INFO
                    CurrentDoctorInfoHolder.inquiryType = 503
                    ComponentUtils.openFragmentOnLogin(context, InquirySubmitAllergyFragment::class.java)
                }

                // Recorded after the editor is launched, and read by onResume when this activity
                // comes back to the front.
                activity!!.clickedGroupPosition = groupPosition
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            })
        }

        override fun onBindChildViewHolder(
            holder: BaseViewHolder?,
            groupPosition: Int,
            childPosition: Int
        ) {
            val mInfo = mGroups[groupPosition].childList[childPosition]
            val itemLl = holder?.itemView?.findViewById<LinearLayout>(R.id.item_id)
            val mInfoLl = holder?.itemView?.findViewById<LinearLayout>(R.id.mInfoLl)
            val mInfoEmpty = holder?.itemView?.findViewById<LinearLayout>(R.id.mInfoEmpty)
            val diseaseImg = holder?.itemView?.findViewById<ImageView>(R.id.diseaseImg)
            val mEmptyTv = holder?.itemView?.findViewById<TextView>(R.id.mEmptyTv)

            // Groups with no non-empty content hide the info row and show the placeholder. Only
            // groups 0 and 1 set a placeholder image and text.
            val remoteInfoIsNotEmpty = remoteInfoIsNotEmpty(groupPosition)
            if (remoteInfoIsNotEmpty) {
                mInfoLl?.visibility = View.VISIBLE
                mInfoEmpty?.visibility = View.GONE
            } else {
                mInfoLl?.visibility = View.GONE
                mInfoEmpty?.visibility = View.VISIBLE
                when (groupPosition) {
                    0 -> {
                        diseaseImg?.setImageResource(R.drawable.icon_disease_info_empty)
                        mEmptyTv?.text = "暂无病情信息"
                    }

                    1 -> {
                        diseaseImg?.setImageResource(R.drawable.icon_medicine_info_empty)
                        mEmptyTv?.text = "暂无服药信息"
                    }
                }
            }

            // The condition group sits on a transparent background and every other group on white,
            // matching the header backgrounds set on click.
            if (groupPosition == 0) {
                itemLl?.setBackgroundResource(R.color.transparent)
            } else {
                itemLl?.setBackgroundResource(R.color.white)
            }

            // Blank titles stay blank. Otherwise a full-width colon is appended, so "过敏史" shows as
            // "过敏史：".
            if (mInfo.title.isNullOrEmpty()) {
                holder?.setText(R.id.info_title_tv, "")
            } else {
                holder?.setText(R.id.info_title_tv, mInfo.title + "：")
            }
            holder?.setText(R.id.sub_title_tv, mInfo.content)
        }

        /**
         * Returns true as soon as any child in the group has non-empty content. An empty child
         * list gives false.
         */
        fun remoteInfoIsNotEmpty(index: Int): Boolean {
            var mIsEmpty = false
            mGroups[index].childList.forEach { value ->
                if (!value.content.isNullOrEmpty()) {
                    mIsEmpty = true
                }
            }
            return mIsEmpty
        }

        override fun hasFooter(groupPosition: Int) = true
        override fun hasHeader(groupPosition: Int) = true

        override fun getFooterLayout(groupPosition: Int) = R.layout.item_remote_info_list_footer
        override fun getHeaderLayout(groupPosition: Int) = R.layout.item_remote_info_list_header
        override fun getChildLayout(viewType: Int) = R.layout.item_remote_info_list
    }

    companion object {
        const val EVENT_TYPE = "event_type"
        const val REMOTE_INFO = "remote_info"
        var operation_disease = ""
        /**
         * Set in build so finishActivity can close the last built screen from outside. The weak
         * reference does not keep a finished activity alive.
         */
        private var mActivityRef: WeakReference<RemoteInfoListActivity>? = null
        fun finishActivity() {
            mActivityRef?.get()?.finish()
        }

        /**
         * The event type travels as its rawValue and is turned back into an enum in build.
         * Omitting it gives EDIT_REMOTE_INFO.
         */
        fun start(context: Context, remoteInfo: AppointmentLastContentBean?, eventType: AppointEventType = AppointEventType.EDIT_REMOTE_INFO) {
            val intent = Intent(context, RemoteInfoListActivity::class.java)
            intent.putExtra(REMOTE_INFO, remoteInfo)
            intent.putExtra(EVENT_TYPE, eventType.rawValue)
            context.startActivity(intent)
        }
    }
}

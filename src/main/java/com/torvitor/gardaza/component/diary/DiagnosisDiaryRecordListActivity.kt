/*
 * Shows one patient's diary entries of one kind, grouped under year headers in a paged,
 * pull-to-refresh list, and lets the user add, open or delete a day's diary. The type passed in
 * the intent selects the DBS, VNS or SNM endpoints, title builder and diary screen. initData picks
 * the loader for mType; each loader requests a page of size 10, turns each record into a
 * CommonDailyItemBean with a title from the matching get…Title method, files it in dailyYearMap by
 * its year string and rebuilds dailyYearList from that map before showList draws it. dailyYearList
 * is one mutable list shared with DailyListAdapter, so it is cleared and refilled in place rather
 * than replaced. Adding first asks the server whether the picked day already has entries, while a
 * delete or a ChangeDiaryEvent reloads from the first page.
 */
package com.torvitor.gardaza.component.diary

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.lihang.ShadowLayout
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.diary.business.ChangeDiaryEvent
import com.torvitor.gardaza.component.diary.business.CommonDailyItemBean
import com.torvitor.gardaza.component.diary.business.CommonDailyYearBean
import com.torvitor.gardaza.component.diary.business.DBSListData
import com.torvitor.gardaza.component.diary.business.DbsMidicineBean
import com.torvitor.gardaza.component.diary.business.DbsSymptomBean
import com.torvitor.gardaza.component.diary.business.DiaryListBean
import com.torvitor.gardaza.component.diary.business.DiarySnmBean
import com.torvitor.gardaza.component.diary.business.DiaryVnsBean
import com.torvitor.gardaza.component.diary.business.SNMListData
import com.torvitor.gardaza.component.diary.business.VNSListData
import com.torvitor.gardaza.component.diary.dbs.DbsDiaryActivity
import com.torvitor.gardaza.component.diary.dbs.DbsDiaryPreInfoActivity
import com.torvitor.gardaza.component.diary.snm.DiarySnmDiaryActivity
import com.torvitor.gardaza.component.diary.vns.DiaryVnsDiaryActivity
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.ThirdPartyUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.utils.JsonTools
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.Subscribe

/**
 * Screen hosting the list. The mType value read in build decides the title, the endpoints, whether
 * the count row shows and which diary screen opens; any value other than type_parkins_pakinson or
 * type_parkins_epilepsy is handled by the SNM branches.
 */
class DiagnosisDiaryRecordListActivity : BaseActivity() {
    /**
     * Read from the DAILY_EDIT_ENABLE extra in build and passed to UiUtils.show for the add
     * button, which is the only way to reach addDiary.
     */
    var mAddEnable = false

    /**
     * Both extras are read before anything uses them, since initData picks the title and loader
     * from mType. A missing DAILY_TYPE extra falls back to type_parkins_pakinson. The event
     * registration here pairs with the unregister call in onDestroy.
     */
    override fun build() {
        mAddEnable = intent.getBooleanExtra(DAILY_EDIT_ENABLE, false)
        mType = intent.getIntExtra(DAILY_TYPE, type_parkins_pakinson)
        UiUtils.show(findViewById<ShadowLayout>(R.id.tv_add), mAddEnable)
        ThirdPartyUtils.registerEvent(this)

        initData()

        findViewById<ShadowLayout>(R.id.tv_add).setOnClickListener {
            addDiary()
        }

    }

    /**
     * Undoes the registerEvent call made in build.
     */
    override fun onDestroy() {
        ThirdPartyUtils.unRegisterEvent(this)
        super.onDestroy()
    }

    /**
     * Stores the event's keep_time as the day to scroll to and reloads the first page; showList
     * scrolls to that day's row once the data is drawn and then clears scrollPositionTime. The
     * handler requires a non-null event and keep_time, as keep_time is read through !!.
     */
    @Subscribe
    fun scrollPosition(changeDiaryEvent: ChangeDiaryEvent?) {
        scrollPositionTime = changeDiaryEvent?.keep_time!!
        initData()
    }

    /**
     * Opens a date picker preset to today; the picked day is checked against now and then passed
     * to checkDailyEmpty.
     */
    private fun addDiary() {
        val c = Calendar.getInstance()
        DatePickerDialog(
            context,
            0,
            { view, year, month, dayOfMonth ->
                val calendar = Calendar.getInstance()
                // Sets year, month and day on a fresh Calendar while keeping the current time of
                // day, so the picked moment is the picked date at about now.
                calendar[year, month] = dayOfMonth
                // Rejects days after today with a one-hour margin: picking today gives about now
                // minus one hour, which is not after c, while tomorrow gives about now plus 23
                // hours and is rejected.
                if (calendar.timeInMillis - 60L * 60L * 1000L > c.timeInMillis) {
                    showAlert("不能填未来的日记")
                    return@DatePickerDialog
                }

                // A second Calendar built the same way is the one handed on to the day check.
                val calendar2 = Calendar.getInstance()
                calendar2[year, month] = dayOfMonth

                checkDailyEmpty(calendar2)
            },
            c[Calendar.YEAR],
            c[Calendar.MONTH],
            c[Calendar.DATE]
        ).show()

    }

    /**
     * Dispatches the day check by mType; the else branch covers type_parkins_urinary and any other
     * value.
     */
    private fun checkDailyEmpty(calendar2: Calendar) {
        if (mType == type_parkins_pakinson) {
            checkDBSEmpty(calendar2)
        } else if (mType == type_parkins_epilepsy) {
            checkVNSEmpty(calendar2)
        } else {
            checkSNMEmpty(calendar2)
        }
    }

    /**
     * Asks for the DBS entries of the picked day. An empty list opens DbsDiaryActivity for that
     * date with true as its last argument; otherwise a dialog offers to open the same screen with
     * false as its last argument.
     */
    private fun checkDBSEmpty(calendar2: Calendar) {
        val param = newParam()
            .addParam("keep_date", calendar2.time)
            .addParam("user_id", userId)
        ant.run(apiService.getDiaryList(param), object : Callback<List<DiaryListBean>>() {
            override fun onSuccess(diaryListBeans: List<DiaryListBean>) {

                if (diaryListBeans.isEmpty()) {
                    DbsDiaryActivity.startActivity(context, calendar2.time, true, true)
                } else {
                    val dialog = AlertDialog.showDialog(
                        context as Activity?,
                        "该日已有日记，可前往编辑。"
                    )
                    dialog.setOkLabel("前往编辑")
                    dialog.setCancelBtnLabel("知道了")
                    // The OK action opens the existing day in the diary screen; the cancel label
                    // only closes the choice.
                    dialog.setOnOkShowCancelListener {
                        DbsDiaryActivity.startActivity(
                            context,
                            calendar2.time,
                            true,
                            false
                        )
                        false
                    }
                }
            }
        })
    }

    /**
     * Same flow as checkDBSEmpty, but the day counts as empty only when all three VNS lists
     * (effect, medicine and note) are empty.
     */
    private fun checkVNSEmpty(calendar2: Calendar) {
        val param = newParam()
            .addParam("keep_date", calendar2.time)
            .addParam("user_id", userId)
        ant.run(apiService.getVnsDiaryList(param), object : Callback<DiaryVnsBean>() {
            override fun onSuccess(diaryVnsBean: DiaryVnsBean) {
                if (diaryVnsBean.vns_effect_list.size == 0 &&
                    diaryVnsBean.vns_medicine_list.size == 0 && diaryVnsBean.vns_note_list.size == 0
                ) {
                    DiaryVnsDiaryActivity.startActivity(context, calendar2.time, true, true)
                } else {
                    val dialog = AlertDialog.showDialog(
                        context as Activity,
                        "该日已有日记，可前往编辑。"
                    )
                    dialog.setOkLabel("前往编辑")
                    dialog.setCancelBtnLabel("知道了")
                    dialog.setOnOkShowCancelListener {
                        DiaryVnsDiaryActivity.startActivity(
                            context,
                            calendar2.time,
                            true,
                            false
                        )
                        false
                    }
                }
            }
        })
    }

    /**
     * Same flow for SNM, sent with event_date instead of keep_date; the day counts as empty only
     * when both the drinking and the pee lists are empty.
     */
    private fun checkSNMEmpty(calendar2: Calendar) {
        val param = newParam()
            .addParam("event_date", calendar2.time)
            .addParam("user_id", userId)
        ant.run(apiService.getSnmDiaryList(param), object : Callback<DiarySnmBean>() {
            override fun onSuccess(diarySnmBean: DiarySnmBean) {
                if (diarySnmBean.drinking.size == 0 && diarySnmBean.pee.size == 0) {
                    DiarySnmDiaryActivity.startActivity(context, calendar2.time, true, true)
                } else {
                    val dialog = AlertDialog.showDialog(
                        context as Activity,
                        "该日已有日记，可前往编辑。"
                    )
                    dialog.setOkLabel("前往编辑")
                    dialog.setCancelBtnLabel("知道了")
                    dialog.setOnOkShowCancelListener {
                        DiarySnmDiaryActivity.startActivity(
                            context,
                            calendar2.time,
                            true,
                            false
                        )
                        false
                    }
                }
            }
        })
    }

    /**
     * Event time in milliseconds of the day showList should scroll to; 0 means no pending scroll,
     * and showList resets it to 0 after one attempt.
     */
    var scrollPositionTime: Long = 0

    /**
     * Running count of records received since the last first-page load: a first page sets it to
     * that page's count and each later page adds its own, so pages of 10 and 4 give 14. showEmpty
     * shows it in tv_num and treats 0 as empty.
     */
    var size = 0

    /**
     * Compared against the companion type constants everywhere; set from the intent in build.
     */
    var mType = 1 //1 帕金森，2vns

    /**
     * Year groups handed to DailyListAdapter. The adapter keeps this same list object, so loaders
     * clear and refill it in place and notifyDataSetChanged then sees the new content; assigning a
     * new list here would leave the adapter showing the old one.
     */
    var dailyYearList: MutableList<CommonDailyYearBean> = mutableListOf()
    /**
     * Year string to that year's items. The LinkedHashMap keeps the order in which years first
     * arrive, so groups appear in server order and later pages append to an existing year's list
     * instead of opening a second header for it.
     */
    var dailyYearMap: LinkedHashMap<String, MutableList<CommonDailyItemBean>> = LinkedHashMap()

    /**
     * Resets both collections, sets the title and starts a first-page load with no cursor for
     * mType. It runs from build, after a ChangeDiaryEvent and after a delete, and installs the
     * refresh and load-more listeners again on each call.
     */
    fun initData() {
        dailyYearList.clear()
        dailyYearMap.clear()

        if (mType == type_parkins_pakinson) {
            setTitleRightIcon(R.mipmap.icon_doubt)
            setTitleRightIcon {
                DbsDiaryPreInfoActivity.startActivity(context, Date(), true, false)
            }

            getDBSData()
            // For the DBS kind the pre-info screen also opens by itself while the per-user SpTools
            // flag KEY_APPOINTMENT_GUIDE_READ plus userId is false; the title icon opens the same
            // screen on demand.
            if (!SpTools.getBoolean("KEY_APPOINTMENT_GUIDE_READ" + userId, false)) {
                DbsDiaryPreInfoActivity.startActivity(context, Date(), true, false)
            }
            setTitle("帕金森日记")
        } else if (mType == type_parkins_epilepsy) {
            getVNSData()
            setTitle("癫痫日记")
        } else {
            getSNMData()
            setTitle("排尿日记")
        }

        // Pull-to-refresh reloads the first page; the loader's onComplete ends the refresh because
        // no cursor is passed.
        findViewById<SmartRefreshLayout>(R.id.mRefresh).setOnRefreshListener {
            if (mType == type_parkins_pakinson) {
                getDBSData()
            } else if (mType == type_parkins_epilepsy) {
                getVNSData()
            } else {
                getSNMData()
            }
        }
        // Load-more passes the event_date of the last item of the last group as the paging cursor.
        // With no groups there is no cursor, so it only ends the load-more animation.
        findViewById<SmartRefreshLayout>(R.id.mRefresh)
            .setOnLoadMoreListener {
                if (mType == type_parkins_pakinson) {
                    if (dailyYearList.size != 0) {
                        getDBSData(dailyYearList.last().childList.last().event_date)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMore()
                    }
                } else if (mType == type_parkins_epilepsy) {
                    if (dailyYearList.size != 0) {
                        getVNSData(dailyYearList.last().childList.last().event_date)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMore()
                    }
                } else {
                    if (dailyYearList.size != 0) {
                        getSNMData(dailyYearList.last().childList.last().event_date)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMore()
                    }
                }
            }
    }

    /**
     * The adapter is built on the first call and refreshed on later calls, so the whole list is
     * redrawn from dailyYearList.
     */
    fun showList(dailyYearList: List<CommonDailyYearBean>) {
        val rvData = findViewById<RecyclerView>(R.id.rv_data)
        // The as? cast yields null until the first call installs a DailyListAdapter.
        var adapter = rvData.adapter as? DailyListAdapter
        if (adapter == null) {
            // The adapter gets the list passed in, and every loader passes dailyYearList, so later
            // notifyDataSetChanged calls redraw that shared list.
            adapter = DailyListAdapter(context, dailyYearList)
            val linearLayoutManager = LinearLayoutManager(context)

            rvData.layoutManager = linearLayoutManager
            rvData.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }

        // Scrolls only when a target day is pending.
        if (scrollPositionTime != 0L) {
            // 查找与 scrollPositionTime 同一天的条目所在的组和组内位置
            var group = 0
            var child = 0
            // Finds the first group and child whose event_date falls on the same calendar day as
            // scrollPositionTime, comparing year, month and day of month in the default time zone
            // and ignoring the time of day. If nothing matches, group ends equal to
            // dailyYearList.size.
            for (childList in dailyYearList) {
                var find = false
                // Restarts at 0 for each group, so after a match it is the index inside the
                // matched group.
                child = 0

                for (childListDate in childList.childList) {
                    val i = Date(childListDate.event_date)
                    val s = Date(scrollPositionTime)
                    if (i.year == s.year) {
                        if (i.month == s.month) {
                            if (i.date == s.date) {
                                find = true
                                break
                            }
                        }
                    }
                    child++
                }

                if (find) {
                    break
                }
                group++
            }

            // Adapter positions count one header row per group. Example: groups of 3 and 2 items
            // and a match at group 1, child 1 give position = 1 + 3 = 4, then 4 + 1 + 1 = 6: rows
            // 0 to 3 are the first header and its items, row 4 the second header, rows 5 and 6 its
            // items.
            if (group < dailyYearList.size) {
                // Each earlier group takes one header row plus its children.
                var position = 0
                for (g in 0 until group) {
                    position += 1 + dailyYearList[g].childList.size
                }
                rvData.scrollToPosition(position + 1 + child)
            }
            // Cleared whether or not a match was found, so a later reload or load-more does not
            // scroll again.
            scrollPositionTime = 0

        }
    }

    /**
     * Grouped adapter over the year groups: each group shows a header row with its year and one
     * child row per item, and no footer. It reads mType and calls back into the activity through
     * context, so it must be created with a DiagnosisDiaryRecordListActivity as context.
     */
    class DailyListAdapter(context: Context?, private val mGroups: List<CommonDailyYearBean>) :
        GroupedRecyclerViewAdapter(context) {

        var context: Context? = context

        init {
            val items: List<Any?> = ArrayList<Any?>()
        }

        override fun getGroupCount(): Int {
            return mGroups.size
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            return mGroups[groupPosition].childList.size
        }

        override fun hasHeader(groupPosition: Int): Boolean {
            return true
        }

        override fun hasFooter(groupPosition: Int): Boolean {
            return false
        }

        /**
         * One header layout and one child layout serve every group, whatever the view type.
         */
        override fun getHeaderLayout(viewType: Int): Int {
            return R.layout.item_diary_record_list_title
        }

        /**
         * Returns 0 because hasFooter is false for every group.
         */
        override fun getFooterLayout(viewType: Int): Int {
            return 0
        }

        override fun getChildLayout(viewType: Int): Int {
            return R.layout.item_diary_record_list_child
        }

        /**
         * Header text is the group's year string followed by the year character.
         */
        override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
            holder?.setText(
                R.id.tv_year,
                mGroups[groupPosition].year + "年"
            )
        }

        override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
        }

        override fun onBindChildViewHolder(
            holder: BaseViewHolder?,
            groupPosition: Int,
            childPosition: Int
        ) {
            val item = mGroups[groupPosition].childList[childPosition]
            val event_date = item.event_date
            // Formats event_date as month-day, weekday and time separated by spaces, then splits
            // on the spaces: part 0 goes to tv_day and part 1 to tv_week, and the time part is not
            // shown.
            val initDateString = SimpleDateFormat("M月d日 E HH:mm").format(Date(event_date))
            val strings = initDateString.split(" ")
            holder?.setText(R.id.tv_day, strings[0])

            holder?.setText(R.id.tv_week, strings[1])
            holder?.setText(com.netease.nim.uikit.R.id.tv_title, item.title)

            // Cast to the activity to read mType and to open or delete entries.
            val activity = context as DiagnosisDiaryRecordListActivity

            // Only the epilepsy kind shows the row with attack and medication counts, read from
            // effect_number and medicine_number; the DBS and SNM loaders build those as 0 and the
            // row is hidden.
            if (activity.mType != type_parkins_epilepsy) {
                holder?.setVisible(R.id.ly_record, View.GONE)
            } else {

                holder?.setVisible(R.id.ly_record, View.VISIBLE)

                holder?.setText(R.id.tv_attack_const, "发作记录：")
                holder?.setText(R.id.tv_attack_count, item.effect_number.toString())
                holder?.setText(R.id.tv_attack_unit, " 条")

                holder?.setText(R.id.tv_take_medicine_const, "服药记录：")
                holder?.setText(R.id.tv_take_medicine_count, item.medicine_number.toString())
                holder?.setText(R.id.tv_take_medicine_unit, " 条")
            }

            // Tapping a row opens that day in the diary screen chosen by mType.
            holder?.itemView?.setOnClickListener {
                activity.toDailyDetail(Date(event_date))
            }
            // A long press asks for confirmation before passing the row's event_date to
            // deleteDaily; returning true consumes the long click so no tap follows it.
            holder?.itemView?.setOnLongClickListener {
                AlertDialog.showDialog(context as DiagnosisDiaryRecordListActivity, "确认删除吗？") {
                    (context as DiagnosisDiaryRecordListActivity).deleteDaily(event_date)
                    true
                }.setOkLabel("确认")

                true
            }
        }

    }

    /**
     * Opens the diary screen for the given day, chosen by mType, with false as the last argument,
     * as the edit path in the check methods does.
     */
    private fun toDailyDetail(eventDate: Date) {
        if (mType == type_parkins_pakinson) {
            DbsDiaryActivity.startActivity(context, eventDate, true, false)
        } else if (mType == type_parkins_epilepsy) {
            DiaryVnsDiaryActivity.startActivity(context, eventDate, true, false)
        } else {
            DiarySnmDiaryActivity.startActivity(context, eventDate, true, false)
        }
    }


    /**
     * Deletes by day: user_id plus keep_date set to the row's event_date, sent to the delete
     * endpoint for mType. On success initData reloads from the first page, which drops any further
     * pages loaded before.
     */
    private fun deleteDaily(eventDate: Long) {
        val map = ParamMap()
        map.put("user_id", userId)
        map.put("keep_date", eventDate)
        val observable = when {
            mType == type_parkins_pakinson -> apiService.deleteDbsByDay(map)
            mType == type_parkins_epilepsy -> apiService.deleteVnsByDay(map)
            else -> apiService.deleteSnmByDay(map)
        }
        ant.run(
            observable,
            object : Callback<Any?>() {
                override fun onSuccess(data: Any?) {
                    initData()
                }
            })
    }

    /**
     * Intent keys and diary kind codes. The kind codes are compared with == throughout;
     * type_parkins_urinary is not tested directly and reaches the SNM branches as the else case.
     */
    companion object {
        private const val DAILY_EDIT_ENABLE = "DAILY_EDIT_ENABLE"
        private const val DAILY_TYPE = "DAILY_TYPE"
        val type_parkins_pakinson = 1
        val type_parkins_epilepsy = 2
        val type_parkins_urinary = 3

        /**
         * Entry point: addEnable controls the add button and type selects the diary kind read back
         * in build.
         */
        fun startActivity(context: Context, type: Int, addEnable: Boolean) {
            val intent = Intent(context, DiagnosisDiaryRecordListActivity::class.java)
            intent.putExtra(DAILY_EDIT_ENABLE, addEnable)
            intent.putExtra(DAILY_TYPE, type)
            context.startActivity(intent)
        }
    }


    /**
     * Loads one page of DBS records. With createDate null it is a first-page load that resets the
     * collections and the count; with a cursor it appends. Each record becomes a
     * CommonDailyItemBean timed by keep_date with zero counts and is filed under its
     * date_format_year group.
     */
    private fun getDBSData(createDate: Long? = null) {
        val map = ParamMap()
        map.put("user_id", userId)
        map.put("size", 10)

        if (createDate != null) {
            map.put("event_date", createDate)
        }
        Ant.fly(
            context as Activity?,
            apiService.allDbsList(map),
            object : Callback<List<DBSListData>?>() {
                override fun onSuccess(data: List<DBSListData>?) {
                    // Cleared again on arrival because a first page replaces whatever was built
                    // before.
                    if (createDate == null) {
                        dailyYearList.clear()
                        dailyYearMap.clear()

                        size = if (data.isNullOrEmpty()) {
                            0
                        } else {
                            data.size
                        }

                    } else {

                        // A load-more page that comes back empty keeps the count, so the list
                        // stays visible.
                        size = if (data.isNullOrEmpty()) {
                            size
                        } else {
                            size + data.size
                        }

                    }

                    // With a count of 0 the empty view replaces the list and the list is not
                    // redrawn.
                    if (size == 0) {
                        showEmpty(0)
                    } else {

                        showEmpty(size)

                        data?.forEach { keepItem ->

                            val title = getDBSTitle(keepItem)

                            val dateFormatHours = keepItem.date_format_year

                            val keepYearItem =
                                CommonDailyItemBean(
                                    keepItem.keep_date,
                                    title,
                                    0,
                                    0
                                )


                            // Appends to the year's existing list or starts a new one; as the map
                            // is not cleared on load-more, items of a year already shown join that
                            // group.
                            if (dailyYearMap.containsKey(dateFormatHours)) {
                                val keepItems = dailyYearMap[dateFormatHours]
                                if (keepItems != null) {
                                    keepItems.add(keepYearItem)
                                    dailyYearMap[dateFormatHours] = keepItems
                                }
                            } else {
                                dailyYearMap[dateFormatHours] = arrayListOf(keepYearItem)
                            }

                        }

                        // dailyYearList is rebuilt from the whole map in its insertion order, so
                        // the groups hold every page loaded so far; an empty page leaves the list
                        // untouched.
                        if (!data.isNullOrEmpty()) {
                            dailyYearList.clear()
                            dailyYearMap.forEach { entry ->
                                val mapKey = entry.key
                                val mapValue = entry.value

                                val dailyYearItem =
                                    CommonDailyYearBean(
                                        mapKey,
                                        mapValue
                                    )
                                dailyYearList.add(dailyYearItem)
                            }
                        }

                        // Runs even for an empty load-more page while the count is nonzero, so a
                        // pending scroll target is tried against the current list.
                        showList(dailyYearList)
                    }
                }

                // Ends the animation that started this load: load-more when a cursor was sent,
                // refresh otherwise, which includes the first load from initData.
                override fun onComplete() {
                    super.onComplete()
                    if (createDate != null) {
                        findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMore()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }
                }
            })
    }

    /**
     * VNS form of getDBSData with the same paging, count and grouping, but items take
     * event_date_all as their time and carry effect_number and medicine_number for the count row.
     */
    private fun getVNSData(createDate: Long? = null) {
        val map = ParamMap()
        map.put("user_id", userId)
        map.put("size", 10)

        if (createDate != null) {
            map.put("event_date", createDate)
        }

        Ant.fly(
            context as Activity?,
            apiService.allVnsList(map),
            object : Callback<List<VNSListData>?>() {
                override fun onSuccess(data: List<VNSListData>?) {
                    if (createDate == null) {
                        dailyYearList.clear()
                        dailyYearMap.clear()

                        size = if (data.isNullOrEmpty()) {
                            0
                        } else {
                            data.size
                        }

                    } else {

                        size = if (data.isNullOrEmpty()) {
                            size
                        } else {
                            size + data.size
                        }

                    }
                    if (size == 0) {
                        showEmpty(0)
                    } else {

                        showEmpty(size)

                        data?.forEach { keepItem ->

                            val title = getVnsTitle(keepItem)

                            val dateFormatYear = keepItem.date_format_year

                            val keepYearItem =
                                CommonDailyItemBean(
                                    keepItem.event_date_all,
                                    title,
                                    keepItem.effect_number,
                                    keepItem.medicine_number
                                )

                            if (dailyYearMap.containsKey(dateFormatYear)) {
                                val keepItems = dailyYearMap[dateFormatYear]
                                if (keepItems != null) {
                                    keepItems.add(keepYearItem)
                                    dailyYearMap[dateFormatYear] = keepItems
                                }
                            } else {
                                dailyYearMap[dateFormatYear] = arrayListOf(keepYearItem)
                            }

                        }

                        if (!data.isNullOrEmpty()) {
                            dailyYearList.clear()
                            dailyYearMap.forEach { entry ->
                                val mapKey = entry.key
                                val mapValue = entry.value

                                val dailyYearItem =
                                    CommonDailyYearBean(
                                        mapKey,
                                        mapValue
                                    )
                                dailyYearList.add(dailyYearItem)
                            }
                        }

                        showList(dailyYearList)
                    }
                }

                override fun onComplete() {
                    super.onComplete()
                    if (createDate != null) {
                        findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMore()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }
                }
            })
    }

    /**
     * SNM form of the same loader; items take event_date_all as their time and carry zero counts.
     */
    private fun getSNMData(createDate: Long? = null) {
        val map = ParamMap()
        map.put("user_id", userId)
        map.put("size", 10)

        if (createDate != null) {
            map.put("event_date", createDate)
        }

        Ant.fly(
            context as Activity?,
            apiService.allSnmList(map),
            object : Callback<List<SNMListData>?>() {
                override fun onSuccess(data: List<SNMListData>?) {
                    if (createDate == null) {
                        dailyYearList.clear()
                        dailyYearMap.clear()

                        size = if (data.isNullOrEmpty()) {
                            0
                        } else {
                            data.size
                        }

                    } else {

                        size = if (data.isNullOrEmpty()) {
                            size
                        } else {
                            size + data.size
                        }

                    }
                    if (size == 0) {
                        showEmpty(0)
                    } else {

                        showEmpty(size)

                        data?.forEach { keepItem ->

                            if (keepItem.date_format_year.isNullOrEmpty()){
                                val parseYear = DateFormatUtils.parseYear(Date(keepItem.event_date_all))
                                keepItem.date_format_year = parseYear
                            }

                            val title = getSNMTitle(keepItem)

                            val dateFormatYear = keepItem.date_format_year

                            val keepYearItem =
                                CommonDailyItemBean(
                                    keepItem.event_date_all,
                                    title,
                                    0,
                                    0
                                )

                            if (dailyYearMap.containsKey(dateFormatYear)) {
                                val keepItems = dailyYearMap[dateFormatYear]
                                if (keepItems != null) {
                                    keepItems.add(keepYearItem)
                                    dailyYearMap[dateFormatYear] = keepItems
                                }
                            } else {
                                dailyYearMap[dateFormatYear] = arrayListOf(keepYearItem)
                            }

                        }

                        if (!data.isNullOrEmpty()) {
                            dailyYearList.clear()
                            dailyYearMap.forEach { entry ->
                                val mapKey = entry.key
                                val mapValue = entry.value

                                val dailyYearItem =
                                    CommonDailyYearBean(
                                        mapKey,
                                        mapValue
                                    )
                                dailyYearList.add(dailyYearItem)
                            }
                        }

                        showList(dailyYearList)
                    }
                }

                override fun onComplete() {
                    super.onComplete()
                    if (createDate != null) {
                        findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMore()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }
                }
            })
    }

    /**
     * Builds the SNM row text. A record whose id is 0 is described by its drinking type, amount
     * and note, any other by its urine amount, urgency, leakage, difficulty, drainage and
     * interruption fields. Empty notes are replaced by a placeholder through ifEmpty. Requires a
     * non-null record.
     */
    fun getSNMTitle(data: SNMListData?): String {
        return if (data!!.id == 0) {
            "类型: " + data.drinking_type + ", " + "数量: " + data.drinking_amount + "mL, " + "备注: " + data.drinking_note.ifEmpty { "无" }
        } else {
            "尿量: " + data.amount + "mL, " + "尿急程度: " + data.anxious_level + "分, " + "漏尿: " + data.seep_amount + "mL, " +
                    "排尿困难程度评分: " + data.difficulty_level + "分, " + "导尿: " + data.drainage_amount + "mL, " + "是否存在排尿中断: " + data.interrupt + ", " +
                    "备注: " + data.note.ifEmpty { "无" }
        }
    }

    /**
     * Builds the DBS row text from category and event_info. Categories 1, 3 and 6 parse event_info
     * as a JSON list of DbsSymptomBean, 4 as a list of DbsMidicineBean, and 2 uses it as plain
     * text; other categories give an empty string. If parsing throws, the raw event_info is used
     * instead, still behind the category prefix.
     */
    fun getDBSTitle(data: DBSListData): String {
        var object1: List<*>?
        var titleInfo = ""
        when (data.category) {
            //起床、睡觉
            1, 6 -> {
                try {
                    object1 = JsonTools.fromJsonToList(data.event_info, DbsSymptomBean::class.java)
                    for (index in object1.indices) {
                        val item = object1[index] as DbsSymptomBean
                        // Every item but the last ends with a semicolon, so entries are joined by
                        // semicolons with none at the end.
                        if (index < object1.size - 1) {
                            var position = ""
                            if (item.position != null) {
                                // Positions are prepended, so they come out reversed: positions A
                                // and B give B,A, and the item reads S,B,A,D,C; for symptom S,
                                // degree D and change C.
                                for (pposition in item.position.indices) {
                                    val itemPosition = item.position[pposition] + ","
                                    position = itemPosition + position
                                }
                            }

                            val item_text = item.symptom + "," + position + item.degree + "," +
                                    item.change + ";"

                            titleInfo += item_text
                        } else {

                            var position = ""

                            // The last item checks position for null or empty. With no
                            // positions it reads "S,D,C".
                            if (item.position != null && item.position.size != 0) {

                                for (pposition in item.position.indices) {
                                    val itemPosition = item.position[pposition] + ","
                                    position = itemPosition + position
                                }

                            }

                            val item_text = item.symptom + "," + (position) + item.degree + "," +
                                    item.change

                            titleInfo += item_text
                        }
                    }
                } catch (exception: Exception) {
                    titleInfo = data.event_info
                }
                // Categories 1 and 6 differ only in the prefix; an empty result, such as from an
                // empty list, gets the no-symptom wording.
                if (data.category == 1) {
                    titleInfo = if (titleInfo != null && titleInfo.length != 0) {
                        "起床：$titleInfo"
                    } else {
                        "起床：无症状"
                    }
                } else {
                    titleInfo = if (titleInfo != null && titleInfo.length != 0) {
                        "睡觉：$titleInfo"
                    } else {
                        "睡觉：无症状"
                    }
                }
            }
            //吃饭
            2 -> {
                titleInfo = data.event_info
                // A meal entry shows only the prefix word when event_info is empty.
                if (titleInfo.isEmpty()) {
                    titleInfo = "吃饭"
                } else {
                    titleInfo = "吃饭：$titleInfo"
                }
            }
            //服药
            4 -> {
                try {
                    object1 = JsonTools.fromJsonToList(data.event_info, DbsMidicineBean::class.java)
                    for (index in object1.indices) {
                        val item = object1[index] as DbsMidicineBean
                        // Each medicine adds name, dose, a semicolon and a newline, so the text
                        // ends with a newline; with no medicines only the prefix remains.
                        titleInfo += item.name + "," + item.dose + ";" + '\n'
                    }
                } catch (exception: Exception) {
                    titleInfo = data.event_info
                }
                titleInfo = "服药：$titleInfo"
            }
            //症状
            3 -> {
                // Same symptom formatting as categories 1 and 6, with its own prefix and no
                // separate wording for an empty list.
                try {
                    object1 = JsonTools.fromJsonToList(data.event_info, DbsSymptomBean::class.java)
                    for (index in object1.indices) {
                        val item = object1[index] as DbsSymptomBean
                        if (index < object1.size - 1) {
                            var position = ""
                            if (item.position != null) {
                                for (pposition in item.position.indices) {
                                    val itemPosition = item.position[pposition] + ","
                                    position = itemPosition + position
                                }
                            }

                            val item_text = item.symptom + "," + position + item.degree + "," +
                                    item.change + ";"

                            titleInfo += item_text
                        } else {

                            var position = ""

                            if (item.position != null && item.position.size != 0) {

                                for (pposition in item.position.indices) {
                                    val itemPosition = item.position[pposition] + ","
                                    position = itemPosition + position
                                }

                            }

                            val item_text = item.symptom + "," + (position) + item.degree + "," +
                                    item.change

                            titleInfo += item_text
                        }
                    }
                } catch (exception: Exception) {
                    titleInfo = data.event_info
                }

                titleInfo = "症状：$titleInfo"
            }
        }
        return titleInfo
    }

    /**
     * Picks the VNS row text by record type: 101 uses show_text_str, 102 the note, 103 the
     * medicine name and dose per time, so name X with amount 5 gives X,每次5mg; any other type gives
     * an empty title.
     */
    fun getVnsTitle(data: VNSListData): String {
        val effect_101 = 101
        val note_102 = 102
        val medicine_103 = 103

        if (data.type == effect_101) {
            return data.show_text_str
        } else if (data.type == note_102) {
            return data.note
        } else if (data.type == medicine_103) {
            return data.name + "," + "每次" + data.amount + "mg"
        } else {
            return ""
        }
    }

    /**
     * Switches between the empty view and the list and writes the count to tv_num in both cases.
     * The empty message appends the current title text, which initData sets per mType.
     */
    fun showEmpty(size: Int) {
        if (size == 0) {
            UiUtils.show(findViewById(R.id.ll_empty))
            UiUtils.hide(findViewById(R.id.rv_data))
            findViewById<TextView>(R.id.tv_empty).text = "暂无" + titleView.text
        } else {
            UiUtils.hide(findViewById(R.id.ll_empty))
            UiUtils.show(findViewById(R.id.rv_data))
        }
        findViewById<TextView>(R.id.tv_num).text = size.toString()
    }

    override fun getLayoutId() = R.layout.activity_diagnosis_diary_record_list

}

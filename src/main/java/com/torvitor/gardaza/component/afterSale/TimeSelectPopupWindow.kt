/*
 * Shows a full-screen popup where the user picks one of three day tabs (今天, 明天, 后天) and then an
 * hour slot, and reports the pair through mTimeListener. The constructor takes a preselected day
 * and hour plus a server timestamp; init highlights the matching tab and fills the list through
 * getAdapterData, which rebuilds the shared mDataList and hands it to TimeSlectAdapter. Each tab
 * click resets the highlight and rebuilds the list, keeping the preselected hour only on the day
 * it came with. For 今天 the slots come from getTodayList, which trims the default slot list by the
 * hour of serverTime.
 */
package com.torvitor.gardaza.component.afterSale

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.afterSale.model.TimeDefault
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider

import java.util.Calendar

class TimeSelectPopupWindow(val context: Context, val mDay:String, val mHours:String, val serverTime:Long) : PopupWindow() {
    /**
     * Rows for the current day tab; getAdapterData clears and refills it on each call, so it holds
     * one day's slots at a time.
     */
    val mDataList = mutableListOf<TimeSelectData>()
    /**
     * Scratch list reused by getTodayList; its contents are replaced on every call.
     */
    val mTodayList = mutableListOf<String>()
    lateinit var mTimeSlectAdapter: TimeSlectAdapter
    lateinit var mTimeRv: RecyclerView
    /**
     * Called with the active tab's day text and the tapped slot's text; when null, a tap only
     * dismisses the popup.
     */
    var mTimeListener: ((parmDay:String, parmHour:String) -> Unit)? = null
    /**
     * Day whose slots are shown; it falls back to 今天 when the constructor's mDay is empty.
     */
    var mDayContent = "今天"


    init {
        val view = LayoutInflater.from(context).inflate(R.layout.popup_window_time_select, null)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        isOutsideTouchable = true
        isFocusable = true
        val mFirst = view.findViewById<TextView>(R.id.mFirst)
        val mSecond = view.findViewById<TextView>(R.id.mSecond)
        val mThird = view.findViewById<TextView>(R.id.mThird)
        mTimeRv = view.findViewById<RecyclerView>(R.id.mTimeRv)
        val mBack = view.findViewById<ConstraintLayout>(com.netease.nim.uikit.R.id.mBack)
        val mList = listOf<TextView>(mFirst,mSecond,mThird)
        mTimeRv.layoutManager = LinearLayoutManager(context)
        mTimeRv.addItemDecoration(RecycleViewDivider(context, 0))
        mTimeSlectAdapter = TimeSlectAdapter()
        mTimeRv.adapter = mTimeSlectAdapter
        mBack.setOnClickListener { 
            dismiss()
        }
        if (mDay.isNotEmpty()){
            mDayContent = mDay
        }
        // Tabs are matched by their layout text, so a tab is bold only when its text equals
        // mDayContent exactly.
        for(v in mList) {
            if (v.text.toString() == mDayContent){
                showBold(v)
            } else {
                showDefault(v)
            }
        }
        getAdapterData(mDayContent,mHours)
        // 今天
        mFirst.setOnClickListener {
            mDayContent = "今天"
            showBold(mFirst)
            showDefault(mSecond)
            showDefault(mThird)
            // Only the day passed in keeps the preselected hour. Other days get an empty hour, so
            // no row starts selected.
            if (mDay == mDayContent){
                getAdapterData(mDayContent,mHours)
            } else {
                getAdapterData(mDayContent,"")
            }
        }
        // 明天
        mSecond.setOnClickListener {
            mDayContent = "明天"
            showBold(mSecond)
            showDefault(mFirst)
            showDefault(mThird)
            if (mDay == mDayContent){
                getAdapterData(mDayContent,mHours)
            } else {
                getAdapterData(mDayContent,"")
            }
        }
        // 后天
        mThird.setOnClickListener {
            mDayContent = "后天"
            showBold(mThird)
            showDefault(mFirst)
            showDefault(mSecond)
            if (mDay == mDayContent){
                getAdapterData(mDayContent,mHours)
            } else {
                getAdapterData(mDayContent,"")
            }
        }

        // The day is read from mDayContent at tap time. The hour is read back from the row's text,
        // which is the slot string the adapter bound.
        mTimeSlectAdapter.setOnItemClickListener { _, view, _ ->
             val textView = view.findViewById<TextView>(R.id.mTimeTv)
            mTimeListener?.invoke(mDayContent, textView.text.toString())
            dismiss()
        }
    }

    private fun getAdapterData(parmDay: String,parmHours: String) {
        when {
            // An empty day is treated as 今天. A row is selected when its text equals parmHours, so
            // an empty or unmatched hour leaves every row unselected.
            parmDay == "" || parmDay == "今天" -> {
                val todayList = getTodayList()
                mDataList.clear()
                todayList.indices.forEach {
                    val timeSelectData = TimeSelectData(todayList[it], false)
                    if (mDayContent == parmDay) {
                        timeSelectData.mSelect = todayList[it] == parmHours
                    } else {
                        if (parmDay.isEmpty() || parmHours.isEmpty()) {
                            timeSelectData.mSelect = it == 0
                        }
                    }
                    mDataList.add(timeSelectData)
                }
            }
            // 明天 and 后天 show the full default slot list with no trimming. A day that matches no
            // branch leaves mDataList as it was.
            parmDay == "明天" -> {
                mDataList.clear()
                 TimeDefault.mTimeList.indices.forEach {
                     val timeSelectData = TimeSelectData(TimeDefault.mTimeList[it], false)
                     timeSelectData.mSelect = TimeDefault.mTimeList[it] == parmHours
                     mDataList.add(timeSelectData)
                 }
            }
            parmDay == "后天"-> {
                mDataList.clear()
                TimeDefault.mTimeList.indices.forEach {
                    val timeSelectData = TimeSelectData(TimeDefault.mTimeList[it], false)
                    timeSelectData.mSelect = TimeDefault.mTimeList[it] == parmHours
                    mDataList.add(timeSelectData)
                }
            }
        }
        mTimeSlectAdapter.setList(mDataList)
        // Switching tabs can replace a long list, so the view returns to the first row.
        mTimeRv.scrollToPosition(0)
    }

    fun showBold(view : TextView) {
        val paint = view.paint
        view.setTextColor(Color.parseColor("#FF4E3A"))
        view.setBackgroundColor(Color.parseColor("#FFFFFF"))
        paint.typeface = Typeface.DEFAULT_BOLD
    }

    fun showDefault(view : TextView) {
        val paint = view.paint
        view.setTextColor(Color.parseColor("#313233"))
        view.setBackgroundColor(Color.parseColor("#F5F5F5"))
        paint.typeface = Typeface.DEFAULT
    }

    /**
     * Builds 今天's slots from serverTime's hour in the device's default time zone. Before 8 it
     * returns the whole default list, from 8 through 19 the list with earlier slots dropped, and
     * from 20 on an empty list.
     */
    fun getTodayList(): List<String> {
        mTodayList.clear()
        val instance = Calendar.getInstance()
        instance.timeInMillis=serverTime
        val hour = instance[Calendar.HOUR_OF_DAY]
        if (hour < 8) {
            mTodayList.addAll(TimeDefault.mTimeList)
            return mTodayList
        }
        if (hour in 8..19) {
            mTodayList.addAll(TimeDefault.mTimeList)
            // Example: hour 10 gives startIndex 2. The loop removes the first two entries and then
            // renames the new first entry to 一小时内. At hour 8 nothing is removed and the first
            // entry is renamed.
            val startIndex = hour - 8
            (0..startIndex).forEachIndexed { index, _ ->
                if (index == startIndex) {
                    mTodayList[0] = "一小时内"
                } else {
                    mTodayList.removeAt(0)
                }
            }
            return mTodayList
        }
        return mTodayList
    }
}

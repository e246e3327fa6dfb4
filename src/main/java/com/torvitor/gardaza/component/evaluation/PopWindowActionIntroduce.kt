/*
 * Builds a full-width popup that shows a title above a list of text entries and closes from either
 * the confirm text or the back area. All setup happens in init: the layout is inflated, the popup
 * flags are set, and the entries are handed to an ActionAdapter that is constructed with the
 * title.
 */
package com.torvitor.gardaza.component.evaluation

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class PopWindowActionIntroduce(context: Context, mTitle:String, mDataList: List<String>) : PopupWindow() {

  var mAdapter: ActionAdapter

  init {
    val view = LayoutInflater.from(context).inflate(R.layout.pop_window_action_introduce, null)
    val mTitleTv = view.findViewById<TextView>(com.torvitor.pinsble.R.id.mTitleTv)
    val mActionRv = view.findViewById<RecyclerView>(R.id.mActionRv)
    val mConfirmTv = view.findViewById<TextView>(R.id.mConfirmTv)
    val mBack = view.findViewById<ConstraintLayout>(com.netease.nim.uikit.R.id.mBack)

    this.width = ViewGroup.LayoutParams.MATCH_PARENT
    this.height = ViewGroup.LayoutParams.WRAP_CONTENT
    this.isTouchable = true
    // Being focusable and touchable outside lets a tap outside the popup, or the back key, dismiss
    // it, in addition to the two click handlers below.
    this.isFocusable = true
    this.isOutsideTouchable = true
    this.contentView = view

    mTitleTv.text = mTitle
    mAdapter = ActionAdapter(mTitle)
    mActionRv.layoutManager = LinearLayoutManager(context)
    mActionRv.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    mActionRv.adapter = mAdapter
    // The list is filled once at construction, so changing the entries later has to go through
    // mAdapter.
    mAdapter.setList(mDataList)

    // Both handlers only dismiss the popup, and nothing is reported back to the caller.
    mConfirmTv.setOnClickListener {
      dismiss()
      SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    mBack.setOnClickListener {
      dismiss()
      SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

  }

}

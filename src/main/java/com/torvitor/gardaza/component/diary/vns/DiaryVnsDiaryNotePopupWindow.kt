/*
 * Shows a full-screen popup where the user types a note for the given date and posts it to the
 * server. Cancel closes the popup without sending anything. Confirm sends the user id from
 * SpTools, the date and the note text. Only after a successful response does it run the optional
 * confirm listener and then dismiss, so the listener must be set before Confirm is tapped.
 */
package com.torvitor.gardaza.component.diary.vns

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.torvitor.base_common.utils.SpTools
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap

import java.util.Date

class DiaryVnsDiaryNotePopupWindow(
    val context: Activity,
    val keepDate: Date
) : PopupWindow() {

    var mConfirmListener: (() -> Unit)? = null

    /**
     * The network runner and the API instance are created once per popup and captured by the
     * Confirm click handler below.
     */
    init {
        val ant = Ant.build(context)
        val apiService = RetrofitTools.createApi(ApiService::class.java)

        val mContentView: View =
            LayoutInflater.from(context).inflate(R.layout.popup_window_diary_vns_diary_note, null)
        val mTvCancel = mContentView.findViewById<TextView>(R.id.tv_cancel)
        val mTvConfirm = mContentView.findViewById<TextView>(R.id.tv_confirm)
        val mTvNote = mContentView.findViewById<TextView>(R.id.event_note)

        // Focusable lets the popup take input focus so the note field can be typed into; outside
        // touches are turned off so a stray tap does not close it.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isTouchable = true
        isFocusable = true

        isOutsideTouchable = false

        contentView = mContentView

        mTvCancel.setOnClickListener {
            this.dismiss()
        }
        mTvConfirm.setOnClickListener {
            val params = ParamMap()
                .addParam("user_id", SpTools.getString("KEY_USER_ID"))
                .addParam("event_date", keepDate)
                .addParam("note", mTvNote.text.toString())

            // The listener call and the dismissal sit only in onSuccess, so if the request does
            // not succeed the popup stays open with its text.
            ant.run(apiService.diaryVnsEffectNote(params), object : Callback<Any>() {
                override fun onSuccess(data: Any) {
                    mConfirmListener?.invoke()
                    dismiss()
                }
            })
        }
    }

    /**
     * Has the same effect as assigning mConfirmListener directly; the last listener set replaces
     * any earlier one.
     */
    fun setConfirmListener(listener: () -> Unit) {
        mConfirmListener = listener
    }

    /**
     * The passed view only anchors the window; with zero offsets and full-screen size, the bottom,
     * centre gravity places it over the whole screen.
     */
    fun show(contentView: View) {
        showAtLocation(contentView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }
}

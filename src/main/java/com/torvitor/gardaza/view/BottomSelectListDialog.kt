/*
 * Shows a bottom-anchored, full-width dialog listing the given strings, optionally under a title
 * row, and passes the tapped row's text to a callback before dismissing itself. Rows are built in
 * code into the inflated layout's ll_container during onResume, once per created view, and onStart
 * sizes the window from the item count. Every lifecycle override also forwards the event to the
 * Sensors Data analytics tracker.
 */
package com.torvitor.gardaza.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.dpToPx
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * Receives the text of the chosen row: the full list item, or the title itself when the title row
 * is tapped.
 */
typealias MyConditionListListen = (condition: String) -> Unit

class BottomSelectListDialog(private val relativeList: ArrayList<String>, var title: String) :
    DialogFragment() {

    /**
     * Being lateinit, any tap before setListener has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mListen: MyConditionListListen


    /**
     * Holds the title text after the title row has been tapped; list-row taps leave it unchanged.
     */
    var name = ""

    /**
     * Reset in onViewCreated and set in onResume, so each new view gets its rows exactly once.
     */
    private var rowsAdded = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_bottom_select_list,
            null
        )
    }

    override fun onResume() {
        super.onResume()
        if (!rowsAdded) {
            setData()
            rowsAdded = true
        }
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        var params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        window?.decorView?.setPadding(0, 0, 0, 0)
        // The height counts 54 dp per item plus one extra slot and does not depend on the title:
        // three items give dpToPx(54) * 4, i.e. 216 dp in pixels.
        window?.setLayout(dm.widthPixels, dpToPx(54) * (relativeList.size + 1))
    }

    fun setListener(listener: MyConditionListListen) {
        mListen = listener
    }

    fun setData() {
        // The grey title row is added only for a non-empty title; tapping it also reports a
        // selection, passing the title text.
        if (title.isNotEmpty()) {
            var tv: TextView = TextView(activity)
            tv.text = title
            tv.setHeight(dpToPx(40))
            tv.gravity = Gravity.CENTER
            tv.setTextColor(resources.getColor(R.color.C_939599))
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            tv.setBackgroundColor(resources.getColor(R.color.C_f5f5f5))
            tv.setPadding(0, 10, 0, 10)
            requireView().findViewById<LinearLayout>(R.id.ll_container).addView(tv)
            tv.setOnClickListener { view ->
                name = tv.text.toString()
                mListen.invoke(name)
                dialog?.dismiss()
                com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(
                    view
                )
            }
        }

        // Counts from 1 to the list size, so the last row can be recognised when deciding on
        // dividers.
        var index: Int = 0
        for (item: String in relativeList) {
            index++
            var tv: TextView = TextView(activity)
            // Items of 20 or more characters show their first 19 followed by "...": a 25-character
            // item displays 19 characters plus the dots, and the single-line ellipsizing below
            // still clips anything wider than the row.
            if (item.length >= 20) {
                var content = item.substring(0, 19)
                tv.text = "$content..."
            } else {
                tv.text = item
            }
            tv.setSingleLine()
            tv.maxLines = 1
            tv.ellipsize = TextUtils.TruncateAt.END
            // Without a title, rows are taller with larger text (54 dp, 17 sp) than with one (48
            // dp, 15 sp).
            if (title.isEmpty()) {
                tv.setHeight(dpToPx(54))
                tv.gravity = Gravity.CENTER
                tv.setTextColor(resources.getColor(R.color.C_313233))
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                tv.setBackgroundColor(Color.WHITE)
                tv.setPadding(0, dpToPx(15), 0, dpToPx(15))
            } else {
                tv.setHeight(dpToPx(48))
                tv.gravity = Gravity.CENTER
                tv.setTextColor(resources.getColor(R.color.C_313233))
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                tv.setBackgroundColor(Color.WHITE)
                tv.setPadding(0, dpToPx(13), 0, dpToPx(13))
            }
            requireView().findViewById<LinearLayout>(R.id.ll_container).addView(tv)
            // The callback gets the full item, not the shortened display text.
            tv.setOnClickListener { view ->
                mListen.invoke(item)
                dialog?.dismiss()
                com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(
                    view
                )
            }

            // Dividers go between rows only, none after the last item.
            if (index != relativeList.size) {
                var iv: ImageView = ImageView(activity)
                iv.setBackgroundResource(R.drawable.shape_divider_line)
                requireView().findViewById<LinearLayout>(R.id.ll_container).addView(iv)
            }
        }
        // A closing image with the bottom shape drawable ends the list after the last item.
        var ll: ImageView = ImageView(activity)
        ll.setBackgroundResource(R.drawable.shape_bottom_select_list)
        requireView().findViewById<LinearLayout>(R.id.ll_container).addView(ll)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rowsAdded = false
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}

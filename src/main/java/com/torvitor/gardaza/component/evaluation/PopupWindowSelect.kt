/*
 * Shows the given strings as a full-screen popup list. Tapping a row passes that string to the
 * listener registered through setMSelectListener and then closes the popup. Tapping the backdrop
 * closes it without reporting anything. The listener is read only when a tap happens, so it can be
 * set after construction but before the popup is shown.
 */
package com.torvitor.gardaza.component.evaluation

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.R

/**
 * 选择弹窗
 */
class PopupWindowSelect(context: Context, data: MutableList<String>, val mSelect: String?): PopupWindow() {
    /**
     * Stays null until set; a row tap with no listener still dismisses the popup.
     */
    private var mSelectListener: ((select: String) -> Unit)? = null
    fun setMSelectListener(listener: (select: String) -> Unit) {
        mSelectListener = listener
    }
    lateinit var mAdapter: PopAdapter

    init {
        val v = LayoutInflater.from(context).inflate(R.layout.popup_window_select, null)
        val rv = v.findViewById<RecyclerView>(R.id.mPopRv)
        val backLayout = v.findViewById<ConstraintLayout>(R.id.mBack)

        this.width = FrameLayout.LayoutParams.MATCH_PARENT
        this.height = FrameLayout.LayoutParams.MATCH_PARENT
        this.isFocusable = true
        this.isOutsideTouchable = true
        this.isTouchable = true
        this.contentView = v

        // The click lambda refers to mAdapter, which is assigned as soon as apply returns, so it
        // is ready before any click can arrive.
        mAdapter = PopAdapter(mSelect).apply {
            rv.layoutManager = LinearLayoutManager(context)
            rv.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            rv.adapter = this
            setList(data)
            setOnItemClickListener { adapter, view, position ->
                val item = mAdapter.data[position]
                mSelectListener?.invoke(item)
                dismiss()
            }
        }

        // A backdrop click dismisses without invoking mSelectListener.
        backLayout.setOnClickListener {
            dismiss()
        }
    }
}

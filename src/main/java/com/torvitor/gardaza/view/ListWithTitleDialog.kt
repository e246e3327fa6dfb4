/*
 * Builds a bottom dialog that lists strings under a title and reports which one was tapped. All
 * setup happens in the constructor. It builds an adapter over dataList, sets the window's gravity,
 * animation and rounded background, and sets the content view to screen width. Only then does it
 * look up the RecyclerView and title inside that content. Tapping a row dismisses the dialog and
 * then calls callback with that row's text.
 */
package com.torvitor.gardaza.view

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.view.recycleView.ViewHolder

/**
 * 带标题的列表弹窗
 */
class ListWithTitleDialog(
    val activity: Activity,
    val title: String,
    val dataList: List<String>,
    val callback: (String) -> Unit
) : Dialog(activity) {

    init {
        initView()
    }

    private fun initView() {

        // The item count comes straight from dataList, so an empty list shows only the title.
        val mAdapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_dialog_plain, parent, false)
                )
            }

            override fun getItemCount(): Int {
                return dataList.size
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val s = dataList[position]
                holder.get<TextView>(R.id.itemTv).text = s
                holder.itemView.setOnClickListener {
                    // dismiss runs before the callback, so the dialog is already closing when the
                    // caller acts on the chosen string.
                    dismiss()
                    callback.invoke(s)
                }
            }
        }

        window?.setGravity(Gravity.BOTTOM) //放置底部  根据需求而定
        window?.setWindowAnimations(R.style.AnimBottom) //设置窗口弹出动画
        window?.setBackgroundDrawableResource(R.drawable.corner_15_top_ffffff)

        setCanceledOnTouchOutside(true)
        val root: View = layoutInflater.inflate(R.layout.dialog_list_with_title, null)
        val width: Int = UiUtils.getScreenWidth(activity)
        setContentView(
            root,
            ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        ) //此处可以自己设定宽高

        // These lookups work only after the setContentView call above, because findViewById
        // searches the inflated root.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)

        findViewById<TextView>(R.id.titleTv).text = title
    }
}

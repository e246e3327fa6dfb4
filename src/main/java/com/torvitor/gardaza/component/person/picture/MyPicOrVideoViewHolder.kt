/*
 * Holds references to a RecyclerView item's views, looked up once when the holder is built so that
 * binding code can reuse them. The item layout must contain all thirteen ids. A missing id makes
 * findViewById return null, and assigning that to these non-null properties throws.
 */
package com.torvitor.gardaza.component.person.picture

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.R

class MyPicOrVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var cl_content: ConstraintLayout = itemView.findViewById(R.id.cl_content)
    var cl_add: ConstraintLayout = itemView.findViewById(R.id.cl_add)
    var iv_cover: ImageView = itemView.findViewById(R.id.iv_cover)
    var iv_type_video: ImageView = itemView.findViewById(R.id.iv_type_video)
    var iv_select_item: ImageView = itemView.findViewById(R.id.iv_select_item)
    var iv_delete_item: ImageView = itemView.findViewById(R.id.iv_delete_item)
    /**
     * The property name differs from the layout id it reads, iv_edit_title.
     */
    var iv_edit_name: ImageView = itemView.findViewById(R.id.iv_edit_title)
    var iv_edit_time: ImageView = itemView.findViewById(R.id.iv_edit_time)
    var tv_title: TextView = itemView.findViewById(R.id.tv_title)
    var tv_time: TextView = itemView.findViewById(R.id.tv_time)
    var tv_source: TextView = itemView.findViewById(R.id.tv_source)
    var tv_des_1: TextView = itemView.findViewById(R.id.tv_des_1)
    var tv_des_2: TextView = itemView.findViewById(R.id.tv_des_2)
}

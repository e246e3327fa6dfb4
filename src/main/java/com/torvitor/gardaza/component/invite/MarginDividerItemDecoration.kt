package com.torvitor.gardaza.component.invite

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A 1 px divider between the items of a list, inset from both ends by a margin (15 dp unless
 * given). orientation is RecyclerView.VERTICAL for rows (a line under each row but the last) or
 * RecyclerView.HORIZONTAL for columns.
 */
class MarginDividerItemDecoration @JvmOverloads constructor(
    context: Context,
    private val orientation: Int,
    marginDp: Int = 15,
    color: Int = 0xFFEEEEEE.toInt()
) : RecyclerView.ItemDecoration() {

    private val margin = (marginDp * context.resources.displayMetrics.density).toInt()
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1) {
            outRect.set(0, 0, 0, 0)
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, 1)
        } else {
            outRect.set(0, 0, 1, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) == last) continue
            if (orientation == RecyclerView.VERTICAL) {
                val top = child.bottom.toFloat()
                c.drawRect((parent.paddingLeft + margin).toFloat(), top,
                    (parent.width - parent.paddingRight - margin).toFloat(), top + 1, paint)
            } else {
                val left = child.right.toFloat()
                c.drawRect(left, (parent.paddingTop + margin).toFloat(),
                    left + 1, (parent.height - parent.paddingBottom - margin).toFloat(), paint)
            }
        }
    }
}

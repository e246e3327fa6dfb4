package com.torvitor.pinscomponentremoteprogram.view.recycleView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A plain divider after each row. The one- and two-argument forms draw a 1px light grey line,
 * horizontal (below each row) for LinearLayoutManager.HORIZONTAL, vertical (right of each row)
 * otherwise; the three-argument form draws a horizontal line dividerHeight px thick in the
 * colour resource.
 */
class RecycleViewDivider private constructor(
    private val orientation: Int,
    private val dividerHeight: Int,
    color: Int
) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.FILL
    }

    constructor(context: Context?) : this(context, LinearLayoutManager.HORIZONTAL)

    constructor(context: Context?, orientation: Int) : this(orientation, 1, DEFAULT_COLOR)

    constructor(context: Context?, dividerHeight: Int, dividerColor: Int) : this(
        LinearLayoutManager.HORIZONTAL, dividerHeight,
        if (context == null) DEFAULT_COLOR else ContextCompat.getColor(context, dividerColor)
    )

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 0, dividerHeight)
        } else {
            outRect.set(0, 0, dividerHeight, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                val top = child.bottom + params.bottomMargin
                c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(),
                    (parent.width - parent.paddingRight).toFloat(), (top + dividerHeight).toFloat(), paint)
            } else {
                val left = child.right + params.rightMargin
                c.drawRect(left.toFloat(), parent.paddingTop.toFloat(),
                    (left + dividerHeight).toFloat(), (parent.height - parent.paddingBottom).toFloat(), paint)
            }
        }
    }

    private companion object {
        const val DEFAULT_COLOR = 0xFFE0E0E0.toInt()
    }
}

/*
 * Draws a filled, anti-aliased circle of 5 dp radius centred in the view, light blue by default,
 * and lets callers change its colour from a colour string.
 */
package com.torvitor.gardaza.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.torvitor.gardaza.utils.dpToPx

class CircleView(context: Context, attr: AttributeSet) : View(context, attr) {


    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mRadio = dpToPx(5).toFloat()

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(
            canvas.width / 2f,
            canvas.height / 2f, mRadio, mPaint
        )
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unrecognised string; no redraw is
     * requested, so the change shows at the next draw.
     */
    fun setColor(color: String) {
        mPaint.setColor(Color.parseColor(color))
    }

    init {
        mPaint.setColor(Color.parseColor("#66B3FF"))
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.FILL
    }
}

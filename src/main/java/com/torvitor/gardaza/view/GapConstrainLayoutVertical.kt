/*
 * Draws two filled circles above a ConstraintLayout's children, centred 101dp from the top, one on
 * the left edge and one on the right edge. Every constructor gives both paints the same fill style
 * and colour, so the view draws the same way however it is constructed.
 */
package com.torvitor.gardaza.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.torvitor.gardaza.utils.UiUtils

class GapConstrainLayoutVertical : ConstraintLayout {

    /**
     * Converted once at construction, after the super constructor has set context. A later density
     * change does not update it.
     */
    val marginHeight = UiUtils.dip2px(context, 101F).toFloat()
    val circleRadius = UiUtils.dip2px(context, 5F).toFloat()
    /**
     * Despite its name, this paint fills the circle on the left edge (x = 0), and mTopCirclePaint
     * fills the one on the right edge.
     */
    var mBottomCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    var mTopCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : super(context) {
        mBottomCirclePaint.style = Paint.Style.FILL
        mBottomCirclePaint.color = Color.parseColor("#F4F4F4")
        mTopCirclePaint.style = Paint.Style.FILL
        mTopCirclePaint.color = Color.parseColor("#F4F4F4")
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mBottomCirclePaint.style = Paint.Style.FILL
        mBottomCirclePaint.color = Color.parseColor("#F4F4F4")
        mTopCirclePaint.style = Paint.Style.FILL
        mTopCirclePaint.color = Color.parseColor("#F4F4F4")
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttrs: Int) : super(
        context,
        attrs,
        defStyleAttrs
    ) {
        mBottomCirclePaint.style = Paint.Style.FILL
        mBottomCirclePaint.color = Color.parseColor("#F4F4F4")
        mTopCirclePaint.style = Paint.Style.FILL
        mTopCirclePaint.color = Color.parseColor("#F4F4F4")
    }

    /**
     * Runs after the children are drawn, so the circles sit above them. For example, if dip2px
     * returns 303 for 101dp on a 300px-wide view, the circles are centred at (0, 303) and (300,
     * 303).
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        canvas?.drawCircle(0F, marginHeight, circleRadius, mBottomCirclePaint)
        canvas?.drawCircle(width.toFloat(), marginHeight, circleRadius, mTopCirclePaint)
    }
}

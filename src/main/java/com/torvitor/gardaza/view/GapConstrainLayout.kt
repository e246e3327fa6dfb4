/*
 * Draws two small filled circles on top of a ConstraintLayout's children, both centred 77dp from
 * the left edge: one on the top edge and one on the bottom edge. Sizes are converted from dp once
 * per instance. Every constructor gives the two paints the same fill style and colours, so the
 * view draws the same way whether it is built in code or inflated from XML.
 */
package com.torvitor.gardaza.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.torvitor.gardaza.utils.UiUtils

class GapConstrainLayout : ConstraintLayout {

    /**
     * Property initializers run after the super constructor, so context is already set when dp is
     * converted to pixels.
     */
    val marginLeft = UiUtils.dip2px(context, 77F).toFloat()
    val circleRadius = UiUtils.dip2px(context, 5F).toFloat()
    var mBottomCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    var mTopCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : super(context) {
        mBottomCirclePaint.style = Paint.Style.FILL
        mBottomCirclePaint.color = Color.parseColor("#14000000")
        mTopCirclePaint.style = Paint.Style.FILL
        mTopCirclePaint.color = Color.parseColor("#0E000000")
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mBottomCirclePaint.style = Paint.Style.FILL
        mBottomCirclePaint.color = Color.parseColor("#14000000")
        mTopCirclePaint.style = Paint.Style.FILL
        mTopCirclePaint.color = Color.parseColor("#0E000000")
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttrs: Int) : super(
        context,
        attrs,
        defStyleAttrs
    ) {
        mBottomCirclePaint.style = Paint.Style.FILL
        mBottomCirclePaint.color = Color.parseColor("#14000000")
        mTopCirclePaint.style = Paint.Style.FILL
        mTopCirclePaint.color = Color.parseColor("#0E000000")
    }

    /**
     * Drawing after super.dispatchDraw puts the circles above the children. With y at 0 and at
     * height, each circle is centred on an edge, so half of each circle falls outside the view's
     * bounds.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        canvas?.drawCircle(marginLeft, height.toFloat(), circleRadius, mBottomCirclePaint)
        canvas?.drawCircle(marginLeft, 0F, circleRadius, mTopCirclePaint)
    }
}

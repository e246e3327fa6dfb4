/*
 * A ConstraintLayout that, after drawing its children, paints two filled circles with a 5dp radius
 * at 101dp from the top. One is centered on the left edge and one on the right edge, so only half
 * of each circle falls inside the view and the outer half is clipped. Both paints use the same
 * fill color, set once in init.
 */
package com.torvitor.pinscomponentremoteprogram.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.pinscomponentremoteprogram.utils.dip2px

class GapConstrainLayoutVertical : ConstraintLayout {
    val marginHeight: Float = dip2px(context, 101f).toFloat()
    val circleRadius: Float = dip2px(context, 5f).toFloat()
    var mTopCirclePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var mBottomCirclePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttrs: Int) : super(context, attrs, defStyleAttrs)

    init {
        mBottomCirclePaint.style = Paint.Style.FILL
        mBottomCirclePaint.color = Color.parseColor("#F4F4F4")
        mTopCirclePaint.style = Paint.Style.FILL
        mTopCirclePaint.color = Color.parseColor("#F4F4F4")
    }

    override fun dispatchDraw(canvas: Canvas?) {
        // Drawing after super.dispatchDraw places the circles above the children.
        super.dispatchDraw(canvas)
        // Gap circles on the left and right edges
        canvas?.drawCircle(0f, marginHeight, circleRadius, mBottomCirclePaint)
        canvas?.drawCircle(width.toFloat(), marginHeight, circleRadius, mTopCirclePaint)
    }
}

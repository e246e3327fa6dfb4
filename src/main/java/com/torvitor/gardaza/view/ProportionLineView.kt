/*
 * A horizontal progress bar that fills a dark part over a light track in proportion to a value
 * from 0 to 1. Setting proportion animates the filled part from the last value to the new one
 * through an ObjectAnimator, which drives setProportionNow. proportionNow is the value currently
 * drawn, and lastProportion is the target that was last accepted. Both setters only accept values
 * that go up, so the bar never shrinks except through reset. In circle mode it draws rounded
 * rectangles plus a white knob with a dark dot. Otherwise it draws two round-capped lines.
 */
package com.torvitor.gardaza.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.torvitor.gardaza.utils.UiUtils

open class ProportionLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    View(context, attrs) {
    private val lightPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val darkPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val whitePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mRadius: Float
    private val mRadiusSmall: Float

    init {
        // Half the bar thickness, in pixels. A stroke of twice this width with round caps makes
        // the line ends overhang by exactly mRadius.
        mRadius = UiUtils.dip2px(context, 5f).toFloat()
        mRadiusSmall = UiUtils.dip2px(context, 3f).toFloat()
        lightPaint.strokeWidth = mRadius * 2
        darkPaint.strokeWidth = mRadius * 2
        lightPaint.strokeCap = Paint.Cap.ROUND
        darkPaint.strokeCap = Paint.Cap.ROUND
        whitePaint.strokeWidth = UiUtils.dip2px(context, 2f).toFloat()
        whitePaint.isAntiAlias = true
        whitePaint.style = Paint.Style.FILL
        lightPaint.color = Color.parseColor("#f7f7f7")
        darkPaint.color = Color.parseColor("#3831fe")
        whitePaint.color = Color.parseColor("#ffffff")
    }

    // Also used by the ObjectAnimator through the "proportionNow" property name
    fun setProportionNow(proportionNow: Float) {
        // invalidate only schedules a redraw, so the value assigned just after it is the one
        // drawn.
        invalidate()
        this.proportionNow = proportionNow
    }

    private var showCircle = false
    override fun onDraw(canvas: Canvas) {
        if (showCircle) {
            // The light track spans 0 to width minus mRadius. Its corners use mRadius horizontally
            // and half the height vertically.
            canvas.drawRoundRect(
                0f,
                0f,
                canvas.width / 1f - mRadius,
                canvas.height.toFloat(),
                mRadius,
                canvas.height / 2f,
                lightPaint
            )
            // The fill width is (w - r) * p + r. For example, w = 210 and r = 10 at p = 0.5 give
            // 110. At p = 0 a stub of width r is still drawn.
            canvas.drawRoundRect(
                0f,
                0f,
                (canvas.width / 1f - mRadius) * proportionNow + mRadius,
                canvas.height.toFloat(),
                mRadius,
                canvas.height / 2f,
                darkPaint
            )

            if (proportionNow == 0f) {
                // The knob centre is (w - 2r) * p + r, so it moves from r to w - r. With w = 200
                // and r = 10, p = 0.5 puts it at x = 100.
                canvas.drawCircle(
                    (canvas.width / 1f - 2 * mRadius) * proportionNow + mRadius,
                    canvas.height / 2f,
                    mRadius,
                    whitePaint
                )
                canvas.drawCircle(
                    (canvas.width / 1f - 2 * mRadius) * proportionNow + mRadius,
                    canvas.height / 2f,
                    mRadiusSmall,
                    darkPaint
                )
            } else {
                canvas.drawCircle(
                    (canvas.width / 1f - 2 * mRadius) * proportionNow + mRadius,
                    canvas.height / 2f,
                    mRadius,
                    whitePaint
                )
                canvas.drawCircle(
                    (canvas.width / 1f - 2 * mRadius) * proportionNow + mRadius,
                    canvas.height / 2f,
                    mRadiusSmall,
                    darkPaint
                )
            }
        } else {
            // The lines are inset by mRadius at both ends, and the round caps extend them back out
            // to the view edges.
            canvas.drawLine(
                0f + mRadius,
                canvas.height / 2f,
                canvas.width / 1f - mRadius,
                canvas.height / 2f,
                lightPaint
            )
            canvas.drawLine(
                0f + mRadius,
                canvas.height / 2f,
                (canvas.width / 1f - 2 * mRadius) * proportionNow + mRadius,
                canvas.height / 2f,
                darkPaint
            )
        }
    }

    private var lastProportion = 0f
    private var proportionNow = 0f
    private var animator: ObjectAnimator? = null


    var proportion: Float
        get() = lastProportion
        set(proportion) {
            // Values that are not larger than the last accepted one, or that are above 1, are
            // ignored with no feedback.
            if (proportion <= lastProportion || proportion > 1) {
                return
            }

            // The animation runs from the old target to the new one over 1500 ms. lastProportion
            // moves to the new target at once, so the getter returns the target while the bar is
            // still animating.
            animator = ObjectAnimator.ofFloat(this, "proportionNow", lastProportion, proportion)
                .setDuration(1500)
            animator?.start()
            lastProportion = proportion
        }

    fun setColor(mLightColor: String, mDarkColor: String) {
        lightPaint.color = Color.parseColor(mLightColor)
        darkPaint.color = Color.parseColor(mDarkColor)
    }

    /**
     * This takes effect on the next draw, because no invalidate is called here.
     */
    fun showCircle(isShow: Boolean) {
        showCircle = isShow
    }

    /**
     * Cancelling first stops a running animation from writing proportionNow again after it has
     * been zeroed.
     */
    fun reset() {
        animator?.cancel()
        lastProportion = 0f
        setProportionNow(0f)
    }

    /**
     * This uses the same acceptance rule as the proportion setter but jumps straight to the value.
     * It returns false when the value is rejected.
     */
    fun setProportionNoAnimator(proportion: Float): Boolean {
        if (proportion <= lastProportion || proportion > 1) {
            return false
        }

        lastProportion = proportion
        setProportionNow(lastProportion)
        invalidate()

        return true
    }

    /**
     * Unlike setColor, this redraws at once.
     */
    fun setChangeColor(mDarkColor: String) {
        darkPaint.color = Color.parseColor(mDarkColor)
        invalidate()
    }
}

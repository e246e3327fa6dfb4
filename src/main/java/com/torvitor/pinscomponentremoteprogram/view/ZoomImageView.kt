/*
 * An ImageView that, when inflated with positive scale_to_width and scale_to_height values, forces
 * its measured size to those pixel values unless the current language is Chinese; otherwise the
 * normal measurement from super.onMeasure stands.
 */
package com.torvitor.pinscomponentremoteprogram.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinscomponentremoteprogram.utils.LanguageType
import com.torvitor.pinscomponentremoteprogram.utils.getCurrentLanguage

class ZoomImageView : ImageView {
    /**
     * -1 means unset. Both values must be positive for the override, so setting only one of them
     * has no effect.
     */
    var scale_to_width: Int = -1
    var scale_to_height: Int = -1

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ZoomImageView)
        scale_to_width = array.getDimensionPixelSize(
            R.styleable.ZoomImageView_scale_to_width,
            -1
        )
        scale_to_height = array.getDimensionPixelSize(
            R.styleable.ZoomImageView_scale_to_height,
            -1
        )
        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Only non-Chinese languages use the scaled size
        if (scale_to_width > 0 && scale_to_height > 0 && getCurrentLanguage(
                context
            ) != LanguageType.ZH
        ) {
            // Replaces the size that super.onMeasure computed and ignores the parent's measure
            // specs.
            setMeasuredDimension(scale_to_width, scale_to_height)
        }
    }
}

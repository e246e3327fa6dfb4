/*
 * A TextView that, when inflated from XML with a positive scale_to_textSize, switches its text
 * size to that pixel value unless the current language is Chinese; instances created in code keep
 * the default size.
 */
package com.torvitor.pinscomponentremoteprogram.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinscomponentremoteprogram.utils.LanguageType
import com.torvitor.pinscomponentremoteprogram.utils.getCurrentLanguage

/**
 * 文本设置
 */
class ChangeTextView : TextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.ChangeTextView
        )
        // The -1 default marks the attribute as absent, so the scaleTo > 0 check below skips
        // resizing.
        val scaleTo: Float = array.getDimensionPixelSize(
            R.styleable.ChangeTextView_scale_to_textSize,
            -1
        ).toFloat()
        array.recycle()
        // Only non-Chinese languages use the scaled text size
        if (scaleTo > 0 && getCurrentLanguage(context) != LanguageType.ZH) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTo)
        }
    }
}

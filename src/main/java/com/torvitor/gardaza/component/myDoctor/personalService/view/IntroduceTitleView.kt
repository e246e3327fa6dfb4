/*
 * Primary introduction line, built entirely in the constructor: a wrap-content TextView with
 * LinearLayout params, a 5dp top margin and 15sp dark text. Unlike IntroduceContentView, its text
 * parameter is nullable.
 */
package com.torvitor.gardaza.component.myDoctor.personalService.view

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.UiUtils

class IntroduceTitleView(context: Context, text: String?) : TextView(context) {
    init {
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, UiUtils.dip2px(context, 5f),0,0)

        setLayoutParams(layoutParams)
        textSize =15f
        setTextColor(resources.getColor(R.color.C_212121))
        setText(text)
    }
}

package com.torvitor.gardaza.component.myDoctor.personalService.view

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.UiUtils

/**
 * Secondary introduction line: 13sp grey text, same 5dp top gap as IntroduceTitleView; text must
 * be non-null.
 */
class IntroduceContentView(context: Context, text: String) : TextView(context) {
    init {
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, UiUtils.dip2px(context, 5f),0,0)

        setLayoutParams(layoutParams)
        textSize =13f
        setTextColor(resources.getColor(R.color.C_9AA2B2))
        setText(text)
    }

}

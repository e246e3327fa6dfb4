package com.torvitor.gardaza.component.myDoctor

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torvitor.gardaza.R

/**
 * The doctor's skill text on DoctorInfoNewActivity: one line while collapsed, every line while
 * expanded. A child view with id expand_collapse toggles it, and the listener hears each change.
 */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun interface OnExpandStateChangeListener {
        fun onExpandStateChanged(textView: TextView, isExpanded: Boolean)
    }

    private val textView = TextView(context).apply {
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }
    private var expanded = false
    private var listener: OnExpandStateChangeListener? = null

    var text: CharSequence?
        get() = textView.text
        set(value) {
            textView.text = value
        }

    init {
        orientation = VERTICAL
        addView(textView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<View>(R.id.expand_collapse)?.setOnClickListener { toggle() }
    }

    fun toggle() {
        expanded = !expanded
        textView.maxLines = if (expanded) Int.MAX_VALUE else 1
        listener?.onExpandStateChanged(textView, expanded)
    }

    fun setOnExpandStateChangeListener(listener: OnExpandStateChangeListener?) {
        this.listener = listener
    }
}

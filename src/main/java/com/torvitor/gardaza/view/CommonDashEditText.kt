/*
 * Composite view that inflates a layout with a title text, a content text and an image, and runs
 * an optional callback when the image is tapped. All three constructors repeat the same inflation
 * and view lookup; only the attribute-set constructor reads the title from the
 * CommonDashEditText_title styled attribute.
 */
package com.torvitor.gardaza.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.gardaza.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class CommonDashEditText : ConstraintLayout {
    /**
     * Still "" when the constructors copy it into mTitleTv, so the title view starts empty unless
     * the styled attribute later fills it.
     */
    var title = ""

    var mTitleTv: TextView
    var mContentTv: TextView
    var mImageView: ImageView

    /**
     * May stay null; a tap on the image then only records the click for analytics.
     */
    var mRightListener: (() -> Unit)? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.item_dash_edit_text, this)
        mTitleTv = findViewById(com.torvitor.pinsble.R.id.mTitleTv)
        mContentTv = findViewById(com.torvitor.pinsble.R.id.mContentTv)
        mImageView = findViewById(R.id.mImageView)

        mTitleTv.text = title

        mImageView.setOnClickListener {
            mRightListener?.invoke()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.item_dash_edit_text, this)
        mTitleTv = findViewById(com.torvitor.pinsble.R.id.mTitleTv)
        mContentTv = findViewById(com.torvitor.pinsble.R.id.mContentTv)
        mImageView = findViewById(R.id.mImageView)

        mTitleTv.text = title

        mImageView.setOnClickListener {
            mRightListener?.invoke()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        //在构造方法中将属性信息获取
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CommonDashEditText)
        // When the attribute is present, both title and the title view take its value; the typed
        // array must be recycled after the last read.
        title = ta.getString(R.styleable.CommonDashEditText_title).toString()
        ta.getString(R.styleable.CommonDashEditText_title)?.let { mTitleTv.text = it }
        ta.recycle()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttrs: Int) : super(
        context,
        attrs,
        defStyleAttrs
    ) {
        inflate(context, R.layout.item_dash_edit_text, this)
        mTitleTv = findViewById(com.torvitor.pinsble.R.id.mTitleTv)
        mContentTv = findViewById(com.torvitor.pinsble.R.id.mContentTv)
        mImageView = findViewById(R.id.mImageView)

        mTitleTv.text = title

        mImageView.setOnClickListener {
            mRightListener?.invoke()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

}

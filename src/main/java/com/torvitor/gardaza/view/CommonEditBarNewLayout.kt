/*
 * A custom ConstraintLayout bar that shows a title, then either an editable text field or a
 * read-only text, plus an optional trailing icon and divider line. The two-argument constructor
 * (the XML path) inflates the child layout, looks up the children, reads the
 * CommonEditBarNewLayout styled attributes into the fields below, and then applies text, colours,
 * hints and visibility to the children. Only that constructor does this work. With the other two
 * constructors every child field stays null, so the ?. calls in setInputLength and setRightArrow
 * do nothing.
 */
package com.torvitor.gardaza.view

import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.dpToPx

class CommonEditBarNewLayout : ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(
        context, attrs
    ) {
        // Passing this as the root attaches the inflated children directly to this layout, which
        // is why the findViewById calls below can find them.
        View.inflate(context, R.layout.view_common_new_editbar, this)
        mTitleTv =
            findViewById(R.id.mTitleTv)
        mIconImg = findViewById(R.id.mIconImg)
        mChooseTv = findViewById(R.id.mChooseTv)
        mContentEt = findViewById(R.id.mContentEt)
        dividerLine = findViewById(R.id.divider_line)
        // Every attribute must be read before recycle() is called below; after recycling, the
        // TypedArray must not be used.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.CommonEditBarNewLayout)
        mTitleContext = attributes.getString(R.styleable.CommonEditBarNewLayout_titleText)
        mTitleColor = attributes.getColor(
            R.styleable.CommonEditBarNewLayout_titleTextColor, Color.parseColor(
                "#313233"
            )
        )
        mChooseColor =
            attributes.getColor(R.styleable.CommonEditBarNewLayout_chooseTextColor, Color.parseColor("#313233"))
        mChooseContent = attributes.getString(R.styleable.CommonEditBarNewLayout_chooseText)
        mEditColor =
            attributes.getColor(R.styleable.CommonEditBarNewLayout_editTextColor, Color.parseColor("#313233"))
        // barEditable defaults to false, so a bar declared without it shows the read-only
        // TextView.
        isEdit = attributes.getBoolean(R.styleable.CommonEditBarNewLayout_barEditable, false)
        showDivider = attributes.getBoolean(R.styleable.CommonEditBarNewLayout_lineVisible, false)
        showIcon = attributes.getBoolean(R.styleable.CommonEditBarNewLayout_showIcon, true)
        mHintContent =
            attributes.getString(R.styleable.CommonEditBarNewLayout_hintContent)
        mHintColor = attributes.getColor(
            R.styleable.CommonEditBarNewLayout_hintColor, Color.parseColor(
                "#C4C7CC"
            )
        )
        attributes.recycle()
        mTitleTv?.text = mTitleContext
        mChooseTv?.text = mChooseContent
        // The !! calls are safe here because getColor above always returns a value (the attribute
        // or its fallback), so these fields are non-null by this point.
        mTitleTv?.setTextColor(mTitleColor!!)
        mChooseTv?.setTextColor(mChooseColor!!)
        mContentEt?.setTextColor(mEditColor!!)
        //设置默认内容和字体颜色
        mChooseTv?.hint = mHintContent
        mChooseTv?.setHintTextColor(mHintColor!!)
        mContentEt?.hint = mHintContent
        mContentEt?.setHintTextColor(mHintColor!!)
        // Only one of the two content views is visible at a time; for example, barEditable=true
        // shows mContentEt and removes mChooseTv from layout.
        if (isEdit) {
            mContentEt?.visibility = View.VISIBLE
            mChooseTv?.visibility = View.GONE
        } else {
            mContentEt?.visibility = View.GONE
            mChooseTv?.visibility = View.VISIBLE
        }
        if (showDivider) {
            dividerLine?.visibility = View.VISIBLE
        } else {
            dividerLine?.visibility = View.GONE
        }
        if (showIcon) {
            mIconImg?.visibility = View.VISIBLE
        } else {
            mIconImg?.visibility = View.GONE
            // Without the icon, keep some space at the right edge of the content
            if (isEdit) {
                // The 15dp right padding goes only to whichever content view is visible, as chosen
                // by isEdit.
                mContentEt?.setPadding(0, 0, dpToPx(15), 0)
            } else {
                mChooseTv?.setPadding(0, 0, dpToPx(15), 0)
            }
        }
    }

    /**
     * This constructor neither inflates nor binds children, so the bar stays empty when built this
     * way.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttrs: Int) : super(
        context, attrs, defStyleAttrs
    ) {
    }

    /**
     * Replaces all existing filters on the edit field with a single length cap; for example,
     * setInputLength(20) stops input at 20 characters. The read-only TextView is not affected.
     */
    fun setInputLength(length: Int) {
        mContentEt?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
    }

    /**
     * Changes only the image; if showIcon was false, the icon stays GONE.
     */
    fun setRightArrow(iconId: Int) {
        mIconImg?.setImageResource(iconId)
    }

    var mView: View? = null
    var mTitleTv: TextView? = null
    var mIconImg: ImageView? = null
     var mChooseTv: TextView? = null
    var mContentEt: EditText? = null
    var dividerLine: View? = null
    var mTitleContext: String? = null
    var mChooseContent: String? = null
    /**
     * These colours are nullable but are filled from getColor in the two-argument constructor.
     */
    var mTitleColor: Int? = null
    var mChooseColor: Int? = null
    var mEditColor: Int? = null
    var isEdit = false
    var showDivider = false
    var mHintContent: String? = null
    var mHintColor: Int? = null
    var showIcon = true
}

/*
 * Wraps a search field, a clear icon and a cancel label, inflated from view_searchbar, into one
 * composite view that reports user actions through optional callbacks. The init block wires each
 * child view to a stored lambda, so callers only register handlers through the setters. Typing
 * flows through the text watcher to the editor callback and also shows or hides the clear icon.
 */
package com.torvitor.gardaza.view.searchbar

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.UiUtils

class SearchBar : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttrs: Int) : super(context, attrs, defStyleAttrs)

    /**
     * Public so callers can reach the field directly; it is assigned in the init block, which runs
     * in every constructor after its super call.
     */
    var searchEt: EditText
    private var clearImg: ImageView
    private var cancelTv: TextView

    /**
     * Each callback slot holds at most one handler, which its setter replaces, and it stays null
     * until set, so events that happen before registration are ignored.
     */
    private var editorListener: ((text: String) -> Unit)? = null
    private var clearTextListener: (() -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null
    private var searchEtClickListener: (() -> Unit)? = null

    init {
        // Inflation must come before the findViewById calls, because they look up the children it
        // attaches to this layout.
        View.inflate(getContext(), R.layout.view_searchbar, this)
        searchEt = findViewById(R.id.searchEt)
        clearImg = findViewById(R.id.clearImg)
        cancelTv = findViewById(R.id.cancelTv)

        // Clearing goes through setText, so the watcher below fires first: the editor callback
        // receives "" and the icon hides before clearTextListener runs.
        clearImg.setOnClickListener {
            searchEt.setText("")
            clearTextListener?.invoke()
        }
        searchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val string = s.toString()
                // Runs on every edit, including programmatic setText calls, not only on user
                // typing.
                editorListener?.invoke(string)
                // INVISIBLE keeps the icon's space in the layout. For example, typing "a" shows
                // the icon, and deleting back to "" hides it again.
                clearImg.visibility = if (string.isEmpty()) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }
        })
        searchEt.setOnClickListener {
            searchEtClickListener?.invoke()
        }
        // Hide the soft keyboard when Enter is pressed; the key event itself is not consumed.
        searchEt.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                val systemService = context.getSystemService(Context.INPUT_METHOD_SERVICE)
                (systemService as InputMethodManager).hideSoftInputFromWindow(
                    v.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
            false
        }

        cancelTv.setOnClickListener {
            cancelListener?.invoke()
        }
    }

    fun setHint(hint: String) {
        searchEt.hint = hint
    }

    fun setEditorListener(listener: (text: String) -> Unit) {
        this.editorListener = listener
    }

    fun setCancelListener(listener: () -> Unit) {
        this.cancelListener = listener
    }

    fun setSearchEtClickListener(listener: () -> Unit) {
        this.searchEtClickListener = listener
    }

    fun setClearTextListener(listener: () -> Unit) {
        this.clearTextListener = listener
    }

    /**
     * GONE removes the label from the layout entirely, unlike the clear icon, which only turns
     * INVISIBLE.
     */
    fun hideCancelTv() {
        cancelTv.visibility = View.GONE
    }

    fun setCancleText(text: String) {
        cancelTv.setText(text)
    }

    /**
     * Both flags change together. With false, a tap no longer moves focus into the field, so it
     * reaches the click listener set in init instead.
     */
    fun setSearchEtFocusable(focusable: Boolean) {
        searchEt.isFocusable = focusable
        searchEt.isFocusableInTouchMode = focusable
    }

    fun showInputMethod(show: Boolean) {
        if (show) {
            UiUtils.showInputMethod(context, searchEt)
        } else {
            UiUtils.hideInputMethod(context, searchEt)
        }
    }
}

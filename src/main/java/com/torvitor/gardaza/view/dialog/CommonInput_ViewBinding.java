/*
 * Connects CommonInput to the views of its inflated layout. The constructor looks up four views,
 * stores them in the dialog's fields, and routes text changes and button clicks to its methods;
 * unbind() undoes all of it. The view references kept here exist only so unbind() can detach the
 * same listeners it attached.
 */
package com.torvitor.gardaza.view.dialog;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;

@SuppressLint("NonConstantResourceId")
public class CommonInput_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind(), which is how a second unbind() call is detected.
     */
    private CommonInput target;

    private View editTextView;
    private TextWatcher editTextWatcher;
    private View btnOkView;
    private View btnCancelView;

    @UiThread
    public CommonInput_ViewBinding(final CommonInput target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the quoted description if the layout lacks the id, so
        // renaming an id in dialog_common_input needs the same change here.
        view = Utils.findRequiredView(source, R.id.editText, "field 'editText' and method 'inputTextChange'");
        target.editText = Utils.castView(view, R.id.editText, "field 'editText'", EditText.class);
        editTextView = view;
        editTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only onTextChanged forwards; the CharSequence is cast to Editable, which is what
                // an EditText's text is.
                target.inputTextChange(Utils.castParam(s, "onTextChanged", 0, "inputTextChange", 0, Editable.class));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(editTextWatcher);
        view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'clickOk'");
        target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
        btnOkView = view;
        // DebouncingOnClickListener drops clicks that arrive before the main thread has handled
        // the first, so a quick double tap runs clickOk once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickOk();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'clickCancel'");
        target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
        btnCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCancel();
            }
        });
        // messageText has no listener, so no view reference is kept for unbind().
        target.messageText = Utils.findRequiredViewAsType(source, R.id.messageText, "field 'messageText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommonInput target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.editText = null;
        target.btnOk = null;
        target.btnCancel = null;
        target.messageText = null;

        ((TextView) editTextView).removeTextChangedListener(editTextWatcher);
        editTextWatcher = null;
        editTextView = null;
        btnOkView.setOnClickListener(null);
        btnOkView = null;
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
    }
}

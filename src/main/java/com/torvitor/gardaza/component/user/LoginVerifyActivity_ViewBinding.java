/*
 * Binds LoginVerifyActivity's views and events for Butter Knife. The constructor looks up each
 * view by id under a root view and assigns it to the activity's fields. It then attaches text
 * watchers, an editor-action listener and debounced click listeners, each forwarding to the
 * matching activity method. The views and watchers are kept in fields so unbind can detach exactly
 * the listeners it added and null every field it set.
 */
package com.torvitor.gardaza.component.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class LoginVerifyActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Set to null by unbind, which makes a second unbind throw.
     */
    private LoginVerifyActivity target;

    private View telephoneView;
    private TextWatcher telephoneTextWatcher;
    private View passwordView;
    private TextWatcher passwordTextWatcher;
    private View verifyView;
    private View loginView;
    private View telephoneDeleteView;
    private View passwordDeleteView;

    public LoginVerifyActivity_ViewBinding(LoginVerifyActivity target) {
        // Uses the window's decor view as the root, so every id is searched across the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    public LoginVerifyActivity_ViewBinding(LoginVerifyActivity target, View source) {
        // The superclass binds the base activity's views before this class binds its own.
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView throws when the id is absent, and the description string names the
        // field and method in that error.
        view = Utils.findRequiredView(source, R.id.telephone, "field 'telephoneText' and method 'onTextChanged'");
        target.telephoneText = Utils.castView(view, R.id.telephone, "field 'telephoneText'", TextInputEditText.class);
        telephoneView = view;
        // Only onTextChanged forwards; both fields call the same target.onTextChanged, which tells
        // them apart by the focused view.
        telephoneTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable p0) {
            }

            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onTextChanged();
            }
        };
        ((TextView) view).addTextChangedListener(telephoneTextWatcher);
        target.telephoneLayout = Utils.findRequiredViewAsType(source, R.id.telephone_layout, "field 'telephoneLayout'", TextInputLayout.class);
        view = Utils.findRequiredView(source, R.id.password, "field 'passwordText', method 'onEditorAction', and method 'onTextChanged'");
        target.passwordText = Utils.castView(view, R.id.password, "field 'passwordText'", TextInputEditText.class);
        passwordView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
                return target.onEditorAction(p0, p1, p2);
            }
        });
        passwordTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable p0) {
            }

            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onTextChanged();
            }
        };
        ((TextView) view).addTextChangedListener(passwordTextWatcher);
        target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.password_layout, "field 'passwordLayout'", TextInputLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_vertify, "field 'mTvVertify' and method 'onClickVertify'");
        target.mTvVertify = Utils.castView(view, R.id.tv_vertify, "field 'mTvVertify'", TextView.class);
        verifyView = view;
        // DebouncingOnClickListener drops a click that arrives before an earlier click has been
        // handled, guarding against a double tap requesting two codes.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClickVertify(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'onLogin'");
        target.button = Utils.castView(view, R.id.button, "field 'button'", TextView.class);
        loginView = view;
        // The login view's click and the code field's editor action both end in target.onLogin.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onLogin();
            }
        });
        target.weixinInfo = Utils.findRequiredViewAsType(source, R.id.weixin_info, "field 'weixinInfo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.telephoneDeleteImg, "field 'teleDelImg' and method 'delTel'");
        target.teleDelImg = Utils.castView(view, R.id.telephoneDeleteImg, "field 'teleDelImg'", ImageView.class);
        telephoneDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.delTel();
            }
        });
        view = Utils.findRequiredView(source, R.id.passwordDeleteImg, "field 'passDelImg' and method 'delPassword'");
        target.passDelImg = Utils.castView(view, R.id.passwordDeleteImg, "field 'passDelImg'", ImageView.class);
        passwordDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.delPassword();
            }
        });

    }

    @Override
    public void unbind() {
        LoginVerifyActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields stops the activity from holding views after unbind.
        target.telephoneText = null;
        target.telephoneLayout = null;
        target.passwordText = null;
        target.passwordLayout = null;
        target.mTvVertify = null;
        target.button = null;
        target.weixinInfo = null;
        target.teleDelImg = null;
        target.passDelImg = null;

        ((TextView) telephoneView).removeTextChangedListener(telephoneTextWatcher);
        telephoneTextWatcher = null;
        telephoneView = null;
        ((TextView) passwordView).setOnEditorActionListener(null);
        ((TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
        passwordTextWatcher = null;
        passwordView = null;
        verifyView.setOnClickListener(null);
        verifyView = null;
        loginView.setOnClickListener(null);
        loginView = null;
        telephoneDeleteView.setOnClickListener(null);
        telephoneDeleteView = null;
        passwordDeleteView.setOnClickListener(null);
        passwordDeleteView = null;

        // The superclass is unbound last, after this class has released its own bindings.
        super.unbind();
    }
}

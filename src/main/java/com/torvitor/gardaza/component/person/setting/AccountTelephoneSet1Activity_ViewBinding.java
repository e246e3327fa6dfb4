/*
 * Connects AccountTelephoneSet1Activity to its layout: both text fields are stored on the
 * activity. An editor-action listener on the input field forwards to onEditorAction, and a click
 * on resetPassword calls clickResetPassword. resetPassword is kept only here, not on the activity.
 * unbind clears the fields and listeners once and throws if it is called again.
 */
package com.torvitor.gardaza.component.person.setting;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.ClearableEditText;

public class AccountTelephoneSet1Activity_ViewBinding extends BaseActivity_ViewBinding {
  private AccountTelephoneSet1Activity target;

  private View telephoneText2;

  private View resetPassword;

  public AccountTelephoneSet1Activity_ViewBinding(AccountTelephoneSet1Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AccountTelephoneSet1Activity_ViewBinding(final AccountTelephoneSet1Activity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.telephoneText = Utils.findRequiredViewAsType(source, R.id.telephoneText, "field 'telephoneText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.telephoneText2, "field 'telephoneText2' and method 'onEditorAction'");
    target.telephoneText2 = Utils.castView(view, R.id.telephoneText2, "field 'telephoneText2'", ClearableEditText.class);
    telephoneText2 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorAction(p0, p1, p2);
      }
    });
    // Looked up only to attach the click handler; the activity has no field for this view.
    view = Utils.findRequiredView(source, R.id.resetPassword, "method 'clickResetPassword'");
    resetPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickResetPassword();
      }
    });
  }

  @Override
  public void unbind() {
    AccountTelephoneSet1Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.telephoneText = null;
    target.telephoneText2 = null;

    ((TextView) telephoneText2).setOnEditorActionListener(null);
    telephoneText2 = null;
    resetPassword.setOnClickListener(null);
    resetPassword = null;

    super.unbind();
  }
}

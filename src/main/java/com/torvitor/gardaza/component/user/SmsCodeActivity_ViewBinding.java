/*
 * Wires SmsCodeActivity to its layout: it looks up the phone label, resend label, submit button
 * and six input boxes in a root view, stores them on the activity, and attaches listeners that
 * forward clicks and text changes to the activity's methods. Each view that gets a listener, and
 * each text watcher, is also kept in a field so unbind can detach exactly those listeners. Binding
 * must happen after the layout is set, because every required lookup fails when its id is missing.
 * Unbind may run only once.
 */
package com.torvitor.gardaza.component.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class SmsCodeActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Activity being bound; unbind sets it to null and uses that null to detect a second call.
   */
  private SmsCodeActivity target;

  /**
   * Resend label, kept so unbind can remove its click listener.
   */
  private View view7f0909ca;

  /**
   * Submit button, kept for the same reason.
   */
  private View view7f090146;

  /**
   * First input box; it and each of the next five view fields pair with a TextWatcher field.
   */
  private View view7f0903ce;

  /**
   * Watcher attached to view7f0903ce; removal needs this same instance, not a new one.
   */
  private TextWatcher view7f0903ceTextWatcher;

  private View view7f0903cf;

  private TextWatcher view7f0903cfTextWatcher;

  private View view7f0903d0;

  private TextWatcher view7f0903d0TextWatcher;

  private View view7f0903d1;

  private TextWatcher view7f0903d1TextWatcher;

  private View view7f0903d2;

  private TextWatcher view7f0903d2TextWatcher;

  private View view7f0903d3;

  private TextWatcher view7f0903d3TextWatcher;

  public SmsCodeActivity_ViewBinding(SmsCodeActivity target) {
    // Binds against the window's decor view, so every id is searched in the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public SmsCodeActivity_ViewBinding(final SmsCodeActivity target, View source) {
    // The base class binds its own views before this class adds the screen's.
    super(target, source);

    this.target = target;

    View view;
    target.textPhone = Utils.findRequiredViewAsType(source, R.id.textPhone, "field 'textPhone'", TextView.class);
    // One lookup serves both the field and the click listener; the description string is the text
    // reported if the id is missing.
    view = Utils.findRequiredView(source, R.id.resendButton, "field 'resendButton' and method 'clickSendButton'");
    target.resendButton = Utils.castView(view, R.id.resendButton, "field 'resendButton'", TextView.class);
    view7f0909ca = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier one is still
    // pending, so a double tap does not request two codes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSendButton();
      }
    });
    // The submit button is bound the same way, forwarding to clickNext.
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickNext'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", TextView.class);
    view7f090146 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNext();
      }
    });
    // Each input box gets its own watcher; only onTextChanged forwards, and only the new text, so
    // the activity has to find the changed box from focus.
    view = Utils.findRequiredView(source, R.id.input1, "method 'onTextChanged'");
    view7f0903ce = view;
    view7f0903ceTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0903ceTextWatcher);
    // Same wiring as input1; every box calls the one shared handler.
    view = Utils.findRequiredView(source, R.id.input2, "method 'onTextChanged'");
    view7f0903cf = view;
    view7f0903cfTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0903cfTextWatcher);
    view = Utils.findRequiredView(source, R.id.input3, "method 'onTextChanged'");
    view7f0903d0 = view;
    view7f0903d0TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0903d0TextWatcher);
    view = Utils.findRequiredView(source, R.id.input4, "method 'onTextChanged'");
    view7f0903d1 = view;
    view7f0903d1TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0903d1TextWatcher);
    view = Utils.findRequiredView(source, R.id.input5, "method 'onTextChanged'");
    view7f0903d2 = view;
    view7f0903d2TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0903d2TextWatcher);
    view = Utils.findRequiredView(source, R.id.input6, "method 'onTextChanged'");
    view7f0903d3 = view;
    view7f0903d3TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0903d3TextWatcher);
    // The boxes are looked up again for the array in input1 to input6 order; the activity's focus
    // moves, delete handling and code joining all rely on this order.
    target.inputViews = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.input1, "field 'inputViews'", EditText.class), Utils.findRequiredViewAsType(source, R.id.input2, "field 'inputViews'", EditText.class), Utils.findRequiredViewAsType(source, R.id.input3, "field 'inputViews'", EditText.class), Utils.findRequiredViewAsType(source, R.id.input4, "field 'inputViews'", EditText.class), Utils.findRequiredViewAsType(source, R.id.input5, "field 'inputViews'", EditText.class), Utils.findRequiredViewAsType(source, R.id.input6, "field 'inputViews'", EditText.class));
  }

  @Override
  public void unbind() {
    SmsCodeActivity target = this.target;
    // A second unbind throws instead of touching listeners that were already removed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the views.
    target.textPhone = null;
    target.resendButton = null;
    target.button = null;
    target.inputViews = null;

    // Click listeners are removed so the views no longer call back into the activity.
    view7f0909ca.setOnClickListener(null);
    view7f0909ca = null;
    view7f090146.setOnClickListener(null);
    view7f090146 = null;
    ((TextView) view7f0903ce).removeTextChangedListener(view7f0903ceTextWatcher);
    // Each watcher is removed with the instance that was added, then both references are dropped.
    view7f0903ceTextWatcher = null;
    view7f0903ce = null;
    ((TextView) view7f0903cf).removeTextChangedListener(view7f0903cfTextWatcher);
    view7f0903cfTextWatcher = null;
    view7f0903cf = null;
    ((TextView) view7f0903d0).removeTextChangedListener(view7f0903d0TextWatcher);
    view7f0903d0TextWatcher = null;
    view7f0903d0 = null;
    ((TextView) view7f0903d1).removeTextChangedListener(view7f0903d1TextWatcher);
    view7f0903d1TextWatcher = null;
    view7f0903d1 = null;
    ((TextView) view7f0903d2).removeTextChangedListener(view7f0903d2TextWatcher);
    view7f0903d2TextWatcher = null;
    view7f0903d2 = null;
    ((TextView) view7f0903d3).removeTextChangedListener(view7f0903d3TextWatcher);
    view7f0903d3TextWatcher = null;
    view7f0903d3 = null;

    // Base bindings are cleared last, after this class's own.
    super.unbind();
  }
}

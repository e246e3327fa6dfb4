/*
 * Binds the views of InquirySubmit1Fragment's layout to its fields and wires two click handlers,
 * then undoes all of it in unbind. The constructor looks up each required view in the source view
 * and casts it to the field's type. It also keeps the two clickable views in its own fields, so
 * unbind can detach their listeners after the fragment's fields are nulled. The constructor runs
 * first and unbind is meant to run once; a second call throws.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment_ViewBinding;

public class InquirySubmit1Fragment_ViewBinding extends BaseSupportFragment_ViewBinding {
  private InquirySubmit1Fragment target;

  private View addBtnView;

  private View nextButtonView;

  public InquirySubmit1Fragment_ViewBinding(final InquirySubmit1Fragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.radio1 = Utils.findRequiredViewAsType(source, R.id.radio1, "field 'radio1'", RadioButton.class);
    target.radio2 = Utils.findRequiredViewAsType(source, R.id.radio2, "field 'radio2'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.addLayout = Utils.findRequiredViewAsType(source, R.id.add_layout, "field 'addLayout'", LinearLayout.class);
    // The add button is looked up once and kept both as the fragment's TextView field and in
    // addBtnView, so its listener can still be cleared after the fragment field is nulled.
    view = Utils.findRequiredView(source, R.id.add_btn, "field 'addBtn' and method 'clickAdd'");
    target.addBtn = Utils.castView(view, R.id.add_btn, "field 'addBtn'", TextView.class);
    addBtnView = view;
    // The debouncing listener filters rapid repeat clicks, so a quick double tap does not call
    // clickAdd twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAdd();
      }
    });
    // Unlike the other ids here, recyclerView's id comes from another module's R class.
    target.recyclerView = Utils.findRequiredViewAsType(source, com.torvitor.lifecommon.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickNextStep'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNextStep();
      }
    });
  }

  @Override
  public void unbind() {
    InquirySubmit1Fragment target = this.target;
    // Clearing target before anything else makes a second unbind throw instead of acting on stale
    // references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radio1 = null;
    target.radio2 = null;
    target.radioGroup = null;
    target.addLayout = null;
    target.addBtn = null;
    target.recyclerView = null;
    target.button = null;

    addBtnView.setOnClickListener(null);
    addBtnView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;

    // The superclass unbind runs last, after this class has cleared its own bindings.
    super.unbind();
  }
}

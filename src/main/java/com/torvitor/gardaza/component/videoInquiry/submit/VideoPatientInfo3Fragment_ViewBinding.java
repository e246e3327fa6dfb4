/*
 * Binds the views of a VideoPatientInfo3Fragment to its fields and routes the button's clicks to
 * clickButton. unbind undoes both. The constructor looks up each view by id in the source view and
 * fails if one is missing. It keeps the button in view7f090146 so that unbind can detach the click
 * listener. unbind works once per binding: a second call throws, because the first call clears
 * target.
 */
package com.torvitor.gardaza.component.videoInquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment_ViewBinding;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;

public class VideoPatientInfo3Fragment_ViewBinding extends BaseSupportToolbarFragment_ViewBinding {
  private VideoPatientInfo3Fragment target;

  /**
   * Kept only so that unbind can remove the click listener set in the constructor.
   */
  private View view7f090146;

  public VideoPatientInfo3Fragment_ViewBinding(final VideoPatientInfo3Fragment target, View source) {
    super(target, source);

    this.target = target;

    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    target.radio1 = Utils.findRequiredViewAsType(source, R.id.radio1, "field 'radio1'", RadioButton.class);
    target.radio2 = Utils.findRequiredViewAsType(source, R.id.radio2, "field 'radio2'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.other_disease, "field 'radioGroup'", RadioGroup.class);
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    target.diseaseTaglayout = Utils.findRequiredViewAsType(source, R.id.disease_taglayout, "field 'diseaseTaglayout'", TagFlowLayout.class);
    // The button is looked up once and used both for the typed field and for the click listener,
    // so the error text names both uses.
    View view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickButton'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    view7f090146 = view;
    // The debouncing listener ignores rapid repeat taps, so a double tap does not run clickButton
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton();
      }
    });
    target.lineInfo = Utils.findRequiredViewAsType(source, R.id.line, "field 'lineInfo'", LinearLayout.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoPatientInfo3Fragment target = this.target;
    // A null target means unbind has already run, and a second call is treated as a programming
    // error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view = null;
    target.radio1 = null;
    target.radio2 = null;
    target.radioGroup = null;
    target.view1 = null;
    target.diseaseTaglayout = null;
    target.button = null;
    target.lineInfo = null;
    target.text = null;

    // The anonymous listener captures target, so it is cleared here so that the view no longer
    // points at the fragment.
    view7f090146.setOnClickListener(null);
    view7f090146 = null;

    // The parent's bindings are released last, after this class has cleared its own fields.
    super.unbind();
  }
}

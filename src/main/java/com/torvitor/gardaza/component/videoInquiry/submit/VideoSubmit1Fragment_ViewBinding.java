/*
 * Connects a VideoSubmit1Fragment to its layout. The constructor finds each required view by id
 * and fills the fragment's fields, then routes taps on the add button to clickAdd and taps on the
 * next button to clickNextStep. unbind reverses this. The base binding runs first on construction
 * and last on unbind.
 */
package com.torvitor.gardaza.component.videoInquiry.submit;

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

public class VideoSubmit1Fragment_ViewBinding extends BaseSupportFragment_ViewBinding {
  private VideoSubmit1Fragment target;

  /**
   * Both view fields keep the clickable views so that unbind can detach their listeners.
   */
  private View view7f070114;

  private View view7f070043;

  public VideoSubmit1Fragment_ViewBinding(final VideoSubmit1Fragment target, View source) {
    super(target, source);

    this.target = target;

    target.radio1 = Utils.findRequiredViewAsType(source, R.id.radio_1, "field 'radio1'", RadioButton.class);
    target.radio2 = Utils.findRequiredViewAsType(source, R.id.radio_2, "field 'radio2'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.addLayout = Utils.findRequiredViewAsType(source, R.id.add_layout, "field 'addLayout'", LinearLayout.class);
    // Each required lookup throws with the quoted description if the id is missing from the
    // layout.
    view7f070043 = Utils.findRequiredView(source, R.id.add_btn, "field 'addBtn' and method 'clickAdd'");
    target.addBtn = Utils.castView(view7f070043, R.id.add_btn, "field 'addBtn'", TextView.class);
    // The debouncing listener filters rapid repeat taps, so a double tap does not open the add
    // screen twice.
    view7f070043.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAdd();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view7f070114 = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickNextStep'");
    target.button = Utils.castView(view7f070114, R.id.button, "field 'button'", Button.class);
    view7f070114.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNextStep();
      }
    });
  }

  @Override
  public void unbind() {
    VideoSubmit1Fragment target = this.target;
    // A second unbind throws, because target is cleared before any other work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radio1 = null;
    target.radio2 = null;
    target.radioGroup = null;
    target.addLayout = null;
    target.addBtn = null;
    target.recyclerView = null;
    target.button = null;

    // Removing the listeners drops the views' references to the fragment held through the
    // anonymous classes.
    view7f070043.setOnClickListener(null);
    view7f070043 = null;
    view7f070114.setOnClickListener(null);
    view7f070114 = null;

    // The base unbind runs last, after this class's own fields and listeners are released.
    super.unbind();
  }
}

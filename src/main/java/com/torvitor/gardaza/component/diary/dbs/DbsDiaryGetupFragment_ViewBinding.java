/*
 * Connects DbsDiaryGetupFragment's view fields to views in the inflated layout and routes clicks
 * on time_view and symptom_description to clickTime and clickSymptom. The constructor runs after
 * the base binding and fills every bound field. unbind reverses this: it clears the fields and the
 * two click listeners before calling the base unbind, and it may run only once.
 */
package com.torvitor.gardaza.component.diary.dbs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment_ViewBinding;

public class DbsDiaryGetupFragment_ViewBinding extends BaseSupportToolbarFragment_ViewBinding {
  /**
   * Cleared by unbind; null marks the binding as already released.
   */
  private DbsDiaryGetupFragment target;

  /**
   * Kept so unbind can detach the click listener set on it.
   */
  private View timeViewBinding;

  private View symptomDescriptionBinding;

  public DbsDiaryGetupFragment_ViewBinding(DbsDiaryGetupFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each required lookup fails, naming the quoted field, if the id is absent from the layout, so
    // the layout must contain every bound id.
    target.symptomView = Utils.findRequiredViewAsType(source, R.id.symptom_view, "field 'symptomView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.time_view, "field 'timeView' and method 'clickTime'");
    target.timeView = Utils.castView(view, R.id.time_view, "field 'timeView'", TextView.class);
    timeViewBinding = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a double
    // tap opens the picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTime();
      }
    });
    target.image1 = Utils.findRequiredViewAsType(source, R.id.image1, "field 'image1'", ImageView.class);
    target.symptomTime = Utils.findRequiredViewAsType(source, R.id.symptom_time, "field 'symptomTime'", ConstraintLayout.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.addView = Utils.findRequiredViewAsType(source, R.id.add_view, "field 'addView'", TextView.class);
    // This id comes from the com.lihang R class, not the app's own.
    target.image = Utils.findRequiredViewAsType(source, com.lihang.R.id.image, "field 'image'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.symptom_description, "field 'symptomDescription' and method 'clickSymptom'");
    target.symptomDescription = Utils.castView(view, R.id.symptom_description, "field 'symptomDescription'", ConstraintLayout.class);
    symptomDescriptionBinding = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSymptom();
      }
    });
    target.symptomGroup = Utils.findRequiredViewAsType(source, R.id.symptom_group, "field 'symptomGroup'", LinearLayout.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", TextView.class);
    target.rbHave = Utils.findRequiredViewAsType(source, R.id.rb_have, "field 'rbHave'", RadioButton.class);
    target.rbNo = Utils.findRequiredViewAsType(source, R.id.rb_no, "field 'rbNo'", RadioButton.class);
    target.rgEffective = Utils.findRequiredViewAsType(source, R.id.rg_effective, "field 'rgEffective'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    DbsDiaryGetupFragment target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.symptomView = null;
    target.timeView = null;
    target.image1 = null;
    target.symptomTime = null;
    target.description = null;
    target.addView = null;
    target.image = null;
    target.symptomDescription = null;
    target.symptomGroup = null;
    target.textView = null;
    target.rbHave = null;
    target.rbNo = null;
    target.rgEffective = null;

    // Listeners are removed so these views no longer reference the fragment.
    timeViewBinding.setOnClickListener(null);
    timeViewBinding = null;
    symptomDescriptionBinding.setOnClickListener(null);
    symptomDescriptionBinding = null;

    super.unbind();
  }
}

/*
 * Binds the ReserveActivity3 layout's views to the activity's fields and routes the button's click
 * to clickButton, then undoes all of it in unbind. The two-argument constructor looks up each view
 * by id under the given root, and the one-argument form uses the window's decor view as that root.
 * The button view is also kept in a private field so unbind can remove its listener. unbind works
 * once, because it clears target first and a second call throws.
 */
package com.torvitor.gardaza.component.remoteProgram.submit;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.SetSymptomView;

public class ReserveActivity3_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private ReserveActivity3 target;

  /**
   * The button view that gets the click listener, kept so unbind can detach it.
   */
  private View view2131296582;

  public ReserveActivity3_ViewBinding(ReserveActivity3 target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReserveActivity3_ViewBinding(final ReserveActivity3 target, View source) {
    // The superclass binds its own views from the same root before this class binds its fields.
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws, naming the field, if the id is missing or the view has a
    // different class, so the layout must contain every id used here.
    target.ssvSite = Utils.findRequiredViewAsType(source, R.id.ssv_site, "field 'ssvSite'", SetSymptomView.class);
    target.llOtherInfo = Utils.findRequiredViewAsType(source, R.id.ll_other_info, "field 'llOtherInfo'", LinearLayout.class);
    target.ssvSymptom = Utils.findRequiredViewAsType(source, R.id.ssv_symptom, "field 'ssvSymptom'", SetSymptomView.class);
    target.mDuringSymptom = Utils.findRequiredViewAsType(source, R.id.mDuring_symptom, "field 'mDuringSymptom'", SetSymptomView.class);
    target.etNote = Utils.findRequiredViewAsType(source, R.id.et_note, "field 'etNote'", EditText.class);
    target.snmLl = Utils.findRequiredViewAsType(source, R.id.snm_ll, "field 'snmLl'", LinearLayout.class);
    target.etNote2 = Utils.findRequiredViewAsType(source, R.id.et_note_2, "field 'etNote2'", EditText.class);
    target.etNumber = Utils.findRequiredViewAsType(source, R.id.et_number, "field 'etNumber'", TextView.class);
    // One lookup serves both the field and the listener, which is why the error text names both.
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickButton'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    view2131296582 = view;
    // The debouncing listener drops further clicks that arrive before it re-enables itself, so a
    // fast double tap runs clickButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton();
      }
    });
    target.siteLl = Utils.findRequiredViewAsType(source, R.id.site_Ll, "field 'siteLl'", LinearLayout.class);
    target.symptomLl = Utils.findRequiredViewAsType(source, R.id.symptom_Ll, "field 'symptomLl'", LinearLayout.class);
    target.duringLl = Utils.findRequiredViewAsType(source, R.id.during_Ll, "field 'duringLl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ReserveActivity3 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later unbind call fails at the check above.
    this.target = null;

    target.ssvSite = null;
    target.llOtherInfo = null;
    target.ssvSymptom = null;
    target.mDuringSymptom = null;
    target.etNote = null;
    target.snmLl = null;
    target.etNote2 = null;
    target.etNumber = null;
    target.button = null;
    target.siteLl = null;
    target.symptomLl = null;
    target.duringLl = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    view2131296582.setOnClickListener(null);
    view2131296582 = null;

    super.unbind();
  }
}

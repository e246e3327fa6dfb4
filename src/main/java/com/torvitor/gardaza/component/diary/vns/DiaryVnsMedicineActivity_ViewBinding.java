/*
 * Connects DiaryVnsMedicineActivity's annotated fields to views found by id under a root view, and
 * sends clicks on the date field to clickDate. unbind then clears every field and the click
 * listener, and a second call throws.
 */
package com.torvitor.gardaza.component.diary.vns;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.flowlayout.LimitInputCountTagFlowLayout;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;

public class DiaryVnsMedicineActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DiaryVnsMedicineActivity target;

  private View etDateView;

  public DiaryVnsMedicineActivity_ViewBinding(DiaryVnsMedicineActivity target) {
    // With no root given, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public DiaryVnsMedicineActivity_ViewBinding(DiaryVnsMedicineActivity target, View source) {
    super(target, source);

    this.target = target;

    target.tvTagLabel1 = Utils.findRequiredViewAsType(source, R.id.tv_tagLabel1, "field 'tvTagLabel1'", TextView.class);
    target.flowlayoutTag1 = Utils.findRequiredViewAsType(source, R.id.flowlayout_tag1, "field 'flowlayoutTag1'", TagFlowLayout.class);
    target.tvTagLabel2 = Utils.findRequiredViewAsType(source, R.id.tv_tagLabel2, "field 'tvTagLabel2'", TextView.class);
    target.flowlayoutTag2 = Utils.findRequiredViewAsType(source, R.id.flowlayout_tag2, "field 'flowlayoutTag2'", LimitInputCountTagFlowLayout.class);
    target.etMg = Utils.findRequiredViewAsType(source, R.id.et_mg, "field 'etMg'", EditText.class);
    // The date view is looked up once, cast into etDate and also kept in etDateView so unbind can
    // detach its listener.
    View view = Utils.findRequiredView(source, R.id.et_date, "field 'etDate' and method 'clickDate'");
    target.etDate = Utils.castView(view, R.id.et_date, "field 'etDate'", EditText.class);
    etDateView = view;
    // The debouncing listener ignores rapid repeated clicks before calling clickDate.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDate();
      }
    });
  }

  @Override
  public void unbind() {
    DiaryVnsMedicineActivity target = this.target;
    // A null target means the bindings were already cleared, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTagLabel1 = null;
    target.flowlayoutTag1 = null;
    target.tvTagLabel2 = null;
    target.flowlayoutTag2 = null;
    target.etMg = null;
    target.etDate = null;

    etDateView.setOnClickListener(null);
    etDateView = null;

    // The parent's bindings are released after this class's own.
    super.unbind();
  }
}

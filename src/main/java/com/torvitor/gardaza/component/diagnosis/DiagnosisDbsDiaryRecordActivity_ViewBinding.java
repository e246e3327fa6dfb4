/*
 * Looks up the diary-record screen's views under a root view, stores each in a field of the target
 * activity, and sends taps on the date, previous and next text views to the activity's selectDate,
 * previous and next methods. The constructor lets the base binding attach first, then fills this
 * screen's fields. unbind reverses this: it nulls the target's fields, removes the three click
 * listeners, then lets the base class release its own bindings. unbind may run only once per
 * instance, because the cleared target field is what marks the binding as released.
 */
package com.torvitor.gardaza.component.diagnosis;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.DbsChartView;

public class DiagnosisDbsDiaryRecordActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null only while bound; unbind sets it to null and then checks it, so a second unbind call
   * fails instead of silently running.
   */
  private DiagnosisDbsDiaryRecordActivity target;

  /**
   * The clickable views are kept here as well as in the target, because unbind nulls the target's
   * fields first and still needs these views to remove their listeners.
   */
  private View tvDateView;

  private View tvPreviousView;

  private View tvNextView;

  public DiagnosisDbsDiaryRecordActivity_ViewBinding(DiagnosisDbsDiaryRecordActivity target) {
    // The window's decor view is used as the root, so every id is searched for across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public DiagnosisDbsDiaryRecordActivity_ViewBinding(final DiagnosisDbsDiaryRecordActivity target,
      View source) {
    // The base binding goes first, so shared views from the parent class are in place before this
    // screen's fields are set.
    super(target, source);

    this.target = target;

    View view;
    // If the id is missing from the layout, findRequiredView throws, and the quoted text names the
    // field and method in the error.
    view = Utils.findRequiredView(source, R.id.tv_date, "field 'tvDate' and method 'selectDate'");
    target.tvDate = Utils.castView(view, R.id.tv_date, "field 'tvDate'", TextView.class);
    tvDateView = view;
    // ButterKnife's debouncing listener collapses rapid repeated taps, so a quick double tap does
    // not call selectDate twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_previous, "field 'tvPrevious' and method 'previous'");
    target.tvPrevious = Utils.castView(view, R.id.tv_previous, "field 'tvPrevious'", TextView.class);
    tvPreviousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previous();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'next'");
    target.tvNext = Utils.castView(view, R.id.tv_next, "field 'tvNext'", TextView.class);
    tvNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    // findRequiredViewAsType finds and casts in one step; it is used for views that only need a
    // field and no click handler.
    target.radio1 = Utils.findRequiredViewAsType(source, R.id.radio_1, "field 'radio1'", RadioButton.class);
    target.radio2 = Utils.findRequiredViewAsType(source, R.id.radio_2, "field 'radio2'", RadioButton.class);
    target.radio3 = Utils.findRequiredViewAsType(source, R.id.radio_3, "field 'radio3'", RadioButton.class);
    target.radioGroupOne = Utils.findRequiredViewAsType(source, R.id.radioGroup_one, "field 'radioGroupOne'", RadioGroup.class);
    target.radio4 = Utils.findRequiredViewAsType(source, R.id.radio_4, "field 'radio4'", RadioButton.class);
    target.radio5 = Utils.findRequiredViewAsType(source, R.id.radio_5, "field 'radio5'", RadioButton.class);
    target.radio6 = Utils.findRequiredViewAsType(source, R.id.radio_6, "field 'radio6'", RadioButton.class);
    target.radioGroupTwo = Utils.findRequiredViewAsType(source, R.id.radioGroup_two, "field 'radioGroupTwo'", RadioGroup.class);
    target.chartImage = Utils.findRequiredViewAsType(source, R.id.chart_image, "field 'chartImage'", DbsChartView.class);
    target.emptyBg = Utils.findRequiredViewAsType(source, R.id.emptyBg, "field 'emptyBg'", TextView.class);
    target.chartView = Utils.findRequiredViewAsType(source, R.id.chartView, "field 'chartView'", LinearLayout.class);
    target.recycleChart = Utils.findRequiredViewAsType(source, R.id.recycle_chart, "field 'recycleChart'", RecyclerView.class);
    target.onOffTime = Utils.findRequiredViewAsType(source, R.id.on_off_time, "field 'onOffTime'", LinearLayout.class);
    target.recycleMedicineTime = Utils.findRequiredViewAsType(source, R.id.recycle_medicine_time, "field 'recycleMedicineTime'", RecyclerView.class);
    target.medicineFood = Utils.findRequiredViewAsType(source, R.id.medicine_food, "field 'medicineFood'", LinearLayout.class);
    target.recycleMedicineDetail = Utils.findRequiredViewAsType(source, R.id.recycle_medicine_detail, "field 'recycleMedicineDetail'", RecyclerView.class);
    target.medicineDetail = Utils.findRequiredViewAsType(source, R.id.medicine_detail, "field 'medicineDetail'", LinearLayout.class);
    target.recycleFoodDetail = Utils.findRequiredViewAsType(source, R.id.recycle_food_detail, "field 'recycleFoodDetail'", RecyclerView.class);
    target.foodDetail = Utils.findRequiredViewAsType(source, R.id.food_detail, "field 'foodDetail'", LinearLayout.class);
    target.medicineFoodTime = Utils.findRequiredViewAsType(source, R.id.medicine_food_time, "field 'medicineFoodTime'", TextView.class);
    target.nested = Utils.findRequiredViewAsType(source, R.id.Nested, "field 'nested'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    DiagnosisDbsDiaryRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a re-entrant or repeated unbind hits the guard above.
    this.target = null;

    target.tvDate = null;
    target.tvPrevious = null;
    target.tvNext = null;
    target.radio1 = null;
    target.radio2 = null;
    target.radio3 = null;
    target.radioGroupOne = null;
    target.radio4 = null;
    target.radio5 = null;
    target.radio6 = null;
    target.radioGroupTwo = null;
    target.chartImage = null;
    target.emptyBg = null;
    target.chartView = null;
    target.recycleChart = null;
    target.onOffTime = null;
    target.recycleMedicineTime = null;
    target.medicineFood = null;
    target.recycleMedicineDetail = null;
    target.medicineDetail = null;
    target.recycleFoodDetail = null;
    target.foodDetail = null;
    target.medicineFoodTime = null;
    target.nested = null;

    // Removing the listeners drops the anonymous classes' reference to the activity, so the views
    // no longer keep it reachable.
    tvDateView.setOnClickListener(null);
    tvDateView = null;
    tvPreviousView.setOnClickListener(null);
    tvPreviousView = null;
    tvNextView.setOnClickListener(null);
    tvNextView = null;

    // The base class is released last, mirroring the constructor, where it was bound first.
    super.unbind();
  }
}

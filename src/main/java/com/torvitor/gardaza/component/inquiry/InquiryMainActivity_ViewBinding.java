/*
 * Binds InquiryMainActivity's views and click handlers through ButterKnife. Every lookup is
 * required, so a missing id or a wrong view type fails during construction. Six views get a
 * DebouncingOnClickListener that forwards to an activity method, and those views are also stored
 * here so unbind can detach them. The remaining views are only assigned to fields. unbind clears
 * the target reference first, nulls all nineteen bound fields, removes the six listeners and
 * finally calls the base unbind, so a repeated call throws instead of running twice.
 */
package com.torvitor.gardaza.component.inquiry;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class InquiryMainActivity_ViewBinding extends BaseActivity_ViewBinding {
  private InquiryMainActivity target;

  private View etSearchClickView;

  private View ongoingInquiryClickView;

  private View allServiceClickView;

  private View inquiryClickView;

  private View videoClickView;

  private View mToScanClickView;

  public InquiryMainActivity_ViewBinding(InquiryMainActivity target) {
    // Uses the window's decor view as the lookup root, which covers the entire activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public InquiryMainActivity_ViewBinding(final InquiryMainActivity target, View source) {
    super(target, source);

    this.target = target;

    // Several field names differ from their ids; for example, rv_doctor binds to recyclerView and
    // ll_no_list binds to mNothingRv.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_doctor, "field 'recyclerView'", RecyclerView.class);
    View view;
    // Here the search box is bound as a click target that calls quiryList, and it is also kept as
    // the EditText field.
    view = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch' and method 'quiryList'");
    target.etSearch = Utils.castView(view, R.id.et_search, "field 'etSearch'", EditText.class);
    etSearchClickView = view;
    // Each debouncing listener drops rapid repeated clicks before calling the activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.quiryList();
      }
    });
    // ongoing_inquiry, the three filter tabs and mToScan follow the same pattern: one lookup, a
    // cast into the field, the view stored for unbind, and a listener attached.
    view = Utils.findRequiredView(source, R.id.ongoing_inquiry, "field 'ongoingInquiry' and method 'clickOngoing'");
    target.ongoingInquiry = Utils.castView(view, R.id.ongoing_inquiry, "field 'ongoingInquiry'", TextView.class);
    ongoingInquiryClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOngoing();
      }
    });
    view = Utils.findRequiredView(source, R.id.all_service, "field 'allService' and method 'AllServiceClick'");
    target.allService = Utils.castView(view, R.id.all_service, "field 'allService'", TextView.class);
    allServiceClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.AllServiceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.inquiry, "field 'inquiry' and method 'inquiryClick'");
    target.inquiry = Utils.castView(view, R.id.inquiry, "field 'inquiry'", TextView.class);
    inquiryClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inquiryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.video, "field 'video' and method 'videoClick'");
    target.video = Utils.castView(view, R.id.video, "field 'video'", TextView.class);
    videoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoClick();
      }
    });
    // From here to cardView the views are display-only lookups with no listener, but each is still
    // required and throws if missing.
    target.linearSerice = Utils.findRequiredViewAsType(source, R.id.linear_service, "field 'linearSerice'", LinearLayout.class);
    target.linearPosition = Utils.findRequiredViewAsType(source, R.id.linear_position, "field 'linearPosition'", LinearLayout.class);
    target.diseaseSysptom = Utils.findRequiredViewAsType(source, R.id.disease_symptom, "field 'diseaseSysptom'", TagFlowLayout.class);
    target.diseaseName = Utils.findRequiredViewAsType(source, R.id.disease_name, "field 'diseaseName'", LinearLayout.class);
    target.linearMy = Utils.findRequiredViewAsType(source, R.id.linear_my, "field 'linearMy'", RelativeLayout.class);
    target.linearOther = Utils.findRequiredViewAsType(source, R.id.linear_other, "field 'linearOther'", RelativeLayout.class);
    target.otherDoctor = Utils.findRequiredViewAsType(source, R.id.other_doctor, "field 'otherDoctor'", RecyclerView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
    // mToScan is a click target as well as a field; toScanClick receives its taps.
    view = Utils.findRequiredView(source, R.id.mToScan, "field 'mToScan' and method 'toScanClick'");
    target.mToScan = Utils.castView(view, R.id.mToScan, "field 'mToScan'", TextView.class);
    mToScanClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toScanClick();
      }
    });
    target.mNothingRv = Utils.findRequiredViewAsType(source, R.id.ll_no_list, "field 'mNothingRv'", LinearLayout.class);
    target.llHaveDoctor = Utils.findRequiredViewAsType(source, R.id.ll_have_doctor, "field 'llHaveDoctor'", LinearLayout.class);
    // tv_search is bound only as a field here, with no click handler, unlike the list screen,
    // where it starts a search.
    target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", TextView.class);
  }

  @Override
  public void unbind() {
    InquiryMainActivity target = this.target;
    // Nulling target before anything else makes a second unbind fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is cleared so that the activity holds no stale view
    // references.
    target.refreshLayout = null;
    target.recyclerView = null;
    target.etSearch = null;
    target.ongoingInquiry = null;
    target.allService = null;
    target.inquiry = null;
    target.video = null;
    target.linearSerice = null;
    target.linearPosition = null;
    target.diseaseSysptom = null;
    target.diseaseName = null;
    target.linearMy = null;
    target.linearOther = null;
    target.otherDoctor = null;
    target.cardView = null;
    target.mToScan = null;
    target.mNothingRv = null;
    target.llHaveDoctor = null;
    target.tvSearch = null;

    // Only the six views that received listeners are detached; the display-only fields have
    // nothing to remove.
    etSearchClickView.setOnClickListener(null);
    etSearchClickView = null;
    ongoingInquiryClickView.setOnClickListener(null);
    ongoingInquiryClickView = null;
    allServiceClickView.setOnClickListener(null);
    allServiceClickView = null;
    inquiryClickView.setOnClickListener(null);
    inquiryClickView = null;
    videoClickView.setOnClickListener(null);
    videoClickView = null;
    mToScanClickView.setOnClickListener(null);
    mToScanClickView = null;

    // The base binding is released after this class's own fields and listeners.
    super.unbind();
  }
}

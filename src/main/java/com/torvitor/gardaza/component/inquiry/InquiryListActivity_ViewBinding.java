/*
 * Binds InquiryListActivity's views and click handlers through ButterKnife. Each required view is
 * found in the source view, cast to its field's type and stored on the target. Each clickable view
 * gets a DebouncingOnClickListener that forwards to the matching activity method. Views with
 * handlers are also kept here so that unbind can detach their listeners. unbind clears the target
 * reference, nulls every bound field, removes the listeners and then calls the base unbind.
 */
package com.torvitor.gardaza.component.inquiry;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;

public class InquiryListActivity_ViewBinding extends BaseActivity_ViewBinding {
  private InquiryListActivity target;

  private View allServiceClickView;

  private View inquiryClickView;

  private View videoClickView;

  private View clearBtnClickView;

  private View cancelSearchClickView;

  private View tvSearchClickView;

  /**
   * Uses the window's decor view as the root, so lookups cover the whole activity layout.
   */
  public InquiryListActivity_ViewBinding(InquiryListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InquiryListActivity_ViewBinding(final InquiryListActivity target, View source) {
    // The base binding runs first and binds whatever BaseActivity declares.
    super(target, source);

    this.target = target;

    // Throws if the id is absent or the view is not an EditText; the description string is used in
    // that error message.
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    View view;
    // This view serves both as a field and as a click target, so it is looked up once and then
    // cast separately.
    view = Utils.findRequiredView(source, R.id.all_service, "field 'allService' and method 'AllServiceClick'");
    target.allService = Utils.castView(view, R.id.all_service, "field 'allService'", TextView.class);
    allServiceClickView = view;
    // The debouncing listener drops rapid repeated clicks before forwarding to the activity.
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
    target.diseaseSysptom = Utils.findRequiredViewAsType(source, R.id.disease_symptom, "field 'diseaseSysptom'", TagFlowLayout.class);
    target.diseaseName = Utils.findRequiredViewAsType(source, R.id.disease_name, "field 'diseaseName'", LinearLayout.class);
    // clear_btn, cancel_search and tv_search are bound only to methods, with no field, so the view
    // is kept solely for unbind.
    view = Utils.findRequiredView(source, R.id.clear_btn, "method 'clearClick'");
    clearBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_search, "method 'cancelClick'");
    cancelSearchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_search, "method 'search'");
    tvSearchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
  }

  @Override
  public void unbind() {
    InquiryListActivity target = this.target;
    // Nulling target first makes a second unbind throw instead of touching already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.allService = null;
    target.inquiry = null;
    target.video = null;
    target.diseaseSysptom = null;
    target.diseaseName = null;

    // Removing the listeners drops the views' references to the activity through the anonymous
    // listeners.
    allServiceClickView.setOnClickListener(null);
    allServiceClickView = null;
    inquiryClickView.setOnClickListener(null);
    inquiryClickView = null;
    videoClickView.setOnClickListener(null);
    videoClickView = null;
    clearBtnClickView.setOnClickListener(null);
    clearBtnClickView = null;
    cancelSearchClickView.setOnClickListener(null);
    cancelSearchClickView = null;
    tvSearchClickView.setOnClickListener(null);
    tvSearchClickView = null;

    // The base binding is released last, after this class's own bindings.
    super.unbind();
  }
}

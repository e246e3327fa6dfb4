/*
 * Connects InquiryMessageActivity's annotated fields and click methods to its views. The
 * constructor finds each required view in the source hierarchy and assigns it to the target. It
 * puts debounced listeners on title_right, button and left_btn that call clickTitleRight,
 * clickButton and clickLeftBtn. unbind undoes this once, clearing the fields and listeners.
 */
package com.torvitor.gardaza.component.inquiry;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.nim.uikit.R;

public class InquiryMessageActivity_ViewBinding implements Unbinder {
  private InquiryMessageActivity target;

  /**
   * These views are kept only so that unbind can remove their listeners.
   */
  private View titleRightViewRef;
  private View buttonViewRef;
  private View leftBtnViewRef;

  public InquiryMessageActivity_ViewBinding(InquiryMessageActivity target) {
    // Searches the window's whole decor view, so any view in the activity layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public InquiryMessageActivity_ViewBinding(final InquiryMessageActivity target, View source) {
    this.target = target;

    View view;
    // findRequired* throws when the ID is missing or has the wrong type; the quoted description
    // names the field in that error.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
    view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.title_right, "field 'titleRight' and method 'clickTitleRight'");
    target.titleRight = Utils.castView(view, com.torvitor.gardaza.R.id.title_right, "field 'titleRight'", TextView.class);
    titleRightViewRef = view;
    // Debounced so that rapid repeat taps do not call the handler more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTitleRight();
      }
    });
    target.activityBaseToolbar = Utils.findRequiredViewAsType(source, R.id.activity_base_toolbar, "field 'activityBaseToolbar'", Toolbar.class);
    target.flViewContent = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.content_layout, "field 'flViewContent'", FrameLayout.class);
    target.buttonLayout = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.button_layout, "field 'buttonLayout'", ViewGroup.class);
    view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.button, "field 'button' and method 'clickButton'");
    target.button = Utils.castView(view, com.torvitor.gardaza.R.id.button, "field 'button'", Button.class);
    buttonViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton();
      }
    });
    target.tvEndDate = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_end_date, "field 'tvEndDate'", TextView.class);
    target.medicineTalkFinish = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.medicine_talk_finish, "field 'medicineTalkFinish'", ConstraintLayout.class);
    target.tvTips2 = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_tips_2, "field 'tvTips2'", TextView.class);
    target.tvTips3 = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_tips_3, "field 'tvTips3'", TextView.class);
    target.clUnusedDes = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.cl_unused_des, "field 'clUnusedDes'", ConstraintLayout.class);
    target.tvPrescription = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_prescription, "field 'tvPrescription'", TextView.class);
    // left_btn has no field on the target; only its click listener is wired.
    view = Utils.findRequiredView(source, R.id.left_btn, "method 'clickLeftBtn'");
    leftBtnViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLeftBtn();
      }
    });
  }

  @Override
  public void unbind() {
    InquiryMessageActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.titleRight = null;
    target.activityBaseToolbar = null;
    target.flViewContent = null;
    target.buttonLayout = null;
    target.button = null;
    target.tvEndDate = null;
    target.medicineTalkFinish = null;
    target.tvTips2 = null;
    target.tvTips3 = null;
    target.clUnusedDes = null;
    target.tvPrescription = null;

    // Removing the listeners stops the views from keeping a reference to the activity after
    // unbinding.
    titleRightViewRef.setOnClickListener(null);
    titleRightViewRef = null;
    buttonViewRef.setOnClickListener(null);
    buttonViewRef = null;
    leftBtnViewRef.setOnClickListener(null);
    leftBtnViewRef = null;
  }
}

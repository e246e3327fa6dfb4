/*
 * Finds the views of a DoctorPicturePreviewActivity in a root view and fills its annotated fields.
 * Taps on the previous, delete and next controls are forwarded through debounced listeners to
 * last, onIconRightClicked and next. unbind reverses this once: it nulls the fields, detaches the
 * three listeners and then releases the base binding.
 */
package com.torvitor.gardaza.component.person.picture;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.InnerImageView;

public class DoctorPicturePreviewActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Cleared on unbind; a null value marks this binding as already released.
   */
  private DoctorPicturePreviewActivity target;

  /**
   * These views are kept so their listeners can be removed in unbind; iv_right is referenced only
   * here, because the activity has no field for it.
   */
  private View ivLeftView;

  private View llDeleteView;

  private View ivRightView;

  public DoctorPicturePreviewActivity_ViewBinding(DoctorPicturePreviewActivity target) {
    // Looks up views under the window's decor view, so the layout must already be set on the
    // activity.
    this(target, target.getWindow().getDecorView());
  }

  public DoctorPicturePreviewActivity_ViewBinding(final DoctorPicturePreviewActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or its view has another type. The toolbar
    // and time-text ids come from the uikit module's resources rather than the app's own.
    target.leftBtn = Utils.findRequiredViewAsType(source, R.id.left_back, "field 'leftBtn'", InnerImageView.class);
    target.activityBaseToolbar = Utils.findRequiredViewAsType(source, com.netease.nim.uikit.R.id.activity_base_toolbar, "field 'activityBaseToolbar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_pager, "field 'viewPager'", ViewPager.class);
    // iv_left is both the ivLeft field and the trigger for last, so it is found once and then cast
    // for the field.
    view = Utils.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'last'");
    target.ivLeft = Utils.castView(view, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    ivLeftView = view;
    // The debouncing listener filters a tap that arrives before the previous one has finished
    // being dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.last();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_delete, "field 'llDelete' and method 'onIconRightClicked'");
    target.llDelete = Utils.castView(view, R.id.ll_delete, "field 'llDelete'", LinearLayout.class);
    llDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIconRightClicked();
      }
    });
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, com.netease.nim.uikit.R.id.tv_time, "field 'tvTime'", TextView.class);
    target.icTime = Utils.findRequiredViewAsType(source, R.id.ic_time, "field 'icTime'", ImageView.class);
    target.icName = Utils.findRequiredViewAsType(source, R.id.ic_name, "field 'icName'", ImageView.class);
    // Only the click is bound here, and it goes to next; there is no matching field on the
    // activity.
    view = Utils.findRequiredView(source, R.id.iv_right, "method 'next'");
    ivRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
  }

  @Override
  public void unbind() {
    DoctorPicturePreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftBtn = null;
    target.activityBaseToolbar = null;
    target.viewPager = null;
    target.ivLeft = null;
    target.llDelete = null;
    target.tvName = null;
    target.tvTime = null;
    target.icTime = null;
    target.icName = null;

    // Listeners are removed before the references are dropped, so the views stop holding callbacks
    // into the released activity.
    ivLeftView.setOnClickListener(null);
    ivLeftView = null;
    llDeleteView.setOnClickListener(null);
    llDeleteView = null;
    ivRightView.setOnClickListener(null);
    ivRightView = null;

    super.unbind();
  }
}

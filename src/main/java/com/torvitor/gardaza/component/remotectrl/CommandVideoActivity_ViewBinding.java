/*
 * Binds the views of a video call screen into fields of CommandVideoActivity and connects five
 * clickable views to its handler methods. The constructor looks each view up under the given root
 * and attaches debouncing click listeners. The clickable views are also kept in this object, so
 * unbind can remove their listeners after clearing the activity's fields. The superclass binds
 * first in the constructor and unbinds last.
 */
package com.torvitor.gardaza.component.remotectrl;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class CommandVideoActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Kept so unbind can clear the activity's fields; it is set to null there, which is how a second
   * unbind is detected.
   */
  private CommandVideoActivity target;

  /**
   * Clickable views are kept here, apart from the activity's fields, because some are bound only
   * for their click handler and unbind still has to remove those listeners.
   */
  private View iconHandonView;

  private View iconSwitchView;

  private View iconAgreeView;

  private View iconHandon2View;

  private View ivBackView;

  /**
   * Uses the window's decor view as the root, so each id below is searched for across the whole
   * activity layout.
   */
  public CommandVideoActivity_ViewBinding(CommandVideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CommandVideoActivity_ViewBinding(final CommandVideoActivity target, View source) {
    super(target, source);

    this.target = target;

    // A required lookup: if the id is absent or the view is not of the given class, ButterKnife
    // throws an exception naming the quoted field.
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", FrameLayout.class);
    View view;
    // This view is both stored in a field and given a click handler, so it is looked up once and
    // then cast.
    view = Utils.findRequiredView(source, R.id.icon_handon, "field 'iconHandon' and method 'clickHandon'");
    target.iconHandon = Utils.castView(view, R.id.icon_handon, "field 'iconHandon'", ImageView.class);
    iconHandonView = view;
    // The debouncing listener drops taps that arrive before the main thread re-enables clicks, so
    // a quick double tap produces one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHandon();
      }
    });
    target.msgBox = Utils.findRequiredViewAsType(source, R.id.msg_box, "field 'msgBox'", RecyclerView.class);
    target.doctorImage = Utils.findRequiredViewAsType(source, R.id.doctor_image, "field 'doctorImage'", ImageView.class);
    target.doctorName = Utils.findRequiredViewAsType(source, R.id.doctor_name, "field 'doctorName'", TextView.class);
    target.tv_wait = Utils.findRequiredViewAsType(source, R.id.tv_wait, "field 'tv_wait'", TextView.class);
    target.hospitalName = Utils.findRequiredViewAsType(source, R.id.hospital_name, "field 'hospitalName'", TextView.class);
    target.cl_accept = Utils.findRequiredViewAsType(source, R.id.cl_accept, "field 'cl_accept'", ConstraintLayout.class);
    target.cl_ongoing = Utils.findRequiredViewAsType(source, R.id.cl_ongoing, "field 'cl_ongoing'", ConstraintLayout.class);
    // Only a click handler is bound here; the activity gets no field for this view.
    view = Utils.findRequiredView(source, R.id.icon_switch, "method 'clickSwitchCamera'");
    iconSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSwitchCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_agree, "method 'agreeVideo'");
    iconAgreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.agreeVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_handon_2, "method 'clickHandon2'");
    iconHandon2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHandon2();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'left_btn'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left_btn();
      }
    });
  }

  @Override
  public void unbind() {
    CommandVideoActivity target = this.target;
    // Calling unbind a second time fails here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoLayout = null;
    target.iconHandon = null;
    target.msgBox = null;
    target.doctorImage = null;
    target.doctorName = null;
    target.tv_wait = null;
    target.hospitalName = null;
    target.cl_accept = null;
    target.cl_ongoing = null;

    iconHandonView.setOnClickListener(null);
    iconHandonView = null;
    iconSwitchView.setOnClickListener(null);
    iconSwitchView = null;
    iconAgreeView.setOnClickListener(null);
    iconAgreeView = null;
    iconHandon2View.setOnClickListener(null);
    iconHandon2View = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;

    // The base bindings are released after this class's own, the reverse of the constructor order.
    super.unbind();
  }
}

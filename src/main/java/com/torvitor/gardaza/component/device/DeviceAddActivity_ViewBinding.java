/*
 * Binds DeviceAddActivity's serial input and image view and routes clicks on the title's right
 * action to clickTitleRight, undoing all of it in unbind. R here is imported from com.lihang, so
 * the text id comes from that class, while imageview and title_right use the app's R by full name.
 */
package com.torvitor.gardaza.component.device;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lihang.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.ClearableEditText;

public class DeviceAddActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DeviceAddActivity target;

  /**
   * Kept because the title action has no field on the activity but its listener must still be
   * removed on unbind.
   */
  private View titleRightView;

  public DeviceAddActivity_ViewBinding(DeviceAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DeviceAddActivity_ViewBinding(final DeviceAddActivity target, View source) {
    super(target, source);

    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", ClearableEditText.class);
    target.imageview = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.imageview, "field 'imageview'", ImageView.class);
    // Lookup fails if the layout lacks title_right, which is the only route to clickTitleRight.
    View view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.title_right, "method 'clickTitleRight'");
    titleRightView = view;
    // Debounced, so a rapid double tap on save calls clickTitleRight once and sends one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTitleRight();
      }
    });
  }

  @Override
  public void unbind() {
    DeviceAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.imageview = null;

    // Detaching the listener releases its hold on the activity.
    titleRightView.setOnClickListener(null);
    titleRightView = null;

    super.unbind();
  }
}

/*
 * Connects PrescriptionDetailActivity's fields to the views in its layout, routes clicks to its
 * handlers, and undoes all of it in unbind(). The constructor looks up each view by id, fails if
 * it is missing or has the wrong type, and wraps clicks in a debouncing listener. It keeps the
 * clickable views so unbind() can clear their listeners.
 */
package com.torvitor.gardaza.component.prescription;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class PrescriptionDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PrescriptionDetailActivity target;

  /**
   * view2131297184 holds the image view and view2131296582 the order button, kept so unbind() can
   * remove their listeners.
   */
  private View view2131297184;

  private View view2131296582;

  @UiThread
  public PrescriptionDetailActivity_ViewBinding(PrescriptionDetailActivity target) {
    // Without an explicit root, the window's decor view is searched, which covers the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrescriptionDetailActivity_ViewBinding(final PrescriptionDetailActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and its message names the field and method
    // that need the view.
    view = Utils.findRequiredView(source, R.id.image, "field 'imageView' and method 'onImageClick'");
    target.imageView = Utils.castView(view, R.id.image, "field 'imageView'", ImageView.class);
    view2131297184 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_set_button, "field 'button' and method 'clickButton'");
    target.button = Utils.castView(view, R.id.buy_set_button, "field 'button'", Button.class);
    view2131296582 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton();
      }
    });
    target.failure = Utils.findRequiredViewAsType(source, R.id.failure, "field 'failure'", TextView.class);
  }

  @Override
  public void unbind() {
    PrescriptionDetailActivity target = this.target;
    // A second unbind() throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.button = null;
    target.failure = null;

    // Listeners are removed so the views no longer hold the anonymous listeners that refer back to
    // the activity.
    view2131297184.setOnClickListener(null);
    view2131297184 = null;
    view2131296582.setOnClickListener(null);
    view2131296582 = null;

    super.unbind();
  }
}

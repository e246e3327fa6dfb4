/*
 * Connects the article activity to its layout. The constructor finds six required views under the
 * root, stores them in the activity's fields, and routes clicks on the star and forward icons to
 * clickCollect and clickForward. unbind may run only once; it nulls the fields, removes both
 * listeners and then releases the parent bindings.
 */
package com.torvitor.gardaza.component.discovery;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.nim.uikit.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.InnerImageView;

public class ArticleDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ArticleDetailActivity target;

  private View imageStarClickView;
  private View imageForwardClickView;

  /**
   * Searches from the window's decor view, so the layout must already be set on the window.
   */
  public ArticleDetailActivity_ViewBinding(ArticleDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ArticleDetailActivity_ViewBinding(final ArticleDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // ll_container is resolved through the imported R class, while the other ids name the app's
    // own R in full. Every id must exist in the inflated layout or binding throws.
    target.container = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'container'", LinearLayout.class);
    target.mAgent = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.mAgent, "field 'mAgent'", LinearLayout.class);
    target.tvStarNum = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_star_num, "field 'tvStarNum'", TextView.class);
    target.readCountTv = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.readCountTv, "field 'readCountTv'", TextView.class);
    view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.image_star, "field 'imageStar' and method 'clickCollect'");
    target.imageStar = Utils.castView(view, com.torvitor.gardaza.R.id.image_star, "field 'imageStar'", InnerImageView.class);
    imageStarClickView = view;
    // Debounced so a quick double tap sends a single collect request rather than two toggles.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCollect();
      }
    });
    view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.image_forward, "field 'imageForward' and method 'clickForward'");
    target.imageForward = Utils.castView(view, com.torvitor.gardaza.R.id.image_forward, "field 'imageForward'", InnerImageView.class);
    imageForwardClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickForward();
      }
    });
  }

  @Override
  public void unbind() {
    ArticleDetailActivity target = this.target;
    // A second unbind throws; target is cleared first so the binding stays marked as cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.mAgent = null;
    target.tvStarNum = null;
    target.readCountTv = null;
    target.imageStar = null;
    target.imageForward = null;

    // Detaching the listeners drops their captured reference to the activity.
    imageStarClickView.setOnClickListener(null);
    imageStarClickView = null;
    imageForwardClickView.setOnClickListener(null);
    imageForwardClickView = null;

    super.unbind();
  }
}

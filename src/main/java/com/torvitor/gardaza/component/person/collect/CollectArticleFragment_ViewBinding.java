/*
 * Binds CollectArticleFragment's two view fields to the views with ids recyclerview and
 * refreshLayout in the given root, and nulls them on unbind. unbind works only once: a second call
 * throws IllegalStateException.
 */
package com.torvitor.gardaza.component.person.collect;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class CollectArticleFragment_ViewBinding implements Unbinder {
  private CollectArticleFragment target;

  public CollectArticleFragment_ViewBinding(CollectArticleFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or has a different type, and it puts the
    // quoted field name into the error message.
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    CollectArticleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
    target.refreshLayout = null;
  }
}

/*
 * Binds the recycler view, empty-text view and refresh layout of a RecordQuestionnaireFragment
 * from its root view by id. Binding fails if any of them is missing or of the wrong type. unbind
 * nulls the three fields once; a second call throws IllegalStateException because target is
 * already null.
 */
package com.torvitor.gardaza.component.diagnosis;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class RecordQuestionnaireFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as spent.
   */
  private RecordQuestionnaireFragment target;

  public RecordQuestionnaireFragment_ViewBinding(RecordQuestionnaireFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    RecordQuestionnaireFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyText = null;
    target.refreshLayout = null;
  }
}

/*
 * Binds the single summary view of DiarySnmPeeTotalActivity. The constructor finds cur_situation
 * under the root and stores it as curSituation. unbind clears it once, throwing on a repeat call,
 * before calling the base unbind.
 */
package com.torvitor.gardaza.component.diary.snm;

import android.view.View;

import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.component.diary.view.SnmPeeView;

public class DiarySnmPeeTotalActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DiarySnmPeeTotalActivity target;

  /**
   * Defaults the root to the window's decor view.
   */
  public DiarySnmPeeTotalActivity_ViewBinding(DiarySnmPeeTotalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DiarySnmPeeTotalActivity_ViewBinding(DiarySnmPeeTotalActivity target, View source) {
    super(target, source);

    this.target = target;

    target.curSituation = Utils.findRequiredViewAsType(source, R.id.cur_situation, "field 'curSituation'", SnmPeeView.class);
  }

  @Override
  public void unbind() {
    DiarySnmPeeTotalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.curSituation = null;

    super.unbind();
  }
}

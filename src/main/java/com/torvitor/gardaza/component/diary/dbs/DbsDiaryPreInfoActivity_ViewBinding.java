/*
 * Binds DbsDiaryPreInfoActivity's button, checkBox and webview fields to views found under a root
 * view, and sends clicks on the button to the activity's jumpToActivity method. The constructor
 * must run after the activity's layout is in place: each lookup is a required one and fails if its
 * id is missing. unbind reverses the work: it clears the fields, detaches the click listener and
 * then lets the base class release its own bindings.
 */
package com.torvitor.gardaza.component.diary.dbs;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class DbsDiaryPreInfoActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DbsDiaryPreInfoActivity target;

  /**
   * Keeps the button view so unbind can remove its click listener after the field on the activity
   * has been cleared.
   */
  private View view7f090146;

  public DbsDiaryPreInfoActivity_ViewBinding(DbsDiaryPreInfoActivity target) {
    // With no root given, the window's decor view is the root, so every view in the activity's
    // layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public DbsDiaryPreInfoActivity_ViewBinding(final DbsDiaryPreInfoActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'jumpToActivity'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    view7f090146 = view;
    // A debouncing listener drops repeat clicks that arrive before the main thread's next posted
    // run, so a fast double tap calls jumpToActivity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToActivity();
      }
    });
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box, "field 'checkBox'", CheckBox.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  public void unbind() {
    DbsDiaryPreInfoActivity target = this.target;
    // A second unbind call fails here because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.button = null;
    target.checkBox = null;
    target.webview = null;

    view7f090146.setOnClickListener(null);
    view7f090146 = null;

    super.unbind();
  }
}

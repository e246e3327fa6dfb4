/*
 * Wires a HomeFragment's view fields and click handlers to the views in a given layout, and later
 * undoes that wiring. The constructor finds each required view by id, checks its type and assigns
 * it straight to the fragment's field. Five of those views also get debouncing click listeners
 * that forward to fragment methods. The binding keeps its own references to those five views so
 * that unbind can detach the listeners again. unbind may run only once; a second call throws.
 */
package com.torvitor.gardaza.component.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.common.view.DrawableTextView;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.view.AutoScrollViewPager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Null marks the bindings as already cleared.
   */
  private HomeFragment target;

  /**
   * This view and the other four click views below are kept only so unbind can remove their
   * listeners.
   */
  private View noticeClickView;

  private View taskClickView;

  private View youjiaClickView;

  private View moreArticleView;

  private View moreArrowView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    // Butter Knife throws if the id is absent or the view has the wrong class. The quoted
    // description appears in that exception's message.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", RefreshLayout.class);
    View view;
    // One lookup serves both the field and the click handler. castView then checks the type
    // separately for the field.
    view = Utils.findRequiredView(source, R.id.icon_notice, "field 'noticeView' and method 'clickNotice'");
    target.noticeView = Utils.castView(view, R.id.icon_notice, "field 'noticeView'", ImageView.class);
    noticeClickView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap calls clickNotice only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNotice(p0);
      }
    });
    target.homeBanner = Utils.findRequiredViewAsType(source, R.id.home_banner, "field 'homeBanner'", ImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", AutoScrollViewPager.class);
    target.dotsLl = Utils.findRequiredViewAsType(source, R.id.ll_dots, "field 'dotsLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.task_layout, "field 'taskLayout' and method 'clickTaskMore'");
    target.taskLayout = Utils.castView(view, R.id.task_layout, "field 'taskLayout'", RelativeLayout.class);
    taskClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTaskMore();
      }
    });
    target.taskTitle = Utils.findRequiredViewAsType(source, R.id.task_title, "field 'taskTitle'", TextView.class);
    target.taskNum = Utils.findRequiredViewAsType(source, R.id.task_num, "field 'taskNum'", TextView.class);
    target.taskDate = Utils.findRequiredViewAsType(source, R.id.task_date, "field 'taskDate'", TextView.class);
    target.doText = Utils.findRequiredViewAsType(source, R.id.do_text, "field 'doText'", TextView.class);
    target.articleGroup = Utils.findRequiredViewAsType(source, R.id.article_list, "field 'articleGroup'", LinearLayout.class);
    target.homeArticleTitle = Utils.findRequiredViewAsType(source, R.id.article_layout, "field 'homeArticleTitle'", LinearLayout.class);
    target.ll_main = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'll_main'", LinearLayout.class);
    target.ll_main_1 = Utils.findRequiredViewAsType(source, R.id.ll_main_1, "field 'll_main_1'", LinearLayout.class);
    target.ll_main_2 = Utils.findRequiredViewAsType(source, R.id.ll_main_2, "field 'll_main_2'", LinearLayout.class);
    target.tv_click1 = Utils.findRequiredViewAsType(source, R.id.tv_click1, "field 'tv_click1'", DrawableTextView.class);
    target.tv_click2 = Utils.findRequiredViewAsType(source, R.id.tv_click2, "field 'tv_click2'", DrawableTextView.class);
    target.tv_click3 = Utils.findRequiredViewAsType(source, R.id.tv_click3, "field 'tv_click3'", DrawableTextView.class);
    target.tv_click4 = Utils.findRequiredViewAsType(source, R.id.tv_click4, "field 'tv_click4'", DrawableTextView.class);
    target.tv_click5 = Utils.findRequiredViewAsType(source, R.id.tv_click5, "field 'tv_click5'", DrawableTextView.class);
    target.tv_click6 = Utils.findRequiredViewAsType(source, R.id.tv_click6, "field 'tv_click6'", DrawableTextView.class);
    target.tv_click7 = Utils.findRequiredViewAsType(source, R.id.tv_click7, "field 'tv_click7'", DrawableTextView.class);
    target.tv_click8 = Utils.findRequiredViewAsType(source, R.id.tv_click8, "field 'tv_click8'", DrawableTextView.class);
    view = Utils.findRequiredView(source, R.id.youjia_rights_iv, "field 'youjia_rights_iv' and method 'clickYoujiaRights'");
    target.youjia_rights_iv = Utils.castView(view, R.id.youjia_rights_iv, "field 'youjia_rights_iv'", ImageView.class);
    youjiaClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickYoujiaRights();
      }
    });
    // more_article and more_arrow both invoke clickArticleMore. Neither is stored in a fragment
    // field, so the binding holds the only references used for cleanup.
    view = Utils.findRequiredView(source, R.id.more_article, "method 'clickArticleMore'");
    moreArticleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickArticleMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.more_arrow, "method 'clickArticleMore'");
    moreArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickArticleMore();
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // Stops a second unbind call, which would otherwise null already-null fields and call
    // setOnClickListener on null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields are nulled, so the binding is marked cleared even if
    // a later step fails.
    this.target = null;

    target.refreshLayout = null;
    target.noticeView = null;
    target.homeBanner = null;
    target.viewPager = null;
    target.dotsLl = null;
    target.taskLayout = null;
    target.taskTitle = null;
    target.taskNum = null;
    target.taskDate = null;
    target.doText = null;
    target.articleGroup = null;
    target.homeArticleTitle = null;
    target.ll_main = null;
    target.ll_main_1 = null;
    target.ll_main_2 = null;
    target.tv_click1 = null;
    target.tv_click2 = null;
    target.tv_click3 = null;
    target.tv_click4 = null;
    target.tv_click5 = null;
    target.tv_click6 = null;
    target.tv_click7 = null;
    target.tv_click8 = null;
    target.youjia_rights_iv = null;

    // Removing each listener drops the anonymous class's captured reference to the fragment, so
    // views that outlive the fragment do not keep it reachable.
    noticeClickView.setOnClickListener(null);
    noticeClickView = null;
    taskClickView.setOnClickListener(null);
    taskClickView = null;
    youjiaClickView.setOnClickListener(null);
    youjiaClickView = null;
    moreArticleView.setOnClickListener(null);
    moreArticleView = null;
    moreArrowView.setOnClickListener(null);
    moreArrowView = null;
  }
}

/*
 * Binds DiarySnmDiaryActivity to its layout. The constructor finds each view by id under the root
 * and stores most of them in the activity's fields. It attaches debounced click listeners to eight
 * views, which call the activity's handlers for date, get-up time, sleep time, pee count, next,
 * previous and the two buttons. Each clickable view is also held in a private field so unbind can
 * detach its listener. unbind clears the activity fields, detaches all eight listeners, then calls
 * the base unbind; it succeeds only once per binding.
 */
package com.torvitor.gardaza.component.diary.snm;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.common.view.DrawableTextView;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.CommonBarLayout;

public class DiarySnmDiaryActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set to null by unbind, which makes a second unbind throw.
   */
  private DiarySnmDiaryActivity target;

  /**
   * Each ...ClickView field keeps a view whose listener this binding set. This lets unbind clear
   * the listener even for btn_1 and btn_2, which have no activity field.
   */
  private View tvDateClickView;

  private View timeGetUpClickView;

  private View timeSleepClickView;

  private View timesPeeClickView;

  private View tvNextClickView;

  private View tvPreviousClickView;

  private View btn1ClickView;

  private View btn2ClickView;

  /**
   * Defaults the root to the window's decor view, so the ids are searched across the whole
   * activity window.
   */
  public DiarySnmDiaryActivity_ViewBinding(DiarySnmDiaryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DiarySnmDiaryActivity_ViewBinding(final DiarySnmDiaryActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The same view serves as both the field and the click target, so one lookup feeds both the
    // cast and the listener. The description names both, so an error for a missing id says what
    // needed it.
    view = Utils.findRequiredView(source, R.id.tv_date, "field 'tvDate' and method 'selectDate'");
    target.tvDate = Utils.castView(view, R.id.tv_date, "field 'tvDate'", TextView.class);
    tvDateClickView = view;
    // The anonymous listener captures the final target, which is why the listener must be removed
    // in unbind.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.time_get_up, "field 'timeGetUp' and method 'selectGetUpTime'");
    target.timeGetUp = Utils.castView(view, R.id.time_get_up, "field 'timeGetUp'", CommonBarLayout.class);
    timeGetUpClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectGetUpTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.time_sleep, "field 'timeSleep' and method 'selectSleepTime'");
    target.timeSleep = Utils.castView(view, R.id.time_sleep, "field 'timeSleep'", CommonBarLayout.class);
    timeSleepClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectSleepTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.times_pee, "field 'timesPee' and method 'selectPeeTimes'");
    target.timesPee = Utils.castView(view, R.id.times_pee, "field 'timesPee'", CommonBarLayout.class);
    timesPeeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPeeTimes();
      }
    });
    // Paging to the next or previous entry is left to the activity; this class only routes the
    // clicks.
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'next'");
    target.tvNext = Utils.castView(view, R.id.tv_next, "field 'tvNext'", TextView.class);
    tvNextClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_previous, "field 'tvPrevious' and method 'previous'");
    target.tvPrevious = Utils.castView(view, R.id.tv_previous, "field 'tvPrevious'", TextView.class);
    tvPreviousClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previous();
      }
    });
    // Views with no click handler are found and cast in one call. A wrong type or missing id fails
    // here with the field name.
    target.rlAnalyse = Utils.findRequiredViewAsType(source, R.id.rl_analyse, "field 'rlAnalyse'", RelativeLayout.class);
    target.tvTimesPee = Utils.findRequiredViewAsType(source, R.id.tv_times_pee, "field 'tvTimesPee'", TextView.class);
    target.icPeeArrow = Utils.findRequiredViewAsType(source, R.id.ic_pee_arrow, "field 'icPeeArrow'", ImageView.class);
    target.rvPee = Utils.findRequiredViewAsType(source, R.id.rv_pee, "field 'rvPee'", RecyclerView.class);
    target.tvTimesDrink = Utils.findRequiredViewAsType(source, R.id.tv_times_drink, "field 'tvTimesDrink'", TextView.class);
    target.icDrinkArrow = Utils.findRequiredViewAsType(source, R.id.ic_drink_arrow, "field 'icDrinkArrow'", ImageView.class);
    target.rvDrink = Utils.findRequiredViewAsType(source, R.id.rv_drink, "field 'rvDrink'", RecyclerView.class);
    target.clPee = Utils.findRequiredViewAsType(source, R.id.cl_pee, "field 'clPee'", ConstraintLayout.class);
    // The field clDrink is bound to the id cl_drink1, so renaming either side has to keep this
    // pairing.
    target.clDrink = Utils.findRequiredViewAsType(source, R.id.cl_drink1, "field 'clDrink'", ConstraintLayout.class);
    target.tvPeeTotal = Utils.findRequiredViewAsType(source, R.id.tv_pee_total, "field 'tvPeeTotal'", DrawableTextView.class);
    target.rlTime = Utils.findRequiredViewAsType(source, R.id.rl_time, "field 'rlTime'", RelativeLayout.class);
    target.llAdd = Utils.findRequiredViewAsType(source, R.id.ll_add, "field 'llAdd'", LinearLayout.class);
    // btn_1 and btn_2 are looked up only to attach listeners. The activity gets no reference to
    // them, so the description names only the method.
    view = Utils.findRequiredView(source, R.id.btn_1, "method 'clickBtn1'");
    btn1ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBtn1();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_2, "method 'clickBtn2'");
    btn2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBtn2();
      }
    });
  }

  @Override
  public void unbind() {
    DiarySnmDiaryActivity target = this.target;
    // Fails on a repeat call rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each activity field set in the constructor is cleared here, so adding a new binding also
    // means adding its null assignment.
    target.tvDate = null;
    target.timeGetUp = null;
    target.timeSleep = null;
    target.timesPee = null;
    target.tvNext = null;
    target.tvPrevious = null;
    target.rlAnalyse = null;
    target.tvTimesPee = null;
    target.icPeeArrow = null;
    target.rvPee = null;
    target.tvTimesDrink = null;
    target.icDrinkArrow = null;
    target.rvDrink = null;
    target.clPee = null;
    target.clDrink = null;
    target.tvPeeTotal = null;
    target.rlTime = null;
    target.llAdd = null;

    // Listeners are removed through the saved views rather than through activity fields, because
    // those fields are already null by this point and btn_1 and btn_2 never had one.
    tvDateClickView.setOnClickListener(null);
    tvDateClickView = null;
    timeGetUpClickView.setOnClickListener(null);
    timeGetUpClickView = null;
    timeSleepClickView.setOnClickListener(null);
    timeSleepClickView = null;
    timesPeeClickView.setOnClickListener(null);
    timesPeeClickView = null;
    tvNextClickView.setOnClickListener(null);
    tvNextClickView = null;
    tvPreviousClickView.setOnClickListener(null);
    tvPreviousClickView = null;
    btn1ClickView.setOnClickListener(null);
    btn1ClickView = null;
    btn2ClickView.setOnClickListener(null);
    btn2ClickView = null;

    // The base binding is released after this class's own views.
    super.unbind();
  }
}

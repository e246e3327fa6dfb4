/*
 * Binds three RelativeLayout rows of a RecordDiaryFragment from a root view and sends their clicks
 * to the fragment's three click methods. For each row, the constructor finds the required view by
 * id and casts it into the fragment's field. It also keeps the raw view so its listener can be
 * removed later, and attaches a debouncing click listener. unbind clears the fragment fields,
 * detaches each listener and drops the kept views; calling it a second time throws
 * IllegalStateException.
 */
package com.torvitor.gardaza.component.diagnosis;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;

public class RecordDiaryFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private RecordDiaryFragment target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View diaryPakinsonView;

  private View diaryUrinaryView;

  private View diaryEpilepsyView;

  public RecordDiaryFragment_ViewBinding(final RecordDiaryFragment target, View source) {
    this.target = target;

    View view;
    // If source lacks this id, findRequiredView throws, and the message names this field and
    // method.
    view = Utils.findRequiredView(source, R.id.diary_pakinson, "field 'diaryPakinson' and method 'clickPakinson'");
    target.diaryPakinson = Utils.castView(view, R.id.diary_pakinson, "field 'diaryPakinson'", RelativeLayout.class);
    diaryPakinsonView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap calls
    // clickPakinson once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPakinson();
      }
    });
    view = Utils.findRequiredView(source, R.id.diary_urinary, "field 'diaryUrinary' and method 'clickUrinary'");
    target.diaryUrinary = Utils.castView(view, R.id.diary_urinary, "field 'diaryUrinary'", RelativeLayout.class);
    diaryUrinaryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickUrinary();
      }
    });
    view = Utils.findRequiredView(source, R.id.diary_epilepsy, "field 'diaryEpilepsy' and method 'clickEpilepsy'");
    target.diaryEpilepsy = Utils.castView(view, R.id.diary_epilepsy, "field 'diaryEpilepsy'", RelativeLayout.class);
    diaryEpilepsyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEpilepsy();
      }
    });
  }

  @Override
  public void unbind() {
    RecordDiaryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.diaryPakinson = null;
    target.diaryUrinary = null;
    target.diaryEpilepsy = null;

    // Each listener is anonymous and captures target, so it is removed before the view reference
    // is dropped; this stops the views from keeping the fragment reachable.
    diaryPakinsonView.setOnClickListener(null);
    diaryPakinsonView = null;
    diaryUrinaryView.setOnClickListener(null);
    diaryUrinaryView = null;
    diaryEpilepsyView.setOnClickListener(null);
    diaryEpilepsyView = null;
  }
}

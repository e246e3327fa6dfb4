/*
 * Wires the fragment's annotated fields and click handler to views found under source. The
 * constructor looks up each required view by id and casts it to its field type. It also puts a
 * debounced click listener on the video layout that calls clickVideo(). unbind() clears those
 * fields and the listener, and calling it a second time throws.
 */
package com.torvitor.gardaza.component.remotectrl;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;

public class VideoOldAgoraFragment_ViewBinding implements Unbinder {
  private VideoOldAgoraFragment target;

  /**
   * Kept so that unbind() can remove the click listener.
   */
  private View videoLayoutView;

  public VideoOldAgoraFragment_ViewBinding(VideoOldAgoraFragment target, View source) {
    this.target = target;

    target.bigLayout = Utils.findRequiredViewAsType(source, R.id.big_video_layout, "field 'bigLayout'", FrameLayout.class);
    target.smallLayout = Utils.findRequiredViewAsType(source, R.id.small_video_layout, "field 'smallLayout'", FrameLayout.class);
    target.logText = Utils.findRequiredViewAsType(source, com.lihang.R.id.text, "field 'logText'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.video_layout, "field 'videoLayout' and method 'clickVideo'");
    target.videoLayout = Utils.castView(view, R.id.video_layout, "field 'videoLayout'", RelativeLayout.class);
    videoLayoutView = view;
    // Debouncing drops rapid repeat clicks, so a double tap does not swap the views twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickVideo();
      }
    });
  }

  @Override public void unbind() {
    VideoOldAgoraFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bigLayout = null;
    target.smallLayout = null;
    target.logText = null;
    target.videoLayout = null;

    videoLayoutView.setOnClickListener(null);
    videoLayoutView = null;
  }
}

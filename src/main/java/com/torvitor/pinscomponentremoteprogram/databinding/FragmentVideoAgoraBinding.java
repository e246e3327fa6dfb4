/*
 * Binds the fragment_video_agora layout, whose RelativeLayout root holds two FrameLayout
 * containers and a TextView. bind looks up the three children by id, then reuses the root itself
 * as videoLayout. It either returns a complete binding or throws a NullPointerException naming the
 * first id it couldn't find. inflate only builds the tree and defers all checking to bind.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class FragmentVideoAgoraBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout bigVideoLayout;

  @NonNull
  public final FrameLayout smallVideoLayout;

  @NonNull
  public final TextView text;

  /**
   * Same object as the root returned by getRoot().
   */
  @NonNull
  public final RelativeLayout videoLayout;

  private FragmentVideoAgoraBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout bigVideoLayout, @NonNull FrameLayout smallVideoLayout,
      @NonNull TextView text, @NonNull RelativeLayout videoLayout) {
    this.rootView = rootView;
    this.bigVideoLayout = bigVideoLayout;
    this.smallVideoLayout = smallVideoLayout;
    this.text = text;
    this.videoLayout = videoLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoAgoraBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root carries no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoAgoraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind always receives this layout's root. A true
    // attachToParent needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.fragment_video_agora, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoAgoraBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.big_video_layout;
      FrameLayout bigVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (bigVideoLayout == null) {
        break missingId;
      }

      id = R.id.small_video_layout;
      FrameLayout smallVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (smallVideoLayout == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Taken from the root because findChildViewById searches only descendants. The cast fails if
      // the root is not a RelativeLayout.
      RelativeLayout videoLayout = (RelativeLayout) rootView;

      return new FragmentVideoAgoraBinding((RelativeLayout) rootView, bigVideoLayout,
          smallVideoLayout, text, videoLayout);
    }
    // id holds the last lookup attempted, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

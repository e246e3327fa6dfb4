/*
 * Holds typed references to the four required children of the activity_remote_info_list layout,
 * whose root is a ConstraintLayout: two LinearLayouts, a TextView and a RecyclerView. Either
 * inflate overload builds the tree and passes it to bind. bind looks up each child by id and
 * constructs the binding only when all four exist; otherwise it throws a NullPointerException with
 * the first missing id's name.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ActivityRemoteInfoListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Field names are the ids in camel case: bottom_ll becomes bottomLl, and remote_info_rc becomes
   * remoteInfoRc.
   */
  @NonNull
  public final LinearLayout bottomLl;

  @NonNull
  public final LinearLayout listHeaderLl;

  @NonNull
  public final TextView nextTv;

  /**
   * Only located here; configuring it with an adapter is left to the code that uses this binding.
   */
  @NonNull
  public final RecyclerView remoteInfoRc;

  private ActivityRemoteInfoListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomLl, @NonNull LinearLayout listHeaderLl, @NonNull TextView nextTv,
      @NonNull RecyclerView remoteInfoRc) {
    this.rootView = rootView;
    this.bottomLl = bottomLl;
    this.listHeaderLl = listHeaderLl;
    this.nextTv = nextTv;
    this.remoteInfoRc = remoteInfoRc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRemoteInfoListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoteInfoListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching and makes it return the layout root; when
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_remote_info_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemoteInfoListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // A failed lookup breaks out of this block with id still set to that view's id. Reaching the
    // return means all four views were found.
    missingId: {
      id = R.id.bottom_ll;
      LinearLayout bottomLl = ViewBindings.findChildViewById(rootView, id);
      if (bottomLl == null) {
        break missingId;
      }

      id = R.id.list_header_ll;
      LinearLayout listHeaderLl = ViewBindings.findChildViewById(rootView, id);
      if (listHeaderLl == null) {
        break missingId;
      }

      id = R.id.next_tv;
      TextView nextTv = ViewBindings.findChildViewById(rootView, id);
      if (nextTv == null) {
        break missingId;
      }

      id = R.id.remote_info_rc;
      RecyclerView remoteInfoRc = ViewBindings.findChildViewById(rootView, id);
      if (remoteInfoRc == null) {
        break missingId;
      }

      return new ActivityRemoteInfoListBinding((ConstraintLayout) rootView, bottomLl, listHeaderLl,
          nextTv, remoteInfoRc);
    }
    // Example: with bottom_ll and list_header_ll present but next_tv absent, id holds
    // R.id.next_tv, and its resource name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

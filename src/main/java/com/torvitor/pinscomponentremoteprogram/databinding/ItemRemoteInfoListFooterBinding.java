/*
 * Wraps the item_remote_info_list_footer layout, whose LinearLayout root has no bound children, so
 * the binding holds only that root. inflate builds the tree and passes it to bind, which checks it
 * and casts it.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ItemRemoteInfoListFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ItemRemoteInfoListFooterBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRemoteInfoListFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRemoteInfoListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root's layout parameters are taken from parent when one is given, but the root is added
    // to parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_remote_info_list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRemoteInfoListFooterBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-ID path, so a null root is reported by the
    // argument name alone.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemRemoteInfoListFooterBinding((LinearLayout) rootView);
  }
}

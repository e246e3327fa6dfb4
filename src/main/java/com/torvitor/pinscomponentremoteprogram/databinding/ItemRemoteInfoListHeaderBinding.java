/*
 * Gives typed access to the views of the item_remote_info_list_header layout, whose root is a
 * ConstraintLayout. The inflate overloads build the tree and delegate to bind. bind resolves an
 * ImageView, a LinearLayout and three TextViews by ID and takes one more field from the root
 * itself. If any lookup fails, no binding is made and an exception naming the ID is thrown.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ItemRemoteInfoListHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView diseaseArrowIv;

  @NonNull
  public final LinearLayout diseaseInfoEditLl;

  @NonNull
  public final TextView diseaseInfoTv;

  /**
   * herderBack holds the same object as the private rootView field, so it exposes the root as a
   * public field in addition to getRoot.
   */
  @NonNull
  public final ConstraintLayout herderBack;

  @NonNull
  public final TextView mChangeTv;

  @NonNull
  public final TextView typeEffect;

  private ItemRemoteInfoListHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView diseaseArrowIv, @NonNull LinearLayout diseaseInfoEditLl,
      @NonNull TextView diseaseInfoTv, @NonNull ConstraintLayout herderBack,
      @NonNull TextView mChangeTv, @NonNull TextView typeEffect) {
    this.rootView = rootView;
    this.diseaseArrowIv = diseaseArrowIv;
    this.diseaseInfoEditLl = diseaseInfoEditLl;
    this.diseaseInfoTv = diseaseInfoTv;
    this.herderBack = herderBack;
    this.mChangeTv = mChangeTv;
    this.typeEffect = typeEffect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRemoteInfoListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload passes a null parent, so the root keeps no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRemoteInfoListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false. Attaching happens below only on request, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_remote_info_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRemoteInfoListHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one breaks out to report its ID.
    int id;
    // id is reassigned before each search, so leaving the block by break keeps the ID that failed.
    // The order of the checks decides which of several absent views is named.
    missingId: {
      id = R.id.disease_arrow_iv;
      ImageView diseaseArrowIv = ViewBindings.findChildViewById(rootView, id);
      if (diseaseArrowIv == null) {
        break missingId;
      }

      id = R.id.disease_info_edit_ll;
      LinearLayout diseaseInfoEditLl = ViewBindings.findChildViewById(rootView, id);
      if (diseaseInfoEditLl == null) {
        break missingId;
      }

      id = R.id.disease_info_tv;
      TextView diseaseInfoTv = ViewBindings.findChildViewById(rootView, id);
      if (diseaseInfoTv == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because the search covers only views below the
      // root; a root of another type throws ClassCastException.
      ConstraintLayout herderBack = (ConstraintLayout) rootView;

      id = R.id.mChangeTv;
      TextView mChangeTv = ViewBindings.findChildViewById(rootView, id);
      if (mChangeTv == null) {
        break missingId;
      }

      id = R.id.type_effect;
      TextView typeEffect = ViewBindings.findChildViewById(rootView, id);
      if (typeEffect == null) {
        break missingId;
      }

      return new ItemRemoteInfoListHeaderBinding((ConstraintLayout) rootView, diseaseArrowIv,
          diseaseInfoEditLl, diseaseInfoTv, herderBack, mChangeTv, typeEffect);
    }
    // For example, an absent mChangeTv makes the message end with ":id/mChangeTv", because
    // getResourceName returns the full package, type and entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

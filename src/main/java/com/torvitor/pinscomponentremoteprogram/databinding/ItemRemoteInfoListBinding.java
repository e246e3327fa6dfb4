/*
 * Gives typed access to the views of the item_remote_info_list layout, whose root is a
 * LinearLayout. Each inflate overload builds the view tree and passes its root to bind. bind
 * resolves every required child once and fails at once if one is absent; it can also be called on
 * a view inflated elsewhere. The fields are final, so one instance stays tied to one view tree.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ItemRemoteInfoListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView diseaseImg;

  @NonNull
  public final TextView infoTitleTv;

  @NonNull
  public final LinearLayout itemId;

  @NonNull
  public final TextView mEmptyTv;

  @NonNull
  public final LinearLayout mInfoEmpty;

  @NonNull
  public final LinearLayout mInfoLl;

  @NonNull
  public final TextView subTitleTv;

  private ItemRemoteInfoListBinding(@NonNull LinearLayout rootView, @NonNull ImageView diseaseImg,
      @NonNull TextView infoTitleTv, @NonNull LinearLayout itemId, @NonNull TextView mEmptyTv,
      @NonNull LinearLayout mInfoEmpty, @NonNull LinearLayout mInfoLl,
      @NonNull TextView subTitleTv) {
    this.rootView = rootView;
    this.diseaseImg = diseaseImg;
    this.infoTitleTv = infoTitleTv;
    this.itemId = itemId;
    this.mEmptyTv = mEmptyTv;
    this.mInfoEmpty = mInfoEmpty;
    this.mInfoLl = mInfoLl;
    this.subTitleTv = subTitleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRemoteInfoListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container from which to build the root's layout
    // parameters, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRemoteInfoListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout parameters for that parent without
    // adding the view. The view is then added by hand only when asked, so a true flag with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.item_remote_info_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRemoteInfoListBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one breaks out to report its ID.
    int id;
    // Every lookup assigns id before searching, so after a break the variable still holds the ID
    // that was not found. Lookups run in a fixed order, so only the first absent view is reported.
    missingId: {
      id = R.id.diseaseImg;
      ImageView diseaseImg = ViewBindings.findChildViewById(rootView, id);
      if (diseaseImg == null) {
        break missingId;
      }

      id = R.id.info_title_tv;
      TextView infoTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (infoTitleTv == null) {
        break missingId;
      }

      // itemId is the root itself, so it needs no lookup or null check; a root that is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout itemId = (LinearLayout) rootView;

      id = R.id.mEmptyTv;
      TextView mEmptyTv = ViewBindings.findChildViewById(rootView, id);
      if (mEmptyTv == null) {
        break missingId;
      }

      id = R.id.mInfoEmpty;
      LinearLayout mInfoEmpty = ViewBindings.findChildViewById(rootView, id);
      if (mInfoEmpty == null) {
        break missingId;
      }

      id = R.id.mInfoLl;
      LinearLayout mInfoLl = ViewBindings.findChildViewById(rootView, id);
      if (mInfoLl == null) {
        break missingId;
      }

      id = R.id.sub_title_tv;
      TextView subTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (subTitleTv == null) {
        break missingId;
      }

      return new ItemRemoteInfoListBinding((LinearLayout) rootView, diseaseImg, infoTitleTv, itemId,
          mEmptyTv, mInfoEmpty, mInfoLl, subTitleTv);
    }
    // getResourceName turns the numeric ID back into its name, so an absent mEmptyTv gives a
    // message ending in ":id/mEmptyTv".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

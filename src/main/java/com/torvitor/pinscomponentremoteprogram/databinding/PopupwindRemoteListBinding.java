/*
 * Binds the popupwind_remote_list layout. Its root ConstraintLayout is exposed twice: as the
 * private rootView that getRoot returns and as the public mBack field. The other nine children,
 * including a RecyclerView, image and text views, two nested ConstraintLayouts and a plain View,
 * are found by id. bind resolves those nine in order and throws an exception naming the first
 * absent id. inflate only builds the tree and delegates to bind.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class PopupwindRemoteListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * mBack is the same object as rootView, so anything set through mBack, such as a listener or a
   * background, also applies to what getRoot returns.
   */
  @NonNull
  public final ConstraintLayout mBack;

  @NonNull
  public final ImageView mCancelImg;

  @NonNull
  public final TextView mContentTv;

  @NonNull
  public final RecyclerView mListRv;

  @NonNull
  public final ConstraintLayout mNothingCl;

  @NonNull
  public final ImageView mNothingImg;

  @NonNull
  public final TextView mNothingTv;

  @NonNull
  public final ConstraintLayout mPopCl;

  @NonNull
  public final TextView mTitleTv;

  /**
   * mView1 is held as a plain View, so bind accepts any view type under this id.
   */
  @NonNull
  public final View mView1;

  private PopupwindRemoteListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout mBack, @NonNull ImageView mCancelImg, @NonNull TextView mContentTv,
      @NonNull RecyclerView mListRv, @NonNull ConstraintLayout mNothingCl,
      @NonNull ImageView mNothingImg, @NonNull TextView mNothingTv,
      @NonNull ConstraintLayout mPopCl, @NonNull TextView mTitleTv, @NonNull View mView1) {
    this.rootView = rootView;
    this.mBack = mBack;
    this.mCancelImg = mCancelImg;
    this.mContentTv = mContentTv;
    this.mListRv = mListRv;
    this.mNothingCl = mNothingCl;
    this.mNothingImg = mNothingImg;
    this.mNothingTv = mNothingTv;
    this.mPopCl = mPopCl;
    this.mTitleTv = mTitleTv;
    this.mView1 = mView1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupwindRemoteListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupwindRemoteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popupwind_remote_list, parent, false);
    // This runs only when attachToParent is true, and parent must then be non-null for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupwindRemoteListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root view itself is the mBack layout.
      ConstraintLayout mBack = (ConstraintLayout) rootView;

      // mBack is taken by a cast because findChildViewById searches only the root's descendants.
      // Since the cast needs no null check, mCancelImg is the first lookup that can break out of
      // the block.
      id = R.id.mCancelImg;
      ImageView mCancelImg = ViewBindings.findChildViewById(rootView, id);
      if (mCancelImg == null) {
        break missingId;
      }

      id = R.id.mContentTv;
      TextView mContentTv = ViewBindings.findChildViewById(rootView, id);
      if (mContentTv == null) {
        break missingId;
      }

      id = R.id.mListRv;
      RecyclerView mListRv = ViewBindings.findChildViewById(rootView, id);
      if (mListRv == null) {
        break missingId;
      }

      // Worked case: if mNothingCl is missing, three lookups succeed first, id is left at
      // R.id.mNothingCl, and the exception names it.
      id = R.id.mNothingCl;
      ConstraintLayout mNothingCl = ViewBindings.findChildViewById(rootView, id);
      if (mNothingCl == null) {
        break missingId;
      }

      id = R.id.mNothingImg;
      ImageView mNothingImg = ViewBindings.findChildViewById(rootView, id);
      if (mNothingImg == null) {
        break missingId;
      }

      id = R.id.mNothingTv;
      TextView mNothingTv = ViewBindings.findChildViewById(rootView, id);
      if (mNothingTv == null) {
        break missingId;
      }

      id = R.id.mPopCl;
      ConstraintLayout mPopCl = ViewBindings.findChildViewById(rootView, id);
      if (mPopCl == null) {
        break missingId;
      }

      id = R.id.mTitleTv;
      TextView mTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (mTitleTv == null) {
        break missingId;
      }

      id = R.id.mView1;
      View mView1 = ViewBindings.findChildViewById(rootView, id);
      if (mView1 == null) {
        break missingId;
      }

      // rootView is cast a second time here, so mBack and the root field refer to one
      // ConstraintLayout. A root of another type would already have failed at the first cast.
      return new PopupwindRemoteListBinding((ConstraintLayout) rootView, mBack, mCancelImg,
          mContentTv, mListRv, mNothingCl, mNothingImg, mNothingTv, mPopCl, mTitleTv, mView1);
    }
    // The id is turned into its resource name so the message identifies the layout entry rather
    // than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

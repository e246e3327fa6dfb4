/*
 * Binds the thirty-eight child views of the remote-program main layout, plus its root, to typed
 * fields so code using the layout reads them directly instead of searching the hierarchy each
 * time. The inflate overloads create the layout and hand its root to bind, and bind can also be
 * called on a root inflated elsewhere. bind resolves each id in the listed order and builds the
 * object only when every lookup succeeds. Otherwise it throws a NullPointerException that names
 * the first absent id. Field values never change after construction.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.torvitor.PinsComponentRemoteProgram.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * 远程程控
 *
 */
public final class ActivityRemoteProgramMainBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; the cast in bind fixes its type, so the layout's top
   * element must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is final and assigned once in the constructor, so once bind returns, all
   * thirty-eight views are non-null and stay tied to this one inflation of the layout.
   */
  @NonNull
  public final ImageView mBackImg;

  @NonNull
  public final ConstraintLayout mBindCl;

  @NonNull
  public final ImageView mBindImg;

  @NonNull
  public final TextView mBindText1;

  /**
   * Declared as plain View, so any widget type under this id is accepted; mStatusBg, mView2 and
   * mView3 are declared the same way.
   */
  @NonNull
  public final View mBindView;

  @NonNull
  public final TextView mBlueAddress;

  @NonNull
  public final ConstraintLayout mCard1;

  @NonNull
  public final TextView mCheckIpg;

  /**
   * The only ShapeableImageView here; bind requests that type, so a plain ImageView under this id
   * would fail the cast.
   */
  @NonNull
  public final ShapeableImageView mControllerImg;

  @NonNull
  public final RelativeLayout mControllerRl;

  @NonNull
  public final RelativeLayout mControllerTextRv;

  @NonNull
  public final TextView mControllerTv;

  @NonNull
  public final ConstraintLayout mHaveBindCl;

  @NonNull
  public final ImageView mIntroduce;

  @NonNull
  public final ImageView mMoreImg;

  @NonNull
  public final RelativeLayout mNoBindRv;

  @NonNull
  public final ImageView mNothingImg;

  @NonNull
  public final RelativeLayout mNothingRv;

  /**
   * Typed as SmartRefreshLayout whatever its suffix suggests; the field type must match the widget
   * in the layout, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SmartRefreshLayout mRefreshCl;

  @NonNull
  public final TextView mRemoteForm;

  @NonNull
  public final ConstraintLayout mRemoteFormCl;

  @NonNull
  public final TextView mRemoteFormTv;

  @NonNull
  public final ConstraintLayout mReserveCard;

  /**
   * This binding only stores the RecyclerViews, both this one and mWaitRemoteRv, so adapters and
   * layout managers must be set by the code that uses it.
   */
  @NonNull
  public final RecyclerView mReserveRv;

  @NonNull
  public final TextView mReserveTitle;

  @NonNull
  public final TextView mStartTv;

  @NonNull
  public final View mStatusBg;

  @NonNull
  public final TextView mTitle;

  @NonNull
  public final RelativeLayout mToBindRv;

  @NonNull
  public final TextView mToBindTv;

  /**
   * Declared as TextView; changing the widget in the layout means changing this field, the
   * matching local in bind and the constructor parameter together.
   */
  @NonNull
  public final TextView mToReserveRl;

  @NonNull
  public final ConstraintLayout mTopCL;

  /**
   * A TextView, unlike mView2 and mView3, which accept any View.
   */
  @NonNull
  public final TextView mView;

  @NonNull
  public final View mView2;

  @NonNull
  public final View mView3;

  @NonNull
  public final ConstraintLayout mWaitRemoteCl;

  @NonNull
  public final RecyclerView mWaitRemoteRv;

  @NonNull
  public final TextView mWaitRemoteTitle;

  /**
   * Private so instances come only from bind after every lookup has succeeded; the parameter order
   * must match the argument order in bind's call, because many arguments share a type and a swap
   * would still compile while binding views to the wrong fields.
   */
  private ActivityRemoteProgramMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView mBackImg, @NonNull ConstraintLayout mBindCl, @NonNull ImageView mBindImg,
      @NonNull TextView mBindText1, @NonNull View mBindView, @NonNull TextView mBlueAddress,
      @NonNull ConstraintLayout mCard1, @NonNull TextView mCheckIpg,
      @NonNull ShapeableImageView mControllerImg, @NonNull RelativeLayout mControllerRl,
      @NonNull RelativeLayout mControllerTextRv, @NonNull TextView mControllerTv,
      @NonNull ConstraintLayout mHaveBindCl, @NonNull ImageView mIntroduce,
      @NonNull ImageView mMoreImg, @NonNull RelativeLayout mNoBindRv,
      @NonNull ImageView mNothingImg, @NonNull RelativeLayout mNothingRv,
      @NonNull SmartRefreshLayout mRefreshCl, @NonNull TextView mRemoteForm,
      @NonNull ConstraintLayout mRemoteFormCl, @NonNull TextView mRemoteFormTv,
      @NonNull ConstraintLayout mReserveCard, @NonNull RecyclerView mReserveRv,
      @NonNull TextView mReserveTitle, @NonNull TextView mStartTv, @NonNull View mStatusBg,
      @NonNull TextView mTitle, @NonNull RelativeLayout mToBindRv, @NonNull TextView mToBindTv,
      @NonNull TextView mToReserveRl, @NonNull ConstraintLayout mTopCL, @NonNull TextView mView,
      @NonNull View mView2, @NonNull View mView3, @NonNull ConstraintLayout mWaitRemoteCl,
      @NonNull RecyclerView mWaitRemoteRv, @NonNull TextView mWaitRemoteTitle) {
    this.rootView = rootView;
    this.mBackImg = mBackImg;
    this.mBindCl = mBindCl;
    this.mBindImg = mBindImg;
    this.mBindText1 = mBindText1;
    this.mBindView = mBindView;
    this.mBlueAddress = mBlueAddress;
    this.mCard1 = mCard1;
    this.mCheckIpg = mCheckIpg;
    this.mControllerImg = mControllerImg;
    this.mControllerRl = mControllerRl;
    this.mControllerTextRv = mControllerTextRv;
    this.mControllerTv = mControllerTv;
    this.mHaveBindCl = mHaveBindCl;
    this.mIntroduce = mIntroduce;
    this.mMoreImg = mMoreImg;
    this.mNoBindRv = mNoBindRv;
    this.mNothingImg = mNothingImg;
    this.mNothingRv = mNothingRv;
    this.mRefreshCl = mRefreshCl;
    this.mRemoteForm = mRemoteForm;
    this.mRemoteFormCl = mRemoteFormCl;
    this.mRemoteFormTv = mRemoteFormTv;
    this.mReserveCard = mReserveCard;
    this.mReserveRv = mReserveRv;
    this.mReserveTitle = mReserveTitle;
    this.mStartTv = mStartTv;
    this.mStatusBg = mStatusBg;
    this.mTitle = mTitle;
    this.mToBindRv = mToBindRv;
    this.mToBindTv = mToBindTv;
    this.mToReserveRl = mToReserveRl;
    this.mTopCL = mTopCL;
    this.mView = mView;
    this.mView2 = mView2;
    this.mView3 = mView3;
    this.mWaitRemoteCl = mWaitRemoteCl;
    this.mWaitRemoteRv = mWaitRemoteRv;
    this.mWaitRemoteTitle = mWaitRemoteTitle;
  }

  /**
   * Returns the root held since construction; every call gives the same instance.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflating with no parent and no attach: the root gets no layout parameters from a
   * container, and the caller must place it in a hierarchy.
   */
  @NonNull
  public static ActivityRemoteProgramMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoteProgramMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attachToRoot false lets the inflater generate layout parameters
    // from parent while still returning the layout's own root; with true it would return parent,
    // and bind would receive the parent rather than this layout's root.
    View root = inflater.inflate(R.layout.activity_remote_program_main, parent, false);
    // When attachToParent is true, parent must be non-null because it is used here directly;
    // addView places the root after parent's existing children.
    if (attachToParent) {
      parent.addView(root);
    }
    // Whether or not the root was attached, the returned binding wraps that same root.
    return bind(root);
  }

  @NonNull
  public static ActivityRemoteProgramMainBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; it is declared outside the block so the code after
    // the block can still read it.
    int id;
    // Breaking out of this labelled block skips the return and falls through to the throw, with id
    // still set to the view that was missing.
    missingId: {
      id = R.id.mBackImg;
      // findChildViewById returns null when no child of rootView has this id; assigning to the
      // typed local performs the cast, so a view of an unexpected type fails with
      // ClassCastException rather than returning null.
      ImageView mBackImg = ViewBindings.findChildViewById(rootView, id);
      if (mBackImg == null) {
        break missingId;
      }

      id = R.id.mBindCl;
      ConstraintLayout mBindCl = ViewBindings.findChildViewById(rootView, id);
      if (mBindCl == null) {
        break missingId;
      }

      id = R.id.mBindImg;
      ImageView mBindImg = ViewBindings.findChildViewById(rootView, id);
      if (mBindImg == null) {
        break missingId;
      }

      id = R.id.mBindText1;
      TextView mBindText1 = ViewBindings.findChildViewById(rootView, id);
      if (mBindText1 == null) {
        break missingId;
      }

      id = R.id.mBindView;
      // Plain View is requested here, so this check fails only when the view is absent, never
      // because of its type.
      View mBindView = ViewBindings.findChildViewById(rootView, id);
      if (mBindView == null) {
        break missingId;
      }

      id = R.id.mBlueAddress;
      TextView mBlueAddress = ViewBindings.findChildViewById(rootView, id);
      if (mBlueAddress == null) {
        break missingId;
      }

      id = R.id.mCard1;
      ConstraintLayout mCard1 = ViewBindings.findChildViewById(rootView, id);
      if (mCard1 == null) {
        break missingId;
      }

      id = R.id.mCheckIpg;
      TextView mCheckIpg = ViewBindings.findChildViewById(rootView, id);
      if (mCheckIpg == null) {
        break missingId;
      }

      id = R.id.mControllerImg;
      ShapeableImageView mControllerImg = ViewBindings.findChildViewById(rootView, id);
      if (mControllerImg == null) {
        break missingId;
      }

      id = R.id.mControllerRl;
      RelativeLayout mControllerRl = ViewBindings.findChildViewById(rootView, id);
      if (mControllerRl == null) {
        break missingId;
      }

      id = R.id.mControllerTextRv;
      RelativeLayout mControllerTextRv = ViewBindings.findChildViewById(rootView, id);
      if (mControllerTextRv == null) {
        break missingId;
      }

      id = R.id.mControllerTv;
      TextView mControllerTv = ViewBindings.findChildViewById(rootView, id);
      if (mControllerTv == null) {
        break missingId;
      }

      id = R.id.mHaveBindCl;
      ConstraintLayout mHaveBindCl = ViewBindings.findChildViewById(rootView, id);
      if (mHaveBindCl == null) {
        break missingId;
      }

      id = R.id.mIntroduce;
      ImageView mIntroduce = ViewBindings.findChildViewById(rootView, id);
      if (mIntroduce == null) {
        break missingId;
      }

      id = R.id.mMoreImg;
      ImageView mMoreImg = ViewBindings.findChildViewById(rootView, id);
      if (mMoreImg == null) {
        break missingId;
      }

      id = R.id.mNoBindRv;
      RelativeLayout mNoBindRv = ViewBindings.findChildViewById(rootView, id);
      if (mNoBindRv == null) {
        break missingId;
      }

      id = R.id.mNothingImg;
      ImageView mNothingImg = ViewBindings.findChildViewById(rootView, id);
      if (mNothingImg == null) {
        break missingId;
      }

      id = R.id.mNothingRv;
      RelativeLayout mNothingRv = ViewBindings.findChildViewById(rootView, id);
      if (mNothingRv == null) {
        break missingId;
      }

      id = R.id.mRefreshCl;
      SmartRefreshLayout mRefreshCl = ViewBindings.findChildViewById(rootView, id);
      if (mRefreshCl == null) {
        break missingId;
      }

      id = R.id.mRemoteForm;
      TextView mRemoteForm = ViewBindings.findChildViewById(rootView, id);
      if (mRemoteForm == null) {
        break missingId;
      }

      id = R.id.mRemoteFormCl;
      ConstraintLayout mRemoteFormCl = ViewBindings.findChildViewById(rootView, id);
      if (mRemoteFormCl == null) {
        break missingId;
      }

      id = R.id.mRemoteFormTv;
      TextView mRemoteFormTv = ViewBindings.findChildViewById(rootView, id);
      if (mRemoteFormTv == null) {
        break missingId;
      }

      id = R.id.mReserveCard;
      ConstraintLayout mReserveCard = ViewBindings.findChildViewById(rootView, id);
      if (mReserveCard == null) {
        break missingId;
      }

      id = R.id.mReserveRv;
      RecyclerView mReserveRv = ViewBindings.findChildViewById(rootView, id);
      if (mReserveRv == null) {
        break missingId;
      }

      id = R.id.mReserveTitle;
      TextView mReserveTitle = ViewBindings.findChildViewById(rootView, id);
      if (mReserveTitle == null) {
        break missingId;
      }

      id = R.id.mStartTv;
      TextView mStartTv = ViewBindings.findChildViewById(rootView, id);
      if (mStartTv == null) {
        break missingId;
      }

      id = R.id.mStatusBg;
      View mStatusBg = ViewBindings.findChildViewById(rootView, id);
      if (mStatusBg == null) {
        break missingId;
      }

      id = R.id.mTitle;
      TextView mTitle = ViewBindings.findChildViewById(rootView, id);
      if (mTitle == null) {
        break missingId;
      }

      id = R.id.mToBindRv;
      RelativeLayout mToBindRv = ViewBindings.findChildViewById(rootView, id);
      if (mToBindRv == null) {
        break missingId;
      }

      id = R.id.mToBindTv;
      TextView mToBindTv = ViewBindings.findChildViewById(rootView, id);
      if (mToBindTv == null) {
        break missingId;
      }

      id = R.id.mToReserveRl;
      TextView mToReserveRl = ViewBindings.findChildViewById(rootView, id);
      if (mToReserveRl == null) {
        break missingId;
      }

      id = R.id.mTopCL;
      ConstraintLayout mTopCL = ViewBindings.findChildViewById(rootView, id);
      if (mTopCL == null) {
        break missingId;
      }

      id = R.id.mView;
      // The widget under mView must be a TextView, while mView2 and mView3 below accept any View.
      TextView mView = ViewBindings.findChildViewById(rootView, id);
      if (mView == null) {
        break missingId;
      }

      id = R.id.mView2;
      View mView2 = ViewBindings.findChildViewById(rootView, id);
      if (mView2 == null) {
        break missingId;
      }

      id = R.id.mView3;
      View mView3 = ViewBindings.findChildViewById(rootView, id);
      if (mView3 == null) {
        break missingId;
      }

      id = R.id.mWaitRemoteCl;
      ConstraintLayout mWaitRemoteCl = ViewBindings.findChildViewById(rootView, id);
      if (mWaitRemoteCl == null) {
        break missingId;
      }

      id = R.id.mWaitRemoteRv;
      RecyclerView mWaitRemoteRv = ViewBindings.findChildViewById(rootView, id);
      if (mWaitRemoteRv == null) {
        break missingId;
      }

      id = R.id.mWaitRemoteTitle;
      TextView mWaitRemoteTitle = ViewBindings.findChildViewById(rootView, id);
      if (mWaitRemoteTitle == null) {
        break missingId;
      }

      // Reached only after all thirty-eight lookups returned non-null; the cast of rootView needs
      // the layout's top element to be a ConstraintLayout, else it throws ClassCastException.
      return new ActivityRemoteProgramMainBinding((ConstraintLayout) rootView, mBackImg, mBindCl,
          mBindImg, mBindText1, mBindView, mBlueAddress, mCard1, mCheckIpg, mControllerImg,
          mControllerRl, mControllerTextRv, mControllerTv, mHaveBindCl, mIntroduce, mMoreImg,
          mNoBindRv, mNothingImg, mNothingRv, mRefreshCl, mRemoteForm, mRemoteFormCl, mRemoteFormTv,
          mReserveCard, mReserveRv, mReserveTitle, mStartTv, mStatusBg, mTitle, mToBindRv, mToBindTv,
          mToReserveRl, mTopCL, mView, mView2, mView3, mWaitRemoteCl, mWaitRemoteRv,
          mWaitRemoteTitle);
    }
    // getResourceName turns the stored id into its full "package:type/entry" name; for example, if
    // every view up to mTitle is found but mToBindRv is not, id holds R.id.mToBindRv and the
    // message ends with "id/mToBindRv".
    String missingId = rootView.getResources().getResourceName(id);
    // Views are checked one at a time, so only the first missing one is named even when later ones
    // are also absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

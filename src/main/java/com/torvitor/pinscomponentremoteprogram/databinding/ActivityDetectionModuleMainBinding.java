/*
 * Holds typed references to the views of the activity_detection_module_main layout, so callers can
 * reach them without doing their own lookups. Both inflate overloads end in bind. bind resolves
 * each required id under the root in a fixed order and fails on the first one that is absent. Only
 * after every lookup succeeds does the private constructor run, so each view field of a returned
 * instance holds a found view. The title area is held as a nested LayoutTitleBindBinding rather
 * than as a raw view, and no field changes after construction.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ActivityDetectionModuleMainBinding implements ViewBinding {
  /**
   * Root of the layout, kept private and handed out only through getRoot. bind casts it to
   * ConstraintLayout, so the layout's top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonStart;

  @NonNull
  public final ImageView mArrow;

  @NonNull
  public final ConstraintLayout mBindCl;

  @NonNull
  public final TextView mBlueAddress;

  @NonNull
  public final ConstraintLayout mCheckCl;

  @NonNull
  public final ConstraintLayout mCheckRecord;

  @NonNull
  public final TextView mCheckText;

  @NonNull
  public final TextView mContent1;

  @NonNull
  public final TextView mContent2;

  @NonNull
  public final RelativeLayout mControllerTextRv;

  @NonNull
  public final TextView mControllerTv;

  @NonNull
  public final RelativeLayout mImageRv;

  @NonNull
  public final ImageView mImg;

  @NonNull
  public final ImageView mLogo;

  @NonNull
  public final ConstraintLayout mNoBindCl;

  @NonNull
  public final TextView mRecordTv;

  /**
   * Not a view but the binding of the title area. bind builds it from the view found under
   * R.id.mTitleLayout, so that area's children are reached through this object.
   */
  @NonNull
  public final LayoutTitleBindBinding mTitleLayout;

  @NonNull
  public final ImageView mVideoImg;

  @NonNull
  public final ConstraintLayout mVideoInfo;

  @NonNull
  public final RelativeLayout mVideoPlayer;

  @NonNull
  public final TextView mView;

  /**
   * Typed as plain View, so the lookup accepts any view class for this id and callers get only
   * View methods.
   */
  @NonNull
  public final View mViewTop;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView toBindTv;

  /**
   * Only bind calls this, after every argument was found. The parameter order must match the
   * argument order at that single call: many parameters share a type, so a swap would still
   * compile and silently mix up fields.
   */
  private ActivityDetectionModuleMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonStart, @NonNull ImageView mArrow, @NonNull ConstraintLayout mBindCl,
      @NonNull TextView mBlueAddress, @NonNull ConstraintLayout mCheckCl,
      @NonNull ConstraintLayout mCheckRecord, @NonNull TextView mCheckText,
      @NonNull TextView mContent1, @NonNull TextView mContent2,
      @NonNull RelativeLayout mControllerTextRv, @NonNull TextView mControllerTv,
      @NonNull RelativeLayout mImageRv, @NonNull ImageView mImg, @NonNull ImageView mLogo,
      @NonNull ConstraintLayout mNoBindCl, @NonNull TextView mRecordTv,
      @NonNull LayoutTitleBindBinding mTitleLayout, @NonNull ImageView mVideoImg,
      @NonNull ConstraintLayout mVideoInfo, @NonNull RelativeLayout mVideoPlayer,
      @NonNull TextView mView, @NonNull View mViewTop, @NonNull ProgressBar progressBar,
      @NonNull FrameLayout progressLayout, @NonNull TextView text1, @NonNull TextView toBindTv) {
    this.rootView = rootView;
    this.buttonStart = buttonStart;
    this.mArrow = mArrow;
    this.mBindCl = mBindCl;
    this.mBlueAddress = mBlueAddress;
    this.mCheckCl = mCheckCl;
    this.mCheckRecord = mCheckRecord;
    this.mCheckText = mCheckText;
    this.mContent1 = mContent1;
    this.mContent2 = mContent2;
    this.mControllerTextRv = mControllerTextRv;
    this.mControllerTv = mControllerTv;
    this.mImageRv = mImageRv;
    this.mImg = mImg;
    this.mLogo = mLogo;
    this.mNoBindCl = mNoBindCl;
    this.mRecordTv = mRecordTv;
    this.mTitleLayout = mTitleLayout;
    this.mVideoImg = mVideoImg;
    this.mVideoInfo = mVideoInfo;
    this.mVideoPlayer = mVideoPlayer;
    this.mView = mView;
    this.mViewTop = mViewTop;
    this.progressBar = progressBar;
    this.progressLayout = progressLayout;
    this.text1 = text1;
    this.toBindTv = toBindTv;
  }

  /**
   * Returns the same root that was passed to bind, which is the top of the whole hierarchy.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params from a parent.
   */
  @NonNull
  public static ActivityDetectionModuleMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, so a given parent only supplies layout params and
   * attaching is done separately by addView. When attachToParent is true, parent must be non-null
   * or addView throws a NullPointerException.
   */
  @NonNull
  public static ActivityDetectionModuleMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_detection_module_main, parent, false);
    if (attachToParent) {
      // Attaching happens before bind runs, so if an id is missing the exception is thrown after
      // the root is already inside parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each found view is cast by the generic lookup to its declared type. A view that exists under
   * the right id but has an incompatible class ends in a ClassCastException, not the missing-id
   * error.
   */
  @NonNull
  public static ActivityDetectionModuleMainBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Labeled block: id is stored before each lookup, so a break leaves id holding the absent
    // view's id for the message below, and only a full pass reaches the return inside. Example: if
    // button_start exists but mArrow does not, the break at the second check leaves id equal to
    // R.id.mArrow and no later id is looked up.
    missingId: {
      id = R.id.button_start;
      TextView buttonStart = ViewBindings.findChildViewById(rootView, id);
      if (buttonStart == null) {
        break missingId;
      }

      id = R.id.mArrow;
      ImageView mArrow = ViewBindings.findChildViewById(rootView, id);
      if (mArrow == null) {
        break missingId;
      }

      id = R.id.mBindCl;
      ConstraintLayout mBindCl = ViewBindings.findChildViewById(rootView, id);
      if (mBindCl == null) {
        break missingId;
      }

      id = R.id.mBlueAddress;
      TextView mBlueAddress = ViewBindings.findChildViewById(rootView, id);
      if (mBlueAddress == null) {
        break missingId;
      }

      id = R.id.mCheckCl;
      ConstraintLayout mCheckCl = ViewBindings.findChildViewById(rootView, id);
      if (mCheckCl == null) {
        break missingId;
      }

      id = R.id.mCheckRecord;
      ConstraintLayout mCheckRecord = ViewBindings.findChildViewById(rootView, id);
      if (mCheckRecord == null) {
        break missingId;
      }

      id = R.id.mCheckText;
      TextView mCheckText = ViewBindings.findChildViewById(rootView, id);
      if (mCheckText == null) {
        break missingId;
      }

      id = R.id.mContent1;
      TextView mContent1 = ViewBindings.findChildViewById(rootView, id);
      if (mContent1 == null) {
        break missingId;
      }

      id = R.id.mContent2;
      TextView mContent2 = ViewBindings.findChildViewById(rootView, id);
      if (mContent2 == null) {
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

      id = R.id.mImageRv;
      RelativeLayout mImageRv = ViewBindings.findChildViewById(rootView, id);
      if (mImageRv == null) {
        break missingId;
      }

      id = R.id.mImg;
      ImageView mImg = ViewBindings.findChildViewById(rootView, id);
      if (mImg == null) {
        break missingId;
      }

      id = R.id.mLogo;
      ImageView mLogo = ViewBindings.findChildViewById(rootView, id);
      if (mLogo == null) {
        break missingId;
      }

      id = R.id.mNoBindCl;
      ConstraintLayout mNoBindCl = ViewBindings.findChildViewById(rootView, id);
      if (mNoBindCl == null) {
        break missingId;
      }

      id = R.id.mRecordTv;
      TextView mRecordTv = ViewBindings.findChildViewById(rootView, id);
      if (mRecordTv == null) {
        break missingId;
      }

      id = R.id.mTitleLayout;
      View mTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (mTitleLayout == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, so anything it raises happens
      // before mVideoImg and the ids after it are checked.
      LayoutTitleBindBinding binding_mTitleLayout = LayoutTitleBindBinding.bind(mTitleLayout);

      id = R.id.mVideoImg;
      ImageView mVideoImg = ViewBindings.findChildViewById(rootView, id);
      if (mVideoImg == null) {
        break missingId;
      }

      id = R.id.mVideoInfo;
      ConstraintLayout mVideoInfo = ViewBindings.findChildViewById(rootView, id);
      if (mVideoInfo == null) {
        break missingId;
      }

      id = R.id.mVideoPlayer;
      RelativeLayout mVideoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (mVideoPlayer == null) {
        break missingId;
      }

      id = R.id.mView;
      TextView mView = ViewBindings.findChildViewById(rootView, id);
      if (mView == null) {
        break missingId;
      }

      id = R.id.mViewTop;
      View mViewTop = ViewBindings.findChildViewById(rootView, id);
      if (mViewTop == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.toBindTv;
      TextView toBindTv = ViewBindings.findChildViewById(rootView, id);
      if (toBindTv == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all lookups succeed. A root of
      // another type therefore surfaces as a ClassCastException rather than a missing-id error.
      return new ActivityDetectionModuleMainBinding((ConstraintLayout) rootView, buttonStart,
          mArrow, mBindCl, mBlueAddress, mCheckCl, mCheckRecord, mCheckText, mContent1, mContent2,
          mControllerTextRv, mControllerTv, mImageRv, mImg, mLogo, mNoBindCl, mRecordTv,
          binding_mTitleLayout, mVideoImg, mVideoInfo, mVideoPlayer, mView, mViewTop, progressBar,
          progressLayout, text1, toBindTv);
    }
    // getResourceName turns the int id into its package:type/entry name, so the message names the
    // view by its layout id rather than by a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a caller never receives a binding with some views
    // unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

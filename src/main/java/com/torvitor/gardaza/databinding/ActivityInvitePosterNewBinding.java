/*
 * Holds typed references to the views of the activity_invite_poster_new layout, including a name
 * TextView and ImageViews for a QR code and a description image, with static factories that
 * inflate the layout or bind an already inflated view. Every path reaches ViewDataBinding with
 * this layout id, and the overloads without a component use DataBindingUtil's default component,
 * which stays null unless one was installed.
 */
package com.torvitor.gardaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvitor.gardaza.R;

public abstract class ActivityInvitePosterNewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backImg;

  @NonNull
  public final ConstraintLayout contentCl;

  @NonNull
  public final View gapView;

  @NonNull
  public final ImageView inviteDescribeImg;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final ImageView qrCodeImg;

  protected ActivityInvitePosterNewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView backImg, ConstraintLayout contentCl, View gapView,
      ImageView inviteDescribeImg, TextView nameTv, ImageView qrCodeImg) {
    // The base class keeps the root view and component; the fields below only mirror the views
    // passed in.
    super(_bindingComponent, _root, _localFieldCount);
    this.backImg = backImg;
    this.contentCl = contentCl;
    this.gapView = gapView;
    this.inviteDescribeImg = inviteDescribeImg;
    this.nameTv = nameTv;
    this.qrCodeImg = qrCodeImg;
  }

  @NonNull
  public static ActivityInvitePosterNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, using the app-wide default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityInvitePosterNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityInvitePosterNewBinding>inflateInternal(inflater, R.layout.activity_invite_poster_new, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityInvitePosterNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityInvitePosterNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and attachToRoot false: the caller must attach the returned root and give it
    // layout params.
    return ViewDataBinding.<ActivityInvitePosterNewBinding>inflateInternal(inflater, R.layout.activity_invite_poster_new, null, false, component);
  }

  public static ActivityInvitePosterNewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityInvitePosterNewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Works on a view already inflated from activity_invite_poster_new; the cast narrows the base
    // bind's result.
    return (ActivityInvitePosterNewBinding)bind(component, view, R.layout.activity_invite_poster_new);
  }
}

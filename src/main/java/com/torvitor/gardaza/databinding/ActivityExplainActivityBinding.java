/*
 * Holds typed references to the views of the activity_explain_activity layout, among them a
 * RecyclerView and a ShadowLayout, and gives static factories that either inflate that layout or
 * attach to a view already inflated from it. Each factory ends in ViewDataBinding.inflateInternal
 * or bind with this layout id; the overloads without a component pass DataBindingUtil's default
 * one. The constructor only stores the views it is handed, so finding them in the tree falls to
 * the concrete subclass.
 */
package com.torvitor.gardaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lihang.ShadowLayout;
import com.torvitor.gardaza.R;

public abstract class ActivityExplainActivityBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backImg;

  @NonNull
  public final ShadowLayout explainSl;

  @NonNull
  public final ConstraintLayout inviteCl;

  @NonNull
  public final LinearLayout inviteFriendLl;

  @NonNull
  public final TextView inviteSucceedTv;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout ruleCl;

  protected ActivityExplainActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backImg, ShadowLayout explainSl, ConstraintLayout inviteCl,
      LinearLayout inviteFriendLl, TextView inviteSucceedTv, RecyclerView recyclerView,
      ConstraintLayout ruleCl) {
    // _localFieldCount sizes the base class's table of observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.backImg = backImg;
    this.explainSl = explainSl;
    this.inviteCl = inviteCl;
    this.inviteFriendLl = inviteFriendLl;
    this.inviteSucceedTv = inviteSucceedTv;
    this.recyclerView = recyclerView;
    this.ruleCl = ruleCl;
  }

  @NonNull
  public static ActivityExplainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityExplainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params and the caller must add the
    // returned root view itself.
    return ViewDataBinding.<ActivityExplainActivityBinding>inflateInternal(inflater, R.layout.activity_explain_activity, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityExplainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityExplainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root view gets no parent layout params until the caller adds it
    // to a container.
    return ViewDataBinding.<ActivityExplainActivityBinding>inflateInternal(inflater, R.layout.activity_explain_activity, null, false, component);
  }

  public static ActivityExplainActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityExplainActivityBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id picks which binding the base bind builds for view; the cast narrows its
    // ViewDataBinding result.
    return (ActivityExplainActivityBinding)bind(component, view, R.layout.activity_explain_activity);
  }
}

/*
 * Gives typed access to the views of the invite-share window layout: cancel and save labels, three
 * more text views, and three image views including the save icon. It builds the binding either by
 * inflating R.layout.window_invite_share or by attaching to a view made from it. It holds no bound
 * data, and the constructor fixes each field to one view for the binding's lifetime. The static
 * factories differ only in whether a parent, an attach flag or a binding component is supplied.
 */
package com.torvitor.gardaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvitor.gardaza.R;

public abstract class WindowInviteShareBinding extends ViewDataBinding {
  @NonNull
  public final TextView cancelTv;

  @NonNull
  public final ImageView saveImg;

  @NonNull
  public final TextView saveTv;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final ImageView weChatImg;

  @NonNull
  public final ImageView weFriendImg;

  /**
   * _localFieldCount sizes the parent's table of observed fields; the eight views follow in the
   * order the fields are declared.
   */
  protected WindowInviteShareBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cancelTv, ImageView saveImg, TextView saveTv, TextView textView2, TextView textView3,
      TextView textView4, ImageView weChatImg, ImageView weFriendImg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelTv = cancelTv;
    this.saveImg = saveImg;
    this.saveTv = saveTv;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.weChatImg = weChatImg;
    this.weFriendImg = weFriendImg;
  }

  @NonNull
  public static WindowInviteShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates using the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WindowInviteShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the window content is added to root; a non-null root supplies
    // layout parameters either way.
    return ViewDataBinding.<WindowInviteShareBinding>inflateInternal(inflater, R.layout.window_invite_share, root, attachToRoot, component);
  }

  @NonNull
  public static WindowInviteShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WindowInviteShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Builds the content with no parent, so it has no parent-derived layout parameters.
    return ViewDataBinding.<WindowInviteShareBinding>inflateInternal(inflater, R.layout.window_invite_share, null, false, component);
  }

  public static WindowInviteShareBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WindowInviteShareBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the binding mapper which class to build, which is why the cast targets
    // this type.
    return (WindowInviteShareBinding)bind(component, view, R.layout.window_invite_share);
  }
}

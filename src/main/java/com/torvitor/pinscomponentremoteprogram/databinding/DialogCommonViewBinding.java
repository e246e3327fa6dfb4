/*
 * Binds ten child views of the dialog_common_view layout, rooted at a RelativeLayout, to public
 * final fields: image, text and layout views plus two plain views. The inflate overloads only
 * create the tree and call bind. bind looks the views up in a fixed order, stops at the first one
 * missing and throws with its resource name, and otherwise passes all ten to the private
 * constructor. An instance therefore never holds a null view, and each field keeps pointing into
 * the tree it was bound to.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class DialogCommonViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView bindImg;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnNeutral;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final TextView content;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * mIntroduceRv is a RelativeLayout child distinct from the root. The root is also a
   * RelativeLayout but is kept privately as rootView and exposed through getRoot.
   */
  @NonNull
  public final RelativeLayout mIntroduceRv;

  @NonNull
  public final TextView titleView;

  /**
   * viewLineBtnNeutral and viewLineCancel are bound as plain View, so the layout may use any
   * widget class for them.
   */
  @NonNull
  public final View viewLineBtnNeutral;

  @NonNull
  public final View viewLineCancel;

  /**
   * Four TextView parameters sit side by side. bind must pass its arguments in this order, because
   * a mix-up among same-typed views compiles but binds the wrong fields.
   */
  private DialogCommonViewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView bindImg,
      @NonNull TextView btnCancel, @NonNull TextView btnNeutral, @NonNull TextView btnOk,
      @NonNull TextView content, @NonNull LinearLayout contentLayout,
      @NonNull RelativeLayout mIntroduceRv, @NonNull TextView titleView,
      @NonNull View viewLineBtnNeutral, @NonNull View viewLineCancel) {
    this.rootView = rootView;
    this.bindImg = bindImg;
    this.btnCancel = btnCancel;
    this.btnNeutral = btnNeutral;
    this.btnOk = btnOk;
    this.content = content;
    this.contentLayout = contentLayout;
    this.mIntroduceRv = mIntroduceRv;
    this.titleView = titleView;
    this.viewLineBtnNeutral = viewLineBtnNeutral;
    this.viewLineCancel = viewLineCancel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached, with the parent only supplying layout params, and is added
    // below on request. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_common_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonViewBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // For example, if bindImg through content are found but contentLayout is missing, the break
    // leaves id at R.id.contentLayout. The exception names that resource, and mIntroduceRv and the
    // later views are never looked up.
    missingId: {
      id = R.id.bindImg;
      ImageView bindImg = ViewBindings.findChildViewById(rootView, id);
      if (bindImg == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_neutral;
      TextView btnNeutral = ViewBindings.findChildViewById(rootView, id);
      if (btnNeutral == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.mIntroduceRv;
      RelativeLayout mIntroduceRv = ViewBindings.findChildViewById(rootView, id);
      if (mIntroduceRv == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.view_line_btn_neutral;
      View viewLineBtnNeutral = ViewBindings.findChildViewById(rootView, id);
      if (viewLineBtnNeutral == null) {
        break missingId;
      }

      id = R.id.view_line_cancel;
      View viewLineCancel = ViewBindings.findChildViewById(rootView, id);
      if (viewLineCancel == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout. It runs only after every one of the ten
      // lookups has succeeded.
      return new DialogCommonViewBinding((RelativeLayout) rootView, bindImg, btnCancel, btnNeutral,
          btnOk, content, contentLayout, mIntroduceRv, titleView, viewLineBtnNeutral,
          viewLineCancel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

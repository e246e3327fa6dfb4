/*
 * Holds typed references to the twelve child views of the order-list layout, plus its root, so
 * code using the layout reaches them without searching the hierarchy again. Callers either inflate
 * the layout through one of the inflate overloads or pass an already inflated root to bind. Both
 * paths end in bind, which looks up each id in a fixed order and builds the instance only when all
 * of them are present. Otherwise it throws and names the first id that was absent, so a partly
 * filled binding never exists.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.torvitor.PinsComponentRemoteProgram.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * 订单列表
 *
 */
public final class ActivityRemoteOrderListBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; its type is fixed to ConstraintLayout by the
   * cast in bind, so the layout's top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is final and set only by the private constructor, so once bind succeeds
   * every field is non-null for the life of the binding.
   */
  @NonNull
  public final TextView all;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final ImageView icEmpty;

  @NonNull
  public final TextView inquiry;

  @NonNull
  public final LinearLayout llEmpty;

  @NonNull
  public final LinearLayout orderType;

  @NonNull
  public final TextView privateDoctor;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final TextView remote;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView video;

  /**
   * Private so that instances come only from bind, which passes views it has already checked for
   * null.
   */
  private ActivityRemoteOrderListBinding(@NonNull ConstraintLayout rootView, @NonNull TextView all,
      @NonNull TextView emptyText, @NonNull ImageView icEmpty, @NonNull TextView inquiry,
      @NonNull LinearLayout llEmpty, @NonNull LinearLayout orderType,
      @NonNull TextView privateDoctor, @NonNull RecyclerView recyclerView,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull TextView remote,
      @NonNull TabLayout tabLayout, @NonNull TextView video) {
    this.rootView = rootView;
    this.all = all;
    this.emptyText = emptyText;
    this.icEmpty = icEmpty;
    this.inquiry = inquiry;
    this.llEmpty = llEmpty;
    this.orderType = orderType;
    this.privateDoctor = privateDoctor;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.remote = remote;
    this.tabLayout = tabLayout;
    this.video = video;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the root gets no layout parameters from a container
   * and the caller must add it to a hierarchy.
   */
  @NonNull
  public static ActivityRemoteOrderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoteOrderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters for it, while false keeps inflate
    // returning the layout's own root instead of parent, which is the view bind expects; attaching
    // is then done by hand.
    View root = inflater.inflate(R.layout.activity_remote_order_list, parent, false);
    // When attachToParent is true, parent must be non-null because it is used here directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemoteOrderListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before the null check, so breaking out of this labelled block
    // leaves id set to the missing view; lookups run in this order, so when several views are
    // absent only the earliest is reported.
    missingId: {
      id = R.id.all;
      // The result is assigned to the declared local type, so a widget of a different type under
      // this id fails with ClassCastException instead of returning null.
      TextView all = ViewBindings.findChildViewById(rootView, id);
      if (all == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.ic_empty;
      ImageView icEmpty = ViewBindings.findChildViewById(rootView, id);
      if (icEmpty == null) {
        break missingId;
      }

      id = R.id.inquiry;
      TextView inquiry = ViewBindings.findChildViewById(rootView, id);
      if (inquiry == null) {
        break missingId;
      }

      id = R.id.ll_empty;
      LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llEmpty == null) {
        break missingId;
      }

      id = R.id.order_type;
      LinearLayout orderType = ViewBindings.findChildViewById(rootView, id);
      if (orderType == null) {
        break missingId;
      }

      id = R.id.private_doctor;
      TextView privateDoctor = ViewBindings.findChildViewById(rootView, id);
      if (privateDoctor == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.remote;
      TextView remote = ViewBindings.findChildViewById(rootView, id);
      if (remote == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.video;
      TextView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the cast requires the layout root to be a
      // ConstraintLayout.
      return new ActivityRemoteOrderListBinding((ConstraintLayout) rootView, all, emptyText,
          icEmpty, inquiry, llEmpty, orderType, privateDoctor, recyclerView, refreshLayout, remote,
          tabLayout, video);
    }
    // getResourceName gives the full "package:type/entry" name; for example, if all is found but
    // empty_text is not, id holds R.id.empty_text and the message ends with "id/empty_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

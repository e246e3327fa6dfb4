/*
 * Exposes the twelve named views of the layout_remote_check_new layout, together with its
 * ConstraintLayout root. Those views are four nested ConstraintLayouts, three images, four text
 * views and a LinearLayout. inflate creates the tree, optionally adds it to a parent, and hands
 * the root to bind. bind searches the root for each id in a fixed order and returns a binding only
 * when all twelve are found; the first failure stops the search and throws a NullPointerException
 * with that id's name. Because every field is final and set on construction, callers can read any
 * of them without null checks.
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

public final class LayoutRemoteCheckNewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Like the other three ConstraintLayout fields, this is a nested layout found by id, not the
     * root.
     */
    @NonNull
    public final ConstraintLayout checkFailedCl;

    @NonNull
    public final ImageView checkFailedImg;

    @NonNull
    public final ConstraintLayout checkingCl;

    @NonNull
    public final ImageView checkingImg;

    @NonNull
    public final ConstraintLayout contactServerCl;

    @NonNull
    public final ImageView iconChecking;

    @NonNull
    public final LinearLayout mBarLl;

    @NonNull
    public final TextView mMessageTv;

    @NonNull
    public final TextView recheckBt;

    @NonNull
    public final TextView remoteContactServer1Tv;

    @NonNull
    public final TextView smallTipTv;

    @NonNull
    public final ConstraintLayout topCl;

    private LayoutRemoteCheckNewBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout checkFailedCl, @NonNull ImageView checkFailedImg,
            @NonNull ConstraintLayout checkingCl, @NonNull ImageView checkingImg,
            @NonNull ConstraintLayout contactServerCl, @NonNull ImageView iconChecking,
            @NonNull LinearLayout mBarLl, @NonNull TextView mMessageTv, @NonNull TextView recheckBt,
            @NonNull TextView remoteContactServer1Tv, @NonNull TextView smallTipTv,
            @NonNull ConstraintLayout topCl) {
        this.rootView = rootView;
        this.checkFailedCl = checkFailedCl;
        this.checkFailedImg = checkFailedImg;
        this.checkingCl = checkingCl;
        this.checkingImg = checkingImg;
        this.contactServerCl = contactServerCl;
        this.iconChecking = iconChecking;
        this.mBarLl = mBarLl;
        this.mMessageTv = mMessageTv;
        this.recheckBt = recheckBt;
        this.remoteContactServer1Tv = remoteContactServer1Tv;
        this.smallTipTv = smallTipTv;
        this.topCl = topCl;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutRemoteCheckNewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutRemoteCheckNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from returning the parent. When a parent is given, the
        // root still receives layout params generated by it.
        View root = inflater.inflate(R.layout.layout_remote_check_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutRemoteCheckNewBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block lets any of the twelve lookups jump straight to the error path with
        // id preserved.
        missingId: {
            id = R.id.checkFailedCl;
            // Each lookup runs against the descendants of rootView, so the ids may sit at any
            // depth below it. A view with the right id but the wrong class fails here with
            // ClassCastException, not with the missing-id error.
            ConstraintLayout checkFailedCl = ViewBindings.findChildViewById(rootView, id);
            if (checkFailedCl == null) {
                break missingId;
            }

            id = R.id.checkFailedImg;
            ImageView checkFailedImg = ViewBindings.findChildViewById(rootView, id);
            if (checkFailedImg == null) {
                break missingId;
            }

            id = R.id.checkingCl;
            ConstraintLayout checkingCl = ViewBindings.findChildViewById(rootView, id);
            if (checkingCl == null) {
                break missingId;
            }

            id = R.id.checkingImg;
            ImageView checkingImg = ViewBindings.findChildViewById(rootView, id);
            if (checkingImg == null) {
                break missingId;
            }

            id = R.id.contactServerCl;
            ConstraintLayout contactServerCl = ViewBindings.findChildViewById(rootView, id);
            if (contactServerCl == null) {
                break missingId;
            }

            // The resource id is spelled icon_checking while the field is iconChecking, so a
            // missing view is reported under the resource spelling.
            id = R.id.icon_checking;
            ImageView iconChecking = ViewBindings.findChildViewById(rootView, id);
            if (iconChecking == null) {
                break missingId;
            }

            id = R.id.mBarLl;
            LinearLayout mBarLl = ViewBindings.findChildViewById(rootView, id);
            if (mBarLl == null) {
                break missingId;
            }

            id = R.id.mMessageTv;
            TextView mMessageTv = ViewBindings.findChildViewById(rootView, id);
            if (mMessageTv == null) {
                break missingId;
            }

            id = R.id.recheckBt;
            TextView recheckBt = ViewBindings.findChildViewById(rootView, id);
            if (recheckBt == null) {
                break missingId;
            }

            id = R.id.remoteContactServer1Tv;
            TextView remoteContactServer1Tv = ViewBindings.findChildViewById(rootView, id);
            if (remoteContactServer1Tv == null) {
                break missingId;
            }

            id = R.id.smallTipTv;
            TextView smallTipTv = ViewBindings.findChildViewById(rootView, id);
            if (smallTipTv == null) {
                break missingId;
            }

            id = R.id.topCl;
            ConstraintLayout topCl = ViewBindings.findChildViewById(rootView, id);
            if (topCl == null) {
                break missingId;
            }

            // Reachable only after all twelve lookups succeeded; the root cast requires a
            // ConstraintLayout.
            return new LayoutRemoteCheckNewBinding((ConstraintLayout) rootView, checkFailedCl,
                    checkFailedImg, checkingCl, checkingImg, contactServerCl, iconChecking, mBarLl,
                    mMessageTv, recheckBt, remoteContactServer1Tv, smallTipTv, topCl);
        }
        // For example, if smallTipTv is absent, the first ten lookups have passed, topCl is never
        // searched, and the message ends with ':id/smallTipTv'.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

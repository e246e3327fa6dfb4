/*
 * Binds the activity_restore_parameters_select layout to seven views. One is clContent, which is
 * the ConstraintLayout root itself, and six are children found by id. The inflate overloads pass
 * the inflated root to bind. Bind either collects every view and calls the private constructor or
 * throws a NullPointerException naming the first missing id.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

/**
 * A view binding class for the layout activity_restore_parameters_select.
 */
public final class ActivityRestoreParametersSelectBinding implements ViewBinding {
    /**
     * rootView and clContent refer to the same object, since bind passes the cast root for both.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView active;

    /**
     * Not looked up by id; it is the root view, so getRoot and this field return the same layout.
     */
    @NonNull
    public final ConstraintLayout clContent;

    @NonNull
    public final LinearLayout linearLayout8;

    @NonNull
    public final LinearLayout llContent;

    @NonNull
    public final TextView llDes;

    @NonNull
    public final LinearLayout llEmpty;

    @NonNull
    public final RecyclerView rvList;

    private ActivityRestoreParametersSelectBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView active, @NonNull ConstraintLayout clContent,
            @NonNull LinearLayout linearLayout8, @NonNull LinearLayout llContent,
            @NonNull TextView llDes, @NonNull LinearLayout llEmpty, @NonNull RecyclerView rvList) {
        this.rootView = rootView;
        this.active = active;
        this.clContent = clContent;
        this.linearLayout8 = linearLayout8;
        this.llContent = llContent;
        this.llDes = llDes;
        this.llEmpty = llEmpty;
        this.rvList = rvList;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRestoreParametersSelectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRestoreParametersSelectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so the call returns the inflated root for bind. The parent, if given,
        // only shapes layout params, and attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_restore_parameters_select, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityRestoreParametersSelectBinding bind(@NonNull View rootView) {
        // The id of each lookup is kept so a missing view can be named in the exception.
        int id;
        // Lookup order is active, linearLayout8, ll_content, ll_des, ll_empty, rv_list. The first
        // null breaks out with id still set to that entry, so a missing ll_des is reported even
        // when rv_list is also absent.
        missingId: {
            id = R.id.active;
            TextView active = ViewBindings.findChildViewById(rootView, id);
            if (active == null) {
                break missingId;
            }

            // The root is cast here instead of searched, because findChildViewById looks only
            // below rootView. A root that is not a ConstraintLayout throws ClassCastException
            // before any later lookup runs.
            ConstraintLayout clContent = (ConstraintLayout) rootView;

            id = R.id.linearLayout8;
            LinearLayout linearLayout8 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout8 == null) {
                break missingId;
            }

            id = R.id.ll_content;
            LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
            if (llContent == null) {
                break missingId;
            }

            id = R.id.ll_des;
            TextView llDes = ViewBindings.findChildViewById(rootView, id);
            if (llDes == null) {
                break missingId;
            }

            id = R.id.ll_empty;
            LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
            if (llEmpty == null) {
                break missingId;
            }

            id = R.id.rv_list;
            RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
            if (rvList == null) {
                break missingId;
            }

            return new ActivityRestoreParametersSelectBinding((ConstraintLayout) rootView, active,
                    clContent, linearLayout8, llContent, llDes, llEmpty, rvList);
        }
        // Reached only by a break; getResourceName resolves the failed id to its full name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

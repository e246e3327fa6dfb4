/*
 * Holds final references to the views of the item_restore_parameters row layout: its
 * ConstraintLayout root and eight views found inside it, so callers can read them without repeated
 * lookups. Both inflate overloads build the view tree from the layout and pass it to bind. bind
 * resolves each child by id in a fixed order and only then calls the private constructor. If any
 * id is absent, bind stops at that id and throws, so a binding it returns has every field set.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ItemRestoreParametersBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Refers to the same object as rootView, because bind casts the root itself instead of looking
     * up a child for this field.
     */
    @NonNull
    public final ConstraintLayout clItem;

    @NonNull
    public final ImageView ivSelectItem;

    @NonNull
    public final View mView;

    @NonNull
    public final TextView tvModel1;

    @NonNull
    public final TextView tvModel2;

    @NonNull
    public final TextView tvSerial1;

    @NonNull
    public final TextView tvSerial2;

    @NonNull
    public final TextView tvTime1;

    @NonNull
    public final TextView tvTime2;

    private ItemRestoreParametersBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout clItem, @NonNull ImageView ivSelectItem, @NonNull View mView,
            @NonNull TextView tvModel1, @NonNull TextView tvModel2, @NonNull TextView tvSerial1,
            @NonNull TextView tvSerial2, @NonNull TextView tvTime1, @NonNull TextView tvTime2) {
        this.rootView = rootView;
        this.clItem = clItem;
        this.ivSelectItem = ivSelectItem;
        this.mView = mView;
        this.tvModel1 = tvModel1;
        this.tvModel2 = tvModel2;
        this.tvSerial1 = tvSerial1;
        this.tvSerial2 = tvSerial2;
        this.tvTime1 = tvTime1;
        this.tvTime2 = tvTime2;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRestoreParametersBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attachment, so the root is inflated without layout
        // params taken from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRestoreParametersBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root's layout params are generated for it. Attaching is
        // left to the explicit addView below, so bind receives the layout's own root and not the
        // parent.
        View root = inflater.inflate(R.layout.item_restore_parameters, parent, false);
        // parent must be non-null whenever attachToParent is true, since it is dereferenced here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRestoreParametersBinding bind(@NonNull View rootView) {
        int id;
        // Every failed lookup breaks out of this labelled block with id still holding the failing
        // resource id, which the code after the block turns into the error message.
        missingId: {
            // Throws ClassCastException if the root is not a ConstraintLayout; no child lookup
            // happens for this field.
            ConstraintLayout clItem = (ConstraintLayout) rootView;

            id = R.id.iv_select_item;
            ImageView ivSelectItem = ViewBindings.findChildViewById(rootView, id);
            if (ivSelectItem == null) {
                break missingId;
            }

            id = R.id.mView;
            View mView = ViewBindings.findChildViewById(rootView, id);
            if (mView == null) {
                break missingId;
            }

            id = R.id.tv_model_1;
            TextView tvModel1 = ViewBindings.findChildViewById(rootView, id);
            if (tvModel1 == null) {
                break missingId;
            }

            id = R.id.tv_model_2;
            TextView tvModel2 = ViewBindings.findChildViewById(rootView, id);
            if (tvModel2 == null) {
                break missingId;
            }

            id = R.id.tv_serial_1;
            TextView tvSerial1 = ViewBindings.findChildViewById(rootView, id);
            if (tvSerial1 == null) {
                break missingId;
            }

            id = R.id.tv_serial_2;
            TextView tvSerial2 = ViewBindings.findChildViewById(rootView, id);
            if (tvSerial2 == null) {
                break missingId;
            }

            id = R.id.tv_time_1;
            TextView tvTime1 = ViewBindings.findChildViewById(rootView, id);
            if (tvTime1 == null) {
                break missingId;
            }

            id = R.id.tv_time_2;
            TextView tvTime2 = ViewBindings.findChildViewById(rootView, id);
            if (tvTime2 == null) {
                break missingId;
            }

            // Reached only when all eight lookups succeeded.
            return new ItemRestoreParametersBinding((ConstraintLayout) rootView, clItem,
                    ivSelectItem, mView, tvModel1, tvModel2, tvSerial1, tvSerial2, tvTime1,
                    tvTime2);
        }
        // getResourceName yields the full package:type/entry name, so a missing tv_time_2 gives a
        // message ending in ':id/tv_time_2'.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

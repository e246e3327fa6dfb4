/*
 * Keeps final references to the ConstraintLayout root of item_wait_remote_room and six views
 * inside it, one of them a nested ConstraintLayout. The two inflate overloads converge on bind,
 * which looks up each id in turn and constructs the binding only after every lookup has returned a
 * view. A missing id ends the search at once and surfaces as a NullPointerException carrying that
 * id's resource name.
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

public final class ItemWaitRemoteRoomBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView enterImg;

    @NonNull
    public final TextView mButtonTv;

    @NonNull
    public final ImageView mDoctorImg;

    @NonNull
    public final TextView mDoctorNameTv;

    /**
     * A nested ConstraintLayout found by id, distinct from the root held in rootView.
     */
    @NonNull
    public final ConstraintLayout mToWaitRemote;

    @NonNull
    public final View mView;

    private ItemWaitRemoteRoomBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView enterImg, @NonNull TextView mButtonTv,
            @NonNull ImageView mDoctorImg, @NonNull TextView mDoctorNameTv,
            @NonNull ConstraintLayout mToWaitRemote, @NonNull View mView) {
        this.rootView = rootView;
        this.enterImg = enterImg;
        this.mButtonTv = mButtonTv;
        this.mDoctorImg = mDoctorImg;
        this.mDoctorNameTv = mDoctorNameTv;
        this.mToWaitRemote = mToWaitRemote;
        this.mView = mView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemWaitRemoteRoomBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemWaitRemoteRoomBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied by the addView below rather than by the inflater, so bind
        // receives the row root. A null parent with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.item_wait_remote_room, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemWaitRemoteRoomBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup, so after a break it still identifies the failed view.
        // For instance, a missing mDoctorImg leaves id at R.id.mDoctorImg and skips the remaining
        // three lookups.
        missingId: {
            id = R.id.enterImg;
            ImageView enterImg = ViewBindings.findChildViewById(rootView, id);
            if (enterImg == null) {
                break missingId;
            }

            id = R.id.mButtonTv;
            TextView mButtonTv = ViewBindings.findChildViewById(rootView, id);
            if (mButtonTv == null) {
                break missingId;
            }

            id = R.id.mDoctorImg;
            ImageView mDoctorImg = ViewBindings.findChildViewById(rootView, id);
            if (mDoctorImg == null) {
                break missingId;
            }

            id = R.id.mDoctorNameTv;
            TextView mDoctorNameTv = ViewBindings.findChildViewById(rootView, id);
            if (mDoctorNameTv == null) {
                break missingId;
            }

            id = R.id.mToWaitRemote;
            ConstraintLayout mToWaitRemote = ViewBindings.findChildViewById(rootView, id);
            if (mToWaitRemote == null) {
                break missingId;
            }

            id = R.id.mView;
            View mView = ViewBindings.findChildViewById(rootView, id);
            if (mView == null) {
                break missingId;
            }

            // The root cast requires a ConstraintLayout root; any other root gives
            // ClassCastException.
            return new ItemWaitRemoteRoomBinding((ConstraintLayout) rootView, enterImg, mButtonTv,
                    mDoctorImg, mDoctorNameTv, mToWaitRemote, mView);
        }
        // Resolves the numeric id to its full resource name so the error message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

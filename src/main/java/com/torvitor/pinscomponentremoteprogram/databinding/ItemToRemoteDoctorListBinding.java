/*
 * Holds typed references to the nine child views of the item_to_remote_doctor_list row layout and
 * to its ConstraintLayout root. Both inflate overloads end in bind, which resolves the children
 * one at a time by id. The first missing id aborts the chain and is reported in a
 * NullPointerException, so a binding is created only when all nine are present. The fields are
 * final and set once in the private constructor, so a binding keeps pointing at the views it was
 * bound to.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ItemToRemoteDoctorListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView mDoctorImg;

    @NonNull
    public final TextView mDoctorNameTv;

    @NonNull
    public final TextView mHaveReserve;

    @NonNull
    public final TextView mHospitalTv;

    /**
     * Typed as plain View, like mView1, so any view class under this id is accepted without a
     * narrowing cast.
     */
    @NonNull
    public final View mImgBack;

    @NonNull
    public final TextView mOnlineTv;

    @NonNull
    public final RelativeLayout mRemoteRl;

    @NonNull
    public final TextView mRemoteTimeTv;

    @NonNull
    public final View mView1;

    private ItemToRemoteDoctorListBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView mDoctorImg, @NonNull TextView mDoctorNameTv,
            @NonNull TextView mHaveReserve, @NonNull TextView mHospitalTv,
            @NonNull View mImgBack, @NonNull TextView mOnlineTv, @NonNull RelativeLayout mRemoteRl,
            @NonNull TextView mRemoteTimeTv, @NonNull View mView1) {
        this.rootView = rootView;
        this.mDoctorImg = mDoctorImg;
        this.mDoctorNameTv = mDoctorNameTv;
        this.mHaveReserve = mHaveReserve;
        this.mHospitalTv = mHospitalTv;
        this.mImgBack = mImgBack;
        this.mOnlineTv = mOnlineTv;
        this.mRemoteRl = mRemoteRl;
        this.mRemoteTimeTv = mRemoteTimeTv;
        this.mView1 = mView1;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemToRemoteDoctorListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemToRemoteDoctorListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches. The optional parent only shapes the root's layout params, and
        // attachment happens through addView, so the value passed to bind is the row root and not
        // the parent.
        View root = inflater.inflate(R.layout.item_to_remote_doctor_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemToRemoteDoctorListBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores the id before searching, so after a break id names exactly the view
        // that was not found. For example, if mHospitalTv is absent, the three earlier lookups
        // have succeeded and the five later ones are skipped.
        missingId: {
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

            id = R.id.mHaveReserve;
            TextView mHaveReserve = ViewBindings.findChildViewById(rootView, id);
            if (mHaveReserve == null) {
                break missingId;
            }

            id = R.id.mHospitalTv;
            TextView mHospitalTv = ViewBindings.findChildViewById(rootView, id);
            if (mHospitalTv == null) {
                break missingId;
            }

            id = R.id.mImgBack;
            View mImgBack = ViewBindings.findChildViewById(rootView, id);
            if (mImgBack == null) {
                break missingId;
            }

            id = R.id.mOnlineTv;
            TextView mOnlineTv = ViewBindings.findChildViewById(rootView, id);
            if (mOnlineTv == null) {
                break missingId;
            }

            id = R.id.mRemoteRl;
            // The generic lookup casts to the declared type, so a view of another class under this
            // id fails with ClassCastException rather than the missing-id error.
            RelativeLayout mRemoteRl = ViewBindings.findChildViewById(rootView, id);
            if (mRemoteRl == null) {
                break missingId;
            }

            id = R.id.mRemoteTimeTv;
            TextView mRemoteTimeTv = ViewBindings.findChildViewById(rootView, id);
            if (mRemoteTimeTv == null) {
                break missingId;
            }

            id = R.id.mView1;
            View mView1 = ViewBindings.findChildViewById(rootView, id);
            if (mView1 == null) {
                break missingId;
            }

            return new ItemToRemoteDoctorListBinding((ConstraintLayout) rootView, mDoctorImg,
                    mDoctorNameTv, mHaveReserve, mHospitalTv, mImgBack, mOnlineTv, mRemoteRl,
                    mRemoteTimeTv, mView1);
        }
        // Reached only by a break; the message carries the full resource name of the missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

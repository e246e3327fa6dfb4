/*
 * Binds the activity_remotectrl_video layout to typed references: twenty-three child views found
 * by id under a ConstraintLayout root, each held in a final public field. Both inflate overloads
 * inflate the layout and pass its root to bind. Bind looks up each child in a fixed order. It then
 * either builds the binding through the private constructor or throws on the first id it cannot
 * find. The object keeps no other state, so callers only read the fields after construction.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

/**
 * A view binding class for the layout activity_remotectrl_video.
 */
public final class ActivityRemotectrlVideoBinding implements ViewBinding {
    /**
     * Kept private and reachable only through getRoot; bind sets it by casting the view it was
     * given, so it is the same object the children were searched under.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Every public field here is final and non-null once bind returns, because bind throws rather
     * than construct the binding with any lookup missing.
     */
    @NonNull
    public final ConstraintLayout clAccept;

    @NonNull
    public final ConstraintLayout clOngoing;

    @NonNull
    public final ImageView doctorImage;

    @NonNull
    public final TextView doctorName;

    @NonNull
    public final TextView hospitalName;

    @NonNull
    public final TextView icHandon;

    @NonNull
    public final TextView icSwitch;

    @NonNull
    public final ImageView iconAgree;

    @NonNull
    public final ImageView iconHandon;

    @NonNull
    public final ImageView iconHandon2;

    @NonNull
    public final RelativeLayout iconHandonRv;

    @NonNull
    public final ImageView iconSwitch;

    @NonNull
    public final RelativeLayout iconSwitchRv;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final LinearLayout llHeader;

    @NonNull
    public final RecyclerView msgBox;

    @NonNull
    public final TextView removeBind;

    @NonNull
    public final TextView removeIpg;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView tvAgree;

    @NonNull
    public final TextView tvHandon2;

    @NonNull
    public final TextView tvWait;

    @NonNull
    public final FrameLayout videoLayout;

    /**
     * Private so a binding only comes from bind, which has already checked every argument; it just
     * stores each reference in parameter order.
     */
    private ActivityRemotectrlVideoBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout clAccept, @NonNull ConstraintLayout clOngoing,
            @NonNull ImageView doctorImage, @NonNull TextView doctorName,
            @NonNull TextView hospitalName, @NonNull TextView icHandon, @NonNull TextView icSwitch,
            @NonNull ImageView iconAgree, @NonNull ImageView iconHandon,
            @NonNull ImageView iconHandon2, @NonNull RelativeLayout iconHandonRv,
            @NonNull ImageView iconSwitch, @NonNull RelativeLayout iconSwitchRv,
            @NonNull ImageView ivBack, @NonNull LinearLayout llHeader, @NonNull RecyclerView msgBox,
            @NonNull TextView removeBind, @NonNull TextView removeIpg, @NonNull TextView titleView,
            @NonNull TextView tvAgree, @NonNull TextView tvHandon2, @NonNull TextView tvWait,
            @NonNull FrameLayout videoLayout) {
        this.rootView = rootView;
        this.clAccept = clAccept;
        this.clOngoing = clOngoing;
        this.doctorImage = doctorImage;
        this.doctorName = doctorName;
        this.hospitalName = hospitalName;
        this.icHandon = icHandon;
        this.icSwitch = icSwitch;
        this.iconAgree = iconAgree;
        this.iconHandon = iconHandon;
        this.iconHandon2 = iconHandon2;
        this.iconHandonRv = iconHandonRv;
        this.iconSwitch = iconSwitch;
        this.iconSwitchRv = iconSwitchRv;
        this.ivBack = ivBack;
        this.llHeader = llHeader;
        this.msgBox = msgBox;
        this.removeBind = removeBind;
        this.removeIpg = removeIpg;
        this.titleView = titleView;
        this.tvAgree = tvAgree;
        this.tvHandon2 = tvHandon2;
        this.tvWait = tvWait;
        this.videoLayout = videoLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent the inflater does not turn the root's layout attributes into layout
     * params, and the view is left unattached for the caller to place.
     */
    @NonNull
    public static ActivityRemotectrlVideoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Setting attachToParent to true needs a non-null parent; with null, parent.addView throws a
     * NullPointerException after inflation.
     */
    @NonNull
    public static ActivityRemotectrlVideoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the return value as the inflated layout root; with true the inflater
        // would return parent instead and bind would search the wrong view. The parent only shapes
        // the layout params, and attaching is done by addView below.
        View root = inflater.inflate(R.layout.activity_remotectrl_video, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up each child under rootView in declaration order; the first missing id stops the
     * search and is the only one reported. Example: with doctor_name absent, id still holds
     * R.id.doctor_name when the block is left, so the exception names that entry even if
     * video_layout is also missing.
     */
    @NonNull
    public static ActivityRemotectrlVideoBinding bind(@NonNull View rootView) {
        // The id of each lookup is kept so a missing view can be named in the exception.
        int id;
        // A break skips the return at the end of this labeled block, so control reaches the throw
        // below only when some lookup came back null.
        missingId: {
            id = R.id.cl_accept;
            // findChildViewById searches the children of rootView, not rootView itself, and its
            // result is cast to the declared local type. A view with this id but another class
            // throws ClassCastException instead of the missing-view exception.
            ConstraintLayout clAccept = ViewBindings.findChildViewById(rootView, id);
            if (clAccept == null) {
                break missingId;
            }

            id = R.id.cl_ongoing;
            ConstraintLayout clOngoing = ViewBindings.findChildViewById(rootView, id);
            if (clOngoing == null) {
                break missingId;
            }

            id = R.id.doctor_image;
            ImageView doctorImage = ViewBindings.findChildViewById(rootView, id);
            if (doctorImage == null) {
                break missingId;
            }

            id = R.id.doctor_name;
            TextView doctorName = ViewBindings.findChildViewById(rootView, id);
            if (doctorName == null) {
                break missingId;
            }

            id = R.id.hospital_name;
            TextView hospitalName = ViewBindings.findChildViewById(rootView, id);
            if (hospitalName == null) {
                break missingId;
            }

            // The id ic__handon, with two underscores, is bound to the field icHandon, which is a
            // TextView, while iconHandon is an ImageView.
            id = R.id.ic__handon;
            TextView icHandon = ViewBindings.findChildViewById(rootView, id);
            if (icHandon == null) {
                break missingId;
            }

            id = R.id.ic_switch;
            TextView icSwitch = ViewBindings.findChildViewById(rootView, id);
            if (icSwitch == null) {
                break missingId;
            }

            id = R.id.icon_agree;
            ImageView iconAgree = ViewBindings.findChildViewById(rootView, id);
            if (iconAgree == null) {
                break missingId;
            }

            id = R.id.icon_handon;
            ImageView iconHandon = ViewBindings.findChildViewById(rootView, id);
            if (iconHandon == null) {
                break missingId;
            }

            id = R.id.icon_handon_2;
            ImageView iconHandon2 = ViewBindings.findChildViewById(rootView, id);
            if (iconHandon2 == null) {
                break missingId;
            }

            id = R.id.icon_handon_Rv;
            RelativeLayout iconHandonRv = ViewBindings.findChildViewById(rootView, id);
            if (iconHandonRv == null) {
                break missingId;
            }

            id = R.id.icon_switch;
            ImageView iconSwitch = ViewBindings.findChildViewById(rootView, id);
            if (iconSwitch == null) {
                break missingId;
            }

            id = R.id.icon_switch_Rv;
            RelativeLayout iconSwitchRv = ViewBindings.findChildViewById(rootView, id);
            if (iconSwitchRv == null) {
                break missingId;
            }

            id = R.id.iv_back;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.ll_header;
            LinearLayout llHeader = ViewBindings.findChildViewById(rootView, id);
            if (llHeader == null) {
                break missingId;
            }

            id = R.id.msg_box;
            RecyclerView msgBox = ViewBindings.findChildViewById(rootView, id);
            if (msgBox == null) {
                break missingId;
            }

            id = R.id.removeBind;
            TextView removeBind = ViewBindings.findChildViewById(rootView, id);
            if (removeBind == null) {
                break missingId;
            }

            id = R.id.removeIpg;
            TextView removeIpg = ViewBindings.findChildViewById(rootView, id);
            if (removeIpg == null) {
                break missingId;
            }

            id = R.id.title_view;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.tv_agree;
            TextView tvAgree = ViewBindings.findChildViewById(rootView, id);
            if (tvAgree == null) {
                break missingId;
            }

            id = R.id.tv_handon_2;
            TextView tvHandon2 = ViewBindings.findChildViewById(rootView, id);
            if (tvHandon2 == null) {
                break missingId;
            }

            id = R.id.tv_wait;
            TextView tvWait = ViewBindings.findChildViewById(rootView, id);
            if (tvWait == null) {
                break missingId;
            }

            id = R.id.video_layout;
            FrameLayout videoLayout = ViewBindings.findChildViewById(rootView, id);
            if (videoLayout == null) {
                break missingId;
            }

            // Only reached when all lookups succeeded; the cast needs the layout root to be a
            // ConstraintLayout and throws ClassCastException otherwise.
            return new ActivityRemotectrlVideoBinding((ConstraintLayout) rootView, clAccept,
                    clOngoing, doctorImage, doctorName, hospitalName, icHandon, icSwitch, iconAgree,
                    iconHandon, iconHandon2, iconHandonRv, iconSwitch, iconSwitchRv, ivBack,
                    llHeader, msgBox, removeBind, removeIpg, titleView, tvAgree, tvHandon2, tvWait,
                    videoLayout);
        }
        // getResourceName turns the saved int id back into its full package:type/entry name for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        // The message is the fixed prefix joined with that name, so a failed first lookup ends in
        // id/cl_accept.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

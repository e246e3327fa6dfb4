/*
 * Binds the item_tv_border layout, whose root is a single TextView, so rootView and tv refer to
 * one object and nothing is searched by id. inflate creates the view and passes it to bind, which
 * checks for null and casts.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ItemTvBorderBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView tv;

    private ItemTvBorderBinding(@NonNull TextView rootView, @NonNull TextView tv) {
        this.rootView = rootView;
        this.tv = tv;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTvBorderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTvBorderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the returned root is the TextView itself; addView below
        // handles attachment and requires a non-null parent.
        View root = inflater.inflate(R.layout.item_tv_border, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTvBorderBinding bind(@NonNull View rootView) {
        // An explicit check is needed, since a cast of null would not fail and would leave both
        // fields null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other class fails here with ClassCastException.
        TextView tv = (TextView) rootView;

        return new ItemTvBorderBinding((TextView) rootView, tv);
    }
}

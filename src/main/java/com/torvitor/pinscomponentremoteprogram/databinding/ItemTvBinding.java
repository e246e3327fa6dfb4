/*
 * Binds the item_tv layout, whose root is itself a TextView, so no child lookup is needed and
 * rootView and tv hold the same object. inflate creates the view, optionally adds it to a parent,
 * and bind wraps it after a null check.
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

public final class ItemTvBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView tv;

    private ItemTvBinding(@NonNull TextView rootView, @NonNull TextView tv) {
        this.rootView = rootView;
        this.tv = tv;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTvBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTvBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; attachment, if requested, is done by
        // addView and needs a non-null parent.
        View root = inflater.inflate(R.layout.item_tv, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTvBinding bind(@NonNull View rootView) {
        // Rejects null explicitly, because casting null would succeed and produce a binding whose
        // fields are null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is any view type other than TextView.
        TextView tv = (TextView) rootView;

        return new ItemTvBinding((TextView) rootView, tv);
    }
}

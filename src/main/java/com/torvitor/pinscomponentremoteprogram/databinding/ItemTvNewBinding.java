/*
 * Binds the item_tv_new layout, whose root view is a TextView, so the root and the tv field are
 * the same object and no id lookup takes place. inflate builds the view and passes it to bind,
 * which null-checks and casts it.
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

public final class ItemTvNewBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView tv;

    private ItemTvNewBinding(@NonNull TextView rootView, @NonNull TextView tv) {
        this.rootView = rootView;
        this.tv = tv;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTvNewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTvNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only provides layout params during inflation; attachment happens in addView
        // below, which dereferences parent.
        View root = inflater.inflate(R.layout.item_tv_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTvNewBinding bind(@NonNull View rootView) {
        // Without this check a null root would cast cleanly and yield a binding with null fields.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException when the layout root is not a TextView.
        TextView tv = (TextView) rootView;

        return new ItemTvNewBinding((TextView) rootView, tv);
    }
}

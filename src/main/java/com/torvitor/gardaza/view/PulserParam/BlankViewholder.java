/*
 * Adds a spacer view to a container and lets its height be set in dp, converted to pixels for the
 * current display.
 */
package com.torvitor.gardaza.view.PulserParam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.utils.UiUtils;

public class BlankViewholder {
    View view;
    public BlankViewholder(ViewGroup root) {
        // Inflating with attachToRoot false returns the spacer itself and gives it layout params
        // from root, which setHeight later reads and changes.
        view = LayoutInflater.from(root.getContext()).inflate(R.layout.view_pulser_blank_old, root, false);
        root.addView(view);
        ButterKnife.bind(this, view);
    }

    public void setHeight(int dpHeights) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = UiUtils.dip2px(view.getContext(), dpHeights);
        view.setLayoutParams(layoutParams);
    }

}

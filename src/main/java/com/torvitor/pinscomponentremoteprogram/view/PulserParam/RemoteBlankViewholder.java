/*
 * Appends an empty spacer view to a parent and lets its height be set in dp.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.utils.RemoteUtilsKt;

public class RemoteBlankViewholder {
    View view;
    public RemoteBlankViewholder(ViewGroup parent) {
        // Inflating with the parent but without attaching gives the view layout params generated
        // by the parent, which `setHeight` later edits. The view is then added explicitly.
        view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.view_pulser_blank_remote_module, parent, false);
        parent.addView(view);
    }

    public void setHeight(int heightDP) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Converts dp to pixels for the current display density, so the same dp value gives more
        // pixels on denser screens.
        layoutParams.height = RemoteUtilsKt.dip2px(view.getContext(), heightDP);
        view.setLayoutParams(layoutParams);
    }
}

/*
 * Inflates a one-line title row into the given container, where setParam writes the title text.
 * The row background is a color resource for blue and a hex literal for green; any other style
 * keeps the current background.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.utils.ChickenRibsUtils;

public class RemoteElectrodeSimpleTitleViewholder {
    View view;
    TextView titleView;

    public RemoteElectrodeSimpleTitleViewholder(ViewGroup contentView) {
        view = LayoutInflater.from(contentView.getContext()).inflate(R.layout.view_pulser_electrode_simple_title_remote_module, contentView, false);

        titleView = view.findViewById(R.id.title);

        contentView.addView(view);
    }


    /**
     * Can be called again on the same holder; only the text and background change.
     */
    public void setParam(String name, ColorStyle style) {
        titleView.setText(name);
        if (style == ColorStyle.blue) {
            view.setBackgroundColor(ChickenRibsUtils.getColor(R.color.C_E3F2FD));
        } else if (style == ColorStyle.green) {
            view.setBackgroundColor(Color.parseColor("#DEEFCB"));
        }
    }

}

/*
 * Adds a one-line title row to a container and sets its text and its background by ColorStyle.
 * Blue uses the C_E3F2FD resource, green uses a parsed colour string, and yellow or null leaves
 * the background from the layout or an earlier call.
 */
package com.torvitor.gardaza.view.PulserParam;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.utils.ChickenRibsUtils;

public class ElectrodeSimpleTitleViewholder {
    View view;
    @BindView(R.id.title)
    TextView titleView;


    public ElectrodeSimpleTitleViewholder(ViewGroup root) {
        // attachToRoot false followed by addView makes view the title row itself, which is the
        // view that receives the background.
        view = LayoutInflater.from(root.getContext()).inflate(R.layout.view_pulser_electrode_simple_title_old, root, false);
        root.addView(view);
        ButterKnife.bind(this, view);
    }
    public void setParam(String title, ColorStyle colorStyle){
        titleView.setText(title);
        if (colorStyle == ColorStyle.blue) {
            view.setBackgroundColor(ChickenRibsUtils.getColor(R.color.C_E3F2FD));
        } else if (colorStyle == ColorStyle.green) {
            view.setBackgroundColor(Color.parseColor("#DEEFCB"));
        }
    }

}

/*
 * Builds one electrode title row inside a given parent and fills it from two parameter items. The
 * first item goes to text1 and curePosition, the second to text2 and stimPosition. The constructor
 * inflates the row, binds the four text views and attaches the row, so setParam works any time
 * after construction.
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
import com.torvitor.gardaza.view.PulserParam.bean.ParamItem;

public class ElectrodeTitleViewholder {

    @BindView(R.id.text1)
    TextView text1;
    @BindView(R.id.text2)
    TextView text2;
    @BindView(R.id.cure_position)
    TextView curePosition;
    @BindView(R.id.stim_position)
    TextView stimPosition;
    View view;
    /**
     * The row is inflated unattached and then added, so it is appended once at the end of
     * rootView's children.
     */
    public ElectrodeTitleViewholder(ViewGroup rootView){
        view = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_pulser_electrode_title_old, rootView, false);
        ButterKnife.bind(this, view);
        rootView.addView(view);
    }

    public void setParam(ParamItem<String, Object> param, ParamItem<String, Object> param2, ColorStyle color){
        text1.setText(param.name);
        // Both parser values must be a String or null, or the cast throws ClassCastException.
        curePosition.setText((String) param.parser);
        text2.setText(param2.name);
        stimPosition.setText((String) param2.parser);
        // Only blue and green change colors, and only for the first pair and the background; any
        // other style leaves the current colors as they are.
        if (color == ColorStyle.blue){
            text1.setTextColor(ChickenRibsUtils.getColor(R.color.C_3B98DE));
            curePosition.setTextColor(ChickenRibsUtils.getColor(R.color.C_3B98DE));
            view.setBackgroundColor(ChickenRibsUtils.getColor(R.color.C_E3F2FD));
        }else if (color == ColorStyle.green){
            text1.setTextColor(ChickenRibsUtils.getColor(R.color.C_6DC505));
            curePosition.setTextColor(ChickenRibsUtils.getColor(R.color.C_6DC505));
            view.setBackgroundColor(Color.parseColor("#DEEFCB"));
        }
    }
}

/*
 * Inflates a title row holding two name/value pairs and adds it to the container. setParam puts
 * param1 into text1 and curePosition and param2 into text2 and stimPosition. For blue or green it
 * recolors only the first pair's text and the row background, so param2's views keep their layout
 * colors.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.utils.ChickenRibsUtils;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamItem;

/**
 * 刺激参数小标题
 */
public class RemoteElectrodeTitleViewholder {
    View view;
    TextView text1,
             text2,
             curePosition,
             stimPosition;

    public RemoteElectrodeTitleViewholder(ViewGroup contentView) {
        view = LayoutInflater.from(contentView.getContext()).inflate(R.layout.view_pulser_electrode_title_remote_module, contentView, false);

        text1 = view.findViewById(R.id.text1);
        text2 = view.findViewById(R.id.text2);
        curePosition = view.findViewById(R.id.cure_position);
        stimPosition = view.findViewById(R.id.stim_position);

        contentView.addView(view);
    }

    /**
     * Both items must be non-null because their name and parser fields are read directly. A style
     * other than blue or green leaves every color as it was, including colors set by an earlier
     * call.
     */
    public void setParam(RemoteParamItem<String, Object> param1, RemoteParamItem<String, Object> param2, ColorStyle style) {
        text1.setText(param1.name);
        curePosition.setText(param1.parser);
        text2.setText(param2.name);
        stimPosition.setText(param2.parser);
        if (style == ColorStyle.blue) {
            text1.setTextColor(ChickenRibsUtils.getColor(R.color.C_3B98DE));
            curePosition.setTextColor(ChickenRibsUtils.getColor(R.color.C_3B98DE));
            view.setBackgroundColor(ChickenRibsUtils.getColor(R.color.C_E3F2FD));
        } else if (style == ColorStyle.green) {
            text1.setTextColor(ChickenRibsUtils.getColor(R.color.C_6DC505));
            curePosition.setTextColor(ChickenRibsUtils.getColor(R.color.C_6DC505));
            view.setBackgroundColor(Color.parseColor("#DEEFCB"));
        }
    }
}

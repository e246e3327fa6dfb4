/*
 * Adds one row built from the function-row layout to a parent and shows a group's name and status
 * from a RemoteParamItem. The status always uses one fixed colour. info is looked up but never
 * written here.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.utils.ChickenRibsUtils;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamItem;

public class RemoteGroupActViewholder {

    View view;
    TextView name;
    TextView status;
    TextView info;

    public RemoteGroupActViewholder(ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pulser_function_remote, parent, false);
        name = view.findViewById(R.id.name);
        status = view.findViewById(R.id.status);
        info = view.findViewById(R.id.info);
        parent.addView(view);
    }

    /**
     * Both values are set with no null check, so a null name or parser goes straight to setText.
     */
    public void setParam(RemoteParamItem<String, Integer> item) {
        name.setText(item.name);
        status.setText(item.parser);
        status.setTextColor(ChickenRibsUtils.getColor(R.color.C_6DC505));
    }
}

/*
 * Shows a group action as a name and a green status in the same function layout that
 * FunctionViewholder inflates. The constructor binds the three text views and attaches the row.
 * info is bound but never set here, so it keeps whatever the layout gives it.
 */
package com.torvitor.gardaza.view.PulserParam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.view.PulserParam.bean.ParamItem;

public class GroupActViewholder {
    @BindView(com.netease.nim.uikit.R.id.name)
    TextView name;
    @BindView(R.id.status)
    TextView status;
    @BindView(R.id.info)
    TextView info;
    View view;
    public GroupActViewholder(ViewGroup rootView){
        view = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_pulser_function_old, rootView, false);
        ButterKnife.bind(this, view);
        rootView.addView(view);
    }

    /**
     * param must not be null. origin is ignored, so the status is always green whatever its value.
     */
    public void setParam(ParamItem<String, Integer> param){
        name.setText(param.name);
        status.setText(param.parser);
        status.setTextColor(ChickenRibsUtils.getColor(R.color.C_6DC505));
    }
}

package com.torvitor.gardaza.view.PulserParam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.PulserParam.bean.ParamItem;

import java.util.List;

public class FunctionViewholder {
    @BindView(com.netease.nim.uikit.R.id.name)
    TextView name;
    @BindView(R.id.status)
    TextView status;
    @BindView(R.id.info)
    TextView info;
    View view;
    public FunctionViewholder(ViewGroup rootView){
        view = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_pulser_function_old, rootView, false);
        ButterKnife.bind(this, view);
        rootView.addView(view);
    }

    /**
     * origin 0 needs parser to be a CharSequence and shows it in black. Otherwise status reads
     * "已启用" in green and info gets the parser. A String is set directly. A List's Strings go one
     * per line. If its first element is a List, only that inner list is used. An empty list adds
     * nothing.
     */
    public void setParam(ParamItem<Object, Integer> param){
        name.setText(param.name);
        if (param.origin == 0){
            status.setText((CharSequence) param.parser);
            status.setTextColor(UiUtils.getColor(R.color.black));
        }else{
            status.setText("已启用");
            status.setTextColor(UiUtils.getColor(R.color.green2));

            if (param.parser instanceof String){
                info.setText((String) param.parser);
            }else if (param.parser instanceof List){
                if (!((List) param.parser).isEmpty() && ((List) param.parser).get(0) instanceof List){
                    for (Object o : ((List) ((List) param.parser).get(0))) {
                        // A break goes only between lines, so info never starts with a blank line.
                        if (info.getText().length() > 0){
                            info.append("\n");
                        }
                        info.append((String)o);
                    }
                }else {
                    for (Object o : ((List) param.parser)) {
                        if (info.getText().length() > 0){
                            info.append("\n");
                        }
                        info.append((String)o);
                    }
                }
            }

            UiUtils.show(info);
        }
    }

    /**
     * A null param hides the whole row. parser is always shown, but the black color applies only
     * when origin is 0.
     */
    public void setSimple(ParamItem<String, Integer> param){
        if (param == null){
            UiUtils.hide(view);
            return;
        }
        name.setText(param.name);
        status.setText(param.parser);
        if (param.origin == 0){
            status.setText(param.parser);
            status.setTextColor(ChickenRibsUtils.getColor(R.color.C_212121));
        }
    }
}

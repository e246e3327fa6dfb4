/*
 * Turns each String in its list into a TextView inflated from one of two layouts, chosen by
 * isOldStyle, and shows the string unchanged.
 */
package com.torvitor.pinscomponentremoteprogram.view.flowlayout;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.utils.SystemTools;

import java.util.List;

/**
 * 处理已经在列表格式的String
 */
public class StringTagAdapter extends TagAdapter<String> {
    /**
     * Inflation uses the application context rather than the parent's context.
     */
    final LayoutInflater mInflater = LayoutInflater.from(SystemTools.getApplication());
    boolean isOldStyle;

    public StringTagAdapter(List<String> list, boolean isOldStyle) {
        super(list);
        this.isOldStyle = isOldStyle;
    }

    @Override
    public View getView(FlowRemoteLayout parent, int position, String o) {
        TextView tv;
        // Both layouts need a TextView as their root view, or the cast throws ClassCastException.
        if (isOldStyle)
            tv = (TextView) mInflater.inflate(R.layout.item_tv, parent, false);
        else
            tv = (TextView) mInflater.inflate(R.layout.item_tv_new, parent, false);
        String name = o;
        tv.setText(name);
        return tv;
    }
}

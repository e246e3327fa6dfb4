/*
 * Turns a list of strings into tag views by inflating one TextView per item and setting the item's
 * text on it. The isOldStyle flag, fixed at construction, picks between two item layouts, and the
 * inflater comes from the application context.
 */
package com.torvitor.gardaza.view.flowlayout;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.gardaza.R;

import java.util.List;

public class StringTagAdapter extends TagAdapter<String>
{
    final LayoutInflater mInflater;
    boolean isOldStyle;

    public StringTagAdapter(List<String> datas,boolean isOldStyle)
    {
        super(datas);
        mInflater = LayoutInflater.from(SystemTools.getApplication());
        this.isOldStyle=isOldStyle;
    }

    @Override
    public View getView(FlowLayout parent, int position, String s)
    {
        TextView tv;
        // A new view is inflated on every call, and with attachToRoot false it is not added to the
        // parent.
        if (isOldStyle){
            tv = (TextView) mInflater.inflate(R.layout.item_tv,
                    parent, false);
        }else {
            tv = (TextView) mInflater.inflate(R.layout.item_tv_new,
                    parent, false);
        }

        tv.setText(s);
        return tv;
    }
}

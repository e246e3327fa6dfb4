/*
 * Builds one TextView per effect label for the tag flow layout, inflated from one of three layouts
 * and filled with the bean's label_note.
 */
package com.torvitor.gardaza.view.flowlayout;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.diagnosis.business.VnsEffectLabelBean;

import java.util.List;

public class VnsEffectLabelTagAdapter extends TagAdapter<VnsEffectLabelBean> {
    final LayoutInflater mInflater;
    /**
     * Set through the boolean constructor; when true it takes precedence over viewType.
     */
    boolean isOldStyle = false;
    /**
     * Only 1 selects the bordered layout; any other value uses the new layout.
     */
    int viewType = 0;

    public VnsEffectLabelTagAdapter(List<VnsEffectLabelBean> datas, int viewType) {
        super(datas);
        this.viewType = viewType;
        // Inflates with the application context, so item styling follows the application theme
        // rather than an activity theme.
        mInflater = LayoutInflater.from(SystemTools.getApplication());
    }

    public VnsEffectLabelTagAdapter(List<VnsEffectLabelBean> datas, boolean isOldStyle) {
        super(datas);
        this.isOldStyle = isOldStyle;
        mInflater = LayoutInflater.from(SystemTools.getApplication());
    }

    @Override
    public View getView(FlowLayout parent, int position, VnsEffectLabelBean item) {
        TextView tv;

        if (isOldStyle) {
            // attachToRoot is false, so the layout params from the XML are kept, and TagFlowLayout
            // copies them to the tag container.
            tv = (TextView) mInflater.inflate(R.layout.item_tv, parent, false);
        } else {
            if (viewType == 1)
                tv = (TextView) mInflater.inflate(R.layout.item_tv_border, parent, false);
            else
                tv = (TextView) mInflater.inflate(R.layout.item_tv_new, parent, false);
        }

        tv.setText(item.label_note);
        return tv;
    }
}

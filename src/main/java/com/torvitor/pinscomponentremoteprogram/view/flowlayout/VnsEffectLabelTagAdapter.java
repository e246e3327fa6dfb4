/*
 * Turns each VnsEffectLabelBean into a TextView tag for the flow layout, showing its label_note.
 * The look is fixed when the adapter is built: the boolean constructor picks the old or new
 * layout, while the int constructor uses the bordered layout when viewType is 1 and the new layout
 * otherwise.
 */
package com.torvitor.pinscomponentremoteprogram.view.flowlayout;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.utils.SystemTools;

import java.util.List;

public class VnsEffectLabelTagAdapter extends TagAdapter<VnsEffectLabelBean> {

    /**
     * Inflates with the application context, so views get the application theme, not the hosting
     * activity's.
     */
    final LayoutInflater mInflater = LayoutInflater.from(SystemTools.getApplication());
    int viewType = 0;

    public VnsEffectLabelTagAdapter(List<VnsEffectLabelBean> mTagDatas, boolean isOldStyle) {
        super(mTagDatas);
        this.isOldStyle = isOldStyle;
    }

    public VnsEffectLabelTagAdapter(List<VnsEffectLabelBean> mTagDatas, int viewType) {
        super(mTagDatas);
        this.viewType = viewType;
    }

    /**
     * Only set by the boolean constructor; the viewType constructor leaves it false.
     */
    boolean isOldStyle = false;

    @Override
    public View getView(FlowRemoteLayout parent, int position, VnsEffectLabelBean s) {
        TextView tv;
        // The root of each item layout must be a TextView, or this cast fails.
        if (isOldStyle) {
            // attachToRoot is false, so the view keeps the layout params parsed from its XML,
            // which the flow layout then copies onto the tag's container.
            tv = (TextView) mInflater.inflate(R.layout.item_tv,
                    parent, false);
        } else {
            if (viewType == 1) {
                tv = (TextView) mInflater.inflate(R.layout.item_tv_border,
                        parent, false);
            } else {
                tv = (TextView) mInflater.inflate(R.layout.item_tv_new,
                        parent, false);
            }

        }

        tv.setText(s.label_note);
        return tv;
    }
}

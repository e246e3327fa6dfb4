package com.torvitor.pinscomponentremoteprogram.view.flowlayout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The container of one tag in a TagFlowRemoteLayout. Its selected state is the tag's selection;
 * the tag view inside mirrors it through duplicateParentState.
 */
public class TagRemoteView extends FrameLayout {

    public TagRemoteView(Context context) {
        super(context);
    }

    public View getTagView() {
        return getChildAt(0);
    }
}

package com.torvitor.gardaza.view.flowlayout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The container of one tag in a TagFlowLayout. Its selected state is the tag's checked state,
 * which the adapter's view shows through duplicated parent state.
 */
public class TagView extends FrameLayout {

    public TagView(Context context) {
        super(context);
    }

    /**
     * The adapter's view held by this container.
     */
    public View getTagView() {
        return getChildAt(0);
    }
}

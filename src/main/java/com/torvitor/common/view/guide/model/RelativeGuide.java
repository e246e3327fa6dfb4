package com.torvitor.common.view.guide.model;

import android.view.Gravity;

/**
 * A layout placed beside a highlighted view: gravity says on which side (Gravity.TOP, BOTTOM,
 * LEFT or RIGHT) and padding is the gap in pixels.
 */
public class RelativeGuide {
    public final int layoutRes;
    public final int gravity;
    public final int padding;

    public RelativeGuide(int layoutRes, int gravity, int padding) {
        this.layoutRes = layoutRes;
        this.gravity = gravity;
        this.padding = padding;
    }

    public RelativeGuide(int layoutRes, int gravity) {
        this(layoutRes, gravity, 0);
    }

    public boolean isVertical() {
        return gravity == Gravity.TOP || gravity == Gravity.BOTTOM;
    }
}

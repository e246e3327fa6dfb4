/*
 * ViewPager whose swiping can be switched off; while the flag is false, touches are neither
 * intercepted nor turned into page scrolls.
 */
package com.torvitor.gardaza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * @Description: viewpage 是否可以滑动
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * False by default, so swiping stays disabled until setScroll(true) is called.
     */
    private boolean isScroll;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isScroll) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isScroll) {
            return super.onTouchEvent(ev);
        } else {
            // Consuming the event without paging keeps it from bubbling to parent views while
            // swiping is off.
            return true;
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Every page change made in code skips the smooth-scroll animation, whatever the flag is.
        super.setCurrentItem(item, false);
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }
}

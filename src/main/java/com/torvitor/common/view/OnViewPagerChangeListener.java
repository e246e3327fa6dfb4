package com.torvitor.common.view;

import androidx.viewpager.widget.ViewPager;

/**
 * A page change listener where only onPageSelected must be written.
 */
public abstract class OnViewPagerChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

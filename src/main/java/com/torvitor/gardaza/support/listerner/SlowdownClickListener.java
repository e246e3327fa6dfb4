/*
 * Click listener that drops clicks arriving too soon after an accepted one. A click goes to
 * onClickEvent only when the current time is past nextClickTime, which is then moved timeInterval
 * milliseconds ahead; otherwise onIgnoreEvent receives it. Every click, accepted or ignored, is
 * then reported to the Sensors Data auto-track helper. clearInterval lets the next click through
 * at once.
 */
package com.torvitor.gardaza.support.listerner;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 防止过快点击的监听器
 * 并在统计系统里加上点击事件
*/
public abstract class SlowdownClickListener implements View.OnClickListener {
    /**
     * 防止过快点击的时间间隔
     */
    int timeInterval;
    /**
     * 下次允许操作的时间
     */
    long nextClickTime;

    public SlowdownClickListener(int interval) {
        this.timeInterval = interval;
    }


    @Override
    public void onClick(View v) {
        // The comparison is strict: with a 500 ms interval and a click accepted at 1000, a click
        // at 1500 is ignored and one at 1501 is handled.
        if (nextClickTime < System.currentTimeMillis()) { // 如果当前时间超过下次操作时间，则处理
            // The window is stamped before the handler runs, so it starts at the accepted click
            // even if onClickEvent is slow or throws.
            keepInterval();
            onClickEvent(v);
        } else {
            onIgnoreEvent(v);
        }
        // 神策自动点击事件插桩
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * 保持防抖间隔
     */
    public void keepInterval() {
        nextClickTime = System.currentTimeMillis() + timeInterval;
    }


    /**
     * 重置防抖间隔
     */
    public void clearInterval() {
        nextClickTime = 0;
    }

    /**
     * 没有过快点击控制的点击事件
     *
     * @param v
     */
    public abstract void onClickEvent(View v);


    /**
     * 可选的,取消了本次点击的话，会走此步骤 一般用不到，主要是用于处理特殊逻辑，如有需要请重写这里
     *
     * @param v
     */
    public void onIgnoreEvent(View v) {

    }
}

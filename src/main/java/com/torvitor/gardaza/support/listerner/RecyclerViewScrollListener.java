/*
 * Maps vertical scroll deltas to direction callbacks. Each onScrolled adds dy to a running total.
 * A positive dy calls scrollToTop only while visible is true, and a negative dy calls
 * scrollToBottom only while it is false. The callback's return value becomes the new flag, so a
 * scrollToTop that returns true fires again on every further positive dy.
 */
package com.torvitor.gardaza.support.listerner;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecycleView滚动监听
*/
public abstract class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private boolean visible = true;

    /**
     * Sum of all dy values seen so far. It is never reset here, so it can turn negative.
     */
    private int distance = 0;

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // 累计滚动距离
        distance += dy;
        if (dy > 0 && visible) {
            //dy>0 表示向下滑动
            visible = false;
            //回调向上滚动
            visible = scrollToTop(distance);
        } else if (dy < 0 && !visible) {
            //dy<0 表示向上滑动
            visible = true;
            //回调向下滚动
            visible = scrollToBottom(distance);
        }
    }

    /**
     * 向上滚动，如果返回false，则下一次不回调
     *
     * @param distance 累计滚动距离
     * @return
     */
    public abstract boolean scrollToTop(int distance);

    /**
     * 向下滚动，如果返回true，则下一次不回调
     *
     * @param distance 累计滚动距离
     * @return
     */
    public abstract boolean scrollToBottom(int distance);
}

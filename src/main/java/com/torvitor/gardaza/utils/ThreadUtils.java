/*
 * Small threading helpers: plain blocking sleeps, a callback-driven wait loop, and starting a
 * runnable on a new thread.
 */
package com.torvitor.gardaza.utils;

import android.os.SystemClock;

import com.torvitor.gardaza.support.listerner.VerifyCallback;

public class ThreadUtils {
    public static void sleep(int millis) {
        SystemClock.sleep(millis);
    }

    /**
     * 自循环线程 等待或方法
     *
     * @param timeout  sleep总时间 毫秒
     * @param interval 每次sleep时间 毫秒
     * @return 实际等待时间
     */
    public static int sleep(int timeout, int interval, VerifyCallback<Void> callback) {
        // Polls the callback before each sleep and keeps sleeping while it returns true and the
        // deadline is still ahead. The result is the sum of requested intervals, not measured
        // time: with an always-true callback, timeout 1000 and interval 300 return 1200, and a
        // first false returns 0.
        long time = System.currentTimeMillis() + timeout;
        int sleepTotal = 0;
        while (callback.verify(null) && time > System.currentTimeMillis()) {
            sleep(interval);
            sleepTotal += interval;
        }
        return sleepTotal;
    }

    public static void runOnNewThread(Runnable runnable) {
        new Thread(runnable).start();
    }


}

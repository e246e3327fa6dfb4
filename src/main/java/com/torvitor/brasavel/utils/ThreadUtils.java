/*
 * Thread helpers: a sleep that needs no `InterruptedException` handling, a bounded polling wait
 * driven by a callback, and starting a runnable on a new thread.
 */
package com.torvitor.brasavel.utils;

import android.os.SystemClock;

import com.torvitor.brasavel.listener.VerifyCallback;

public class ThreadUtils {
    /**
     * 不抛出InterruptedException的sleep，避免不必要的try-catch。
     */
    public static void sleep(int millis) {
        // `SystemClock.sleep` keeps sleeping when interrupted and restores the interrupt flag
        // afterwards.
        SystemClock.sleep(millis);
    }

    /**
     * 在callback返回true且未超时时，每隔delay毫秒循环等待
     *
     * @return 实际等待的总时长
     */
    public static int sleep(int milliseconds, int delay, VerifyCallback<Void> callback){
        // The callback is checked before each sleep, so a false first answer returns 0 at once.
        // The result adds up `delay` values rather than measuring time. For example, (200, 10)
        // with a callback that never turns false returns about 200, and may overshoot by one
        // delay.
        long target = System.currentTimeMillis() + milliseconds;
        int total = 0;
        while(callback.verify(null) && target > System.currentTimeMillis()) {
            sleep(delay);
            total += delay;
        }
        return total;
    }

    /**
     * Each call creates and starts a new, unnamed thread; nothing here pools or tracks it.
     */
    public static void runOnNewThread(Runnable runnable) {
        new Thread(runnable).start();
    }
}

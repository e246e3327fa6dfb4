/*
 * Acquires a bright-screen wake lock that also turns the screen on, and releases a lock only while
 * it is still held.
 */
package com.torvitor.gardaza.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtil {
    public static PowerManager.WakeLock acquireWakeLock(Context context) {
        PowerManager pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        if (pm == null) {
            return null;
        }
        // No timeout is given, so the lock stays held until released; its tag is the caller's
        // class name.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, context.getClass().getName());
        wl.acquire();
        return wl;
    }

    private static void relese(PowerManager.WakeLock wl) {
        // Releasing an unheld lock throws, hence the isHeld check.
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }
}

package com.torvitor.gardaza.component.remoteDataECG;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep that takes its time, as on a phone, and moves the app's clock on by as much.
 * The ECG collection counts its waits in sleeps (the older stack's read timeouts, the 10 s polls
 * for the end of the heart data), which Robolectric otherwise returns from at once.
 */
@Implements(SystemClock.class)
public class RealTimeSleep extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowPausedSystemClock.sleep(millis);
    }
}

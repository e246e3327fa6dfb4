package com.torvitor.utils;

import android.os.CountDownTimer;
import android.util.SparseLongArray;
import android.widget.TextView;

/**
 * The 60 second wait before an SMS code can be asked for again, kept per code type, so a screen
 * opened again within the wait goes on counting where it was.
 */
public class SmsTimeUtils {
    private static final long WAIT_MILLIS = 60_000;
    private static final SparseLongArray endTimes = new SparseLongArray();
    private static int currentType;
    private static CountDownTimer timer;

    /**
     * Selects the code type that the next countdown is for; restart drops its running wait.
     */
    public static void check(int type, boolean restart) {
        currentType = type;
        if (restart) endTimes.delete(type);
    }

    /**
     * Disables the button and shows the seconds left, then enables it again.
     */
    public static void startCountdown(TextView view) {
        stop();
        long now = System.currentTimeMillis();
        long end = endTimes.get(currentType, 0);
        if (end <= now) {
            end = now + WAIT_MILLIS;
            endTimes.put(currentType, end);
        }
        view.setEnabled(false);
        timer = new CountDownTimer(end - now, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                view.setText((millisUntilFinished + 999) / 1000 + "s后重新获取");
            }

            @Override
            public void onFinish() {
                view.setEnabled(true);
                view.setText("重新获取");
            }
        }.start();
    }

    public static void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}

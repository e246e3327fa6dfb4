// Stand-in for the countdowntimer library's timer (in.xiandan.countdowntimer, not served): a
// countdown on the main thread's Handler that can be paused and stopped.
package in.xiandan.countdowntimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class CountDownTimerSupport {
    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCountDownTimerListener listener;
    private boolean started;
    private boolean paused;
    private long endTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                started = false;
                if (listener != null) listener.onFinish();
                return;
            }
            if (listener != null) listener.onTick(left);
            handler.postDelayed(this, Math.min(countDownInterval, left));
        }
    };

    public CountDownTimerSupport(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.listener = listener;
    }

    /** Starts counting from the full time; a running timer goes on as it is. */
    public void start() {
        if (started) return;
        started = true;
        paused = false;
        handler.removeCallbacks(tick);
        if (listener != null) listener.onTick(millisInFuture);
        endTime = SystemClock.elapsedRealtime() + millisInFuture;
        handler.postDelayed(tick, Math.min(countDownInterval, millisInFuture));
    }

    public void pause() {
        if (!started) return;
        started = false;
        paused = true;
        handler.removeCallbacks(tick);
    }

    public void stop() {
        boolean wasActive = started || paused;
        started = false;
        paused = false;
        handler.removeCallbacks(tick);
        if (wasActive && listener != null) listener.onCancel();
    }

    public boolean isStart() {
        return started;
    }
}

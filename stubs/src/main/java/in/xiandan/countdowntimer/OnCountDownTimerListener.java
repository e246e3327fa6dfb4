// Stand-in for the countdowntimer library's listener (in.xiandan.countdowntimer, not served).
package in.xiandan.countdowntimer;

public interface OnCountDownTimerListener {
    /** Called at the start with the full time, then once per interval. */
    void onTick(long millisUntilFinished);

    void onFinish();

    /** Called when a started or paused timer is stopped. */
    default void onCancel() {
    }
}

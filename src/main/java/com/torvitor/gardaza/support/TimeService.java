/*
 * Runs a once-per-second countdown and broadcasts the remaining minute and second with the action
 * com_time_action. The start point comes from the minute, second and restart extras of the start
 * or bind Intent, which default to 45, 0 and false. startDownTimer turns them into mCurrentTime in
 * seconds and starts the CountDownTimer unless restart is true. Each tick counts down mCurrentTime
 * itself and ignores millisUntilFinished. Callers reach the service through MyBinder, the static
 * instance, or getInstance(Context).
 */
package com.torvitor.gardaza.support;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.torvitor.gardaza.component.evaluation.TimeCount;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class TimeService extends Service {

    /**
     * 60 * 1000000 ms is 60,000 s, far longer than any start value. Broadcasts therefore stop
     * because mCurrentTime goes negative, not because onFinish runs.
     */
    private static long mTime = 60 * 1000000;      // 倒计时器总时长，毫秒

    private int mCurrentTime = 45 * 60;      // 默认45分钟，单位秒

    private int minute = 45;
    private int second = 0;

    private boolean restart = false;

    public static TimeService instance = null;
    String minuteStr;
    String secondStr;


    public TimeService() {
    }

    public TimeService(Context context) {
        this.context = context;
    }

    CountDownTimer countDownTimer = new CountDownTimer(mTime, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // Each tick takes one second off and splits the rest. Starting from 45:00 (2700
                // s), the first tick broadcasts minute 44, second 59. Once the count passes zero,
                // -1 gives minute 0 and second -1, and the tick returns without broadcasting.
                mCurrentTime -= 1;

                int currentMinute = mCurrentTime / 60;

                int currentSecond = mCurrentTime % 60;


                if (currentMinute < 0 || currentSecond < 0) {
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("second", currentSecond);
                intent.putExtra("minute", currentMinute);
                intent.setAction("com_time_action");
                sendBroadcast(intent);


            } catch (Exception e) {


            }


        }

        @Override
        public void onFinish() {

        }
    };

    //声明Binder接口对象
    MyBinder mybinder = new MyBinder();
    private List<TimeCount> mTimeOutListener = new ArrayList<>();
    Context context;

    //实现Binder方法，以获取service最新的数据
    public class MyBinder extends Binder {
        private TimeService getService() {
            return TimeService.this;
        }

        /**
         * Resets the count to 45:00 and calls startDownTimer. restart keeps the value from the
         * bind Intent, so after a bind with restart=true this only resets the count.
         */
        public void setData() {
            minute = 45;
            second = 0;
            startDownTimer();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        // A null Intent keeps the previous minute, second and restart values. instance is set only
        // here, from a real start command.
        if (intent != null) {
            minute = intent.getIntExtra("minute",45);
            second = intent.getIntExtra("second",0);
            restart = intent.getBooleanExtra("restart",false);
        }
        instance = this;  //获取Service对象
        startDownTimer();   //开启定时器
        return super.onStartCommand(intent, flags, startId);
    }

    public static TimeService getInstance(Context context) {
        //如果没有初始化timeService，或者timeService对象存储的context已变化
        if (instance == null || instance.getContext() != context) {
            instance = new TimeService(context);
        }
        return instance;
    }

    public void startDownTimer() {
        mTime = 60 * 1000000;
        // The count is rebuilt from minute and second; for example, 10 and 30 give 630 s. With
        // restart set to true, the count is reset but start() is not called.
        mCurrentTime = minute * 60 + second;
        if(!restart){
            countDownTimer.start();
        }
    }

    public void stopDownTime() {
        // Puts every field back to the 45:00 defaults, so isStart() reads false afterwards.
        mTime = 60 * 1000000;
        mCurrentTime = 45 * 60;
        minute = 45;
        second = 0;
       countDownTimer.cancel();
    }

    public boolean isStart(){
        // Only the minute field decides this: any value other than 45 counts as started, and 45
        // with a non-zero second counts as not started.
        return minute !=45;
    }

    public void onStop() {
       countDownTimer.cancel();
    }

    public Context  getContext() {
        return this.context;
    }

    public void registerTimeCount(TimeCount timeOutListener) {
        // Listeners are kept in a plain list, so the same one can be added twice. remove drops
        // only its first occurrence.
        mTimeOutListener.add(timeOutListener);

    }

    public void removeTimeCount(TimeCount timeOutListener) {

        mTimeOutListener.remove(timeOutListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Reads the same extras as onStartCommand but does not start the timer itself.
        minute = intent.getIntExtra("minute",45);
        second = intent.getIntExtra("second",0);
        restart = intent.getBooleanExtra("restart",false);
        return mybinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        // Unlike onBind, a rebind applies the extras and then calls startDownTimer straight away.
        minute = intent.getIntExtra("minute",45);
        second = intent.getIntExtra("second",0);
        restart = intent.getBooleanExtra("restart",false);
        startDownTimer();   //开启定时器
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel stops further ticks. Any exception is swallowed so that destruction continues.
        try {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


}

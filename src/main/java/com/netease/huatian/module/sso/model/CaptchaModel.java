/*
 * Counts down a code-request wait one second at a time and keeps it across screens in preferences.
 * start schedules a timer whose ticks post each remaining second to a handler on the creating
 * thread's looper, which passes it to the callback; stop cancels the timer, saves the seconds left
 * with the save time, and detaches the callback. getRemainingSeconds later subtracts the elapsed
 * time from the saved value.
 */
package com.netease.huatian.module.sso.model;

import android.os.Handler;
import android.os.Message;

import com.netease.huatian.common.utils.sp.PrefHelper;

import java.util.Timer;
import java.util.TimerTask;

public class CaptchaModel {
    Timer timer;
    CountDownCallback callback;

    int remainingSeconds;

    public CaptchaModel(CountDownCallback callback){
        this.callback = callback;
    }

    public int getRemainingSeconds(){
        int seconds = PrefHelper.getInt2("pref_key_count_down", 0);
        if (60 > seconds && seconds > 0) {

            long when = PrefHelper.getLong2("pref_key_count_down_when", 0);
            // The cast covers the whole difference before the division, so 45 saved seconds read
            // 12,300 ms later give 45 - 12 = 33.
            seconds = seconds - (int)(System.currentTimeMillis() - when) / 1000;
        }
        // A result above 59 or at most 0, as when more time has passed than was left, returns 0.
        if (60 > seconds && seconds > 0) {
            return seconds;
        }
        seconds = 0;
        return seconds;
    }

    public void stop(){
        if (timer != null) {
            timer.cancel();
            if (60 > remainingSeconds && remainingSeconds > 0) {
                    PrefHelper.putInt2("pref_key_count_down", remainingSeconds
                );
                PrefHelper.putLong2("pref_key_count_down_when", System.currentTimeMillis()
                );
            }
        }
        callback = null;
        handler.removeCallbacksAndMessages(null);
    }

    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(android.os.Message msg) {
            if (msg.what == 1) {
                int seconds = (Integer) msg.obj;
                if (callback!=null) {
                    callback.onCountDown(seconds);
                }
            }
        }

    };

    public void start(int second) {
        timer = new Timer();
        remainingSeconds = second;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // When the count reaches 0 the timer is cancelled, but this run still posts 0, so
                // the callback's last tick is 0.
                if(remainingSeconds <= 0){
                    timer.cancel();
                }
                android.os.Message msg = new android.os.Message();
                msg.obj = remainingSeconds;
                msg.what = 1;
                handler.sendMessage(msg);
                remainingSeconds--;
            }
        }, 0, 1000);
    }
    public interface CountDownCallback{
        void onCountDown(int secondsLeft);
    }
}

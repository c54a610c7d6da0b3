/*
 * Runs a task from a repeating system alarm. start registers a receiver for the action, builds a
 * broadcast PendingIntent for that action limited to this app's package, and sets a repeating
 * alarm on the elapsed-realtime clock, first after delayMillis, then every intervalMillis. stop
 * cancels the alarm and unregisters the receiver. Both are synchronized, and start calls stop
 * first, so each instance has at most one receiver and alarm active.
 */
package com.netease.android.extension.timingschedule.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.netease.android.extension.timingschedule.TimingSchedule;
import com.netease.android.extension.util.ELog;

/**
 * Runs the task from a repeating alarm: first after delay, then every interval, as a broadcast of
 * the given action to this app.
 */
public class AlarmTimingSchedule implements TimingSchedule {
    private final Context context;
    private final long delayMillis;
    private final long intervalMillis;
    private final String action;
    private BroadcastReceiver receiver;
    private PendingIntent pendingIntent;

    public AlarmTimingSchedule(Context context, long delayMillis, long intervalMillis, String action) {
        // Prefers the application context so the schedule does not hold a shorter-lived one,
        // falling back to the context given.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.delayMillis = delayMillis;
        this.intervalMillis = intervalMillis;
        this.action = action;
    }

    @Override
    public synchronized void start(final Runnable task) {
        stop();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                task.run();
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED, available from Android 13, keeps other apps' broadcasts of
            // the action from reaching the receiver.
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT means an existing PendingIntent for the same
        // action and package is reused rather than duplicated.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayMillis,
                    intervalMillis, pendingIntent);
        }
    }

    @Override
    public synchronized void stop() {
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            pendingIntent = null;
        }
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                ELog.warn("[AlarmTimingSchedule]stop: " + e);
            }
            receiver = null;
        }
    }
}

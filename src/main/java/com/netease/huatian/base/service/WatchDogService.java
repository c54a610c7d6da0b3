/*
 * Runs two RxJava timers. One, started in onCreate, reports a statistic and requests the push
 * server every six hours. The other, started on the first start or bind, sends an "MSG_ACTION"
 * broadcast periodically after going to the foreground on older platforms. Bound clients can
 * cancel the broadcast timer, and onDestroy stops both timers and sends one final broadcast.
 */
package com.netease.huatian.base.service;

import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.core.NetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.netease.common.socketcore.IWatchDogService;
import com.netease.common.socketcore.socket.config.SocketConfig;
import com.netease.huatian.common.log.L;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.conversation.MessageManager;
import com.netease.huatian.common.elk.BaseElkStaticBean;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;
import com.netease.huatian.elk.SendStatistic;

public class WatchDogService extends Service {

    /**
     * A non-null, undisposed disposable means the timer is running; the checks below make repeated
     * start or bind calls no-ops.
     */
    protected Disposable workDisposable;
    protected Disposable pushDisposable;

    @Override
    public void onCreate() {
        super.onCreate();
        schedulePushRequest();
    }

    private void schedulePushRequest() {
        if (pushDisposable == null || pushDisposable.isDisposed()){
            // Initial delay 0, so the first tick is immediate, then every 21,600,000 ms (6 × 3600
            // × 1000). The response body is ignored.
            pushDisposable = io.reactivex.Observable.interval(0, 6 * 3600 * 1000, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            SendStatistic.reportStatistic("push_server_req", "netease_push", new BaseElkStaticBean());
                            Net.executeInBackground(new NetApi<JSONBase>() {
                                @Override
                                protected void onSuccess(JSONBase jsonBase) {
                                }
                            }.setUrl(ApiUrls.PUSH_SERVER_REQUEST));
                        }
                    });
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("WatchDogService", "onStartCommand: ");
        return startForegroundWork(intent, flags, startId);
    }

    private int startForegroundWork(Intent intent, int flags, int startId) {
        if (workDisposable == null || workDisposable.isDisposed()){
            // The foreground call with an empty Notification is made only up to SDK 24. From API
            // 18 it also starts WorkNotificationService, which takes the same notification id 2
            // and then stops itself.
            if (Build.VERSION.SDK_INT <= 24) {
                startForeground(2, new Notification());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    try {
                        startService(new Intent(this,WorkNotificationService.class));
                        startForeground(2, new Notification());
                    } catch (Exception e) {
                    }
                }
            }
            scheduleWork();
        }
        // START_STICKY has the system recreate the service after it is killed, possibly with a
        // null intent; the intent is not read.
        return START_STICKY;
    }

    private void scheduleWork() {
        if (workDisposable == null || workDisposable.isDisposed()) {
            // The first tick comes after 60,000 ms, then ticks repeat every
            // SocketConfig.getScheduleInterval() milliseconds.
            workDisposable = io.reactivex.Observable
                    .interval(60 * 1000, SocketConfig.getScheduleInterval(), TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            restoreService();
                            L.debug("WatchDogService","startScheduleWork: mDisposable" );
                        }
                    });
        }
    }



    /**
     * Of the three remote calls, only cancelScheduleTask has an effect.
     */
    Binder binder = new IWatchDogService.Stub() {
        @Override
        public void basicTypes(int messageId, long version, boolean isConnect, float dialogPopValue, double balance, String chatRecordUrl) throws RemoteException {
        }

        @Override
        public void cancelScheduleTask() throws RemoteException {
            Log.d("WatchDogService", "cancleSchudleTask: ");
            // Only the broadcast timer stops; the push timer keeps running, and a later start or
            // bind schedules the work again.
            cancelSchedule();
        }

        @Override
        public void startScheduleTask() throws RemoteException {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding also starts the foreground work; flags and startId are unused there.
        startForegroundWork(intent,0,0);
        return binder;
    }

    @Override
    public void onDestroy() {
        Log.d("WatchDogService", "onDestroy: ");
        cancelSchedule();
        if (pushDisposable != null) {
            pushDisposable.dispose();
        }
        // Sent once more after both timers are stopped.
        restoreService();
        super.onDestroy();
    }

    private void restoreService() {
        Log.d("WatchDogService", "restoreService: "+ MessageManager.isConnected());
        try {
            // A failed broadcast is logged rather than thrown, so it does not end the interval
            // subscription.
            sendBroadcast(new Intent("MSG_ACTION"));
        } catch (Exception e) {
            L.error("WatchDogService","restoreService" + e.toString());
        }

    }

    /**
     * The field stays non-null but disposed, which the isDisposed checks treat as not scheduled.
     */
    public void cancelSchedule(){
        if (workDisposable != null){
            workDisposable.dispose();
        }
    }


    /**
     * Goes to the foreground with notification id 2 and stops itself within the same start call.
     */
    public static class WorkNotificationService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(2, new Notification());
            stopSelf();
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}

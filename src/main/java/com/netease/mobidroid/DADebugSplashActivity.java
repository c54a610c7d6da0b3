/*
 * Handles incoming debug links by reading the URI's type and token query parameters and storing
 * the debug settings in DAConfig. For the log type, or a missing or unknown type, it opens the
 * host app and finishes. The abtest, abtest_visual and visual types instead open a tracking
 * channel and start DAScreenSharer for capture permission. On that path the host app is opened
 * only when DAScreenSharer reports the grant through the listener registered here.
 */
package com.netease.mobidroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.mobidroid.utils.LogUtil;

/**
 * 用于接收移动设计师的配置信息
 */
@Instrumented
public class DADebugSplashActivity extends Activity {


    /**
     * 获取包名称
     *
     * @return 当前应用包名称，获取失败返回 {@code null}
     */
    private String getAppPackageName() {
        try {
            // The name is read back through the package manager; any lookup failure is printed and
            // becomes null.
            return getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 判断是否启动app，activity 实例不超过count个时启动
     *
     * @param data  当前启动意图的数据
     * @param count activity 数量
     */
    private void launchAppIfAllowed(final Uri data, int count) {
        // The app is opened only when the tracked activity count is at most count, for example
        // count 1 with one activity running launches it while two do not; this activity finishes
        // either way.
        if (DATracker.getTrackerIfEnabled().getActivityCount() <= count ) {
            launchHostApp(data);
        }
        finish();
    }

    /**
     * 设置截屏授权监听，并启动截屏页面
     *
     * @param data 当前启动意图的数据
     */
    private void requestScreenShareGrant(final Uri data) {
        // Replaces any earlier listener in DAConfig; DAScreenSharer calls it after capture is
        // granted, and it then applies the launch check with a limit of 2.
        DAConfig.getInstance().setOnScreenShotGrantListener(new DATracker.OnScreenShotGrantListener() {
            @Override
            public void onGranted() {
                launchAppIfAllowed(data, 2);
            }
        });

        Intent intent = new Intent(this, DAScreenSharer.class);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * 启动app
     *
     * @param data 当前启动意图的数据
     */
    private void launchHostApp(Uri data) {
        try {
            // Any failure to build or start the launch intent is printed and ignored, leaving the
            // app unopened.
            startActivity(getPackageManager().getLaunchIntentForPackage(getAppPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理意图启动app，查看后台配置信息，并进行相应的应用监听
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            LogUtil.error("DA.RemoteDebug", "Cannot start remote debug; because intent is empty.");
            finish();
        } else {
            Uri data = intent.getData();
            if (data == null) {
                // A link with no data only tries to open the app.
                launchAppIfAllowed(data, 1);
            } else {
                String type = data.getQueryParameter("type");
                if (!TextUtils.isEmpty(type)) {
                    String token = data.getQueryParameter("token");
                    // The type and a cleared visual action are stored before branching, so they
                    // are saved even for an unknown type, which then just opens the app.
                    DAConfig.getInstance().setDebugType(type);
                    DAConfig.getInstance().setVisualAction(null);
                    if ("log".equals(type)) {
                        startLogDebug(token);
                        // upload defaults to false when the parameter is absent.
                        boolean upload = data.getBooleanQueryParameter("upload", false);
                        DAConfig.getInstance().setRemoteDebugUpload(upload);
                        launchAppIfAllowed(data, 1);
                    } else if ("abtest".equals(type)) {
                        startRemoteSession(data, token, Constants.ABTEST_DEBUG);
                    } else if ("abtest_visual".equals(type)) {
                        // Only abtest_visual carries an action; other types keep the null set
                        // above.
                        String action = data.getQueryParameter("action");
                        DAConfig.getInstance().setVisualAction(action);
                        startRemoteSession(data, token, Constants.ABTEST_VISUAL_DEBUG);
                    } else if ("visual".equals(type)) {
                        startRemoteSession(data, token, Constants.VISUAL_DEBUG);
                    } else {
                        launchAppIfAllowed(data, 1);
                    }
                } else {
                    launchAppIfAllowed(data, 1);
                }
            }
        }

    }

    /**
     * 启动日志跟踪
     *
     * @param token token 字符串
     */
    private void startLogDebug(String token) {
        // The token is stored only if remote debug was enabled beforehand; otherwise an error is
        // logged, and the log branch still goes on to open the app.
        if (TextUtils.isEmpty(token)) {
            LogUtil.error("DA.RemoteDebug", "Cannot start remote debug; because token is empty.");
        } else if (DAConfig.getInstance().isRemoteDebugEnabled()){
            DAConfig.getInstance().setRemoteDebugToken(token);
        } else {
            LogUtil.error("DA.RemoteDebug", "Cannot start remote debug; because remote debug is not enabled. Please call \"DATracker.getInstance().enableRemoteDebug(true)\" first.");
        }
    }

    /**
     * 启动测试，包括abtestDebug, visualDebug, abtestVisualDebug
     *
     * @param data  当前启动意图的数据
     * @param token token String
     * @param mode  启动模式 （abtest，visual）
     */
    private void startRemoteSession(Uri data, String token, String mode) {
        // Joins mode and token with a slash, so mode m and token t give "m/t"; a missing token
        // becomes the text "null".
        String channel = mode + "/" + token;
        DATracker.getTrackerIfEnabled().enableVTrack(channel);
        requestScreenShareGrant(data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // enterMethod and exitMethod bracket the body, so the trace covers handleIntent.
        TraceMachine.enterMethod(this.getClass().getName(),"onCreate#(Landroid/os/Bundle;)V",null);
        super.onCreate(savedInstanceState);
        handleIntent();
        TraceMachine.exitMethod();
        
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(),"onStart#()V",null,this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(),"onStop#()V",null,this);
    }
}

/*
 * Implements VTrack by funnelling all work through a handler running on its own background thread.
 * Public methods and socket callbacks only post numbered messages, and that handler is what talks
 * to the editor connection and the EditProtocol. Application lifecycle callbacks track resumed
 * activities and hand the current activity to the proxy config. In visual A/B test mode they also
 * post the configured data for matching pages. An EmulatorConnector polls DAConfig for the server
 * URL and keeps posting connect requests, while the Editor adapter turns connection events into
 * messages and schedules reconnects. Disconnect tears all of this down and quits the thread, after
 * which posted messages are no longer handled.
 */
package com.netease.mobidroid.visualization;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.utils.LogUtil;
import com.netease.mobidroid.utils.ViewUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ViewCrawler implements VTrack {
    /**
     * These two fields are static, so the reconnect budget is shared by every instance in the
     * process. A successful open resets both, and any close code other than 1005 stops retrying
     * and zeroes the count.
     */
    private static boolean retryConnect = true;
    private static int retryTimes = 0;
    /**
     * Holds resumed, top-level activities; when it becomes empty, URL polling stops.
     */
    private final UIThreadSet<Activity> uiActivities;
    private final ViewCrawlerHandler handler;
    private final LifecycleCallbacks lifecycleCallbacks;
    private String vtrackServerUrl = null;
    private final HashSet<Activity> activeActivities;
    private final HashSet<String> activityClassNames;
    private HandlerThread handlerThread;

    public ViewCrawler(Context context, String serverURL) {
        vtrackServerUrl = null;
        uiActivities = new UIThreadSet<>();
        activeActivities = new HashSet<>();
        activityClassNames = new HashSet<>();
        handlerThread = DATracker.createHandlerThread("ViewCrawler");
        lifecycleCallbacks = new LifecycleCallbacks();
        // The handler must exist before the connector, which posts itself to it, and both run on
        // the background thread's looper.
        handler = new ViewCrawlerHandler(this.handlerThread.getLooper(), lifecycleCallbacks);
        lifecycleCallbacks.createEmulatorConnector(handler);
        final Application app = (Application) context.getApplicationContext();
        // Registered on the application, so every activity's pause and resume is seen, not only
        // those of the context passed in.
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void close() {
        // Code 4 runs disconnect on the handler thread, which also quits that thread.
        handler.sendMessage(handler.obtainMessage(4));
    }

    @Override
    public boolean isConnected() {
        // Reads the handler's connection field from the caller's thread. Returns false before the
        // first connect and whenever the socket is down.
        return this.handler != null && this.handler.editorConnection != null
                && this.handler.editorConnection.isConnected();
    }

    @Override
    public void setServerUrl(String serverUrl) {
        // Only the first non-empty URL is kept; later calls cannot replace it.
        if (vtrackServerUrl == null && null != serverUrl && 0 < serverUrl.length()) {
            vtrackServerUrl = serverUrl;
            LogUtil.info("DA.ViewCrawler", "Gets VTrack server URL '" + vtrackServerUrl + "' from configure.");
        }
        if (vtrackServerUrl == null) {
            LogUtil.warn("DA.ViewCrawler", "Unknown VTrack server URL.");
        }
    }

    @Override
    public void sendScreenUpdate(String snapshot) {
        if (null != handler) {
            // Code 11 hands the screenshot file path to sendScreenshot, which sends only when the
            // file changed.
            handler.obtainMessage(11, snapshot).sendToTarget();
        }
    }

    @Override
    public void sendEdit(JSONObject edit) {
        if (null != handler) {
            // Code 12 routes this JSON to applyVersionChange on the proxy, not to the handler's
            // sendEdit.
            handler.obtainMessage(12, edit).sendToTarget();
        }
    }

    @Override
    public void sendMessage(String message) {
        if (null != handler) {
            // Code 7 delivers the text to the proxy; text meant for the editor socket uses code
            // 13.
            handler.obtainMessage(7, message).sendToTarget();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // Sets the resumed flag so later activity resumes restart polling, and starts polling
        // immediately.
        lifecycleCallbacks.register();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private EmulatorConnector emulatorConnector;
        /**
         * True between register and unregister; only then does an activity resume restart the
         * connector.
         */
        private boolean resumed = false;

        private void createEmulatorConnector(Handler handler) {
            emulatorConnector = new EmulatorConnector(handler);
        }

        void unregister() {
            resumed = false;
            if (emulatorConnector != null) {
                // Stopping before unregistering cancels pending polls. The connector is then
                // dropped, so later resumes find none to start.
                emulatorConnector.stop();
            }
            ((Application) (DATracker.getTrackerIfEnabled().getContext().getApplicationContext()))
                    .unregisterActivityLifecycleCallbacks(this);
            emulatorConnector = null;
        }

        void register() {
            resumed = true;
            emulatorConnector.start();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            activeActivities.remove(activity);
            uiActivities.remove(activity);
            // Polling stops once no tracked activity is in the foreground and restarts on the next
            // resume if register was called.
            if (uiActivities.isEmpty()) {
                if (emulatorConnector != null) {
                    emulatorConnector.stop();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Runs before the other steps so the proxy config points at this activity before any
            // data for it is posted.
            sendConfigForActivity(activity);
            if (resumed) {
                if (emulatorConnector != null) {
                    emulatorConnector.start();
                }
            }

            // Child activities are not tracked, so only top-level activities count toward stopping
            // the poll.
            if (!activity.isChild()) {
                activeActivities.add(activity);
                uiActivities.add(activity);
            }
            for (String className : activityClassNames) {
                if (className.equals(activity.getClass().getCanonicalName())) {
                    break;
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        private void sendConfigForActivity(Activity activity) {
            try {
                // Throws once the proxy has been released; the catch below logs it and nothing is
                // posted.
                handler.getEditProtocol().getProxy().getConfig().activity = activity;

                if ("abtest_visual".equals(DAConfig.getInstance().getVisualMode())) {
                    String type = DAConfig.getInstance().getVisualType();
                    JSONObject data = null;
                    String classNames = "";

                    if ("config".equals(type)) {
                        data = DAConfig.getInstance().getVisualConfigData();
                        // Each type reads its own data and page identifier: "pageUniqueId" for
                        // config data, "variable" for debug data.
                        classNames = data.optString("pageUniqueId");
                    } else if ("debug".equals(type)) {
                        data = DAConfig.getInstance().getVisualDebugData();
                        classNames = data.optString("variable");
                    }

                    // An empty identifier posts the data for any activity; otherwise only pages
                    // accepted by ViewUtil.matchesPage get it. For example, debug data whose
                    // "variable" does not match the resumed activity posts nothing.
                    if (!TextUtils.isEmpty(classNames) && !ViewUtil.matchesPage(classNames, activity)) {
                        return;
                    }
                    if ("config".equals(type)) {
                        // Config data goes through code 9 (pickVersion, which needs a live
                        // connection); debug data goes through code 12 (applyVersionChange).
                        handler.obtainMessage(9, data).sendToTarget();
                    } else if ("debug".equals(type)) {
                        handler.obtainMessage(12, data).sendToTarget();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class EmulatorConnector implements Runnable {
        /**
         * Volatile because start and stop come from lifecycle callbacks on the main thread and
         * from disconnect, while run executes on the handler thread.
         */
        private volatile boolean isStopped = true;
        Handler handler;

        public EmulatorConnector(Handler handler) {
            this.handler = handler;
        }

        public void start() {
            // Posting only when stopped keeps a single polling chain alive, however often start is
            // called.
            if (isStopped) {
                isStopped = false;
                handler.post(this);
            }
        }

        public void stop() {
            isStopped = true;
            // Removes queued connect requests (code 1) as well as the next scheduled run.
            handler.removeMessages(1);
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (isStopped) {
                return;
            }
            // Example: if the URL first appears 7 s after start, the runs at 0, 3 and 6 s find
            // nothing. The run at 9 s posts code 1 and schedules the next attempt for 39 s.
            String emulatorServerUrl = DAConfig.getInstance().getVTrackServerUrl();
            if (emulatorServerUrl == null) {
                handler.postDelayed(this, 3000);
            } else {
                // Repeating the request every 30 s re-establishes a lost connection; connect
                // returns early while already connected.
                handler.obtainMessage(1, emulatorServerUrl)
                        .sendToTarget();
                handler.postDelayed(this, 30 * 1000);
            }
        }
    }

    private static class ViewCrawlerHandler extends Handler {
        private LifecycleCallbacks lifecycleCallbacks;
        private String serverUrl;
        private EditorConnection editorConnection;
        private EditProtocol editProtocol;

        public ViewCrawlerHandler(Looper looper, LifecycleCallbacks lifecycleCallbacks) {
            super(looper);
            this.lifecycleCallbacks = lifecycleCallbacks;
            new Handler(Looper.getMainLooper());
            // One EditProtocol lives as long as this handler; onConnectionClosed destroys it but
            // does not replace it.
            editProtocol = new EditProtocol(this);
        }

        private void connect() {
            // Returns early while a live connection exists, so the repeated code 1 and code 8
            // requests cost little.
            if (null != editorConnection && editorConnection.isConnected()) {
                LogUtil.info("DA.ViewCrawler", "The VTrack server has been connected.");
                return;
            }
            // With no URL yet, nothing happens; code 8 reuses the URL last set by code 1.
            if (serverUrl != null) {
                LogUtil.info("DA.ViewCrawler", "Connecting to the VTrack server with " + serverUrl);
                try {
                    editorConnection = new EditorConnection(new URI(serverUrl), new Editor(this), this);
                } catch (final URISyntaxException e) {
                    LogUtil.errorWithThrowable("DA.ViewCrawler", "Error parsing URI " + serverUrl + " for VTrack websocket", e);
                    // Both failure paths fall back to showing the proxy's debug dialog.
                    onConnectionFailed();
                } catch (final EditorConnection.EditorConnectionException e) {
                    LogUtil.errorWithThrowable("DA.ViewCrawler", "Error connecting to URI " + serverUrl, e);
                    onConnectionFailed();
                }
            }
        }

        private void disconnect() {
            LogUtil.warn("DA.ViewCrawler", "We close and call handleDisconnect");

            // Without a connection there is no socket to close, but the rest still runs.

            lifecycleCallbacks.unregister();
            if (editorConnection != null) {
                editorConnection.close();
            }
            // Clears every pending message and callback on this handler, including the connector's
            // polls and any scheduled reconnect (code 8).
            this.removeCallbacksAndMessages(null);
            // Clearing the visual mode stops sendConfigForActivity from posting further data.
            DAConfig.getInstance().setVisualMode(null);
            DAConfig.getInstance().setVisualType(null);
            DATracker.getTrackerIfEnabled().stopVTrack();

            editProtocol.destroy();
            // After the looper quits, messages posted by any part of this instance are no longer
            // handled.
            getLooper().quitSafely();
        }

        private void onConnectionClosed() {
            LogUtil.info("DA.ViewCrawler", "VTrack server connection closed.");
            // Runs on every socket drop (code 3). Afterwards the protocol ignores forwarded calls
            // and getSnapshot returns null.
            editProtocol.destroy();
        }

        private void sendEdit(JSONObject edit) {
            editProtocol.sendEdits(edit);
        }

        private void pickVersion(JSONObject version) {
            // Version data is applied only while connected; otherwise it is dropped, not queued.
            if (null == editorConnection || !editorConnection.isConnected()) {
                LogUtil.warn("DA.ViewCrawler", "pickOneVersion failed: NO connection ....");
                return;
            }
            editProtocol.applyEdits(version);
        }

        private void sendToProxy(String message) {
            editProtocol.sendText(message);
        }

        private void sendToEditor(String message) {
            if (null != editorConnection && editorConnection.isConnected()) {
                // Empty text, including a null snapshot from a released protocol, is logged and
                // not sent.
                if (!TextUtils.isEmpty(message)) {
                    editorConnection.sendMessage(message);
                    LogUtil.error("DA.ViewCrawler", "Message is: " + message);
                } else {
                    LogUtil.error("DA.ViewCrawler", "Message is null.");
                }
            } else {
                LogUtil.error("DA.ViewCrawler", "Can not connect.");
            }
        }

        @RequiresApi
        private void sendScreenshot(final String tmpFileName) {
            if (null != editorConnection && editorConnection.isConnected()) {
                // hasFileChanged also stores the new hash, so this check is what records the
                // screen as sent.
                if (editProtocol.hasFileChanged(tmpFileName)) {
                    sendToEditor(editProtocol.getSnapshot(tmpFileName));
                } else {
                    LogUtil.error("DA.ViewCrawler", "Screen does not change.");
                }
            } else {
                LogUtil.error("DA.ViewCrawler", "Can not connect.");
            }
        }

        private void onConnectionFailed() {
            // With no connection possible, the proxy's debug dialog is shown instead.
            editProtocol.startProxy();
        }

        private void applyVersionChange(JSONObject version) {
            editProtocol.sendVersionChange(version);
        }

        public EditProtocol getEditProtocol() {
            return editProtocol;
        }

        // Message codes: 1 connect with a new URL, 3 connection closed, 4 disconnect, 7 text to proxy,
        // 8 reconnect, 9 versions, 10 edit, 11 screenshot, 12 version change, 13 text to editor.
        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 8 differ only in that code 1 replaces serverUrl before connecting.
            switch (msg.what) {
                case 1:
                    serverUrl = (String) msg.obj;
                    connect();
                    break;
                case 8:
                    connect();
                    break;
                case 3:
                    onConnectionClosed();
                    break;
                case 4:
                    disconnect();
                    break;
                case 9:
                    pickVersion((JSONObject) msg.obj);
                    break;
                case 10:
                    sendEdit((JSONObject) msg.obj);
                    break;
                case 7:
                    sendToProxy((String) msg.obj);
                    break;
                case 11:
                    sendScreenshot((String) msg.obj);
                    break;
                case 12:
                    applyVersionChange((JSONObject) msg.obj);
                    break;
                case 13:
                    final String message = (String) msg.obj;
                    sendToEditor(message);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns connection events into messages on the crawler's handler, so everything they trigger
     * runs on the background thread.
     */
    private static class Editor implements EditorConnection.Editor {
        private Handler handler;

        public Editor(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onEditorClose() {
            // Disabling retry first means the close that follows will not schedule a reconnect.
            retryConnect = false;
            handler.obtainMessage(4).sendToTarget();
        }

        @Override
        public void onDisconnect() {
            // Code 3 destroys the edit protocol; it is posted on every disconnect, before the
            // close code is examined.
            handler.obtainMessage(3).sendToTarget();
        }

        @Override
        public void onVersionMessage(JSONObject versions) {
            handler.obtainMessage(9, versions).sendToTarget();
        }

        @Override
        public void onVersionChange(JSONObject versions) {
            // Version changes from the editor arrive as code 10, which applies them as variable
            // edits through the handler's sendEdit.
            handler.obtainMessage(10, versions).sendToTarget();
        }

        @Override
        public void onWebSocketClose(int code) {
            LogUtil.info("EditorConnection.Editor", "onWebSocketClose; mIsRetryConnect=" + retryConnect
                    + ";mCurrentRetryTimes=" + retryTimes);
            // 1005 is the WebSocket status for a close that carried no status code, and only that
            // case retries.
            if (code != 1005) {
                retryConnect = false;
                retryTimes = 0;
                return;
            }
            // Allows up to 40 reconnects, 30 s apart. With retryTimes at 39 one more is scheduled
            // and the count becomes 40; the next 1005 close sets retryConnect to false.
            if (retryTimes >= 40) {
                retryConnect = false;
            }
            if (retryConnect) {
                final Message connectMsg = handler.obtainMessage(8);
                // The delayed code 8 reuses serverUrl; disconnect removes it if it is still
                // pending.
                handler.sendMessageDelayed(connectMsg, 30000);
                retryTimes++;
            }
        }

        @Override
        public void onWebSocketOpen() {
            LogUtil.info("EditorConnection.Editor", "onWebSocketOpen");
            // A successful open restores the full retry budget.
            retryTimes = 0;
            retryConnect = true;
        }

        @Override
        public long getHeartbeatInterval() {
            // Heartbeats are sent 5000 ms apart.
            return 5000;
        }

        @Override
        public String getHeartbeatMessage() {
            return "{\"type\": \"heart_beat\"}";
        }
    }
}

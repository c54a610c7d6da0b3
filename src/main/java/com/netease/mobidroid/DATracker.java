/*
 * Acts as the public entry point for analytics and A/B testing. One lazily created instance turns
 * tracking calls, session changes and user-profile updates into numbered messages posted to a
 * SessionHandler. That handler runs on a shared background HandlerThread. The constructor wires up
 * the disk cache, the handler and, on API 14 and later, the lifecycle callbacks, then posts
 * message 0. A/B values are resolved in order from a live visual-debug config, the disk cache and,
 * on request, a blocking fetch, and each non-default hit is reported as an internal event. Visual
 * debugging either launches screen sharing or shows a floating button.
 */
package com.netease.mobidroid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;
import android.view.animation.BounceInterpolator;
import android.widget.Toast;

import com.netease.mobidroid.abtest.Experiment;
import com.netease.mobidroid.abtest.ExperimentAsync;
import com.netease.mobidroid.abtest.ExperimentVarListActivity;
import com.netease.mobidroid.abtest.FloatActionButton;
import com.netease.mobidroid.autotrack.AutoTrackLifecycleCallbacks;
import com.netease.mobidroid.autotrack.DynamicEventTracker;
import com.netease.mobidroid.floatwindow.FloatWindow;
import com.netease.mobidroid.floatwindow.PermissionListener;
import com.netease.mobidroid.pageview.PageManager;
import com.netease.mobidroid.pageview.ScreenLifecycleCallbacks;
import com.netease.mobidroid.utils.LogUtil;
import com.netease.mobidroid.visualization.VTrack;
import com.netease.mobidroid.visualization.ViewCrawler;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class DATracker {
    /**
     * Started once when the class loads. Every SessionHandler runs on its looper, so messages are
     * processed off the main thread in the order they were posted.
     */
    private static final HandlerThread sessionThread =
            createHandlerThread(SessionHandler.class.getSimpleName());
    /**
     * Declared volatile so the double-checked locking in getInstance hands a fully built instance
     * to other threads.
     */
    private static volatile DATracker instance = null;

    private Context context = null;
    private Handler sessionHandler;

    /**
     * Returned live by getTrackedIds; nothing in this class adds to it.
     */
    private final HashSet<String> trackedIds = new HashSet<String>();
    People people;

    public interface People {
        void set(String key, String value);
        People setGender(int gender);
        People setAccount(String account);
    }

    public interface OnScreenShotGrantListener {
        void onGranted();
    }

    private MainLifecycleCallbacks lifecycleCallbacks;
    private String appName;
    private String appKey;
    private String channel;
    private DAClient client;
    private DiskBasedCache cache;
    private VTrack vTrack;

    /**
     * With a null context the constructor returns at once, leaving sessionHandler, cache and
     * people null, and the methods that check sessionHandler then do nothing. getInstance never
     * passes null here.
     */
    private DATracker(@NonNull Context context, DAConfiguration config) {
        if (context == null) {
            return;
        }
        this.context = context;

        String cacheDir = context.getCacheDir() +  File.separator + "mobidroid.abtest";
        cache = new DiskBasedCache(cacheDir);
        // A missing config falls back to DAConfiguration defaults, and an empty appKey is then
        // filled in from DeviceInfo.
        if (config == null) {
            config = new DAConfiguration();
        }
        client = config.client;
        appKey = config.appKey;
        channel = config.channel;
        this.appName = context.getString(R.string.da_app_name);
        if (TextUtils.isEmpty(appKey)) {
            appKey = DeviceInfo.getDefaultAppKey(context);
        }

        // The version and debug flags go into DAConfig before the handler and callbacks below are
        // built.
        DAConfig.getInstance().setAppVersion(config.appVersion);
        DAConfig.getInstance().setDebugMode(config.debugMode);
        sessionHandler = new SessionHandler(
                context,
                appKey,
                channel,
                config.appSecret,
                sessionThread.getLooper(),
                config.autoUpload,
                config.sendOnWifi,
                client,
                cache);
        // Message 0 is queued before any caller can post, so the handler processes it first.
        sessionHandler.sendMessage(sessionHandler.obtainMessage(0));

        // only works for > android API 14+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The cast holds because getInstance passes getApplicationContext(). Registering on
            // the Application lets the callbacks see every activity.
            final Application app = (Application) context.getApplicationContext();
            lifecycleCallbacks = new MainLifecycleCallbacks(context, cache);
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            ScreenLifecycleCallbacks.install(context);
            AutoTrackLifecycleCallbacks.register(context);
            DynamicEventTracker.init(new Handler(Looper.getMainLooper()));
            // Page tracking and the float window are set up only if their DAConfig flags are on
            // when the constructor runs.
            if (DAConfig.getInstance().isPageTrackEnabled()) {
                PageManager.getInstance().init(context);
            }
        }

        if (DAConfig.getInstance().isAbExperimentEnabled()) {
            FloatWindow.init(context);
        }
        people = new PeopleImpl();
    }

    /**
     * Each setter builds a payload and posts it to the session handler. Null keys, values or
     * accounts are dropped without posting anything.
     */
    private class PeopleImpl implements People {
        @Override
        public void set(String key, String val) {
            if (key == null || val == null) {
                return;
            }
            // Message 29 carries the raw key/value pair. setGender and setAccount instead wrap a
            // single $-prefixed field in a JSONObject sent as message 36.
            sessionHandler.sendMessage(sessionHandler.obtainMessage(29, new com.netease.mobidroid.utils.Pair(key, val)));
        }

        @Override
        public People setGender(int gender) {
            try {
                JSONObject userProfile = new JSONObject();
                userProfile.put("$gender", gender);
                sessionHandler.sendMessage(sessionHandler.obtainMessage(36, userProfile));
            } catch (final JSONException e) {
                LogUtil.debug("DA.PeopleImpl", "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            // Returns this for chaining, even when the JSON put failed and nothing was sent.
            return this;
        }

        @Override
        public People setAccount(String account) {
            if (account == null) {
                return this;
            }
            try {
                JSONObject userProfile = new JSONObject();
                userProfile.put("$account", account);
                sessionHandler.sendMessage(sessionHandler.obtainMessage(36, userProfile));
            } catch (final JSONException e) {
                LogUtil.debug("DA.PeopleImpl", "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }
    }


    /**
     * Measures an event's duration across pauses. startTime marks the current running stretch, and
     * accumulatedDuration holds the milliseconds of earlier stretches.
     */
    public static class EventTimer {
        private long occurTime;
        private long startTime;
        private long accumulatedDuration;
        private final TimeUnit unit;

        EventTimer(final TimeUnit timeUnit) {
            occurTime = System.currentTimeMillis();
            startTime = System.currentTimeMillis();
            unit = timeUnit;
            accumulatedDuration = 0;
        }

        /**
         * Adds the running stretch to the stored total, then converts to the timer's unit with
         * truncation. For example, a start 1200 ms ago plus 500 ms accumulated gives 1700 ms,
         * which is 1 in SECONDS. A negative result, such as after the clock moves back, is
         * returned as 0.
         */
        long getElapsed() {
            long elapsedTime = System.currentTimeMillis() - startTime + accumulatedDuration;
            long deltaInUnit = unit.convert(elapsedTime, TimeUnit.MILLISECONDS);
            if (deltaInUnit < 0) {
                return 0;
            }
            return deltaInUnit;
        }

        public long getAccumulatedDuration() {
            return accumulatedDuration;
        }

        public long getOccurTime() {
            return occurTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setAccumulatedDuration(long accumulatedDuration) {
            this.accumulatedDuration = accumulatedDuration;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public String toString() {
            return "\"EventTimer\":{\"timeUnit\":" + unit +  ", \"occurTime\":" + occurTime + ", \"startTime\":" + startTime + ", \"eventAccumulatedDuration\":" + accumulatedDuration + "}";
        }
    }

    /**
     * get instance of DATracker
     *
     * @param context Context of Android
     * @return instance of DATracker
     */
    public static DATracker getInstance(@NonNull Context context, DAConfiguration config) {
        // The unsynchronized check skips the lock once the instance exists. Only the first
        // successful call's config is used and later configs are ignored. A null context leaves
        // instance null.
        if (instance == null) {
            synchronized (DATracker.class) {
                if (instance == null && context != null) {
                    instance = new DATracker(context.getApplicationContext(), config);
                }
            }
        }
        return instance;
    }

    /**
     * get instance only when it is not null
     *
     * @return instance of DATracker if it is not null, otherwise null
     */
    public static synchronized DATracker getTrackerIfEnabled() {
        if (instance == null) {
            LogUtil.debug("DA.DATracker", "DATracker is not enabled, please call enableTracker first");
        }
        return instance;
    }

    /**
     *  send Event for analytics
     */
    private void sendEvent(final String event,
                final int type,
                final double value,
                final double duration,
                final String label,
                final String abtest,
                final Map<String, String> properties,
                final boolean autoduration) {
        // Public events carry the type tag "e"; internal ones use "ie".
        enqueueEvent("e", event,  type, value, duration, label, abtest, properties, autoduration);
    }

    private void enqueueEvent(
            final String eventType,
            final String event,
            final int action,
            final double value,
            final double duration,
            final String label,
            final String abtest,
            final Map<String, String> properties,
            final boolean autoduration) {

        // check event
        if (event == null || event.length() == 0) {
            LogUtil.debug("DA.DATracker", "Invalid event id");
            return;
        }
        if (sessionHandler == null) {
            return;
        }

        // A negative action is clamped to 0. The record is then posted as message 4, so events
        // reach the handler in call order.
        DAEventRecord record = new DAEventRecord(
                eventType,
                event,
                action >=0 ? action : 0,
                value,
                duration,
                label,
                abtest,
                properties,
                autoduration);

        sessionHandler.sendMessage(sessionHandler.obtainMessage(4, record));
    }

    private <V> void reportAbTest(String variable, V value) {

        // Only variables belonging to a cached experiment are reported; any other variable is
        // skipped silently.
        Experiment experiment = cache.findExperimentByVariable(variable);
        if (experiment != null) {

            Map<String, String> averages = new HashMap<>();
            String expId = experiment.getExperimentId();
            averages.put("$experimentId", expId);
            String versionId = experiment.getVersionId();
            averages.put("$versionId", versionId);

            // The value is stringified, so the event carries the experiment id, the version id and
            // the variable's value, all as strings.
            averages.put(variable, String.valueOf(value));
            sendInternalEvent("da_abtest", 0, 0, 0, "", "",
                    averages, false);
        }
    }

    private void sendInternalEvent(final String event,
                        final int type,
                        final double value,
                        final double duration,
                        final String label,
                        final String abtest,
                        final Map<String, String> properties,
                        final boolean autoduration) {
        enqueueEvent("ie", event, type, value, duration, label, abtest, properties, autoduration);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void startVisualDebug() {
        // Screen sharing starts directly for mode "visual", or for "abtest_visual" when the
        // entrance is "config". Every other case, including an empty mode, falls through to the
        // floating button.
        final String mode = DAConfig.getInstance().getExplainMode();
        if (!TextUtils.isEmpty(mode)) {
            if ("abtest_visual".equals(mode)) {
                // abtest + visualization
                final String entrance = DAConfig.getInstance().getExperimentEntrance();
                if (!TextUtils.isEmpty(entrance) && "config".equals(entrance)) {
                    DAScreenSharer.launch(context);
                    return;
                }
            } else if ("visual".equals(mode)) {
                // visualization only
                DAScreenSharer.launch(context);
                return;
            }
        }

        // otherwise show the float window
        showFloatWindow();
        // The window is built with setShowOnBuild(false), so it is shown explicitly here. On later
        // calls the existing window is reused rather than rebuilt.
        FloatWindow.get().show();
    }

    @SuppressWarnings("unused")
    @Deprecated
    public void handleRemoteDebugIntent(final Intent intent) {
        String appToken;
        if (intent == null) {
            LogUtil.error("DA.RemoteDebug", "Cannot start remote debug; because intent is empty.");
            return;
        }

        // A missing data URI exits without logging. Otherwise the host must match exactly, and a
        // non-empty token is stored only while remote debug is enabled; each failed check is
        // logged.
        Uri uri = intent.getData();
        if (uri != null) {
            String host = uri.getHost();
            if (host != null && "hubble.sdk".equals(host)) {
                appToken = uri.getQueryParameter("token");
                if (!TextUtils.isEmpty(appToken)) {
                    if (DAConfig.getInstance().isRemoteDebugEnabled()) {
                        DAConfig.getInstance().setRemoteDebugToken(appToken);
                    } else {
                        LogUtil.error("DA.RemoteDebug", "Cannot start remote debug; because remote debug is "
                                + "not enabled. Please call \"DATracker.getInstance().enableRemoteDebug(true)\" first.");
                    }
                } else {
                    LogUtil.error("DA.RemoteDebug", "Cannot start remote debug; because token is empty.");
                }
            } else {
                LogUtil.error("DA.RemoteDebug", "Cannot start remote debug; because host is not matching \"hubble.sdk\".");
            }
        }
    }

    private void showFloatWindow() {
        if (FloatWindow.get() == null) {
            // Converts 59 dp to pixels using the system density and truncates the result. At
            // density 2.75 this is 162 px, used for both width and height.
            int width = (int) (59 * Resources.getSystem().getDisplayMetrics().density);
            FloatWindow.Builder builder = FloatWindow.with(context);
            builder.setView(new FloatActionButton(context));
            builder.setWidth(width);
            builder.setHeight(width);
            builder.setX(0, 0.1f);
            builder.setY(1, 0.8f);
            builder.setMoveType(3, 100, 100);
            builder.setMoveStyle(500, new BounceInterpolator());
            builder.setFilter(false, ExperimentVarListActivity.class);
            builder.setDesktopShow(true);
            builder.setShowOnBuild(false);
            // When permission is granted, screen sharing starts; when it is refused, a short toast
            // is shown instead.
            builder.setPermissionListener(new PermissionListener() {
                @Override
                public void onSuccess() {
                    DAScreenSharer.launch(context);
                }

                @Override
                public void onFailure() {
                    Toast.makeText(context,
                            "请到设置里面授权应用悬浮权限,或者卸载重装应用!",Toast.LENGTH_SHORT).show();
                }
            });

            builder.build();

        }
    }

    //-------------------------start AB Test----------------------------
    private void startViewCrawler() {
        // The crawler needs API 21. It is created once and reused, with its server URL re-read
        // from DAConfig before each resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (vTrack == null) {
                vTrack = new ViewCrawler(context, appName);
            }
            vTrack.setServerUrl(DAConfig.getInstance().getVTrackServerUrl());
            vTrack.resume();
        } else {
            LogUtil.info(DATracker.class.getName(),
                    "VTrack is not supported on this Android OS Version. Please use 21 or above version devices.");
        }
    }

    private void startVisualization(final String serverUrl) {
        if (!DAConfig.getInstance().isAbExperimentEnabled()) {
            LogUtil.error("DA.Experiment",
                    "Cannot start ab test via experiment, please call enableAbExperiment first!");
            return;
        }

        // A URL is accepted only while none is set. stopVTrack clears it, which lets a later call
        // start the crawler again.
        if (TextUtils.isEmpty(DAConfig.getInstance().getVTrackServerUrl())) {
            DAConfig.getInstance().setVTrackServerUrl(serverUrl);
            startViewCrawler();
        } else {
            LogUtil.error(
                    "DA.Experiment",
                    "VTrackServerUrl has been set already, please restart the app via scanning the QR online.");
        }
    }

    private <V> V getCachedValue(@NonNull String variable) {
        Object res = cache.getVariable(variable);
        if (res == null) {
            return null;
        }
        // This cast is unchecked. A caller expecting the wrong type gets a ClassCastException
        // where it uses the result, not here.
        return (V) res;
    }

    private <V> V getConfigVariable(@NonNull String variable) {

        JSONObject visualAbConfig = DAConfig.getInstance().getVisualAbConfig();
        // The visual-debug override applies only while the crawler is connected, and the variable
        // name is compared ignoring case. A missing varValue falls through to the cache.
        if (visualAbConfig != null && vTrack != null && vTrack.isConnected()) {
            String abVariable = visualAbConfig.optString("variable");
            if (abVariable != null && variable.equalsIgnoreCase(abVariable)) {
                Object res = visualAbConfig.opt("varValue");
                if (null != res) {
                    return (V) res;
                }
            }
        }
        return null;
    }

    private ExperimentAsync.ExpRequestParam buildExpRequestParam(boolean isImmediate) {

        // Falls back to the device id when the session handler is absent or has no distinct id.
        String deviceUniqueIdentifier = getDistinctId();

        if (TextUtils.isEmpty(deviceUniqueIdentifier)) {
            deviceUniqueIdentifier = DeviceInfo.getDeviceId(context);
        }
        ExperimentAsync.ExpRequestParam param = new ExperimentAsync.ExpRequestParam();
        // An immediate request forces enabled to true; otherwise the default from ExpRequestParam
        // is kept.
        param.enabled = isImmediate || param.enabled;
        param.userId = deviceUniqueIdentifier;
        param.appKey = appKey;
        param.appChannel = channel;
        return ExperimentAsync.populateRequestParam(context, param);
    }

    private <V> V fetchExperimentValue(@NonNull String variable) {

        // The calling thread blocks on task.get() until the fetch finishes. Errors are only logged
        // and the cache is read either way, so after a failed fetch the result is whatever was
        // cached before.
        final ExperimentAsync task = new ExperimentAsync(cache, client, buildExpRequestParam(false), null);
        task.execute();
        try {
            task.get();
        } catch (Exception e) {
            LogUtil.warnWithThrowable("DA.DATracker", "readV", e);
        }
        return getCachedValue(variable);
    }


    private <V> V getExperimentValue(@NonNull String variable, V defalutValue, boolean immdite) {

        // When A/B testing is disabled, the default is returned without touching the cache or
        // reporting.
        if (!DAConfig.getInstance().isAbTestEnabled()) {
            LogUtil.error("DA.DATracker", "Please call enableABTest() to enable AB Test first.");
            return defalutValue;
        }

        // 1.Get variable value from visual test debug
        Object value = getConfigVariable(variable);

        // 2.Get variable value from the cache
        if (value == null) {
            value = getCachedValue(variable);
        }

        // 3.read immediately
        if (immdite && value == null) {
            // Reached only when an immediate read is requested. getAbTestValue never requests one,
            // so it relies on config and cache alone.
            value = fetchExperimentValue(variable);
        }

        // 4.Return default value if both config and ab-test do not work
        if (value == null) {
            // set default variable to skip pull experiment variable

            cache.setDefaultVariable(variable);

            // The variable has just been marked default in the cache. On the next read the cache
            // returns that marker, and the isDefaultValue branch turns it into the caller's
            // default without reporting.
            return defalutValue;
        } else if (cache.isDefaultValue(value)) {
            return defalutValue;
        }

        // report ab test
        reportAbTest(variable, value);

        // Every non-default resolution sends a da_abtest event, so reading the same variable
        // repeatedly reports it each time.
        return (V) value;
    }

    /**
     * get the variable which set in AB Test
     *
     * @param variable the variable name which exist in AB Test,
     * it should be consistent with the variable you create in AB Test
     * @param defalutValue the default value of the variable's type
     *
     */
    public <V> V getAbTestValue(@NonNull String variable, V defalutValue) {
        // Never fetches synchronously, so it does not block; an uncached variable yields
        // defalutValue.
        return this.getExperimentValue(variable, defalutValue, false);
    }

    /**
     * operation on user profile
     *
     * @return an instance of People interface
     */

    public People getPeople() {
        return people;
    }

    /**
     *  open a session
     *
     *  @param obj data attached to the resume message
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void resumeSession(final Map obj) {
        // Opening and closing sessions must happen on the main thread; calls from other threads
        // are logged and dropped. Message 5 carries the caller's map.
        if (!isMainThread()) {
            LogUtil.error("DA.ThreadException", "resume cannot be called outside main thread.");
            return;
        }
        if (sessionHandler == null) {
            return;
        }

        Message msg = sessionHandler.obtainMessage(5);
        msg.obj = obj;
        sessionHandler.sendMessage(msg);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void enableVTrack(@NonNull String serverUrl) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LogUtil.error("DA.Experiment", "Please use Android 5.0 or newer devices!");
            return;
        }

        startVisualization(serverUrl);
    }

    /**
     * close current session
     *
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void closeSession(final Map obj) {
        // Mirrors resumeSession, but posts the caller's map as message 2.
        if (!isMainThread()) {
            LogUtil.error("DA.ThreadException", "close cannot be called outside main thread.");
            return;
        }
        if (sessionHandler == null) {
            return;
        }

        Message msg = sessionHandler.obtainMessage(2);
        msg.obj = obj;

        sessionHandler.sendMessage(msg);
    }

    /**
     * track simple event
     *
     * @param event event id
     */
    public void trackEvent(final String event) {
        // Sends action 0, zero value and duration, empty label and A/B version, and no properties.
        sendEvent(event, 0, 0, 0, "", "", null, false);
    }

    /**
     * track event with action type
     *
     * @param event event id
     * @param action action type
     * @param label label for this event
     * @param abtest abtest the test version
     * @param properties user defined attributes with event
     */
    @Deprecated
    public void trackTypedEvent(final String event, final int action,
            final String label, final String abtest,
            final Map<String, String> properties) {
        sendEvent(event, action, 0, 0, label, abtest, properties, false);
    }

    /**
     * track event with duration even for auto duration
     *
     * @param abtest version of A/B test
     * @param properties defined by user specified
     */

    @Deprecated
    public void trackTimedEvent(final String eventType,
                                final String event,
                                final int action,
                                final double value,
                                final double duration,
                                final String label,
                                final String abtest,
                                final Map<String, String> properties) {
        // Unlike the other tracking methods, this one passes autoduration as true.
        enqueueEvent(eventType, event, action, value, duration, label, abtest, properties, true);
    }

    /**
     * track event with action type
     *
     * @param event event id
     * @param action action type
     * @param properties user defined attributes with event
     */

    public void trackEventWithValues(final String eventType, final String event,  final int action, final double value, final double duration, final Map<String, String> properties) {
        enqueueEvent(eventType, event,  action, value, duration, "", "", properties, false);
    }

    public void trackEventWithProperties(final String event, final Map<String, String> properties) {
        sendEvent(event, 0, 0, 0, "", "", properties, false);
    }

    /**
     * set user id for this account
     *
     * @param uid user id
     */
    public void identify(String uid) {
        // The uid, null included, is passed as-is to the handler as message 10.
        sessionHandler.sendMessage(sessionHandler.obtainMessage(10, uid));
    }

    /**
     * set tracker tag for classifying
     *
     */
    public void setTrackerTag(String trackerTag) {
        sessionHandler.sendMessage(sessionHandler.obtainMessage(38, trackerTag));
    }

    /**
     * reset current session
     */
    public void resetSession() {
        sessionHandler.sendMessage(sessionHandler.obtainMessage(11));
    }

    /**
     * get session of this account
     *
     * @return session id
     */
    public String getDistinctId() {

        // Reads the user id directly from the handler on the caller's thread rather than through a
        // message.
        SessionHandler handler = (SessionHandler) sessionHandler;

        if (handler == null) {
            return null;
        }
        return handler.getUserId();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Context getContext() {
        return context;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public int getActivityCount() {
        // Returns 0 before API 14, or whenever the lifecycle callbacks were never registered.
        return lifecycleCallbacks != null ? lifecycleCallbacks.getActivityCount() : 0;
    }

    public HashSet<String> getTrackedIds() {
        return trackedIds;
    }

    private boolean isMainThread() {
        // True only when the current thread's id equals the id of the main looper's thread.
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * serilize data to store
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void flush() {
        sessionHandler.sendMessage(sessionHandler.obtainMessage(21));
    }

    public SessionHandler getSessionHandler() {
        return (SessionHandler) sessionHandler;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static HandlerThread createHandlerThread(String name) {
        // The thread is started before it is returned, so callers can use its looper immediately.
        HandlerThread ret = new HandlerThread(name, Process.THREAD_PRIORITY_BACKGROUND);
        ret.start();
        return ret;
    }

    /**
     * pause the session without closing current session immediately
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void pauseSession() {
        sessionHandler.sendMessage(sessionHandler.obtainMessage(20));
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public VTrack getVTrack() {
        return vTrack;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void stopVTrack() {
        // Clearing the server URL after closing lets startVisualization accept a new URL later.
        if (vTrack !=  null) {
            vTrack.close();
            DAConfig.getInstance().setVTrackServerUrl(null);
            vTrack = null;
        }
    }

}

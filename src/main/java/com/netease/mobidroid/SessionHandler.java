/*
 * Turns analytics requests, which arrive as numbered Handler messages, into stored event records.
 * Upload, activation, campaign and debug traffic goes to an UploadHandler that runs on one
 * background thread shared by all instances. Events are built as JSON by JsonFormatter and
 * enriched with the user id, session uuid, super properties, event timers and last known location.
 * Each is then written to DADatabase or sent straight to the upload handler, depending on the
 * debug and A/B settings. Uploads are guarded by one uploading flag, which stays set from batch
 * preparation until message 6 or 7, a preparation failure or any exception clears it. initialize
 * restores the saved user id and super properties, so events handled before message 0 carry
 * neither; messages 20 and 21 start and stop the interval upload loop and the location listener.
 */
package com.netease.mobidroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.mobidroid.abtest.ConfigAsync;
import com.netease.mobidroid.abtest.ExperimentAsync;
import com.netease.mobidroid.multiprocess.MultiProcessManager;
import com.netease.mobidroid.utils.LogUtil;
import com.netease.mobidroid.utils.Pair;
import com.netease.mobidroid.visualization.VTrack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionHandler extends Handler{
    private DAClient client;
    private DiskBasedCache cache;
    /**
     * Running event timers keyed by event id. Access is synchronized on the map because trackTimer
     * and clearEventTimers are public, and trackEvent removes a timer when an event with its id is
     * recorded.
     */
    private final Map<String, DATracker.EventTimer> eventTimers;
    /**
     * Merged into every event whose data type is "e" and into raw events of that type. It is
     * persisted to DADatabase as JSON after each change, reloaded in initialize, and guarded by
     * synchronizing on the map itself.
     */
    private final Map<String, String> superProperties;
    /**
     * Takes numbered work on the shared upload thread: 0 for a prepared batch, 1 for campaign
     * info, 2 for a debug event, 3 for activation and 4 for a remote A/B event.
     */
    private Handler uploadHandler;
    /**
     * Set only by message 39 and written into every upload header; it stays null until that
     * message is handled.
     */
    private String channel;
    private String appKey;
    private String appChannel;
    private String appSecret;
    private Context context;
    /**
     * True from the start of batch preparation in uploadEvents until message 6 or 7, a preparation
     * failure or an exception in handleMessage clears it. While it is true, further upload
     * requests are skipped and counted.
     */
    private boolean uploading;
    /**
     * Counts upload requests skipped because a batch was in flight. checkUploadFailTimes turns any
     * non-zero count into exactly one follow-up upload and resets it.
     */
    private int uploadFailTimes;
    /**
     * Screen name from the previous screen message, sent as lastScreenName with the next one; it
     * starts as an empty string.
     */
    private String lastScreenName;
    private String userId;
    /**
     * Static, so every SessionHandler shares this one thread, and each instance's UploadHandler
     * runs on its looper.
     */
    private static final HandlerThread uploadThread = DATracker.createHandlerThread(UploadHandler.class.getSimpleName());
    private LocationManager locationManager = null;
    /**
     * Uuid of the session most recently opened by message 5. It is stamped on every event and on
     * the activation payload, and it is null before the first session opens.
     */
    private String sessionUuid;
    /**
     * Only non-null fixes are kept in lastLocation; the other three callbacks only log.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                SessionHandler.this.lastLocation = location;
            }
            LogUtil.debug(LocationListener.class.getSimpleName(), "onLocationChanged is called");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtil.debug(LocationListener.class.getSimpleName(), "onStatusChanged is called. provider: " + provider + ", status: " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtil.debug(LocationListener.class.getSimpleName(), "onProviderEnabled is called: " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogUtil.debug(LocationListener.class.getSimpleName(), "onProviderDisabled is called: " + provider);
        }
    };
    public String appKey(){
        return this.appKey;
    }

    /**
     * Returns at once unless experiments are enabled in DAConfig. Otherwise it fills request
     * params with the logged-in user id, or the device id when none is set, and runs
     * ExperimentAsync with the shared cache and client. It is called after login and logout, and
     * from onAppBecomeActive when the experiment interval has passed.
     */
    public void fetchExperiment(){
        if(!DAConfig.getInstance().isExperimentEnabled()) {
            return;
        }
        ExperimentAsync.ExpRequestParam params = new ExperimentAsync.ExpRequestParam();
        String userId = getUserIdOrUdid();
        params.userId = userId;
        params.appKey = this.appKey;
        params.appChannel = this.appChannel;
        params.appSecret = this.appSecret;
        ExperimentAsync.ExpRequestParam param = ExperimentAsync.populateRequestParam(this.context, params);
        new ExperimentAsync(this.cache, this.client, param, null).execute();
    }

    public String getUserId() {
        return userId;
    }

    // falls back to the device id when no user is logged in
    private String getUserIdOrUdid() {
        String userId = getUserId();
        return TextUtils.isEmpty(userId) ? DeviceInfo.getDeviceId(context) : userId;
    }

    /**
     * autoUpload and sendOnWifi are only starting values; messages 15 and 16 change them later.
     * userId and lastScreenName start as empty strings, so login's equals call and the screen map
     * never see null from these fields.
     */
    public SessionHandler(Context context, String appKey, String appChannel, String appSecret, Looper looper, boolean autoUpload, boolean sendOnWifi, DAClient client, DiskBasedCache cache) {
        super(looper);
        this.context = context;
        this.appKey = appKey;
        this.appChannel = appChannel;
        this.appSecret = appSecret;
        this.autoUpload = autoUpload;
        this.sendOnWifi = sendOnWifi;
        this.userId = "";
        this.lastScreenName = "";
        this.uploading = false;
        this.client = client;
        this.cache = cache;
        // Each instance gets its own UploadHandler, but all of them are bound to the looper of the
        // shared static upload thread.
        this.uploadHandler = new UploadHandler(this, uploadThread.getLooper(), client);
        this.eventTimers = new HashMap<String, DATracker.EventTimer>();
        this.superProperties = new HashMap<String, String>();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // In a sub process MultiProcessManager forwards the message and returns true, so it is not
        // handled here. Database writes and uploads therefore run only when the main process
        // handles the message.
        if (MultiProcessManager.getInstance().sendIfSubProcess(context, msg)) {
            LogUtil.error("MultiProcess", "Handle msg in sub process type: " + msg.what);
            return;
        }
        LogUtil.error("MultiProcess", "Handle msg in main process. type: " + msg.what);
        //处理记录事件、用户资料等消息队列中的数据
        try {
            // msg.obj must hold the type each case casts to. A wrong type or a null where a
            // primitive is unboxed throws, and the catch at the end logs it and drops the message.
            switch (msg.what) {
                case 0:
                    initialize();
                    break;
                // Message 1 is accepted and does nothing.
                case 1:
                    break;
                case 2: {
                    Map<String, Object> sessionValues = (Map<String, Object>) msg.obj;
                    stopSession(sessionValues);
                    break;
                }
                case 3: {
                    uploadEvents();
                    break;
                }
                case 4: {
                    // The record's Integer cost time and Double coordinates are unboxed into
                    // trackEvent's primitive parameters, so a null in any of them throws before
                    // the event is built.
                    DAEventRecord rc = (DAEventRecord) msg.obj;
                    String dataType = rc.getDataType();
                    String eventId = rc.getEventId();
                    Integer costTime = rc.getCostTime();
                    Double latitude = rc.getLatitude();
                    Double longitude = rc.getLongitude();
                    String category = rc.getCategory();
                    String label = rc.getLabel();
                    Map<String, String> attributes = rc.getAttributes();
                    boolean inSession = rc.isMustInSession();
                    trackEvent(dataType, eventId, costTime, latitude, longitude, category, label, attributes, inSession);
                    break;
                }
                case 5: {
                    Map<String, Object> sessionValues = (Map<String, Object>) msg.obj;
                    openSession(sessionValues);
                    break;
                }
                // Handles a finished upload: sent rows are deleted and the flag is cleared. Then,
                // if uploads were requested in the meantime, one more upload runs.
                case 6: {
                    DADatabase db = DADatabase.getInstance(context);
                    db.clearSentData();
                    LogUtil.debug("DA.SessionHandler", "Uploaded data is deleted from db");
                    setUploading(false);
                    checkUploadFailTimes();
                    break;
                }
                // Clears the flag and retries skipped requests like message 6, but deletes no
                // rows.
                case 7: {
                    setUploading(false);
                    checkUploadFailTimes();
                    break;
                }
                case 8: {
                    trackCampaign();
                    break;
                }
                // After this, trackCampaign returns early on every later call.
                case 9: {
                    DADatabase db = DADatabase.getInstance(context);
                    db.setActivated();
                    LogUtil.debug("DA.SessionHandler", "Mark app as activated");
                    break;
                }
                // when user logins
                case 10: {
                    // A null or empty id is normalised to an empty string inside login.
                    String userUniqueId = (String) msg.obj;
                    login(userUniqueId);
                    LogUtil.debug("DA.SessionHandler", "Login as " + userUniqueId);
                    break;
                }
                //when user log out
                case 11: {
                    logout();
                    LogUtil.debug("DA.SessionHandler", "Login out");
                    break;
                }
                case 12: {
                    String missionId = (String) msg.obj;
                    trackMissionStart(missionId);
                    LogUtil.info("DA.SessionHandler", "Mission " + missionId + " began");
                    break;
                }
                case 13: {
                    String missionId = (String) msg.obj;
                    trackMissionComplete(missionId);
                    LogUtil.info("DA.SessionHandler", "Mission " + missionId + " accomplished");
                    break;
                }
                case 14: {
                    Pair missionIdToReason = (Pair) msg.obj;
                    String missionId = (String) missionIdToReason.first;
                    String reason = (String) missionIdToReason.second;
                    trackMissionFail(missionId, reason);
                    LogUtil.info("DA.SessionHandler", "Mission " + missionId + " failed");
                    break;
                }
                case 15:
                    Boolean autoUpload = (Boolean) msg.obj;
                    setAutoUpload(autoUpload);
                    LogUtil.debug("DA.SessionHandler", "Set auto upload on as " + autoUpload);
                    break;
                case 16:
                    Boolean sendOnWifi = (Boolean) msg.obj;
                    setSendOnWifi(sendOnWifi);
                    LogUtil.debug("DA.SessionHandler", "Set send on wifi on as " + sendOnWifi);
                    break;
                case 17: {
                    Pair locationInfo = (Pair) msg.obj;
                    Double latitude = (Double) locationInfo.first;
                    Double longitude = (Double) locationInfo.second;
                    // If both coordinates are 0.0, trackEvent replaces them with the last known
                    // location when one exists.
                    trackEvent("ie", "da_location", 0, latitude, longitude, "", "", null, false);
                    break;
                }
                //uploading screen information
                case 18: {
                    String screenName = (String) msg.obj;
                    Map<String, String> screenMap = new HashMap<String, String>();
                    screenMap.put("screenName", screenName);
                    // The old name is read before lastScreenName is overwritten. Screens A then B
                    // produce an event with screenName B and lastScreenName A; the very first
                    // screen is paired with an empty string.
                    screenMap.put("lastScreenName", lastScreenName);
                    lastScreenName = screenName;
                    trackEvent("ie", "da_screen", 0, 0, 0, "", "", screenMap, false);
                    break;
                }
                case 19: {
                    Pair eventIdWithTimeUnit = (Pair) msg.obj;
                    trackTimer((String) eventIdWithTimeUnit.first, (TimeUnit) eventIdWithTimeUnit.second);
                    break;
                }
                case 20: {
                    onAppBecomeActive();
                    break;
                }
                case 21: {
                    onAppEnterBackground();
                    break;
                }
                case 22: {
                    clearEventTimers();
                    break;
                }
                case 23: {
                    // Messages 23 to 26 change super properties, which are persisted to the
                    // database each time; message 24 only adds keys that are absent.
                    Map<String, String> superProperties = (Map<String, String>) msg.obj;
                    registerSuperProperties(superProperties);
                    break;
                }
                case 24: {
                    Map<String, String> superProperties = (Map<String, String>) msg.obj;
                    registerSuperPropertiesOnce(superProperties);
                    break;
                }
                case 25: {
                    String property = (String) msg.obj;
                    unregisterSuperProperty(property);
                    break;
                }
                case 26: {
                    clearSuperProperties();
                    break;
                }
                case 28: {
                    // Messages 28 to 33 send profile changes typed profile_set, profile_set_once,
                    // profile_unset or profile_delete, each as one da_user_profile event built by
                    // sendProfile.
                    Map<String, String> superProperties = (Map<String, String>) msg.obj;
                    setProfileValues(superProperties, "profile_set");
                    break;
                }
                case 29: {
                    Pair kv = (Pair) msg.obj;
                    setProfileValue((String) kv.first, (String) kv.second, "profile_set");
                    break;
                }
                case 30: {
                    Map<String, String> superProperties = (Map<String, String>) msg.obj;
                    setProfileValues(superProperties, "profile_set_once");
                    break;
                }
                case 31: {
                    Pair kv = (Pair) msg.obj;
                    setProfileValue((String) kv.first, (String) kv.second, "profile_set_once");
                    break;
                }
                case 32: {
                    String property = (String) msg.obj;
                    unsetProfile(property);
                    break;
                }
                case 33: {
                    deleteProfile();
                    break;
                }
                case 34: {
                    Pair amountWithCharges = (Pair) msg.obj;
                    trackCharges((Double) amountWithCharges.first, (Map<String, String>) amountWithCharges.second);
                    break;
                }
                case 35: {
                    clearCharges();
                    break;
                }
                case 36: {
                    JSONObject commonProfiles = (JSONObject) msg.obj;
                    setCommonProfile(commonProfiles);
                    break;
                }
                case 37: {
                    DADatabase db = DADatabase.getInstance(context);
                    db.setAppActivated();
                    LogUtil.debug("DA.SessionHandler", "Mark app as app_activated");
                    break;
                }
                case 38: {
                    String rawEventDataJson = (String) msg.obj;
                    recordRawEvent(rawEventDataJson);
                    break;
                }
                case 39: {
                    String channel = (String) msg.obj;
                    setChannel(channel);
                    break;
                }
                case 40: {
                    // Starts the loop in which uploadByInterval reposts message 40 to itself after
                    // each run.
                    uploadByInterval();
                    break;
                }
                case 41: {
                    Map<String, String> attrs = (Map<String, String>) msg.obj;
                    trackOrderPay(attrs);
                    break;
                }
                default: {
                    LogUtil.debug(SessionHandler.class.getName(), String.format("Can't handle this message：%d", msg.what));
                    break;
                }
            }
        } catch (Throwable e) {
            // Throwable is caught so that one bad message cannot kill the looper. The flag is
            // cleared because the exception may come after uploadEvents set it, and a flag left
            // set would block every later upload.
            LogUtil.debug("DA.SessionHandler", "Exception occurs, name: " + e.toString() + " reason: " + e.getLocalizedMessage());
            setUploading(false);
        }
    }

    /**
     * Only the main process proceeds. Steps: store the app key, try activation, restore the saved
     * user id and super properties, then load the cache directory.
     */
    void initialize() {
        // DA can only be initialized in main process
        if (!MultiProcessManager.getInstance().isMainProcess(context)) {
            return;
        }
        LogUtil.debug("DA.SessionHandler", "Initializing ...");

        DADatabase db = DADatabase.getInstance(context);
        db.setAppKey(this.appKey);
        trackActive();
        String rememberUserId = DADatabase.getInstance(context).getUserId();
        // A stored id that is null or the literal text "null" leaves the user id empty.
        if (rememberUserId != null && !"null".equals(rememberUserId)) {
            this.userId = rememberUserId;
            LogUtil.debug("DA.SessionHandler", "read userId from db: " + rememberUserId);
        }
        String superPropertiesJsonFromDB = DADatabase.getInstance(context).getSuperProperties();
        JsonFormatter.parseJsonToStringMap(superPropertiesJsonFromDB, this.superProperties);
        LogUtil.debug("DA.SessionHandler", "read SuperProperties from db: " + JsonFormatter.buildAttributesJson(this.superProperties));
        this.cache.loadCacheDir();
    }

    /**
     * Sends an activation payload, at most three times across launches, until the database reports
     * the app activated (message 37). The attempt count is kept as text in shared preferences and
     * saved before sending, so an attempt counts even if the upload then fails. A stored "2"
     * becomes "3" and one last payload goes out; "3" or more skips; text that does not parse
     * counts as 0.
     */
    private void trackActive() {
        DASharePref sp = DASharePref.getInstance(this.context);
        int activLimit = 0;
        String activate = sp.getString("da_activate", "activate", "0");
        LogUtil.info("DA.SessionHandler", "da_activate :" + activate);

        try {
            activLimit = Integer.valueOf(activate);
        } catch (Exception e) {
            LogUtil.warnWithThrowable("DA.SessionHandler", "trackActive", e);
        }
        DADatabase db = DADatabase.getInstance(context);
        if (activLimit < 3 && !db.isAppActivated()) {
            activLimit++;
            sp.putString("da_activate", "activate", String.valueOf(activLimit));
            // Upload number 0 is used for this header; regular batches take theirs from
            // getNextUploadNum instead.
            String headMetrics = JsonFormatter.buildUploadHeaderJson(0, db.getPersistedTime(), System.currentTimeMillis() / 1000, this.appKey, this.appChannel, this.appSecret, this.channel, this.context);
            LogUtil.debug("DA.SessionHandler", "Generate app activation headMetrics as " + headMetrics);
            String appInfoJson = JsonFormatter.buildActivateJson(this.context, this.appKey, this.appChannel, this.appSecret, this.sessionUuid);
            LogUtil.debug("DA.SessionHandler", "Generate app activation info as " + appInfoJson);

            // String concatenation turns a null part into the text "null", so the emptiness check
            // below only fires when both parts are empty strings.
            String activation = headMetrics + appInfoJson;
            LogUtil.debug("DA.SessionHandler", "Generate app activation data as " + activation);
            if (TextUtils.isEmpty(activation)) {
                LogUtil.debug("DA.SessionHandler", "app activation data is invalid, abort");
                return;
            }
            Handler uploadHandler = this.uploadHandler;
            String url = Constants.RECEIVER_URL;
            // Message 3 carries the activation payload and the receiver URL together as a Pair.
            uploadHandler.sendMessage(uploadHandler.obtainMessage(3, new Pair(activation, url)));
        } else {
            LogUtil.debug("DA.SessionHandler", "This App has already been app_activated, abort");
        }
    }

    /**
     * Returns once message 9 has marked the app activated. Otherwise it builds client info and
     * sends it to the upload thread as message 1, dropping null or empty info. Unlike trackActive,
     * it keeps no attempt count, so it sends again each time message 8 arrives until activation is
     * recorded.
     */
    void trackCampaign() {
        DADatabase db = DADatabase.getInstance(context);
        if (db.isActivated()) {
            LogUtil.debug("DA.SessionHandler", "This App has already been activated, abort");
            return;
        }
        String clientInfoJson = JsonFormatter.buildClientInfoJson(this.context, this.appKey, this.appChannel, this.appSecret);
        LogUtil.debug("DA.SessionHandler", "Generate campaign info as " + clientInfoJson);
        if (clientInfoJson == null || clientInfoJson.length() == 0) {
            LogUtil.debug("DA.SessionHandler", "Campaign info is invalid, abort");
            return;
        }
        Handler uploadHandler = this.uploadHandler;
        if (uploadHandler.sendMessage(uploadHandler.obtainMessage(1, clientInfoJson))) {
            LogUtil.debug("DA.SessionHandler", "Sending activation message ...");
        } else {
            LogUtil.debug("DA.SessionHandler", "Failed to start sending activation message");
        }

    }

    void setAutoUpload(Boolean autoUpload) {
        this.autoUpload = autoUpload;
    }

    void setSendOnWifi(Boolean sendOnWifi) {
        this.sendOnWifi = sendOnWifi;
    }

    void setUploading(boolean uploading) {
        this.uploading = uploading;
        LogUtil.info("DA.SessionHandler", "setUploadingOn: " + uploading);
    }

    boolean isUploading() {
        return this.uploading;
    }

    /**
     * When true, opening a session and going to the background each trigger uploadEvents; message
     * 15 sets it.
     */
    boolean autoUpload;
    /**
     * When true, uploadEvents returns unless DeviceInfo reports the network type as exactly
     * "wifi"; message 16 sets it.
     */
    boolean sendOnWifi;

    /**
     * Runs after each event is stored in the database. It uploads only when batch upload is
     * enabled and the stored count is strictly above the threshold: with a threshold of 50, 51
     * events upload and 50 do not.
     */
    void uploadByBatch() {
        DADatabase db = DADatabase.getInstance(context);
        long count = db.getEventCount();
        String uploadByBatch = "upload by batch strategy";
        if (DAConfig.getInstance().isBatchUploadEnabled() && count > DAConfig.getInstance().getBatchThreshold()) {
            LogUtil.debug("DA.SessionHandler", uploadByBatch);
            uploadEvents();
        }
    }

    /**
     * Uploads now, then posts message 40 again after the configured interval. The chain continues
     * until removeIntervalUpload drops the pending message when the app goes to the background.
     */
    private void uploadByInterval() {
        LogUtil.debug("DA.SessionHandler", "Upload by interval strategy");

        uploadEvents();
        sendMessageDelayed(obtainMessage(40), DAConfig.getInstance().getUploadInterval());
    }


    /**
     * Example: three requests arrive while a batch is in flight and leave the count at 3. When
     * message 6 or 7 is handled, the count is reset to 0 and a single upload runs.
     */
    private void checkUploadFailTimes() {
        LogUtil.info("DA.SessionHandler", "checkUploadFailTimes: " + uploadFailTimes);
        if (uploadFailTimes > 0) {
            uploadFailTimes = 0;
            uploadEvents();
        }
    }

    private void removeIntervalUpload() {
        removeMessages(40);
    }

    /**
     * Prepares and sends one batch. It returns early, leaving the flag unchanged, when a batch is
     * in flight (the request is counted for later), when Wi-Fi is required but absent, or when
     * nothing is pending. Otherwise it saves a header row and tags pending events with its id in
     * one transaction. It then hands the JSON built by loadAllMetricsJson to the upload thread as
     * message 0, together with the receiver URL.
     */
    void uploadEvents() {
        LogUtil.debug("DA.SessionHandler", "Begin to upload");
        final String host = Constants.RECEIVER_URL;

        if (isUploading()) {
            uploadFailTimes++;
            LogUtil.debug("DA.SessionHandler", "Uploading is already in progress, abort");
            return;
        }

        if (sendOnWifi) {
            String type = DeviceInfo.getNetworkType(this.context);
            if (!type.equals("wifi")) {
                LogUtil.debug("DA.SessionHandler", "Cancel uploading because wifi is not on, abort");
                return;
            }
        }

        DADatabase db = DADatabase.getInstance(context);
        long pendingEventCount = db.getPendingEventCount();
        if (pendingEventCount <= 0) {
            LogUtil.debug("DA.SessionHandler", "No marked for uploading events exists, abort");
            return;
        }

        // Saving the header and tagging the events commit together. Returning from the try without
        // setTransactionSuccessful makes endTransaction in finally roll both back.
        db.beginTransaction();
        try {
            setUploading(true);//before prepare the uploading

            long uploadNum = db.getNextUploadNum();
            LogUtil.debug("DA.SessionHandler", "Upload number is increased to " + Long.toString(uploadNum));
            String metrics = JsonFormatter.buildUploadHeaderJson(uploadNum, db.getPersistedTime(), System.currentTimeMillis() / 1000, this.appKey, this.appChannel, this.appSecret, this.channel, this.context);

            long metricId;
            boolean successFlag = true;
            metricId = db.saveHeadMetrics(metrics, uploadNum);
            // saveHeadMetrics returns -1 on failure; tagging is then skipped and the preparation
            // is rolled back.
            if (metricId == -1L) {
                LogUtil.debug("DA.SessionHandler", "Failed to save metrics to db");
                successFlag = false;
            }
            LogUtil.debug("DA.SessionHandler", "Save metrics to db with metrics id: " + Long.toString(metricId));

            if (successFlag) {
                successFlag = db.assignMetricsId(metricId);
                LogUtil.debug("DA.SessionHandler", "Mark events with metrics id " + Long.toString(metricId));
            }
            if (successFlag) {
                db.setTransactionSuccessful();
            } else {
                LogUtil.debug("DA.SessionHandler", "Failed to prepare uploading, rollback");
                setUploading(false);// update when prepare upload fails
                return;
            }
        } finally {
            db.endTransaction();
        }

        // Read after the commit, outside the transaction, so the new header and its tagged events
        // are visible.
        String uplodStr = db.loadAllMetricsJson();
        LogUtil.debug("DA.SessionHandler", "Generate json string for uploading:\n" + uplodStr);
        Handler uploadHandler = this.uploadHandler;
        // After a successful send the flag stays set until message 6 or 7 is handled.
        if (uploadHandler.sendMessage(uploadHandler.obtainMessage(0, new Pair(uplodStr, host)))) {
            LogUtil.debug("DA.SessionHandler", "Finish preparing, launch real uploading ...");
        } else {
            LogUtil.debug("DA.SessionHandler", "Failed to launch real uploading, abort");
            setUploading(false);// update when uploadhandler not started
        }
    }

    /**
     * Saves the new start time, takes the next session number and stores a session-start event,
     * all in one transaction; the uuid is kept for later events. The duration is the gap between
     * consecutive starts: a previous start of 1000 and a new one of 1600 give 600, and a stored
     * start of 0 gives 0. A missing session_start_time fails the Long unboxing, so nothing commits
     * and the exception reaches handleMessage.
     */
    private void openSession(Map<String, Object> sessionValues) {
        DADatabase db = DADatabase.getInstance(context);
        db.beginTransaction();
        try {
            long lastStartTime = db.getLastSessionStart();
            long newStartTime = (Long) sessionValues.get("session_start_time");
            db.setLastSessionStart(newStartTime);
            long sessionNum = db.getNextSessionNum();
            String uuid = (String) sessionValues.get("session_uuid");
            this.sessionUuid = uuid;
            long duration = lastStartTime > 0L ? (newStartTime - lastStartTime) : 0L;//app started time interval
            String startType = (String) sessionValues.get("session_start_type");
            Map<String, String> startTypeMap = new HashMap<String, String>();
            startTypeMap.put("session_start_type", startType);

            String sessionJson = JsonFormatter.buildSessionStartJson(uuid, this.userId, newStartTime, sessionNum, duration, 0.0, 0.0, startTypeMap);
            LogUtil.debug("DA.SessionHandler", "Open session event is generated as: \n" + sessionJson);
            db.saveEvent(sessionJson);
            db.setTransactionSuccessful();
            LogUtil.debug("DA.SessionHandler", "Finish openning session");
        } finally {
            db.endTransaction();
        }

        // The upload runs after endTransaction, so the new session event is already committed when
        // pending events are counted.
        if (this.autoUpload) {
            uploadEvents();
        }
    }

    /**
     * Builds the session-end event from the start and stop times in the map and writes it straight
     * to the database. This bypasses saveEvent, so no batch check and no debug or A/B routing
     * applies. sessionUuid is left unchanged.
     */
    private void stopSession(Map<String, Object> sessionValues) {
        LogUtil.debug("DA.SessionHandler", "Begin to stop session");

        long stopTime = (Long) sessionValues.get("session_stop_time");
        long sessionTime = (Long) sessionValues.get("session_start_time");
        String uuid = (String) sessionValues.get("session_uuid");
        String sessionJson = JsonFormatter.buildSessionEndJson(uuid, sessionTime, stopTime, this.userId, 0.0, 0.0);
        LogUtil.debug("DA.SessionHandler", "Close session event is generated as:\n" + sessionJson);

        DADatabase db = DADatabase.getInstance(context);
        db.saveEvent(sessionJson);
        //没有同步上传到服务器
    }

    /**
     * Stores and persists the new id, then tracks a login event that already carries it. A
     * different id also records a signup event with the old and new ids and clears the cache.
     * Experiments are fetched in both branches. The same id twice yields only the login event.
     */
    void login(String userId) {

        String oldUserId = this.userId;
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        this.userId = userId;
        DADatabase.getInstance(this.context).setUserId(this.userId);
        // track login event
        final String eventId = "da_u_login";
        trackEvent("ie", eventId, 0, 0, 0, "", "", null, false);
        // track sign-up event when the user changes
        final String eventid_signUp = "da_u_signup";
        if (oldUserId.equals(this.userId)) {
            fetchExperiment();
        } else {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("oldUserId", oldUserId);
            maps.put("newUserId", this.userId);
            trackEvent("ie", eventid_signUp, 0, 0, 0, "", "", maps, false);
            this.cache.clearCache();
            fetchExperiment();
        }
    }

    void logout() {
        final String eventId = "da_u_logout";
        // The logout event is tracked before userId is cleared, so it still carries the outgoing
        // id. After that, experiments are fetched with the device id.
        trackEvent("ie", eventId, 0, 0, 0, "", "", null, false);
        this.userId = "";
        DADatabase.getInstance(this.context).setUserId(this.userId);
        this.cache.clearCache();
        fetchExperiment();
    }

    /**
     * Messages 12 to 14 become "ie" events whose attributes carry the mission id, plus the reason
     * for a failure.
     */
    void trackMissionStart(String missionId) {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("missionId", missionId);
        trackEvent("ie", "da_s_mission", 0, 0, 0, "", "", maps, false);
    }

    void trackMissionComplete(String missionId) {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("missionId", missionId);
        trackEvent("ie", "da_c_mission", 0, 0, 0, "", "", maps, false);
    }

    void trackMissionFail(String missionId, String reason) {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("missionId", missionId);
        maps.put("reason", reason);
        trackEvent("ie", "da_f_mission", 0, 0, 0, "", "", maps, false);
    }

    /**
     * Routes one finished event JSON. When remote A/B is enabled and the visual tracker is
     * connected, the event goes only to the upload thread as message 4 and is not stored. In debug
     * mode it is sent as message 2 and stored only when debugging upload is on. Otherwise it is
     * stored. Every stored event is followed by the batch-size check.
     */
    private void saveEvent(String eventJsonStr) {
        VTrack visualTrack = DATracker.getTrackerIfEnabled().getVTrack();
        if (DAConfig.getInstance().isAbRemoteEnabled()
                && visualTrack != null && visualTrack.isConnected()) {
            LogUtil.debug("DA.Experiment", "Event is prepared for remote ab test:\n" + eventJsonStr);
            sendRemoteAbEvent(eventJsonStr);
            return;
        }

        if (DAConfig.getInstance().isDebugMode()) {
            sendRemoteDebugEvent(eventJsonStr);
            if (DAConfig.getInstance().isDebuggingUpload()) {
                LogUtil.error("DA.SessionHandler", "isDebuggingUpload");
                DADatabase db = DADatabase.getInstance(context);
                db.saveEvent(eventJsonStr);

                uploadByBatch();
            }
        } else {
            DADatabase db = DADatabase.getInstance(context);
            db.saveEvent(eventJsonStr);

            uploadByBatch();
        }
    }

    private void sendRemoteDebugEvent(String eventJsonStr) {
        Handler uploadHandler = this.uploadHandler;
        if (uploadHandler.sendMessage(uploadHandler.obtainMessage(2, eventJsonStr))) {
            LogUtil.debug("DA.SessionHandler", "Sending Remote Debug Event ...");
        } else {
            LogUtil.debug("DA.SessionHandler", "Failed to start sending Remote Debug Event");
        }
    }

    private void sendRemoteAbEvent(String eventJsonStr) {
        Handler uploadHandler = this.uploadHandler;
        if (uploadHandler.sendMessage(uploadHandler.obtainMessage(4, eventJsonStr))) {
            LogUtil.debug("DA.SessionHandler", "Sending ab Remote Debug Event ...");
        } else {
            LogUtil.debug("DA.SessionHandler", "Failed to start sending ab Remote Debug Event");
        }
    }

    /**
     * Builds and saves one event. Any timer for the event id is removed, even when an explicit
     * costTime is passed, so each timer is consumed by the first event with its id. Attributes are
     * copied first and super properties after them. Coordinates come from the last fix only when
     * both are 0.0.
     */
    void trackEvent(String dataType, String eventId, int costTime, double latitude, double longitude, String category, String label, Map<String, String> attributes, boolean force) {
        DATracker.EventTimer eventTimer = null;
        if (eventId != null) {
            synchronized (this.eventTimers) {
                eventTimer = this.eventTimers.get(eventId);
                this.eventTimers.remove(eventId);
            }
        }
        long occurtime = System.currentTimeMillis();

        // Example: a timer for "play" started at 10000, and the event arrives with costTime 0.
        // costTime becomes the timer's elapsed value cast to int, and occurtime becomes 10000
        // instead of now.
        if (costTime == 0 && eventTimer != null) {
            costTime = (int) eventTimer.getElapsed();
            occurtime = eventTimer.getStartTime();
        }

        Map<String, String> metaData = new HashMap<String, String>();
        JsonFormatter.copyStringMap(attributes, metaData, true);
        String event = "e";
        // Only data type "e" receives super properties; the "ie" events this class builds itself
        // never get them.
        if (dataType.equals(event)) {
            synchronized (this.superProperties) {
                JsonFormatter.copyStringMap(this.superProperties, metaData, false);
            }
        }
        if (latitude == 0.0 && longitude == 0.0 && this.lastLocation != null) {
            latitude = this.lastLocation.getLatitude();
            longitude = this.lastLocation.getLongitude();
        }
        String dataInfoJson = JsonFormatter.buildEventJson(dataType, eventId, this.sessionUuid, occurtime, costTime, userId, latitude, longitude, category, label, metaData);
        saveEvent(dataInfoJson);
    }

    /**
     * Starts timing an event id; a second call for the same id replaces the running timer and
     * restarts its measurement.
     */
    public void trackTimer(String eventId, TimeUnit timeUnit) {
        synchronized (eventTimers) {
            eventTimers.put(eventId, new DATracker.EventTimer(timeUnit));
            LogUtil.debug("DA.SessionHandler", String.format("trackTimer is called fot event with id = %s.", eventId));
        }
    }

    /**
     * Resets each timer's start to now, so background time is not counted. It then starts location
     * updates if enabled, refreshes config and experiments once their intervals have passed, and
     * starts the interval upload loop. Example: config updated at 1000 with an interval of 500
     * runs ConfigAsync at 1600, because 600 > 500; at exactly 1500 it would not.
     */
    protected void onAppBecomeActive() {
        synchronized (eventTimers) {
            try {
                for (Map.Entry<String, DATracker.EventTimer> eventTimerEntry : eventTimers.entrySet()) {
                    if (eventTimerEntry == null) continue;
                    DATracker.EventTimer eventTimer = eventTimerEntry.getValue();
                    if (eventTimer != null) {
                        eventTimer.setStartTime(System.currentTimeMillis());
                    }
                }
            } catch (Exception e) {
                LogUtil.debug(getClass().getSimpleName(), "appBecomeActive error:" + e.getMessage());
            }
        }
        DAConfig daConfig = DAConfig.getInstance();
        if (daConfig.isLocationEnabled()) {
            startLocationService();
        }

        long currentTime = System.currentTimeMillis();
        long configUpdateTime = daConfig.getConfigUpdateTime();
        long experimentUpdateTime = daConfig.getLastExperimentTime();
        long configInterval = daConfig.getConfigInterval();
        long experimentInterval = daConfig.getExperimentInterval();
        if (currentTime - configUpdateTime > configInterval) {
            new ConfigAsync(this.cache, this.client, appKey).executeOnExecutor(DAExecutor.getExecutor());
        }
        if (currentTime - experimentUpdateTime > experimentInterval) {
            fetchExperiment();
        }
        uploadByInterval();
    }

    protected void onAppEnterBackground() {
        synchronized (eventTimers) {
            try {
                for (Map.Entry<String, DATracker.EventTimer> eventTimerEntry : eventTimers.entrySet()) {
                    if (eventTimerEntry == null) continue;
                    DATracker.EventTimer eventTimer = eventTimerEntry.getValue();
                    if (eventTimer != null) {
                        // Foreground time is banked before the app goes to the background.
                        // Example: accumulated 2000, started at 10000, now 13000 gives 5000, and
                        // the start moves to 13000.
                        long time = eventTimer.getAccumulatedDuration() + System.currentTimeMillis() - eventTimer.getStartTime();
                        eventTimer.setAccumulatedDuration(time);
                        eventTimer.setStartTime(System.currentTimeMillis());
                        LogUtil.debug("DA.SessionHandler", String.format("EventTimer: eventId = %s, eventAccumulatedDuration = %d", eventTimerEntry.getKey(), time));
                    }
                }
            } catch (Exception e) {
                LogUtil.debug(getClass().getSimpleName(), "appEnterBackground error:" + e.getMessage());
            }
        }
        DAConfig daConfig = DAConfig.getInstance();
        if (daConfig.isLocationEnabled()) {
            stopLocationService();
        }
        // The final upload runs before the pending interval message is removed, so no timed upload
        // fires while the app is in the background.
        if (autoUpload) {
            uploadEvents();
        }

        removeIntervalUpload();
    }

    public void clearEventTimers() {
        synchronized (eventTimers) {
            eventTimers.clear();
            LogUtil.debug("DA.SessionHandler", "all TrackTimers are cleared.");
        }
    }

    /**
     * Adds or overwrites keys, stores null values as the string "null" and persists the whole map
     * as JSON. A null argument changes nothing and writes nothing.
     */
    public void registerSuperProperties(Map<String, String> superProperties) {
        synchronized (this.superProperties) {
            if (superProperties != null) {
                for (String key : superProperties.keySet()) {
                    String storedKey = key == null ? "null" : key;
                    String value = superProperties.get(storedKey);
                    String storedValue = value == null ? "null" : value;
                    this.superProperties.put(storedKey, storedValue);
                }
                String superPropertiesJson = JsonFormatter.buildAttributesJson(this.superProperties);
                DADatabase.getInstance(this.context).setSuperProperties(superPropertiesJson);
                LogUtil.debug("DA.SessionHandler", "SuperProperties are registered: " + superPropertiesJson);
            }
        }
    }

    /**
     * Adds only keys that are not already present, so an existing value always wins. The map is
     * persisted whenever the argument is non-null, even if nothing was added.
     */
    public void registerSuperPropertiesOnce(Map<String, String> superPropertiesOnce) {
        synchronized (superProperties) {
            if (superPropertiesOnce != null) {
                for (String key : superPropertiesOnce.keySet()) {
                    String storedKey = key == null ? "null" : key;

                    if (!this.superProperties.containsKey(storedKey)) {
                        String value = superPropertiesOnce.get(storedKey);
                        String storedValue = value == null ? "null" : value;
                        this.superProperties.put(storedKey, storedValue);
                    }
                }
                String superPropertiesJson = JsonFormatter.buildAttributesJson(this.superProperties);
                DADatabase.getInstance(this.context).setSuperProperties(superPropertiesJson);
                LogUtil.debug("DA.SessionHandler", "SuperProperties are registered Once: " + superPropertiesJson);
            }
        }
    }

    /**
     * The database is written only when the key was present; an unknown key changes nothing.
     */
    public void unregisterSuperProperty(String key) {
        synchronized (superProperties) {
            if (superProperties.containsKey(key)) {
                superProperties.remove(key);
                String superPropertiesJson = JsonFormatter.buildAttributesJson(superProperties);
                DADatabase.getInstance(context).setSuperProperties(superPropertiesJson);
                LogUtil.debug("DA.SessionHandler", String.format("%s in SuperProperties is unregistered: %s ", key, superPropertiesJson));
            }
        }
    }

    /**
     * Writes the literal "{}" to the database instead of serialising the now-empty map.
     */
    public void clearSuperProperties() {
        synchronized (superProperties) {
            superProperties.clear();
            DADatabase.getInstance(context).setSuperProperties("{}");
            LogUtil.debug("DA.SessionHandler", "SuperProperties are cleared: {}");
        }
    }

    private void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Builds an object holding $type and one property. A property named "$type" would replace the
     * type, because it is put second.
     */
    void setProfileValue(String profile, String value, String type) throws JSONException {
        JSONObject properties = new JSONObject();
        String key = "$type";
        properties.put(key, type);
        properties.put(profile, value);
        sendProfile(properties);
    }

    /**
     * Copies the map into a JSON object and then sets $type, which replaces any $type entry the
     * map contained.
     */
    void setProfileValues(Map<String, String> properties, String type) throws JSONException {
        JSONObject metaData = new JSONObject(properties);
        String key = "$type";
        metaData.put(key, type);
        sendProfile(metaData);
    }

    void deleteProfile() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("$type", "profile_delete");
        sendProfile(jsonObj);
    }

    /**
     * $type is added to the caller's own object, so the JSONObject passed in is changed as well.
     */
    void setCommonProfile(JSONObject commonProfile) throws JSONException {
        commonProfile.put("$type", "profile_common");
        LogUtil.debug("DA.SessionHandler", "ProfileSuperProperties are updated: " + commonProfile.toString());
        sendProfile(commonProfile);
    }

    /**
     * The property is sent with an empty string as its value, next to $type profile_unset.
     */
    void unsetProfile(String profile) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("$type", "profile_unset");
        jsonObj.put(profile, "");
        sendProfile(jsonObj);
    }

    /**
     * $amount is the given amount and $time is the current time in milliseconds. Any $type,
     * $amount or $time key in the charges map is replaced by these.
     */
    public void trackCharges(double amount, Map<String, String> charges) throws JSONException {
        JSONObject jsonObj = new JSONObject(charges);
        jsonObj.put("$type", "profile_charges");
        jsonObj.put("$amount", amount);
        jsonObj.put("$time", System.currentTimeMillis());
        sendProfile(jsonObj);

    }

    /**
     * Each profile operation becomes one "ie" event named da_user_profile, whose only attribute,
     * $userProfile, holds the serialised JSON. Because the type is not "e", super properties are
     * never merged into it.
     */
    private void sendProfile(JSONObject properties) throws JSONException {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("$userProfile", properties.toString());
        String eventId = "da_user_profile";
        String dataType = "ie";
        trackEvent(dataType, eventId, 0, 0, 0, "", "", maps, false);
    }

    /**
     * Completes a JSON event built by the caller and stores it through saveEvent. For type "e",
     * the attributes string is parsed, super properties are merged in, and the result is put back
     * as an object. User, session, app and device fields are then added. Invalid JSON throws
     * JSONException up to handleMessage, which logs it and drops the event.
     */
    private void recordRawEvent(String rawEventDataJson) throws JSONException {
        JSONObject rawEventJson = new JSONObject(rawEventDataJson);
        String dataType = rawEventJson.optString("dataType");
        // Milliseconds are turned into seconds by integer division: 5500 gives 5. A missing time
        // gives 0, because optLong returns 0 when the key is absent.
        long time = rawEventJson.optLong("time") / 1000;
        String event = "e";
        if (event.equals(dataType)) {
            String attributesJson = rawEventJson.optString("attributes");
            Map<String, Object> attributesMap = new HashMap<String, Object>();
            JsonFormatter.parseJsonToObjectMap(attributesJson, attributesMap);
            synchronized (superProperties) {
                JsonFormatter.copyObjectMap(superProperties, attributesMap, false);
            }
            rawEventJson.put("attributes", new JSONObject(attributesMap));
        }
        // Unlike trackEvent, this overwrites any coordinates already in the event whenever a fix
        // is known.
        if (this.lastLocation != null) {
            double latitude = this.lastLocation.getLatitude();
            double longitude = this.lastLocation.getLongitude();
            rawEventJson.put("latitude", latitude);
            rawEventJson.put("longitude", longitude);
        }
        rawEventJson.put("userId", this.userId);
        rawEventJson.put("occurTime", time);
        rawEventJson.put("sessionUuid", this.sessionUuid);
        long persistedTime = DADatabase.getInstance(context).getPersistedTime();
        rawEventJson.put("persistedTime", persistedTime);

        rawEventJson.put("appKey", appKey);
        rawEventJson.put("sdkType", DeviceInfo.getSdkPlatform());
        rawEventJson.put("sdkVersion", DeviceInfo.getSdkVersion());
        rawEventJson.put("deviceUdid", DeviceInfo.getDeviceId(context));
        rawEventJson.put("deviceModel", DeviceInfo.getModel());
        rawEventJson.put("deviceOs", DeviceInfo.getOsName());
        rawEventJson.put("devicePlatform", DeviceInfo.getDeviceType(context));
        rawEventJson.put("deviceOsVersion", DeviceInfo.getOsVersion());
        if (DAConfig.getInstance().isDebugMode()) {
            rawEventJson.put("isDebug", "1");
        }

        // The stored record ends with a newline, unlike the events built by trackEvent.
        saveEvent(rawEventJson.toString() + "\n");
    }

    public void trackOrderPay(Map<String, String> orderAttrs) {
        String eventId = "da_orderPay";
        String dataType = "ie";
        // Recorded as an "ie" event, so the order attributes are sent without super properties.
        trackEvent(dataType, eventId, 0, 0, 0, "", "", orderAttrs, false);
    }

    public void clearCharges() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("$type", "profile_charges_clear");
        sendProfile(jsonObj);
    }

    /**
     * Returns when neither coarse nor fine location permission is granted, or when no
     * LocationManager is available. Otherwise it registers the listener with GPS and, if needed,
     * the network provider, and seeds lastLocation from a cached fix.
     */
    @SuppressLint("MissingPermission")
    public void startLocationService() {
        if (context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION",
                context.getPackageName()) != PackageManager.PERMISSION_GRANTED &&
                context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION",
                        context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }

        Location location = null;
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            SensitiveWrapper.reportAccess("C511", "com/netease/mobidroid/SessionHandler.class:startLocationService:()V");
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            SensitiveWrapper.reportAccess("C511", "com/netease/mobidroid/SessionHandler.class:startLocationService:()V");
            // GPS updates are requested with a minimum interval of 15000 ms and a minimum distance
            // of 10 m.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    15000, 10, locationListener
            );
            LogUtil.debug("DA.SessionHandler", "Location service is provided by " + LocationManager.GPS_PROVIDER);
        }
        // Network updates (1000 ms, 10 m) are requested only when GPS gave no cached fix. So both
        // providers end up registered when GPS is enabled but has no last known location.
        if (location == null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            SensitiveWrapper.reportAccess("C511", "com/netease/mobidroid/SessionHandler.class:startLocationService:()V");
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            SensitiveWrapper.reportAccess("C511", "com/netease/mobidroid/SessionHandler.class:startLocationService:()V");
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    1000, 10, locationListener);
            LogUtil.debug("DA.SessionHandler", "Location service is provided by " + LocationManager.NETWORK_PROVIDER);
        }
        // A cached fix is used at once. Without one, lastLocation keeps its earlier value until
        // the listener reports.
        if (location != null) {
            lastLocation = location;
        }
    }

    /**
     * Written by the listener and by startLocationService, and read by trackEvent and
     * recordRawEvent. stopLocationService does not clear it, so the last fix is still attached
     * after updates stop.
     */
    private Location lastLocation = null;

    /**
     * Removes the listener from every provider it was registered with and nulls the manager, so a
     * second call returns early. Like start, it returns at once when neither location permission
     * is granted.
     */
    @SuppressLint("MissingPermission")
    public void stopLocationService() {
        if (context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION",
                context.getPackageName()) != PackageManager.PERMISSION_GRANTED &&
                context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION",
                        context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (locationManager == null) {
            return;
        }
        locationManager.removeUpdates(locationListener);
        locationManager = null;
        LogUtil.debug("DA.SessionHandler", "Location service is stopped.");
    }
}

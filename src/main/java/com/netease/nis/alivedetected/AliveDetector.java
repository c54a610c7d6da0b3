/*
 * Runs one face liveness check at a time. A lazily created singleton holds the camera preview, the
 * listener, the timeout and a helper. It implements EventCallback, so the preview and helper push
 * ready, tip, error, config and pass events into it. Call init first, then setDetectedListener,
 * which registers this object as the preview's callback only if init has already stored a preview.
 * Then call startDetect, which hands control to helper.start. onGetConfigSuccess starts the
 * preview and a timeout timer; onNativeDetectedPassed either reports success or posts a
 * verification request; stopDetect resets per-session state; destroy drops references. Most
 * listener calls are posted to the main thread, and the token is static.
 */
package com.netease.nis.alivedetected;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.huatian.releaseaop.aspect.SystemLoadLibraryAspect;
import com.netease.nis.alivedetected.utils.Config;
import com.netease.nis.alivedetected.utils.CrashHandler;
import com.netease.nis.alivedetected.utils.ModelUnpacker;
import com.netease.nis.alivedetected.utils.NativeCrashHandler;
import com.netease.nis.alivedetected.utils.NetUtils2;
import com.netease.nis.alivedetected.utils.ReportManager;
import com.netease.nis.alivedetected.utils.ReportManager.ReportInfo;
import com.netease.nis.alivedetected.entity.GetConfigResponse;
import com.netease.nis.basesdk.HttpUtil;
import com.netease.nis.basesdk.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AliveDetector implements EventCallback {
    /**
     * Join point descriptors, one per native library load. ajc$preClinit fills them before the
     * static block builds join points from them.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;

    static {
        try {
            // Must run first: Factory.makeJP below reads the descriptors this call creates.
            ajc$preClinit();
            mainHandler = new Handler(Looper.getMainLooper());
            isAllowedUploadInfo = true;
            // 通过切面加载so库
            JoinPoint point0 = Factory.makeJP(ajc$tjp_0, null, null, "c++_shared");
            SystemLoadLibraryAspect aspect0 = SystemLoadLibraryAspect.getInstance();
            Object[] args0 = {"c++_shared", point0};
            // Each library load goes through the aspect's around advice with a closure whose run
            // calls the matching loadLibraryBodyN. The libraries are loaded in the order
            // c++_shared, nenn, alive_detected.
            aspect0.aroundLoadLibrary(new LoadLibraryClosure0(args0).linkClosureAndJoinPoint(0));
            JoinPoint point1 = Factory.makeJP(ajc$tjp_1, null, null, "nenn");
            SystemLoadLibraryAspect aspect1 = SystemLoadLibraryAspect.getInstance();
            Object[] args1 = {"nenn", point1};
            aspect1.aroundLoadLibrary(new LoadLibraryClosure1(args1).linkClosureAndJoinPoint(0));
            JoinPoint point2 = Factory.makeJP(ajc$tjp_2, null, null, "alive_detected");
            SystemLoadLibraryAspect aspect2 = SystemLoadLibraryAspect.getInstance();
            Object[] args2 = {"alive_detected", point2};
            aspect2.aroundLoadLibrary(new LoadLibraryClosure2(args2).linkClosureAndJoinPoint(0));
        } catch (Throwable th) {
            // Any Throwable, checked or not, leaves the initializer unchanged, so loading this
            // class fails with it.
            throw sneakyThrow(th);
        }
    }

    private static void ajc$preClinit() {
        // Each descriptor describes a call to System.loadLibrary(String) returning void.
        Factory factory = new Factory("AliveDetector.java", AliveDetector.class);
        ajc$tjp_0 =
                factory.makeSJP("method-call", factory.makeMethodSig("9", "loadLibrary", "java.lang.System", "java.lang.String", "libname", "", "void"), 33);
        ajc$tjp_1 =
                factory.makeSJP("method-call", factory.makeMethodSig("9", "loadLibrary", "java.lang.System", "java.lang.String", "libname", "", "void"), 34);
        ajc$tjp_2 =
                factory.makeSJP("method-call", factory.makeMethodSig("9", "loadLibrary", "java.lang.System", "java.lang.String", "libname", "", "void"), 35);

    }

    /**
     * Volatile so a write from another thread is seen by stopDetect, which skips the cancel report
     * when either flag is set.
     */
    public volatile boolean errored;
    public volatile boolean timedOut;
    /**
     * Indexed by the numeric action ID in stopDetect: IDs 0 to 4 map to these five file names, and
     * higher IDs have no picture.
     */
    public final String[] errorPicNames;
    /**
     * Step string from the config response. A "0" is prepended when actions are parsed, so a full
     * run has length + 1 actions; stopDetect compares against that count.
     */
    public String actionSequence;
    public ActionType actionType;
    public GetConfigResponse.NosConfig nosConfig;
    public Context context;
    public NISCameraPreview cameraPreview;
    public DetectedListener detectedListener;
    public int sensitivity;  //检测灵敏度
    public long timeOut; //超时时间
    /**
     * True when no detection is running. startDetect acts only when idle and stopDetect only when
     * not, so a repeated call does nothing.
     */
    public boolean idle;
    public AliveDetectedHelper helper;
    public String modelPath;
    public String imagePath;
    public String hdActions;
    public TimerTask timeoutTask;
    public Timer timer;
    /**
     * Taken from the config status. It decides whether a native pass is reported directly or first
     * sent to the verify URL.
     */
    public boolean needHttpUpload;

    /**
     * Defaults are normal sensitivity and a 30000 ms timeout.
     */
    public AliveDetector() {
        sensitivity = SENSITIVITY_NORMAL;
        timeOut = 30 * 1000;
        idle = true;
        errored = false;
        timedOut = false;
        errorPicNames = new String[]{
                "frontalErrorPic.jpg", "rightErrorPic.jpg", "leftErrorPic.jpg", "mouthErrorPic.jpg"
                , "eyeErrorPic.jpg"};
    }

    /**
     * Static setter that returns the stored value, so it can be used inside an expression.
     */
    public static boolean setTimedOut(AliveDetector detector, boolean timedOut) {
        detector.timedOut = timedOut;
        return timedOut;
    }

    /**
     * Runs on the main thread through mainHandler. Listener exceptions are caught and printed so
     * they do not escape into the looper.
     */
    private void notifyCheck() {
        try {
            this.detectedListener.onCheck();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    private void notifyPassed() {
        try {
            this.detectedListener.onPassed(true, mToken);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //-----------------------------------sdk version---------------------------------------//

    public static final String SDK_VERSION = "3.2.2";  //sdk 版本号
    /**
     * Double-checked locking: the field is volatile so another thread never sees a partly built
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile AliveDetector instance;
    public static final int SENSITIVITY_EASY = 0;  //低
    public static final int SENSITIVITY_NORMAL = 1;  //普通
    public static final int SENSITIVITY_HARD = 2;      //高

    public static AliveDetector getInstance() {
        if (instance == null) {
            synchronized (AliveDetector.class) {
                if (instance == null) {
                    instance = new AliveDetector();
                }
            }
        }
        return instance;
    }

    @Override
    public void onReady(boolean isReady) {
        // A failed setup stops detection before the listener hears about it.
        if (!isReady) {
            // 出现错误需要停止检测
            stopDetect();
        }
        if (detectedListener != null)
            mainHandler.post(() -> notifyReady(isReady));
    }

    @Override
    public void onPassed(boolean isSuccessPassed) {
        // Unlike the other callbacks, this calls the listener directly on the calling thread
        // instead of posting to the main thread.
        if (detectedListener != null) {
            try {
                detectedListener.onPassed(isSuccessPassed, mToken);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onStateTipChanged(ActionType actionType, String stateTip) {
        // The current action type is stored before the tip is posted.
        this.actionType = actionType;
        if (detectedListener != null) {
            mainHandler.post(() -> notifyStateTip(actionType, stateTip));
        }
    }

    @Override
    public void onError(int errorCode, String errorDescription) {
        // Set before stopDetect so that stopDetect skips the cancel report and the error picture
        // upload.
        errored = true; //出现错误处理标识，其中有调用stopDetect()
        if (detectedListener != null) {
            mainHandler.post(() -> {
                notifyError(errorCode, errorDescription);
            });
        }
        stopDetect();
    }

    /**
     * Called by LoadLibraryClosure0 from the around advice. The join point argument is not used.
     */
    static final void loadLibraryBody0(String str, JoinPoint joinPoint) {
        System.loadLibrary(str);
    }

    @Override
    public void onGetConfigSuccess(String issueToken, String step, boolean flag, boolean status, String hdActions, GetConfigResponse.NosConfig nosConfig) {
        // Stored statically; later reports, error callbacks and pass callbacks all read it.
        mToken = issueToken;
        // When the two Config indices are equal the sequence is empty, otherwise it is the server
        // step string.
        if (Config.currentIndex == Config.invalidIndex)
            actionSequence = "";
        else
            actionSequence = step;
        if (detectedListener != null) {
            try {
                // For example, step "23" is parsed as "023", giving the listener three commands.
                detectedListener.onActionCommands(NetUtils2.parseActions("0" + actionSequence));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        needHttpUpload = status;
        this.hdActions = hdActions;
        this.nosConfig = nosConfig;
        if (cameraPreview != null)
            cameraPreview.startPreview();
        // Cleared before a new Timer, which owns its own thread, is armed. cancelTasks cancels
        // both the task and the timer.
        timedOut = false;
        timer = new Timer("timeout");
        timeoutTask = new TimeoutTask2(AliveDetector.this);
        // Fires once after timeOut milliseconds unless cancelTasks runs first.
        timer.schedule(timeoutTask, timeOut);
    }

    @Override
    public void onNativeDetectedPassed() {
        // Resets the Config indices to 0 and -1. Because these differ, the next onGetConfigSuccess
        // keeps the step string.
        Config.currentIndex = 0;
        Config.invalidIndex = -1;
        // The timer is cancelled before any result is announced, so the timeout cannot fire after
        // a pass.
        cancelTasks();
        // 判断是否http请求
        if (!needHttpUpload) {
            if (detectedListener != null)
                mainHandler.post(this::notifyPassed);
        } else {
            if (detectedListener != null)
                mainHandler.post(this::notifyCheck);
            if (helper != null) {
                Map<String, String> params;
                try {
                    // Form parameters come from the helper's JSON. On a parse failure the code
                    // reports code "1", raises onError (which itself stops detection) and returns
                    // before any request.
                    params = helper.buildParams(helper.paramsJson);
                } catch (Exception ex) {
                    ReportManager.getInstance().report("1", helper.token, "", "参数设置Json解析异常" + ex.getMessage(), "");
                    Logger.e("AliveDetectedHelper", "参数设置Json解析异常:" + ex.getMessage());
                    onError(1, ex.getMessage());
                    stopDetect();
                    return;
                }
                // The result of the form POST arrives later in VerifyResultCallback, which is
                // given both the helper and this detector.
                HttpUtil.doPostRequestByForm(helper.verifyUrl, params, null, new VerifyResultCallback(helper, this));
            }
        }
        // Detection stops right after the request is posted; the request continues on its own.
        stopDetect();
    }

    //****************************对外接口************************************//

    /**
     * sdk全局参数默认设置
     */
    public void init(Context context, NISCameraPreview cameraPreview,
                     String businessId) {
        // Stays null unless an address is found below, and is then stored as is in the report
        // info.
        String ip = null;
        // If the OCR class is present, its SDK_VERSION is read by reflection. An absent class or
        // field is ignored, but a lower version aborts init.
        try {
            @SuppressLint("PrivateApi")
            Class ocrClass = Class.forName("com.netease.nis.ocr.OcrScanner");
            Field versionField = ocrClass.getField("SDK_VERSION");
            String ocrSdkVersion = (String) versionField.get(null);
            // compareVersion("1.1.3", "1.1.2") is positive, so init throws; with "1.2.0" the
            // result is negative and init continues.
            if (ocrSdkVersion != null && compareVersion("1.1.3", ocrSdkVersion) > 0) {
                throw new RuntimeException("项目中接入的身份证检测sdk版本低于1.1.3，请联系客服并升级版本");
            }
        } catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException ignore) {
        }

        // Clears the error flag left by an earlier session.
        errored = false;
        // Only the application context is kept, since the singleton lives for the whole process.
        this.context = context.getApplicationContext();
        this.cameraPreview = cameraPreview;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        String dns = "";
        String uuid;
        // A random device ID is created once and stored in the default preferences. Later runs
        // reuse it for the helper and both crash handlers.
        if (sp.contains("uuid"))
            uuid = sp.getString("uuid", "");
        else {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }

        helper = new AliveDetectedHelper(businessId, uuid);
        //模型文件解压到内部存储的models文件夹下
        modelPath = this.context.getFileStreamPath("models").getAbsolutePath() + File.separator;
        //外部存储优先，内部存储其次
        String exDir;
        // External pictures directory if available, else internal files. In both cases imagePath
        // ends in "/nis/images/".
        if (this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) != null) {
            exDir = this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
            imagePath = exDir + "/nis/images" + File.separator;
        } else {
            exDir = this.context.getFilesDir().getPath();
            imagePath = exDir + "/nis/images" + File.separator;
        }
        File tempFile = new File(imagePath);
        if (!tempFile.exists())
            tempFile.mkdirs();

        // Takes the context, the name "models" and the target modelPath.
        ModelUnpacker unpacker = new ModelUnpacker(this.context, "models", modelPath);
        unpacker.start(); //开启线程复制解压文件
        //Java crashHandler
        CrashHandler crashHandler = CrashHandler.Holder.INSTANCE;
        try {
            // The static flag makes this run once per process. Identifiers and start time are set
            // before initialize, and crash files go to the external "dCrash" directory or the
            // internal files directory.
            if (!CrashHandler.initialized) {
                crashHandler.businessId = businessId;
                crashHandler.deviceId = uuid;
                crashHandler.startTime = System.currentTimeMillis();
                if (this.context.getExternalFilesDir("dCrash") != null) {
                    crashHandler.initialize(this.context.getExternalFilesDir("dCrash").toString());
                } else {
                    crashHandler.initialize(this.context.getFilesDir().toString());
                }
                CrashHandler.initialized = true;
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }
        //Native crashHandler
        NativeCrashHandler nativeCrashHandler = NativeCrashHandler.Holder.INSTANCE;
        try {
            // Same once-per-process setup as the Java handler, but also given the app's native
            // library directory.
            if (!NativeCrashHandler.initialized) {
                nativeCrashHandler.businessId = businessId;
                nativeCrashHandler.deviceId = uuid;
                nativeCrashHandler.startTime = System.currentTimeMillis();
                if (this.context.getExternalFilesDir("dCrash") != null) {
                    nativeCrashHandler.initialize(this.context.getExternalFilesDir("dCrash").toString(),
                            this.context.getApplicationInfo().nativeLibraryDir);
                } else {
                    nativeCrashHandler.initialize(this.context.getFilesDir().toString(),
                            this.context.getApplicationInfo().nativeLibraryDir);
                }
                NativeCrashHandler.initialized = true;
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }
        // The app key is always set; the network and device details below are filled only while
        // uploads are allowed.
        ReportManager.getInstance().reportInfo.appKey = businessId;
        ReportManager reportManager = ReportManager.getInstance();
        Context appContext = this.context.getApplicationContext();
        reportManager.context = appContext;
        if (isAllowedUploadInfo) {
            NetworkInfo networkInfo = SensitiveWrapper.getActiveNetworkInfo(
                    (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE),
                    "com/netease/nis/alivedetected/AliveDetector.class:init:(Landroid/content/Context;Lcom/netease/nis/alivedetected/NISCameraPreview;Ljava/lang/String;)V");
            // Only a connected network is used. On mobile it takes the first non-loopback IPv4
            // address of any interface; on Wi-Fi it converts the integer Wi-Fi address with
            // intToIp.
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // 取第一个非回环的IPv4地址
                    try {
                        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                        outer:
                        while (interfaces.hasMoreElements()) {
                            Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                            while (addresses.hasMoreElements()) {
                                InetAddress address = addresses.nextElement();
                                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                                    ip = SensitiveWrapper.getHostAddress(address,
                                            "com/netease/nis/alivedetected/AliveDetector.class:init:(Landroid/content/Context;Lcom/netease/nis/alivedetected/NISCameraPreview;Ljava/lang/String;)V");
                                    break outer;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Logger.e(ex.getMessage());
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiInfo wifiInfo = SensitiveWrapper.getConnectionInfo((WifiManager) appContext.getApplicationContext()
                                    .getSystemService(Context.WIFI_SERVICE),
                            "com/netease/nis/alivedetected/AliveDetector.class:init:(Landroid/content/Context;Lcom/netease/nis/alivedetected/NISCameraPreview;Ljava/lang/String;)V");
                    if (wifiInfo != null) {
                        ip = NetUtils2.intToIp(SensitiveWrapper.getIpAddress(wifiInfo,
                                "com/netease/nis/alivedetected/AliveDetector.class:init:(Landroid/content/Context;Lcom/netease/nis/alivedetected/NISCameraPreview;Ljava/lang/String;)V"));
                    }
                }
            }
            // DNS comes from the DHCP info whenever a WifiManager exists, whatever the network
            // type. Otherwise dns stays "".
            WifiManager wifiManager = (WifiManager) reportManager.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                SensitiveWrapper.reportAccess("C507",
                        "com/netease/nis/alivedetected/AliveDetector.class:init:(Landroid/content/Context;Lcom/netease/nis/alivedetected/NISCameraPreview;Ljava/lang/String;)V");
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                if (dhcpInfo != null) {
                    dns = "dns1:" + NetUtils2.intToIp(dhcpInfo.dns1) + " dns2:"
                            + NetUtils2.intToIp(dhcpInfo.dns2);
                }
            }
            // ip may be null here when no address was found.
            ReportInfo reportInfo = reportManager.reportInfo;
            reportInfo.ip = ip;
            reportInfo.dns = dns;
            reportInfo.model = Build.MODEL;
            reportInfo.osVersion = Build.VERSION.RELEASE;
            reportInfo.sdkVersion = "3.2.2";
        }
    }

    public String getHdActions() {
        return hdActions;
    }

    /**
     * 获取检测灵敏度
     */
    public int getSensitivity() {
        return sensitivity;
    }

    /**
     * 设置检测灵敏度 根据实际情况选择类型(EASY-容易、NORMAL-正常、HARD-困难)
     */
    public void setSensitivity(int sensitivity) {
        // Any value other than the three constants is ignored, and the old sensitivity is kept.
        if (sensitivity == SENSITIVITY_EASY || sensitivity == SENSITIVITY_NORMAL || sensitivity == SENSITIVITY_HARD) {
            this.sensitivity = sensitivity;
        }
    }

    /**
     * 设置sdk调试模式
     */
    public void setDebugMode(boolean flag) {
        Logger.setTag(TAG);
        Logger.enableLog(flag);
    }

    /**
     * 设置检测超时时间
     * 默认时间为30000ms
     *
     * @param timeOut 时间（单位:ms），timeOut>3000时，超时时间才做更改
     */
    public void setTimeOut(long timeOut) {
        // Accepts only values above 3000: 5000 is stored, 3000 is not. A huge value such as
        // Long.MAX_VALUE makes the sum overflow to a negative number and is rejected.
        if (System.currentTimeMillis() + timeOut > 0 && timeOut > 3000) {
            this.timeOut = timeOut;
        }
    }


    /**
     * 设置检测监听器
     */
    public void setDetectedListener(DetectedListener detectedListener) {
        if (detectedListener == null) {
            throw new IllegalArgumentException(
                    "alive detector listener is not allowed to be null");
        }
        this.detectedListener = detectedListener;
        // The preview exists only after init, so calling this earlier never registers the
        // callback.
        if (cameraPreview != null)
            cameraPreview.setEventCallback(this);

    }

    /**
     * 设置活检那边禁止上报信息(通过接口)
     */
    public void setAllowedUploadInfo(boolean isAllowedUploadInfo) {
        // Static and read only inside init, so it affects only later init calls.
        AliveDetector.isAllowedUploadInfo = isAllowedUploadInfo;
    }

    /**
     * 设置服务地址
     */
    public void setHosts(String[] hosts) {
        // Replaces the global host list in Config.
        Config.hosts = hosts;
    }

    /**
     * 开始检测
     */
    public void startDetect() {
        if (idle) {
            // Global Config state is reset for the new run before the helper starts; idle is
            // cleared even if init never created a helper.
            Config.mode = "1";
            Config.actionList.clear();
            idle = false;
            if (helper != null)
                helper.start(this);
        }
    }

    /**
     * 结束检测
     */
    public void stopDetect() {
        if (!idle) {
            try {
                //用户手动取消检测时上报当前动作信息
                if (!timedOut && !errored) {
                    if (cameraPreview != null && actionSequence != null) {
                        if (cameraPreview.getCurrentAction() != null) {
                            if (cameraPreview.getCurrentPassedActionCount() <
                                    actionSequence.length() + 1) {
                                String mTipInfo = cameraPreview.getCurrentAction().getActionTip();
                                String mErrorAction =
                                        cameraPreview.getCurrentAction().getActionID();
                                ReportManager.getInstance().report("9", mToken, "", "", mTipInfo);
                                if (NetUtils2.errorPicUploadEnabled) {
                                    //当前操作类型为0、1、2、3、4,上传相应的照片
                                    if (Integer.parseInt(mErrorAction) < errorPicNames.length) {
                                        if (helper != null)
                                            helper.uploadErrorPic(imagePath + errorPicNames[Integer.parseInt(mErrorAction)],
                                                    cameraPreview.getCurrentPassedActionCount(), mTipInfo
                                                    , context);

                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
            // Cleanup runs even if the report above throws, because that exception is caught.
            cancelTasks();
            idle = true;
            if (cameraPreview != null) {
                cameraPreview.stopPreview();
                //照相头初始化成功才stop底层
                if (cameraPreview != null) {
                    // The native stop flag is set only when the camera initialized successfully.
                    if (cameraPreview.getIsInitSuccess())
                        DetectedEngine.stopFlag.set(true);
                }
            }
            // Clears per-session data; the static token is kept until the next config success.
            nosConfig = null;
            actionType = null;
            actionSequence = null;
            hdActions = null;
        }
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // Detaches the preview from its callback and parent view. The singleton itself and its
        // idle flag are left as they are.
        if (cameraPreview != null) {
            cameraPreview.eventCallback = null;
            if (((ViewGroup) cameraPreview.getParent()) != null) {
                ((ViewGroup) cameraPreview.getParent()).removeView(cameraPreview);
            }
            cameraPreview = null;
        }

        if (detectedListener != null)
            detectedListener = null;
        // Drops every pending main-thread notification, so none runs after the listener is
        // cleared.
        mainHandler.removeCallbacksAndMessages(null);
        helper = null;
        imagePath = null;
        modelPath = null;
    }

    /**
     * Each reference is nulled after it is cancelled, so a second call does nothing.
     */
    public final void cancelTasks() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void notifyReady(boolean ready) {
        try {
            detectedListener.onReady(ready);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void notifyStateTip(ActionType actionType, String stateTip) {
        try {
            detectedListener.onStateTipChanged(actionType, stateTip);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null description becomes "msg为空" and a null token becomes "获取配置失败" before the listener is
     * called.
     */
    private void notifyError(int errorCode, String errorDescription) {
        try {
            detectedListener.onError(errorCode,
                    errorDescription == null ? "msg为空" : errorDescription,
                    mToken == null ? "获取配置失败" : mToken);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //************************************* 全局参数 *****************************************//

    static final void loadLibraryBody1(String str, JoinPoint joinPoint) {
        System.loadLibrary(str);
    }

    static final void loadLibraryBody2(String str, JoinPoint joinPoint) {
        System.loadLibrary(str);
    }

    // 按数字逐段比较版本号
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // Missing parts count as 0, so "1.1.3" against "1.1" compares 3 with 0 and returns a
        // positive value.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    /**
     * Keeps only the leading digits of a part: "3-beta" gives 3, while a part with no leading
     * digit, or an index past the end, gives 0.
     */
    private static int versionPart(String[] parts, int i) {
        if (i >= parts.length) return 0;
        String digits = parts[i].trim().replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // 将受检异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased at run time, so the original throwable propagates. The
        // RuntimeException return type lets callers write "throw sneakyThrow(th)".
        throw (T) thrown;
    }

    /**
     * Bound to the main looper in the static block; every posted listener notification runs on it.
     */
    public static final Handler mainHandler;
    public static boolean isAllowedUploadInfo;//是否允许上报活体检测信息
    public static final String TAG = "AliveDetector";
    /**
     * Static, so it is shared across instances and survives stopDetect.
     */
    public static String mToken;
}

/*
 * Starts the app as a component: onCreate loads configuration and runs initMainProcess only when
 * the boolean preference pref_key_agree_term is true, and that method proceeds only in the main
 * process. The main path sets up logging first, then the HTTP handler, channel, push reset,
 * lifecycle callbacks, downloader, router services, user managers, the RxJava error handler and
 * third-party SDKs, and ends by handing further setup to ThreadHelp in initAfterLaunch. The
 * lifecycle callbacks count started activities to detect foreground and background transitions,
 * updating Env's term flag and pausing or resuming the active push channel. onStop resets the
 * channel, the HMS agent and the log strategy.
 */
package com.netease.huatian;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.FileObserver;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.android.hms.agent.HMSAgent;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.database.NoDatabaseImpl;
import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.cloud.nos.android.core.AcceleratorConf;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.exception.InvalidParameterException;
import com.netease.componentlib.component.IComponent;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.service.ILazyCreator;
import com.netease.componentlib.service.UriService;
import com.netease.huatian.base.Env;
import com.netease.huatian.base.fragment.webview.ShareHandler;
import com.netease.huatian.base.navi.FragmentActivity;
import com.netease.huatian.common.elk.ElkFileStatistic;
import com.netease.huatian.common.elk.ElkOption;
import com.netease.huatian.common.http.HTHttpHandler;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.prettylog.BaseHTELKLogStrategy;
import com.netease.huatian.common.prettylog.LogUtils;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ConfigHelper;
import com.netease.huatian.elk.AppHTELKLogStrategy;
import com.netease.huatian.elk.UploadElkHelper;
import com.netease.huatian.module.conversation.NGPushManager;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.info.UserSwitchManager;
import com.netease.huatian.module.push.Notifier;
import com.netease.huatian.module.sso.SSOUtils;
import com.netease.huatian.rom.SettingsCompat;
import com.netease.huatian.router.ActionInterceptor;
import com.netease.huatian.router.DefaultInterceptor;
import com.netease.huatian.router.DefaultRouter;
import com.netease.huatian.router.HTCoinPayInterceptor;
import com.netease.huatian.router.VerifyInterceptor;
import com.netease.huatian.service.http.IHttpHandler;
import com.netease.huatian.service.staistic.IStatisticService;
import com.netease.huatian.service.web.IWebService;
import com.netease.huatian.statistic.StatisticServiceImpl;
import com.netease.huatian.utils.CrashHandlerUtil;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.HuaWeiChannelHelp;
import com.netease.huatian.utils.LeakCanaryHelper;
import com.netease.huatian.utils.MiitHelper;
import com.netease.huatian.utils.NotificationUtil;
import com.netease.huatian.weibo.WBApi;
import com.netease.mobidroid.DAConfiguration;
import com.netease.mobidroid.DATracker;
import com.netease.music.ifloat.FloatLifecycle;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Random;

public class AppInitializer implements IComponent {

    private Application application;
    /**
     * Number of activities between onActivityStarted and onActivityStopped; reaching 0 marks the
     * app as backgrounded.
     */
    private int startedActivityCount = 0;
    /**
     * Held in a field so the observer stays reachable; a FileObserver that is garbage collected
     * stops delivering events.
     */
    private FileObserver anrFileObserver;

    @Override
    public void onCreate() {
        application = AppUtil.getApplication();
        initBasics();
    }

    public void initBasics() {
        // Configuration is loaded in every process and whatever the preference below, so
        // ConfigHelper is ready even when the rest of initialization is skipped.
        ConfigHelper.initConfig(application, false);
        // The preference defaults to false, so until it is set nothing more is initialized here;
        // initMainProcess is public and can be run directly once it is.
        if (PrefHelper.getBoolean2("pref_key_agree_term", false)) {
            initMainProcess();
        }
    }

    public void initMainProcess() {
        // Other processes return here, so everything below runs only in the process named
        // com.netease.huatian.
        if (!"com.netease.huatian".equals(AppUtil.getCurProcessName(application))) {
            return;
        }

        // Logging is set up first so the steps that follow can log through L.
        initLog();

        registerHttpHandler();

        Env.initChannel();

        // The push manager is reset and released before the lifecycle callbacks that query it are
        // registered below.
        NGPushManager.getInstance().reset();
        NGPushManager.getInstance().release();

        if (ConfigHelper.isDebug()) {
            initOptionalFeatures();
        }

        registerLifecycleCallbacks();

        initDownloader();

        registerRouter();

        UserInfoManager.getManager().register();

        UserSwitchManager.getInstance();

        // By default RxJava passes errors it cannot deliver to the thread's uncaught-exception
        // handler; this handler only logs their message at debug level.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                L.debug("rxjava", "rx java error : " + throwable.getMessage());
            }
        });

        LeakCanaryHelper.init(application);

        // Runs last and ends by calling initAfterLaunch, which hands the remaining setup to
        // ThreadHelp.
        initThirdPartySdks();
    }

    private int getLogBufferSize() {
        // Levels 3 and above get 512 KiB (524288 bytes), lower levels 1 MiB; with the levels
        // initLog sets, 4 gives 512 KiB while 0 and 2 give 1 MiB.
        if (L.getLogLevel() >= 3) {
            return 512 * 1024;
        } else if (L.getLogLevel() >= 2) {
            return 1024 * 1024;
        }
        return 1024 * 1024;
    }

    private void clearOldFragmentCacheFile() {
        L.debug("cache", "clearOldFragmentCacheFile");

        // The cache is an entry named fragment in the app's private files directory, with a
        // version file inside holding the app version code that wrote it.
        File appCacheFile = application.getFileStreamPath("fragment");

        File flagFile = new File(appCacheFile,"version");
        try {

            // A plain file with the directory's name is removed so the directory can be created in
            // its place.
            if (appCacheFile.isFile()) {
                L.debug("cache", "create dir is file, delete it");
                appCacheFile.delete();
            }
            // A missing directory is created fresh and stamped with the current version code, so
            // there is nothing old to clear.
            if (!appCacheFile.isDirectory()) {
                appCacheFile.delete();
                appCacheFile.mkdirs();
                L.debug("cache", "create dir");
                HTUtils.writeFile(flagFile.getAbsolutePath(), String.valueOf(SystemUtils.getVersionCode(application)));
            } else {
                FileInputStream stream;
                int versionCode = -1;
                try {
                    // Without a version file the cache is left untouched and the method returns.
                    if (!flagFile.exists()) {
                        return;
                    }
                    stream = new FileInputStream(flagFile);
                    String versionCodeString = HTUtils.readStream(stream);
                    // A read or parse failure leaves versionCode at -1, which is then compared
                    // like any stored value.
                    versionCode = Integer.parseInt(versionCodeString);
                } catch (Exception e) {
                    L.error(e);
                }
                L.debug("cache", "old version=" + versionCode);

                // On a mismatch every entry, the version file included, is deleted and the version
                // file is rewritten; for example a stored 100 against a current 101 empties the
                // directory and writes 101.
                if (versionCode != SystemUtils.getVersionCode(application)) {
                    File[] files = appCacheFile.listFiles();
                    for (File file : files) {
                        file.delete();
                    }
                    HTUtils.writeFile(flagFile.getAbsolutePath(), String.valueOf(SystemUtils.getVersionCode(application)));
                    L.debug("cache", "delete old cache");
                }
            }
        } catch (Exception e) {
            L.error(e);
        }
    }

    private void initCrashHunter() {
        NTCrashHunterKit.getInstance().init(application);
        NTCrashHunterKit.getInstance().setParam("project", "love");
        NTCrashHunterKit.getInstance().setParam("appkey", "YOUR_CRASHHUNTER_APPKEY");
        NTCrashHunterKit.getInstance().setParam("engine_version", "6.57.5(657502)");
        NTCrashHunterKit.getInstance().setParam("procotol_state", "1");
    }

    private static final String REMOTE_LOG = "remote_log_switch";

    private void initLog() {
        if ("com.netease.huatian".equals(AppUtil.getCurProcessName(application))) {
            L.setEnabled(true);

            // Level 0 when remote_log_switch is on, otherwise 2 for a random minority of launches
            // chosen by shouldEnableRemoteLog, otherwise 4; getLogBufferSize reads this level
            // later.
            if (PrefHelper.getBoolean2(REMOTE_LOG, false)) {
                L.setLogLevel(0);
            } else {
                if (shouldEnableRemoteLog()) {
                    L.setLogLevel(2);
                } else {
                    L.setLogLevel(4);
                }
            }

            // Must follow setLogLevel, because initElkLog sizes its buffer from the level; the
            // strategy is given 500 * 1024 = 512000.
            L.init("RELEASE", Constant.externalCacheDirPath, new AppHTELKLogStrategy(L.getLogConfig(), 500 * 1024));

            initElkLog();
        }
    }

    private void initAfterLaunch() {
        // The steps are handed to ThreadHelp.execute as one Runnable, so they keep this order
        // among themselves but need not be done when initThirdPartySdks returns.
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                // 创建通知通道
                NotificationUtil.createNotificationChannels();
                LogUtils.trimLogFolder();

                // Map SDK failures, caught as Throwable, are logged as warnings so the remaining
                // steps still run.
                try {
                    SDKInitializer.initialize(application);
                    SDKInitializer.setCoordType(CoordType.BD09LL);
                } catch (Throwable e) {
                    L.warn(e);
                }

                MiitHelper miitHelper = new MiitHelper();
                miitHelper.initIdentifier(application);

                clearOldFragmentCacheFile();
                AppIntializerHelper.initSdk();
                // An invalid accelerator configuration is only logged and does not stop the ANR
                // watcher and the message that follow.
                try {
                    initAccelerator();
                } catch (InvalidParameterException e) {
                    L.error(e);
                }

                watchAnrFiles();

                SFBridgeManager.send(1017);

            }
        }, 0);
    }

    private void initElkLog() {
        int bufferSize = getLogBufferSize();
        final ElkOption elkOption = new ElkOption.ElkBuilder().setFilePath(Constant.elkFilePath).setBufferSize(bufferSize).build();
        // Each scan processes the directory but uploads it only while remote_log_switch is on,
        // whereas a full file below is uploaded whatever that switch says.
        ElkFileStatistic.getInstance().init(elkOption, new ElkFileStatistic.OnElkFileScanListener() {
            @Override
            public void onElkFileScan(String fileDir) {
                UploadElkHelper.handleElkFile(fileDir);
                if (PrefHelper.getBoolean2(REMOTE_LOG, false)) {
                    UploadElkHelper.uploadElkFile(fileDir);
                }
            }
        });
        ElkFileStatistic.getInstance().setOnElkFileFullListener(new ElkFileStatistic.OnElkFileFullListener() {
            @Override
            public void onElkFileFull(String fileDir, String message) {
                UploadElkHelper.uploadElkFile(fileDir);
            }
        });
    }

    public void initThirdPartySdks() {
        initCrashHunter();
        // Set after the crash reporter is initialized; the default handler installed here replaces
        // whichever handler was the default before this call.
        Thread.setDefaultUncaughtExceptionHandler(new OOMExceptionHandler());

        DAConfiguration configuration = new DAConfiguration();
        configuration.setChannel(Env.getChannel(application));
        configuration.setAppVersion(Env.getVersionString());
        configuration.setDebugMode(false);
        configuration.setSendOnWifi(false);
        DATracker.getInstance(application, configuration);

        // The HMS agent is started only for that channel, matching the check in onStop that
        // destroys it.
        if (HuaWeiChannelHelp.isHuaweiChannel(application)) {
            HMSAgent.init(application);
        }

        SSOUtils.init();

        WBApi.initWbApi(application);

        initAfterLaunch();
    }

    private void initDownloader() {
        String proxy = NetworkUtils.getProxyHost(application);
        // Downloads keep no database, use a 30000 ms connect timeout and go through an HTTP proxy
        // on port 80 at the host from NetworkUtils.getProxyHost when one is set, otherwise
        // directly.
        FileDownloader.setupOnApplicationOnCreate(application).database(new NoDatabaseImpl.Maker()).connectionCreator(
                new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(30 * 1000)
                        .proxy(TextUtils.isEmpty(proxy) ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy, 80)))
                )).commit();

    }

    private void registerHttpHandler() {
        Router.registerService(IHttpHandler.class, new ILazyCreator<IHttpHandler>() {
            @Override
            protected IHttpHandler create() {
                return new HTHttpHandler();
            }
        });
    }

    private void initOptionalFeatures() {
    }

    void watchAnrFiles() {
        // Only CLOSE_WRITE events arrive, so a trace is reported once its file has been written
        // and closed; events with a null path are ignored.
        FileObserver fileObserver = new FileObserver("/data/anr", FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String path) {
                if (path != null && path.contains("trace")) {
                    CrashHandlerUtil.sendCrashReport();
                }
            }
        };
        anrFileObserver = fileObserver;
        // If watching cannot start, the failure is only logged and anrFileObserver still refers to
        // the idle observer.
        try {
            fileObserver.startWatching();
        } catch (Throwable e) {
            L.warn(e);
        }
    }

    private void initAccelerator() throws InvalidParameterException{
        AcceleratorConf cfg = new AcceleratorConf();
        cfg.v(2 * 60 * 1000);
        cfg.u(30 * 1000);
        cfg.y(2 * 60 * 60 * 1000);
        cfg.z(30 * 1000);
        cfg.w(true);
        // Only this setter's failure is caught here, so the remaining settings are still applied;
        // an InvalidParameterException from elsewhere propagates to initAfterLaunch.
        try {
            cfg.t(128 * 1024);
        } catch (Exception e) {
            L.error(e);
        }
        cfg.s(2);
        WanAccelerator.e(cfg);
    }

    @Override
    public void onStop() {
        // Undoes parts of initialization: the channel, the HMS agent when on that channel, and the
        // log strategy.
        Env.resetChannel();
        if (HuaWeiChannelHelp.isHuaweiChannel(application)) {
            HMSAgent.destroy();
        }
        BaseHTELKLogStrategy.release();

    }

    public void registerLifecycleCallbacks() {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {


            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LeakCanaryHelper.registerFragmentCallbacks(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Every start is counted; the matching decrement in onActivityStopped keeps the
                // count at the number of started but not stopped activities.
                startedActivityCount++;
                // Only activities that are not FragmentActivity get the default status-bar style
                // here.
                if(!(activity instanceof FragmentActivity)) {
                    StatusBarCompat.applyDefault(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Captured before the flag is set true below, so the push changes at the end run
                // only when the flag was false, as after onActivityStopped brought the count to 0,
                // not on every resume.
                boolean wasTermFlag = Env.isTermFlag();

                // 如果是从后台返回前台
                if (!Env.isTermFlag()) {
                    Notifier.clearPushCounters();
                    Notifier.cancelAllNotifications();
                    SFBridgeManager.send(1009, Boolean.TRUE);
                }

                // The overlay-settings flag is cleared on every resume, so message 1048 is sent at
                // most once per opening of those settings, and only if overlay permission is held.
                if (ConfigHelper.isOverlaySettingsOpened() && SettingsCompat.hasPermission(application)) {
                    SFBridgeManager.send(1048);
                }
                ConfigHelper.setOverlaySettingsOpened(false);

                Env.setTermFlag(true);

                // In the foreground, push notifications are disabled where needed and the active
                // push channel is paused; onActivityStopped reverses each step.
                if (!wasTermFlag && NGPushManager.getInstance().isAllSubscribed()) {
                    NGPushManager.getInstance().disableNotifyIfNeeded();
                    if (NGPushManager.getInstance().isOppoPushActive()) {
                        HeytapPushManager.pausePush();
                    } else if (NGPushManager.getInstance().isVivoPushActive()) {
                        NGPushManager.setVivoPushEnabled(false);
                    }
                }
                L.info("AppInitializer", "foreground");
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;

                // A count of 0 means no activity is started, which this code treats as the app
                // going to the background.
                if (startedActivityCount == 0) {
                    Env.setTermFlag(false);
                    SFBridgeManager.send(1009, Boolean.FALSE);

                    if (NGPushManager.getInstance().isAllSubscribed()) {
                        NGPushManager.getInstance().enableNotifyIfNeeded();
                        if (NGPushManager.getInstance().isOppoPushActive()) {
                            HeytapPushManager.resumePush();
                        } else if (NGPushManager.getInstance().isVivoPushActive()) {
                            NGPushManager.setVivoPushEnabled(true);
                        }
                    }

                    L.info("AppInitializer", "background");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        FloatLifecycle.register(application);
    }

    private boolean shouldEnableRemoteLog() {
        // Seeded from the clock on each call; nextInt(probability) == 1 hits with chance
        // 1/probability, and raising values below 500 caps that chance at 1 in 500, while a stored
        // 2000 gives 1 in 2000.
        Random rand = new Random();
        rand.setSeed(System.currentTimeMillis());
        int probability = PrefHelper.getInt2("remote_log_percent", 500);
        if (probability < 500) {
            probability = 500;
        }
        return rand.nextInt(probability) == 1;
    }

    void registerRouter() {
        Router.getInstance().setDebuggable(false);

        Router.registerService(IStatisticService.class, new ILazyCreator<IStatisticService>() {
            @Override
            protected IStatisticService create() {
                return new StatisticServiceImpl();
            }
        });


        DefaultRouter uiRouter = new DefaultRouter();
        Router.getUIRouter().registerUI(uiRouter, -1000);

        Router.getUIRouter().addInterceptor(new ActionInterceptor());

        Router.getUIRouter().addInterceptor(new HTCoinPayInterceptor());

        Router.getUIRouter().addInterceptor(new VerifyInterceptor());

        Router.getUIRouter().addInterceptor(new DefaultInterceptor());

        // The same DefaultRouter instance serves as both the UI router and the UriService, so URI
        // routing goes through one object.
        Router.registerService(UriService.class, uiRouter);

        Router.registerService(IWebService.class, new ILazyCreator<IWebService>() {
            @Override
            protected IWebService create() {
                return new IWebService() {
                    @Override
                    public IWebShare createShare(Fragment fragment) {
                        return new ShareHandler(fragment.getActivity());
                    }
                };
            }
        });
    }

}

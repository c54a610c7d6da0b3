package com.netease.huatian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.componentlib.component.IComponent;
import com.netease.huatian.base.ComponentManager;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constant.PrefKeys;
import com.netease.huatian.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The start command (README "Start"): runs the app from the launcher activity that the manifest
 * declares, with the application the manifest names, follows the screens it opens, and prints
 * what the last one shows (its fragments, views and visible texts) and writes a screenshot.
 *
 * <pre>
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 *     [-Dstart.login=true -Dhuatian.server=http://127.0.0.1:PORT -Dstart.user=ID -Dstart.token=TOKEN]
 *     [-Dstart.activity=com.netease.vshow.android.sdk.activity.VshowMainActivity]
 *     [-Dstart.screenshot=target/start/screen.png]
 *     [-Dstart.example=httpdns|triton|crashcatcher]
 * </pre>
 *
 * With start.login the terms count as agreed and the given user as logged in on the server at
 * huatian.server (the app's base address setting, read by ApiUrls when the JVM starts), as after a login on the login
 * screen. With start.activity the app, once up, starts that activity as a host app does and it is
 * printed and screenshot. Not part of the default test run (its name is no test name to surefire).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final int MAX_SCREENS = 8;
    private static final int SCREEN_SECONDS = 6;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean login = Boolean.getBoolean("start.login");
        if (login) {
            logIn(app, System.getProperty("start.user", "1000001"), System.getProperty("start.token", "start-token"));
        }
        System.out.println("== application: " + app.getClass().getName());
        if (System.getProperty("start.example") != null) {
            System.out.println(SdkExamples.run(app, System.getProperty("start.example")));
            return;
        }

        Activity screen = run(app);
        String part = System.getProperty("start.activity");
        if (part != null) {
            screen = open(app, screen, part);
        }
        String text = describe(screen);
        System.out.println(text);
        writeScreenshot(screen, new File(System.getProperty("start.screenshot", "target/start/screen.png")));
    }

    /**
     * The state a login leaves: the user's session saved by the app's own Utils.saveAccountInfo,
     * the terms agreed and the profile step done (as LoginUserInfoModel stores it after a
     * login), then the after-agreement start-up that the login screen runs; on a device (host()).
     */
    static void logIn(Application app, String userId, String token) throws Exception {
        host();
        HashMap<String, Object> account = new HashMap<>();
        account.put("uid", userId);
        account.put("access_token", token);
        account.put("access_token2", token);
        Utils.saveAccountInfo(app, account);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit()
                .putBoolean("pref_key_agree_term", true)
                .putBoolean("new_user", false)
                .putInt("info_step", 3)
                .commit();
        for (IComponent component : startComponents()) {
            if (component instanceof AppInitializer) {
                ((AppInitializer) component).initMainProcess();
            }
        }
    }

    /**
     * The app's components. Robolectric ends each test's application with onTerminate, which
     * stops and clears them (ComponentManager.stopComponents), so a later test's application
     * starts none: they are started again here, as ComponentManager's static block and
     * initComponents start them.
     */
    static List<IComponent> startComponents() {
        if (ComponentManager.components.isEmpty()) {
            AppInitializer initializer = new AppInitializer();
            ComponentManager.components.add(initializer);
            initializer.onCreate();
        }
        return ComponentManager.components;
    }

    /**
     * Starts the launcher and each activity it starts in turn; returns the last one still open,
     * or the last one started.
     */
    static Activity run(Application app) throws Exception {
        startComponents();
        // The home's daily lucky-bag pop-up holds the sign-in strip (WelfareSignDaysView), whose
        // reward icons animate without end, and Robolectric's looper runs frames for as long as any
        // are asked for: it would never be idle again. The start counts today's pop-up as shown; a
        // test of the pop-up clears show_lucky_bag_day and stops the strip (stopSignAnimation).
        PrefHelper.putInt2(PrefKeys.withUserSuffix("show_lucky_bag_day"), Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        if (launchers.isEmpty()) {
            throw new AssertionError("the manifest declares no launcher activity");
        }
        String launcher = launchers.get(0).activityInfo.name;
        launch.setComponent(new ComponentName(app.getPackageName(), launcher));

        Activity last = null;
        Intent next = launch;
        for (int i = 0; i < MAX_SCREENS && next != null; i++) {
            String name = next.getComponent() != null ? next.getComponent().getClassName() : null;
            if (name == null) {
                System.out.println("== started an intent without a component: " + next);
                break;
            }
            Class<? extends Activity> clazz;
            try {
                clazz = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(name + " is not in the build yet", e);
            }
            System.out.println("== screen " + (i + 1) + ": " + name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(clazz, next).setup();
            ShadowLooper.idleMainLooper();
            Activity activity = controller.get();
            if (last == null || !activity.isFinishing()) {
                last = activity;
            }
            next = nextStarted(app, activity);
            if (next == null) {
                // a screen that moves on by a timer (the splash countdown) gets its seconds
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SCREEN_SECONDS));
                next = nextStarted(app, activity);
            }
        }
        return last;
    }

    /**
     * The host's part for a part of the app that a host app opens (the live show, the voice
     * screen): the host starts the part's activity, which must be declared; it gets a few seconds
     * to load from the server.
     */
    static Activity open(Application app, Activity host, String activity) throws Exception {
        System.out.println("== host starts: " + activity);
        shadowOf(app).checkActivities(true);
        host.startActivity(new Intent().setClassName(app, activity));
        Intent next = nextStarted(app, host);
        Activity opened = Robolectric.buildActivity(Class.forName(activity).asSubclass(Activity.class), next).setup().get();
        for (int i = 0; i < SCREEN_SECONDS * 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        return opened;
    }

    /**
     * What a device does and Robolectric leaves out: a service of the app's own manifest is bound
     * for real (created, its onBind binder handed to onServiceConnected), and MediaPlayer plays a
     * source it can read, a WAV file, address or file descriptor (a res/raw sound), as long as the
     * WAV's data lasts; a descriptor of a res/raw sound closes (Robolectric closes it through
     * java.io's private field, which this JVM opens, as a JVM flag would).
     */
    static void host() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        Field implLookup = MethodHandles.Lookup.class.getDeclaredField("IMPL_LOOKUP");
        MethodHandles.Lookup lookup = (MethodHandles.Lookup) unsafe.getObject(unsafe.staticFieldBase(implLookup), unsafe.staticFieldOffset(implLookup));
        try {
            lookup.findVirtual(Module.class, "implAddOpens", MethodType.methodType(void.class, String.class)).invoke(Object.class.getModule(), "java.io");
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
        Map<String, byte[]> heads = new ConcurrentHashMap<>();
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            byte[] head = new byte[44];
            try {
                // read where the sound starts, leaving the descriptor open for its owner
                new FileInputStream(fd).getChannel().read(ByteBuffer.wrap(head), offset);
            } catch (Exception e) {
                // no WAV head: no media info
            }
            heads.put(fd + "@" + offset, head);
            return fd + "@" + offset;
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field name = DataSource.class.getDeclaredField("dataSource");
                name.setAccessible(true);
                String path = (String) name.get(source);
                byte[] head = heads.get(path);
                if (head == null) {
                    head = new byte[44];
                    try (InputStream in = path.contains("://") ? new URL(path).openStream() : new FileInputStream(path)) {
                        new DataInputStream(in).readFully(head);
                    }
                }
                ByteBuffer wav = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                return new String(head, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")
                        ? new ShadowMediaPlayer.MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), 0) : null;
            } catch (Exception e) {
                return null;
            }
        });
    }

    private static Intent nextStarted(Application app, Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(app).getNextStartedActivity();
    }

    /**
     * The activity, its fragments, the visible views (class, id, text) and the visible texts.
     */
    static String describe(Activity activity) {
        StringBuilder out = new StringBuilder();
        out.append("== activity: ").append(activity.getClass().getName()).append('\n');
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                out.append("== fragment: ").append(fragment.getClass().getName()).append('\n');
            }
        }
        List<String> texts = new ArrayList<>();
        out.append("== views:\n");
        tree(activity.getWindow().getDecorView(), 0, out, texts);
        out.append("== texts: ").append(texts).append('\n');
        return out.toString();
    }

    private static void tree(View view, int depth, StringBuilder out, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(" \"").append(text).append('"');
                texts.add(text.toString());
            }
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tree(group.getChildAt(i), depth + 1, out, texts);
            }
        }
    }

    static void writeScreenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + file.getPath() + " (" + width + "x" + height + ")");
    }
}

/*
 * Decides where the app goes at launch. onCreate treats users with a stored user id as having
 * agreed to the terms, then either runs init or forwards to LoginFragment and finishes. init
 * finishes at once when the activity was brought to the front, forwarding a push intent if there
 * is one. Otherwise it shows the profile popup, WelcomeFragment or the login screen and starts
 * background setup and location. Intents with host "hubble.sdk" are passed to DATracker from both
 * init and onNewIntent.
 */
package com.netease.huatian.module.welcome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.netease.huatian.AppIntializerHelper;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.ProfilePopFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.publish.location.LocationCheckPermission;
import com.netease.huatian.module.sso.view.LoginFragment;
import com.netease.huatian.module.welcome.view.WelcomeFragment;
import com.netease.huatian.utils.CityTableUtils;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.LocationUtils;
import com.netease.huatian.utils.Utils;
import com.netease.mobidroid.DATracker;
import com.netease.router.annotation.RouteNode;

@RouteNode
public class WelcomeActivity extends BaseFragmentActivity {
    public static String NG_PUSH_WELCOME_CHANNEL = "NGPushWelcomeActivity";
    public static String WELCOME_CHANNEL = "WelcomeActivity";
    public static String WELCOME_CHANNEL_KEY = "WelcomeChannelKey";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        L.info("BaseFragmentActivity", "method->onCreate");

        // The theme is set before super.onCreate and setContentView so the inflated views use it;
        // the crash counter in preferences is reset to 0 each time onCreate runs.
        setTheme(R.style.AppTheme);
        StatusBarCompat.setTranslucent(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activiy);
        PrefHelper.putInt2("app_crash_count", 0);

        // A non-empty stored user id implies earlier agreement, so the flag is written before it
        // is read on the next line; without a user id, the stored flag alone decides.
        String pref_user_id = PrefHelper.getString2("user_id", "");
        if (!TextUtils.isEmpty(pref_user_id) && !PrefHelper.getBoolean2("pref_key_agree_term", false)) {
            PrefHelper.putBoolean3("pref_key_agree_term", true);
        }

        boolean hasAgree = PrefHelper.getBoolean2("pref_key_agree_term", false);
        if (hasAgree) {
            init();
        } else {
            toLogin();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null && "hubble.sdk".equals(uri.getHost())) {
                DATracker.getTrackerIfEnabled().handleRemoteDebugIntent(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void toLogin() {
        Intent intent = SingleFragmentHelper.createIntent(this, LoginFragment.class, null, null, BaseFragmentActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Acts only on intents whose action starts with the NGPUSH prefix. A user with an id and a
     * phone_verify_state other than 1 goes to MainActivity; anyone else goes to LoginFragment,
     * with the original extras and action copied over. Returns true only when it started an
     * activity.
     */
    protected boolean backToForegroundJump() {
        Intent intent = getIntent();
        if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().startsWith("com.netease.huatian.action.NGPUSH")) {
            L.info("BaseFragmentActivity", "method->backToForegroundJump ngpush notify jump");

            Intent launchIntent;
            if (Utils.hasUserId((this))
                    && PrefHelper.getInt2("phone_verify_state", 0) != 1) {
                launchIntent = new Intent(this, MainActivity.class);
            } else {
                launchIntent = SingleFragmentHelper.createIntentByName(this, LoginFragment.class.getName(), "LoginFragment", null, null, BaseFragmentActivity.class);
            }
            launchIntent.putExtras(getIntent());
            if (getIntent() != null) {
                launchIntent.setAction(getIntent().getAction());
            }

            startActivity(launchIntent);
            return true;
        }
        return false;
    }

    /**
     * Passed to WelcomeFragment under WELCOME_CHANNEL_KEY; a subclass can override it to report a
     * different channel.
     */
    protected String getChannel() {
        return WELCOME_CHANNEL;
    }

    protected void init() {
        // This flag is set when the system brings an already running activity to the front. This
        // instance then only forwards a push intent, if any, and finishes without showing a
        // screen.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            L.info("BaseFragmentActivity", "finish the new intent");

            backToForegroundJump();
            finish();
        } else {
            parseIntent(getIntent());
            // The welcome path is taken when a user id exists with phone_verify_state not equal to
            // 1, or when "new_user" is stored as false. Every other case goes to login, which
            // finishes this activity.
            if ((Utils.hasUserId(this) && PrefHelper.getInt2("phone_verify_state", 0) != 1) || !PrefHelper
                    .getBoolean2("new_user", true)) {
                // When StepHelper.isInfoStepDone() is false, the profile popup is shown instead of
                // WelcomeFragment.
                if (!StepHelper.isInfoStepDone()) {
                    ProfilePopFragment popFragment = new ProfilePopFragment();
                    Bundle args = new Bundle();
                    popFragment.setArguments(args);
                    popFragment.show(getSupportFragmentManager(), "ProfilePopFragment");
                } else {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Fragment welcomeFragment = new WelcomeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(WELCOME_CHANNEL_KEY, getChannel());
                    welcomeFragment.setArguments(bundle);
                    transaction.add(android.R.id.content, welcomeFragment, "WelcomeFragment");
                    transaction.commit();
                }
            } else {
                toLogin();
            }
            // Runs on a ThreadHelp worker whichever screen was chosen, including after toLogin has
            // finished the activity.
            ThreadHelp.execute(new Runnable() {
                @Override
                public void run() {
                    MessageHelper.markSendingAsFailed(AppUtil.getApplication());
                    CityTableUtils.initCityTable(AppUtil.getApplication());
                    HTUtils.createNoMediaFile();
                    AppIntializerHelper.initSdk();
                }
            });
            // Location is started only when LocationCheckPermission.hasLocationPermissions() is true.
            if (LocationCheckPermission.hasLocationPermissions()) {//开始定位
                LocationUtils.init(getApplicationContext());
            }
        }
    }

}

/*
 * Hosts the final page of the happy-event share flow and turns the back key into sign-out. A
 * caller starts it through startActivityForResult with an int event kind and a nickname. onCreate
 * reads them, builds a FrameLayout container in code and places the fragment chosen by
 * creatFragment in it. The chosen fragment is kept in happyEventFragment so that startLoginPage
 * can show and hide its loading indicator when it is a FragmentHappyEventCollection. Pressing back
 * for kinds 0, 1 or 2 starts a ClearCacheTask and logs out through AccountUtils. Once logout
 * finishes, it opens the login page and closes this activity.
 */
package com.netease.huatian.happyevent.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.module.patcher.task.ClearCacheTask;
import com.netease.huatian.module.sso.view.LoginFragment;
import com.netease.huatian.utils.AccountUtils;

/**
 * 分享到最终一页，返回为退出
 * 
 * 
 */

public class ActivityHappyEventShare extends BaseFragmentActivity {

    /**
     * Event kind from the "happEvent" extra: 2 selects the collection page, 0 and 1 select the
     * share page, and a missing extra reads as 0.
     */
    private int happyEvent;
    private String nickName;

    private BaseFragment happyEventFragment = null;

    /**
     * Picks the page for happyEvent and also stores it in happyEventFragment; for example, 1 gives
     * FragmentHappyEventSahre.newInstance(1, nickName). A value other than 0, 1 or 2 assigns
     * nothing, so the field keeps its earlier value, which is null on first use.
     */
    private BaseFragment creatFragment() {
        if (happyEvent == 2) {
            happyEventFragment = FragmentHappyEventCollection.newInstance();
        } else if (happyEvent == 0) {
            happyEventFragment = FragmentHappyEventSahre.newInstance(happyEvent, nickName);
        } else if (happyEvent == 1) {
            happyEventFragment = FragmentHappyEventSahre.newInstance(happyEvent, nickName);
        }
        return happyEventFragment;
    }

    private void initialIntentData() {
        // The key must match the one written in startActivityForResult, spelled "happEvent" in
        // both places.
        happyEvent = getIntent().getIntExtra("happEvent", 0);
        nickName = getIntent().getStringExtra("nickName");
    }

    /**
     * 退出当前账号
     */
    private void logOut() {
        new ClearCacheTask(false, this).execute();
    }

    /**
     * The fragment must be attached, since its activity builds the Intent; the result goes to that
     * fragment's onActivityResult with requestCode.
     */
    public static void startActivityForResult(BaseFragment fragment, int happyEvent, String nickName, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ActivityHappyEventShare.class);
        intent.putExtra("happEvent", happyEvent);
        intent.putExtra("nickName", nickName);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 登陆页
     */
    private void startLoginPage() {
        // The loading calls exist only on FragmentHappyEventCollection, so the share page gets no
        // indicator here.
        if (happyEventFragment != null && happyEventFragment instanceof FragmentHappyEventCollection) {
            ((FragmentHappyEventCollection) happyEventFragment).showLoading();
        }
        AccountUtils.logout(new AccountUtils.ILogoutFinishedCallback() {

            @Override
            public void onLogoutFinished() {
                if (happyEventFragment != null && happyEventFragment instanceof FragmentHappyEventCollection) {
                    ((FragmentHappyEventCollection) happyEventFragment).closeLoading();
                }
                // Opens LoginFragment inside a plain BaseFragmentActivity, then finishes this
                // activity so it is removed from the task.
                Intent intent = SingleFragmentHelper.createIntentByName(ActivityHappyEventShare.this,
                        LoginFragment.class.getName(), LoginFragment.class.getSimpleName(), null, null,
                        BaseFragmentActivity.class);
                startActivity(intent);
                ActivityHappyEventShare.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialIntentData();
        // The container is created in code and given the haapy_event_share id so the transaction
        // below can target it.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.haapy_event_share);
        setContentView(frameLayout);
        BaseFragment baseFragment = creatFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The page is not added to the back stack; it simply replaces whatever the container held.
        ft.replace(R.id.haapy_event_share, baseFragment, "BaseFragmentActivity");
        ft.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key code before the back check, and acts on the framework fragment
        // manager, not the support manager used in onCreate.
        getFragmentManager().popBackStack();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (happyEvent == 2 || happyEvent == 1 || happyEvent == 0) {
                // The cache task and the logout start one after the other without waiting; the
                // login page opens only from the logout callback.
                logOut();
                startLoginPage();
            }
        }
        // The key is still passed on to the superclass after the sign-out steps start.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}

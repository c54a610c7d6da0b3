/*
 * Shows the visitor list screen by placing either a VIP or a non-VIP list fragment into a single
 * container, chosen from the cached user page info when the activity is created. It registers with
 * SFBridgeManager in onCreate and unregisters in onDestroy. The payment and VIP-state handlers
 * each replace the container with the VIP fragment on success and leave it unchanged otherwise.
 * The result is set to RESULT_OK during creation.
 */
package com.netease.huatian.module.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.VipUtils;
import com.netease.router.annotation.RouteNode;
import com.netease.sfmsg.SFBridgeManager;

@RouteNode
public class VisitorActivity extends BaseFragmentActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, VisitorActivity.class);
    }

    public static void startActivity(Activity context) {
        Intent intent = getStartIntent(context);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity context, int requestCode) {
        // Does nothing when the activity is null.
        if (context == null) return;
        Intent intent = getStartIntent(context);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visitor_activity);
        // activity为一个主页面，里面的fragment根据情况，显示VIP或非VIP视图；VIP和非VIP视图在两个fragment里进行管理。
        if (VipUtils.isVipType7Or8(UserInfoManager.getManager().getUserPageInfo())) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.visitor_container_fl, new VisitorListVipFragment());
            fragmentTransaction.commit();
        } else {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.visitor_container_fl, new VisitorListNVipFragment());
            fragmentTransaction.commit();
        }
        // Set at creation rather than on exit, so the result is already OK as soon as the screen
        // opens.
        setResult(Activity.RESULT_OK);
        SFBridgeManager.register(this);
    }

    @Override
    protected boolean ensureFragment() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SFBridgeManager.unregister(this);
    }

    public void onOrderPayResult(boolean status, String args) {
        // Acts only on a successful payment whose args equal the fourth entry of
        // AnchorUtil.vipGuideEvents; any other result keeps the current fragment.
        if (TextUtils.equals(args, AnchorUtil.vipGuideEvents[3]) && status) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.visitor_container_fl, new VisitorListVipFragment());
            fragmentTransaction.commit();
        }
    }

    public void onVipStateChanged(boolean vipState) {
        // Losing VIP (false) keeps whichever fragment is shown; only becoming VIP swaps in the VIP
        // list.
        if (vipState) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.visitor_container_fl, new VisitorListVipFragment());
            fragmentTransaction.commit();
        }
    }
}

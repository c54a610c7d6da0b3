/*
 * Hosts a SimpleWebDelegate: it turns its arguments into WebData, then forwards view and action
 * bar creation, action clicks, activity results, back presses and destroy to the delegate. The
 * delegate is dereferenced in all of those callbacks, so onCreate builds it right after super.
 */
package com.netease.huatian.base.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.netease.huatian.actionbar.ActionBarHelper;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.service.web.IWebService;
import com.netease.router.annotation.RouteNode;

@RouteNode
public class SimpleWebFragment extends BaseFragment implements OnBackPressedListener {
    /**
     * The action ids are matched in SimpleWebDelegate.onActionClick. WILL_FINISH is the argument
     * key read into willFinish.
     */
    static final String WILL_FINISH = "will_finish";
    static final int ACTIONBAR_SHARE = 1;
    static final int ACTIONBAR_REFRESH = 2;
    private SimpleWebDelegate mWebDelegate;

    /**
     * A null bundle is replaced by a new one, so callers may pass an existing bundle to extend.
     * The strings go under keys that initData reads back.
     */
    public static Bundle buildBundle(Bundle bundle, String title, String url, String type) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("bundle_url", title);
        bundle.putString("key_from", url);
        bundle.putString("bundle_type", type);
        return bundle;
    }

    @Override
    public void initViews(View fragmentView) {
    }

    @Override
    protected void addContentView(LayoutInflater inflater, RelativeLayout parent, Bundle savedInstanceState) {
        View view = mWebDelegate.createView(inflater, parent, savedInstanceState);
        // When the delegate attaches a custom layout, it places both views itself. Otherwise the
        // web view fills the parent below the action bar.
        if (!mWebDelegate.attachCustomView(parent, view, mActionBarView)) {
            if (view != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.BELOW, mActionBarView.getId());
                parent.addView(view, params);
            }
        }
    }

    protected void bindStyle(boolean isActionbarBg, boolean needFill) {
        mWebDelegate.applyStyle(isActionbarBg, needFill);
    }

    @Override
    public ActionBarHelper createActionBarHelper(Context context, View parent) {
        return mWebDelegate.createActionBarHelper(context, parent);
    }

    IWebService.WebData initData() {
        IWebService.WebData data = new IWebService.WebData();
        Bundle bundle = this.getArguments();
        data.extras = bundle;
        // Missing string arguments become empty and willFinish defaults to false. An empty title
        // falls back to the default web title resource.
        data.url = BundleUtils.getStringOrDefault(bundle, "bundle_url", "");
        data.keyFrom = BundleUtils.getStringOrDefault(bundle, "key_from", "");
        data.type = BundleUtils.getStringOrDefault(bundle, "bundle_type", "");
        data.title = BundleUtils.getStringOrDefault(bundle, "bundle_title", "");
        data.willFinish = BundleUtils.getBooleanOrDefault(bundle, WILL_FINISH, false);
        if (TextUtils.isEmpty(data.title)) {
            data.title = ResUtil.getString(R.string.default_web_title);
        }
        return data;
    }

    @Override
    public void onActionClick(int actionId, int subActionId) {
        mWebDelegate.onActionClick(actionId, subActionId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mWebDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as handled, since goBackOrFinish returns true.
        return mWebDelegate.goBackOrFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate must exist before the action bar and content view are created.
        mWebDelegate = new SimpleWebDelegate(this, initData());
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mWebDelegate.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Delegate cleanup runs after the base class's destroy.
        mWebDelegate.onDestroy();
    }

    protected void syncCookies() {
        mWebDelegate.syncCookies();
    }
}

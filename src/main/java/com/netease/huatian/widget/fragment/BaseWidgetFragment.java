/*
 * Base fragment that builds its view in layers. The content comes from getLayoutResId or, when
 * that is 0, from createContentView; it is then placed inside a toolbar layout if hasToolbar, and
 * finally inside a bottom-inset wrapper if shouldApplyInsets. The fragment owns per-view resources
 * (a lazy main-thread Handler, RxJava disposables and presenters) and releases all of them in
 * onDestroyView. Optional hooks register it with the activity helper from onCreate to onDestroy
 * and with the bridge from view creation to onDestroyView. It also manages one lazily created
 * loading dialog.
 */
package com.netease.huatian.widget.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.huatian.widget.ActivityHelper;
import com.netease.huatian.widget.R;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;
import com.netease.huatian.widget.view.common.CommonToolbar;
import com.netease.huatian.widget.windowinsets.WindowInsetsUtil;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>Title:支持状态栏及标题</p>
 * <p>Description:基类Fragment</p>
 */
public class BaseWidgetFragment extends Fragment implements ActivityHelper.ActivityActionInterceptListener, IView {

    private Handler handler;
    private Set<IPresenter> presenters;
    private View contentView;
    /**
     * The view returned from onCreateView, meaning the content possibly wrapped by the toolbar
     * layout and the inset wrapper; findView searches from here.
     */
    private View rootView;
    private CompositeDisposable disposables;
    private CommonToolbar toolbar;
    private Dialog loadingDialog = null;

    public View getRootView() {
        return rootView;
    }

    @LayoutRes
    public int getLayoutResId() {
        return 0;
    }

    protected boolean needsActivityHelper() {
        return false;
    }

    public boolean needsBridge() {
        return false;
    }

    public boolean hasToolbar() {
        return true;
    }

    protected boolean shouldApplyInsets() {
        return true;
    }

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            handleArguments(getArguments());
        }
        // Registered only when the activity implements ActivityHelperDelegate. onDestroy repeats
        // the same checks, so needsActivityHelper must return the same value both times for the
        // listener to be removed.
        if (needsActivityHelper()) {
            if (getActivity() instanceof ActivityHelper.ActivityHelperDelegate) {
                ActivityHelper.ActivityHelperDelegate delegate = (ActivityHelper.ActivityHelperDelegate) getActivity();
                delegate.getActivityHelper().addInterceptListener(this);
            }
        }
    }

    protected void handleArguments(@NonNull Bundle arguments) {
    }

    @Override
    public void onDestroy() {
        if (needsActivityHelper() && getActivity() instanceof ActivityHelper.ActivityHelperDelegate) {
            ((ActivityHelper.ActivityHelperDelegate) getActivity()).getActivityHelper().removeInterceptListener(this);
        }
        super.onDestroy();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getLayoutResId() == 0) {
            // If createContentView also returns null (its default), contentView and rootView both
            // stay null and the fragment has no view.
            contentView = createContentView(inflater, container, savedInstanceState);
        } else {
            contentView = inflater.inflate(getLayoutResId(), container, false);
        }
        if (contentView != null && hasToolbar()) {
            rootView = wrapWithToolbar(inflater, container, contentView);
        } else {
            rootView = contentView;
        }
        if (rootView != null && shouldApplyInsets()) {
            // This wrapping happens last, so the toolbar layout ends up inside the inset wrapper.
            rootView = WindowInsetsUtil.wrapWithBottomInset(rootView);
        }
        return rootView;
    }

    protected View wrapWithToolbar(LayoutInflater inflater, @Nullable ViewGroup container, View content) {
        View view = inflater.inflate(R.layout.fragment_with_toolbar, container, false);
        LinearLayout toolbarContent = (LinearLayout) view.findViewById(R.id.toolbar_container);
        // Without the container view the content is returned unwrapped, and no toolbar is assigned
        // here, so getToolbar stays null.
        if (toolbarContent == null) {
            return content;
        }
        toolbarContent.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // setToolbar must come before setupToolbar, which does nothing while the toolbar field is
        // null.
        setToolbar((CommonToolbar) toolbarContent.findViewById(R.id.toolbar));
        setupToolbar();
        return view;
    }

    protected CharSequence getToolbarTitle() {
        // Defaults to getTitle, which returns null unless overridden.
        return getTitle();
    }

    public String getTitle() {
        return null;
    }

    public void setToolbar(CommonToolbar toolbar) {
        this.toolbar = toolbar;
    }

    public CommonToolbar getToolbar() {
        return toolbar;
    }

    public void setupToolbar() {
        if (toolbar != null) {
            toolbar.setTitle(getToolbarTitle());
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click can arrive after the fragment is detached, when getActivity
                    // returns null; in that case it is ignored.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
    }

    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        if (needsBridge()) {
            // Paired with the unregister call in onDestroyView under the same needsBridge check.
            SFBridgeManager.register(this);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void addDisposable(Disposable disposable) {
        // Created on first use. clear() in unsubscribe disposes the members but keeps the
        // container usable, so later adds still work.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    protected void unsubscribe() {
        if (disposables != null) disposables.clear();
    }

    public void removeDisposable(Disposable disposable) {
        if (disposables != null && disposable != null) {
            // CompositeDisposable.remove also disposes the removed item; a null or never-added
            // disposable is left alone.
            disposables.remove(disposable);
        }
    }

    public <T extends View> T findView(@IdRes int viewId) {
        // onCreateView must have produced a view, or rootView is null; the search also covers the
        // wrapper layers.
        return rootView.findViewById(viewId);
    }

    public final void setResultCode(int resultCode) {
        // The fragment must be attached, because getActivity is dereferenced without a check; the
        // same holds for the two methods below.
        getActivity().setResult(resultCode);
    }

    public final void setResultWithIntent(int resultCode, Intent intent) {
        getActivity().setResult(resultCode, intent);
    }

    public void finishActivity() {
        getActivity().finish();
    }

    public Handler getHandler() {
        // Created lazily; after onDestroyView drops it, the next call makes a new one.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (needsBridge()) {
            SFBridgeManager.unregister(this);
        }
        if (handler != null) {
            // A null token removes every pending callback and message, so nothing posted through
            // getHandler runs after the view is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        detachMvpView();
        unsubscribe();
    }

    protected void detachMvpView() {
        if (presenters != null) {
            for (IPresenter presenter : presenters) {
                presenter.detachView();
            }
            // Clearing the set means each presenter is detached once, and setPresenter is needed
            // again for the next view.
            presenters.clear();
        }
    }

    @Override
    @Deprecated
    public void setPresenter(IPresenter presenter) {
        if (presenters == null) {
            // A HashSet, so adding the same presenter twice keeps one entry and detachView runs
            // once for it.
            presenters = new HashSet<>();
        }
        presenters.add(presenter);
    }

    /**
     * 显示加载对话框
     */
    public void showLoadingDialog(boolean isShow) {
        showLoadingDialog(isShow, true);
    }

    /**
     * 显示加载对话框
     *
     * @param cancelAble 是否允许通过back等方式取消对话框
     */
    public void showLoadingDialog(boolean isShow, boolean cancelAble) {
        // With no activity there is nothing to build the dialog on, so the call is ignored.
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (isShow) {
            loadingDialog.setCancelable(cancelAble);
            if (!loadingDialog.isShowing()) loadingDialog.show();
        } else {
            loadingDialog.setCancelable(true);
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            // The dialog is dropped after hiding, so the next show builds a fresh one. Hiding when
            // no dialog exists still creates one and then discards it.
            loadingDialog = null;
        }
    }

    /**
     * 当前加载对话框是否显示
     */
    public boolean isLoadingDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }
}

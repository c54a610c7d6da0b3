/*
 * Base fragment that wraps a subclass's content view in a bottom-inset-aware layout, adds an
 * optional toolbar, and ties a presenter and SFBridgeManager registration to the view's lifetime.
 * onCreateView is final: it gets the content from onCreateViewNR, inflates the toolbar, and stores
 * the resulting wrapper as container. onViewCreated then installs the toolbar, calls initViews
 * with that wrapper, creates and attaches the presenter, and registers with SFBridgeManager.
 * onDestroyView reverses the presenter and bridge steps. View creation is traced through
 * TraceMachine, and start and stop are reported to ApplicationStateMonitor.
 */
package com.netease.huatian.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.netease.huatian.base.R;
import com.netease.huatian.common.utils.TypeUtil;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.windowinsets.WindowInsetsBottomFrameLayout;
import com.netease.huatian.widget.windowinsets.WindowInsetsBottomLinearLayout;
import com.netease.huatian.widget.windowinsets.WindowInsetsBottomRelativeLayout;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.sfmsg.SFBridgeManager;

/**
 * P is the presenter type. Unless createPresenter is overridden, it is built from this class's
 * generic argument.
 */
@Instrumented
public abstract class IFragment<P extends IPresenter> extends Fragment {
    /**
     * Stays null until onViewCreated runs, and remains null if createPresenter returns null.
     */
    protected P presenter;

    protected Toolbar toolbar;

    /**
     * The outermost wrapper built in onCreateView; initViews receives this wrapper, not just the
     * subclass content.
     */
    private ViewGroup container;

    /**
     * A view that is already a WindowInsetsBottomRelativeLayout or WindowInsetsBottomFrameLayout
     * is returned unchanged. Any other view, including a WindowInsetsBottomLinearLayout, is placed
     * inside a new WindowInsetsBottomFrameLayout.
     */
    private ViewGroup wrapWithInsetsLayout(View v) {
        if (v instanceof WindowInsetsBottomRelativeLayout || v instanceof WindowInsetsBottomFrameLayout) {
            return (ViewGroup) v;
        } else {
            FrameLayout layout = new WindowInsetsBottomFrameLayout(getContext());
            layout.addView(v);
            return layout;
        }
    }

    @Nullable
    @Override
    public final View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TraceMachine.enterMethod(getClass().getName(),
                "onCreateView#(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;",
                null);
        View v = onCreateViewNR(inflater, container, savedInstanceState);
        // The toolbar is inflated with a null parent and without attaching, so it only joins the
        // hierarchy when it is added to the linear layout below.
        toolbar = inflateToolbar(inflater, null, savedInstanceState);
        if (toolbar != null) {
            // With a toolbar, the toolbar sits above the content in a vertical inset-aware layout,
            // and the content is not wrapped a second time.
            LinearLayout layout = new WindowInsetsBottomLinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(toolbar);
            layout.addView(v);
            this.container = layout;
        } else {
            this.container = wrapWithInsetsLayout(v);
        }

        ViewGroup result = this.container;
        TraceMachine.exitMethod();
        return result;
    }

    /**
     * Overriding this to return null skips both the linear wrapper and the action-bar setup in
     * onViewCreated.
     */
    protected Toolbar inflateToolbar(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (Toolbar) inflater.inflate(R.layout.common_toolbar, container, false);
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached and the bridge unregistered before super.onDestroyView, which
        // mirrors the setup order in onViewCreated.
        if (presenter != null) {
            presenter.detachView();
        }
        SFBridgeManager.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar becomes the action bar only when the host is an AppCompatActivity; its
        // navigation click is passed on to the activity's back handling.
        if (toolbar != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }

        initViews(container);
        // createPresenter runs after initViews, so a subclass's view setup cannot rely on the new
        // presenter.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(view);
        }
        SFBridgeManager.register(this);
    }

    protected abstract void initViews(View container);

    /**
     * Hands this fragment's runtime class to TypeUtil.getGenericInstance. The cast to P is
     * unchecked, so a wrong type only fails later, where P is used.
     */
    protected P createPresenter() {
        return (P) TypeUtil.getGenericInstance(getClass());
    }

    /**
     * Subclasses build their content here, because onCreateView itself is final.
     */
    protected abstract View onCreateViewNR(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);


    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are reported under the fragment's class name, after the superclass call.
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    }
}

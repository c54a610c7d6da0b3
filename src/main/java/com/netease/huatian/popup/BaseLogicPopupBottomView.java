/*
 * Base for bottom popups that switch among content, loading, empty, no-network and service-error
 * layouts. When the popup is created, initStateView finds a container and builds a
 * StateViewHandler that animates state changes over 2000 ms. It maps each state id to a layout
 * through buildStateResIds and starts in the content state. The handler calls back into this class
 * as listener, to wire retry buttons, and as view provider, which delegates to a
 * LayoutResStateViewProvider. Presenters added with setPresenter are detached when the popup is
 * dismissed.
 */
package com.netease.huatian.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.lxj.xpopup.core.BottomPopupView;
import com.netease.huatian.R;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;
import com.netease.huatian.widget.state.LayoutResStateViewProvider;
import com.netease.huatian.widget.state.StateViewHandler;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseLogicPopupBottomView extends BottomPopupView implements IView , StateViewHandler.OnFindStateViewListener, StateViewHandler.StateViewProvider {
    private Set<IPresenter> presenters;
    View.OnClickListener retryClickListener;
    /**
     * Built in onCreate, so showState and getCurrentState work only after the popup has been
     * created.
     */
    StateViewHandler stateViewHandler;
    LayoutResStateViewProvider stateViewProvider;
    public BaseLogicPopupBottomView(@NonNull Context context) {
        super(context);
    }

    private View.OnClickListener getOnClickRetryListener() {
        if (retryClickListener == null) {
            // Created once and reused, so the retry button of every state view shares the same
            // listener.
            retryClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickRetry();
                }
            };
        }
        return retryClickListener;
    }

    private void initStateViewHandler(ViewGroup contentView) {
        StateViewHandler.Builder stateViewBuilder = new StateViewHandler.Builder();
        stateViewBuilder.setDuration(2000L);
        stateViewBuilder.setAnimate(true);
        stateViewProvider = new LayoutResStateViewProvider(buildStateResIds(), contentView);
        stateViewHandler = stateViewBuilder.build();
        stateViewHandler.setOnFindStateViewListener(this);
        stateViewHandler.setStateViewProvider(this);
    }

    public void showContent() {
        showState(-1);
    }


    public void showEmptyState() {
        showState(-3);
    }

    public void showLoadingState() {
        showState(-2);
    }


    public void showNoNetworkState() {
        showState(-4);
    }


    public void showServiceErrorState() {
        showState(-5);
    }

    public void showState(int state) {
        stateViewHandler.setStateAnimated(state);
    }

    /**
     * Empty here; a subclass can override it to act on retry taps.
     */
    public void onClickRetry() {
    }

    @Override
    public void onStateViewFound(View view, int state) {
        // Only the empty, no-network and service-error views get retry wiring, and a layout
        // without btn_retry is skipped.
        if (state == -3
                || state == -4
                || state == -5) {
            final View retryView = view.findViewById(R.id.btn_retry);
            if (retryView != null) {
                retryView.setOnClickListener(getOnClickRetryListener());
            }
        }
    }

    @Override
    public View createView(int state) {
        return stateViewProvider.createView(state);
    }
    public abstract int getContentResId();


    public int getEmptyResId() {
        return R.layout.state_empty_center;
    }


    public int getLoadingResId() {
        return R.layout.state_loading_center;
    }


    public int getNoNetworkResId() {
        return R.layout.state_no_network_center;
    }


    public int getServiceErrorResId() {
        // Returns the no-network layout, so the service-error and no-network states look alike
        // unless a subclass overrides this.
        return R.layout.state_no_network_center;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // State views are set up on this popup only after super.onCreate returns.
        initStateView(this);
    }
    @Override
    public int getImplLayoutId() {
        return R.layout.bottom_view_base_popup;
    }
    public int getCurrentState() {
        return stateViewHandler.getCurrentState();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Presenters are detached after super.onDismiss returns.
        releasePresenters();
    }

    @Override
    @Deprecated
    public void setPresenter(IPresenter presenter) {
        if (presenters == null) {
            presenters = new HashSet<IPresenter>();
        }
        // presenters is a HashSet, so a presenter added twice is stored once and later detached
        // once.
        presenters.add(presenter);
    }

    protected void releasePresenters() {
        if (presenters != null) {
            for (IPresenter presenter : presenters) {
                presenter.detachView();
            }
            // Clearing the set means a later release has nothing left to detach.
            presenters.clear();
        }
    }

    public int getContainerViewId() {
        return R.id.widget_fragment_content;
    }

    // state ids: -1 content, -2 loading, -3 empty, -4 no network, -5 service error
    protected SparseIntArray buildStateResIds() {
        // Calls the overridable getters, so a subclass's overrides pick the layouts. Keys need not
        // be appended in ascending order, because SparseIntArray.append falls back to put.
        SparseIntArray layoutResIds = new SparseIntArray();
        layoutResIds.append(-3, getEmptyResId());
        layoutResIds.append(-1, getContentResId());
        layoutResIds.append(-2, getLoadingResId());
        layoutResIds.append(-4, getNoNetworkResId());
        layoutResIds.append(-5, getServiceErrorResId());
        return layoutResIds;
    }

    public void initStateView(View contentView) {
        View viewContainer = contentView.findViewById(getContainerViewId());
        // If no ViewGroup carries the container id, the view itself is used when it is a
        // ViewGroup; otherwise its parent is used and cast to ViewGroup.
        if (null == viewContainer || !(viewContainer instanceof ViewGroup)) {
            if (contentView instanceof ViewGroup) {
                viewContainer = contentView;
            } else {
                viewContainer = (View) contentView.getParent();
            }
        }
        initStateViewHandler((ViewGroup) viewContainer);
        showContent();
    }

    @Override
    public boolean isStateAvailable(int state) {
        // Every state except content (-1) is reported to the handler as available.
        return state != -1;
    }
}

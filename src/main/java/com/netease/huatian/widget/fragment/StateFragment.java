/*
 * Lets a fragment swap its view between content, loading, empty, no-network and error states. The
 * show methods map these to the codes -1, -2, -3, -4 and -5, each backed by a layout resource. On
 * view creation it picks a container and builds a StateViewHandler that asks this fragment to
 * create state views and reports each one found, then shows content. Empty, no-network and error
 * views get their retry button wired to onRetry. The show methods depend on the handler, so they
 * must not be called before onFragmentViewCreated.
 */
package com.netease.huatian.widget.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.widget.R;
import com.netease.huatian.widget.state.LayoutResStateViewProvider;
import com.netease.huatian.widget.state.StateViewHandler;

public abstract class StateFragment extends BaseWidgetFragment implements StateViewHandler.OnFindStateViewListener, StateViewHandler.StateViewProvider {
    LayoutResStateViewProvider stateViewProvider;
    StateViewHandler stateViewHandler;
    View.OnClickListener retryClickListener;

    private View.OnClickListener getRetryClickListener() {
        // Created once on first use and reused, so every state view shares one listener.
        if (retryClickListener == null) {
            retryClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                }
            };
        }
        return retryClickListener;
    }

    private void initStateView(ViewGroup container) {
        StateViewHandler.Builder builder = new StateViewHandler.Builder();
        // State changes animate, with 2000 ms passed as the duration.
        builder.setDuration(2000L);
        builder.setAnimate(true);

        // The provider takes the state-to-layout map at this point, so overrides of the layout
        // getters must return their final values by view creation.
        stateViewProvider = new LayoutResStateViewProvider(getStateLayoutMap(), container);
        stateViewHandler = builder.build();
        stateViewHandler.setOnFindStateViewListener(this);
        stateViewHandler.setStateViewProvider(this);
    }

    @Override
    public void onStateViewFound(View stateView, int state) {
        
        switch (state) {
            // These three cases share one lookup; a state view without an R.id.a child is left
            // unwired.
            case -3:
            case -4:
            case -5:
                View retryButton = stateView.findViewById(R.id.a);
                if (retryButton != null) {
                    retryButton.setOnClickListener(getRetryClickListener());
                }
            default:
                break;
        }
    }

    protected SparseIntArray getStateLayoutMap() {
        SparseIntArray stateLayoutMap = new SparseIntArray();
        stateLayoutMap.append(-3, getEmptyLayoutRes());
        // Content uses the subclass layout from getContentLayout; by default no-network and error
        // share R.layout.p.
        stateLayoutMap.append(-1, getContentLayout());
        stateLayoutMap.append(-2, getLoadingLayoutRes());
        stateLayoutMap.append(-4, getNoNetworkLayoutRes());
        stateLayoutMap.append(-5, getErrorLayoutRes());
        return stateLayoutMap;
    }

    public int getStateViewContainerId() {
        return R.id.e;
    }

    public int getEmptyLayoutRes() {
        return R.layout.n;
    }

    public int getLoadingLayoutRes() {
        return R.layout.o;
    }

    public int getNoNetworkLayoutRes() {
        return R.layout.p;
    }

    @Override
    public View createView(int state) {
        return stateViewProvider.createView(state);
    }

    public int getErrorLayoutRes() {
        return R.layout.p;
    }

    public abstract int getContentLayout();

    @Override
    public boolean isStateAvailable(int state) {
        return state != -1;
    }

    /**
     * Show content
     */
    public void showContent() {
        showState(-1);
    }

    /**
     * Show empty state
     */
    public void showEmpty() {
        showState(-3);
    }

    public void showNoNetwork() {
        showState(-4);
    }

    public void showError() {
        showState(-5);
    }

    /**
     * Show loading state.
     */
    public void showLoading() {
        showState(-2);
    }

    public void showState(int state) {
        stateViewHandler.setStateAnimated(state);
    }

    /**
     * Called when the retry view of a state page is clicked.
     */
    public void onRetry() {
    } 

    /**
     * Calls {@link #showContent()} by default.
     * @param view Content view.
     * @param savedInstanceState {@inheritDoc}
     */
    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        View stateViewContainer = view.findViewById(getStateViewContainerId());
        ViewGroup container;
        // Prefers the view with the dedicated container id; otherwise it uses the root view if
        // that is a ViewGroup, or else the root's parent.
        if (stateViewContainer != null && stateViewContainer instanceof ViewGroup) {
            container = (ViewGroup) stateViewContainer;
        } else {
            container = (view instanceof ViewGroup) ? (ViewGroup) view : (ViewGroup) view.getParent();
        }
        initStateView(container);
        showContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        stateViewHandler.refresh();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.f;
    }
}

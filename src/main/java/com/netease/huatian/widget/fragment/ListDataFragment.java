/*
 * Turns a loaded list page into UI state. processData advances the optional Pager and lets the
 * optional DataHandler classify and apply the data. It then recomputes the refresh and load
 * switches on the PagingConfig and hands the config to onPagingConfigChanged. handleTaskResult
 * chooses a state view from a task state code. The config is created in onFragmentViewCreated, so
 * data must not be processed before the view exists.
 */
package com.netease.huatian.widget.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.netease.huatian.widget.base.DataHandler;
import com.netease.huatian.widget.base.Pager;
import com.netease.huatian.widget.base.PagingConfig;
import com.netease.huatian.widget.base.TaskState;

import java.util.List;

public abstract class ListDataFragment<T> extends StateFragment {
    PagingConfig pagingConfig;
    Pager pager;
    DataHandler dataHandler;

    private DataHandler getDataHandler() {
        return dataHandler;
    }

    public Pager getPager() {
        return pager;
    }

    public PagingConfig getPagingConfig() {
        return pagingConfig;
    }

    /**
     * Without a DataHandler the type stays -1, and the default rules treat -1 as refresh and load
     * both enabled.
     */
    public int processData(boolean paged, List<T> data) {
        if (getPager() != null) {
            getPager().updatePage(paged);
        }
        int dataType = -1;
        if (getDataHandler() != null) {
            dataType = getDataHandler().getDataType(paged, data);
            filterData(data);
            getDataHandler().handleData(dataType, data);
            onDataProcessed(dataType);
        }
        getPagingConfig().setRefreshEnable(shouldEnableRefresh(data, dataType));
        getPagingConfig().setLoadEnable(shouldEnableLoad(data, dataType));
        applyPagingConfig();
        return dataType;
    }

    public void loadData2(boolean paged, List<T> data) {
        processData(paged, data);
    }

    public void onTaskResult(boolean paged, int taskState) {
        handleTaskResult(paged, taskState);
    }

    public void setDataHandler(DataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }

    public void setPager(Pager pager) {
        this.pager = pager;
    }

    protected void dispatchTaskState(int taskState) {
        // Success splits on isListEmpty; a code that is none of success, no-network or error falls
        // back to the empty view.
        if (TaskState.isSuccess(taskState)) {
            if (isListEmpty()) {
                showEmpty();
            } else {
                showContent();
            }
        } else if (TaskState.isNoNetwork(taskState)) {
            showNoNetwork();
        } else if (TaskState.isError(taskState)) {
            showError();
        } else {
            showEmpty();
        }
    }

    protected void handleTaskResult(boolean paged, int taskState) {
        // Only a paged result on an empty list goes through dispatchTaskState; any other result
        // keeps content visible.
        if (paged && isListEmpty()) {
            dispatchTaskState(taskState);
        } else {
            showContent();
        }
        TaskState.handleState(taskState);
    }

    protected final void applyPagingConfig() {
        onPagingConfigChanged(pagingConfig);
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        // The config is created for each view and applied at once, so onPagingConfigChanged fires
        // before any data arrives.
        pagingConfig = new PagingConfig();
        applyPagingConfig();
    } 

    public boolean shouldEnableLoad(List<T> data, int dataType) {
        // Types 5, 2 and 3 turn loading off; every other type, including -1, leaves it on.
        return dataType != 5 && dataType != 2 && dataType != 3;
    }
    public boolean shouldEnableRefresh(List<T> data, int dataType) {
        return true;
    }
    public List<T> filterData(List<T> data) {
        return data;
    }
    public void onDataProcessed(int dataType) {

    }

    public boolean isListEmpty() {
        return true;
    }

    public void onPagingConfigChanged(PagingConfig pagingConfig) {}
}

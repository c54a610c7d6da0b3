/*
 * Wraps another BaseAdapter so that each row can carry a check state while the wrapped adapter
 * still supplies items, ids and view types. The constructor stores one false entry for each row
 * the wrapped adapter has at that moment. A subclass's getView changes entries in the protected
 * checkStates map and calls bindCheckState so that the row's view, found by checkViewId, shows the
 * state. getCheckedPositions reads the map back, and the optional OnMultiChoiceItemClick listener
 * is held here for subclasses to notify.
 */
package com.netease.huatian.module.multichoice;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 多选一的adapter,里面包含了一个实际的adapter，继承了此类的子类必须实现bindCheckState，
 * 以便绑定实际的adapter中存在的一个CheckBox或者RadioButton到此来的adapter中
 */

public abstract class BaseMultiChoiceAdapter extends BaseAdapter {
    /**
     * Maps row position to checked flag. Rows added to the wrapped adapter after construction have
     * no key until a subclass writes one, so readers treat a missing key as unchecked.
     */
    protected Map<Integer, Boolean> checkStates = new HashMap<Integer, Boolean>();
    private int checkViewId;
    private BaseAdapter wrappedAdapter;
    private OnMultiChoiceItemClick onItemClickListener;

    public BaseMultiChoiceAdapter(BaseAdapter adapter, int checkViewId) {
        this.wrappedAdapter = adapter;
        this.checkViewId = checkViewId;
        initCheckStates();
    }

    private void initCheckStates() {
        int wrappedCount = wrappedAdapter.getCount();
        for (int i = 0; i < wrappedCount; i++) {
            checkStates.put(i, false);
        }
    }

    public BaseAdapter getInnerAdapter() {
        return wrappedAdapter;
    }

    public int getCheckViewId() {
        return checkViewId;
    }

    /**
     * Collects every key whose value is true, or returns an empty list when nothing is checked.
     * The order follows HashMap iteration and is not guaranteed to be ascending.
     */
    public List<Integer> getCheckedPositions() {
        Set<Map.Entry<Integer, Boolean>> entries = checkStates.entrySet();
        List<Integer> positions = new ArrayList<>();
        for(Map.Entry<Integer, Boolean> entry: entries) {
            if(entry.getValue()) {
                positions.add(entry.getKey());
            }
        }
        return positions;
    }

    public OnMultiChoiceItemClick getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnMultiChoiceItemClick onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Count, items, ids and view types all come straight from the wrapped adapter, so positions
     * here match positions there.
     */
    @Override
    public int getCount() {
        return wrappedAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrappedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount();
    }

    /**
     * The subclass shown passes the whole row view as oldCheckView, the view found by checkViewId
     * as newCheckView, and the current flag for that position.
     */
    protected abstract void bindCheckState(int position, View oldCheckView, View newCheckView, boolean isChecked);

    /**
     * 当item的check状态发生了改变以后，调用
     * <p/>
     * {@link #onItemClick(int)} 做出响应
     */
    public interface OnMultiChoiceItemClick {
        void onItemClick(int position);
    }
}

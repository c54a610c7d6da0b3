/*
 * Lets at most one row be checked. Clicking an unchecked row clears the previously checked
 * position, marks the clicked one, refreshes the list and notifies the listener. Clicking the
 * already checked row does nothing, so the choice can be changed but never cleared.
 */
package com.netease.huatian.module.multichoice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 只允许存在一个被选中view的多选一adapter
 *
 */
public abstract class BaseSingleChoicesAdapter extends BaseMultiChoiceAdapter{

    //-1代表没有checked的item
    private int checkedPosition = -1;

    public BaseSingleChoicesAdapter(BaseAdapter adapter, int checkViewId) {
        super(adapter, checkViewId);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = getInnerAdapter().getView(position, convertView, parent);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean preCheckState = Boolean.TRUE.equals(checkStates.get(position));
                if(!preCheckState) {
                    // While nothing is selected, checkedPosition is -1, so the first click stores
                    // a false entry under key -1, which getCheckedPositions skips.
                    checkStates.put(checkedPosition, false);
                    checkStates.put(position, !preCheckState);
                    notifyDataSetChanged();
                    checkedPosition = position;
                    if(getOnItemClickListener() != null) {
                        getOnItemClickListener().onItemClick(position);
                    }
                }
            }
        });
        // Runs on every getView call, so recycled rows always show the current state.
        bindCheckState(position, v, v.findViewById(getCheckViewId()), Boolean.TRUE.equals(checkStates.get(position)));
        return v;
    }






}

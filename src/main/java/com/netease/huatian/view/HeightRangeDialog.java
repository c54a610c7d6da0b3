/*
 * Lets the user pick a height range in centimetres on two WheelViews inside a CustomDialog.
 * Subclasses supply the starting range through getCurrentRange and receive the choice through
 * onSelected. Whenever the first wheel changes, updateSecondWheel rebuilds the second wheel so it
 * only offers heights above the lower bound.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.content.DialogInterface;

import com.netease.huatian.R;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.view.wheel.ArrayWheelAdapter;
import com.netease.huatian.view.wheel.OnWheelChangedListener;
import com.netease.huatian.view.wheel.WheelView;

public abstract class HeightRangeDialog {

    private Context context;
    private CustomDialog dialog;
    private String[] items;
    private String[] visibleItems;

    public HeightRangeDialog(Context context, String title) {
        this.context = context;
        dialog = new CustomDialog(context);
        dialog.setDialogTitle(title);
        dialog.setCustomViewRes(R.layout.two_string_item_layout);
        final WheelView wheelView1 = (WheelView) dialog.findViewById(R.id.string_item1);
        final WheelView wheelView2 = (WheelView) dialog.findViewById(R.id.string_item2);
        // Index 0 is the R.string.no_limit label and index i stands for 149 + i cm, so entries 1
        // to 61 run from 150 cm to 210 cm.
        items = new String[62];
        String noLimit = context.getResources().getString(R.string.no_limit);
        items[0] = noLimit;
        for (int i = 1; i < items.length; i++) {
            items[i] = (149 + i) + "cm";
        }
        wheelView1.setViewAdapter(new ArrayWheelAdapter<>(context, items));
        wheelView1.setViewWidth(100);
        int[] range = getCurrentRange();
        int first;
        // A starting lower bound of 160 gives index 11; 149 or less, including 0, selects no
        // limit.
        if (range[0] > 149) {
            first = range[0] - 149;
        } else {
            first = 0;
        }
        wheelView1.setCurrentItem(first);
        wheelView1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateSecondWheel(wheelView1, wheelView2);
            }
        });
        dialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int firstIndex = wheelView1.getCurrentItem();
                int secondIndex = wheelView2.getCurrentItem();
                int track = 0;
                // An index k above 0 on the second wheel means 149 + first index + k cm, so first
                // 11 (160 cm) with second 1 gives 161; 0 stands for no limit.
                if (secondIndex != 0) {
                    track = secondIndex + firstIndex + 149;
                }
                if (firstIndex != 0) {
                    firstIndex = 149 + firstIndex;
                }
                String text = ProfileMapUtils.getHeightRangeText(HeightRangeDialog.this.context, firstIndex, track);
                onSelected(text, firstIndex, track);
            }
        });
        dialog.setLeftButton(R.string.negative_button, null);
        // Called directly because the change listener was added after the first wheel's initial
        // selection. It must also run before the second wheel's setCurrentItem, since it resets
        // that wheel to 0.
        updateSecondWheel(wheelView1, wheelView2);
        int second = 0;
        if (range[1] > 0) {
            if (first == 0) {
                second = range[1] - 149;
            } else if (first > 0) {
                // For a range of 160–175 this is 15, the entry for 175 cm in the rebuilt list.
                second = range[1] - range[0];
            }
        }
        wheelView2.setViewWidth(100);
        wheelView2.setCurrentItem(second);
    }

    public abstract int[] getCurrentRange();

    public abstract void onSelected(String text, int firstIndex, int secondIndex);

    public void show() {
        dialog.show();
    }

    public void updateSecondWheel(WheelView wheelView1, WheelView wheelView2) {
        int index = wheelView1.getCurrentItem();
        // Keeps the no-limit entry plus only heights above the first wheel's choice: index 11
        // leaves 51 entries, with 161 cm right after no-limit.
        visibleItems = new String[items.length - index];
        visibleItems[0] = items[0]; // “不限”
        for (int i = index + 1; i < items.length; i++) {
            visibleItems[i - index] = items[i];
        }
        wheelView2.setViewAdapter(new ArrayWheelAdapter<>(context, visibleItems));
        wheelView2.setCurrentItem(0);
    }
}

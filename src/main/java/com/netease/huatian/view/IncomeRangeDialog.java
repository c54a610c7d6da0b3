/*
 * Shows a two-wheel dialog for picking an income range from the R.array.incomes strings and
 * reports the choice through onRangeSelected. The first wheel lists every income and picks the
 * start. Each change to it rebuilds the second wheel, which keeps entry 0 and then lists only the
 * entries after the start. On confirm, the second wheel's row is mapped back to a position in the
 * full array, both positions go through ProfileMapUtils, and the label text and raw values reach
 * the subclass.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.content.DialogInterface;

import com.netease.huatian.R;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.view.wheel.ArrayWheelAdapter;
import com.netease.huatian.view.wheel.OnWheelChangedListener;
import com.netease.huatian.view.wheel.WheelView;

public abstract class IncomeRangeDialog {
    protected Context context;
    private CustomDialog dialog;
    private String[] incomes;
    /**
     * Rows of the second wheel: incomes[0] followed by the entries after the current start;
     * rebuilt by updateSecondWheel.
     */
    private String[] filteredIncomes;

    public IncomeRangeDialog(Context context, String title) {
        this.context = context;
        dialog = new CustomDialog(context);
        dialog.setDialogTitle(title);
        dialog.setCustomViewRes(R.layout.two_string_item_layout);
        final WheelView wheel1 = (WheelView) dialog.findViewById(R.id.string_item1);
        final WheelView wheel2 = (WheelView) dialog.findViewById(R.id.string_item2);
        incomes = this.context.getResources().getStringArray(R.array.incomes);
        wheel1.setViewAdapter(new ArrayWheelAdapter(this.context, incomes));
        // Called from the constructor, so a subclass implementation runs before the subclass's own
        // field initializers. Element 0 is the start and element 1 the end, both as positions in
        // the full income array.
        int[] indexes = getInitialIndexes();
        wheel1.setCurrentItem(Math.max(0, Math.min(indexes[0], incomes.length -1)));
        wheel1.setViewWidth(100);
        wheel1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateSecondWheel(wheel1, wheel2);
            }
        });

        dialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int startIndex = wheel1.getCurrentItem();
                int endIndex = wheel2.getCurrentItem();
                // the second wheel only lists entries after the start, so shift it back
                if (endIndex != 0)
                    endIndex  = startIndex + endIndex;
                int startLabel = ProfileMapUtils.toRawIndex(startIndex);
                int endLabel = ProfileMapUtils.toRawIndex(endIndex);
                String displayString = ProfileMapUtils.getSalaryRangeText(IncomeRangeDialog.this.context, startLabel, endLabel);
                onRangeSelected(displayString, startLabel, endLabel);
            }
        });
        dialog.setLeftButton(R.string.negative_button,null);

        // wheel1 got its row before its listener existed, so this call builds the second wheel. It
        // resets wheel2 to 0, so the initial end row must be set after it.
        updateSecondWheel(wheel1, wheel2);
        // Turns a full-array position into a second-wheel row: indexes {2, 5} give row 5 - 2 = 3,
        // which confirm maps back to 2 + 3 = 5.
        wheel2.setCurrentItem(Math.max(0, Math.min(indexes[1], incomes.length -1)) - wheel1.getCurrentItem());
        wheel2.setViewWidth(100);
    }

    public abstract int[] getInitialIndexes();

    public abstract void onRangeSelected(String rangeString, int startIndex, int endIndex);

    public void show() {
        dialog.show();
    }

    public void updateSecondWheel(WheelView wheel1, WheelView wheel2) {
        int startIndex = wheel1.getCurrentItem();
        // With n incomes and start k there are n - k rows: row 0 is incomes[0] and row j > 0 is
        // incomes[k + j]. For example, n = 6 and k = 2 give incomes 0, 3, 4, 5.
        filteredIncomes = new String[incomes.length - startIndex];
        filteredIncomes[0] = incomes[0];
        for (int i = startIndex + 1; i < incomes.length; i++) {
            filteredIncomes[i - startIndex] = incomes[i];
        }
        wheel2.setViewAdapter(new ArrayWheelAdapter(context, filteredIncomes));
        wheel2.setCurrentItem(0);
    }

}

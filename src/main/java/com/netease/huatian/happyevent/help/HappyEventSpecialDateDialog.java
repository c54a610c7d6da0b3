/*
 * Shows a CustomDialog with year, month and day wheels whose latest selectable date is today, and
 * passes the confirmed date to the subclass through onDateSelected. Year items start at baseYear,
 * which is the current year minus backYear. The month and day adapters are rebuilt whenever the
 * year or month wheel changes, so the day list always fits the chosen month. selectedIndexes holds
 * wheel positions rather than calendar values; the constructor and setDate fill it through
 * storeDate, then move the wheels.
 */
package com.netease.huatian.happyevent.help;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.wheel.ArrayWheelAdapter;
import com.netease.huatian.view.wheel.OnWheelChangedListener;
import com.netease.huatian.view.wheel.WheelView;

import java.util.Calendar;

public abstract class HappyEventSpecialDateDialog {
    private Context context;
    private CustomDialog dialog;

    private int baseYear = 0;

    private final WheelView monthWheel;
    private final WheelView yearWheel;
    private final WheelView dayWheel;

    private OnWheelChangedListener monthListener;
    private OnWheelChangedListener yearListener;

    /**
     * Values are zero-based wheel positions: year minus baseYear, the 0-based month, and day minus
     * 1.
     */
    private int[] selectedIndexes = new int[3];  //保存年月日

    public HappyEventSpecialDateDialog(Context context, String title, int backYear) {
        this.context = context;
        dialog = new CustomDialog(context);
        dialog.setDialogTitle(title);
        dialog.setCustomViewRes(R.layout.date_layout);
        baseYear = Calendar.getInstance().get(Calendar.YEAR) - backYear;
        monthWheel = (WheelView) dialog.findViewById(R.id.month);
        yearWheel = (WheelView) dialog.findViewById(R.id.year);
        dayWheel = (WheelView) dialog.findViewById(R.id.day);
        {
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is already 0-based, so today's month maps straight to a month-wheel
            // index.
            storeDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        }
        {
            monthListener = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateDayWheel();
                }
            };
            yearListener = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateMonthWheel();
                }
            };
        }
        {
            // The wheel gets getYearCount()+1 labels. The month and day logic treats index
            // getYearCount() as the current year, which matches its label only when baseYear works
            // out to the year used in getYearCount.
            int yearCount = getYearCount();
            final String[] years = new String[yearCount + 1];
            for (int i = 0; i <= yearCount; i++) {
                years[i] = (baseYear + i) + "年";
            }
            yearWheel.setViewAdapter(new ArrayWheelAdapter<>(this.context, years));
            yearWheel.setCurrentItem(selectedIndexes[0]);
            yearWheel.addChangingListener(yearListener);
        }
        // This also builds the day adapter through updateDayWheel, so both month and day wheels
        // have items before their positions are set below.
        updateMonthWheel();
        monthWheel.setCurrentItem(selectedIndexes[1]);
        dayWheel.setCurrentItem(selectedIndexes[2]);
        dialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Wheel positions are converted back to values, with month and day made 1-based.
                // For example, positions (3, 4, 9) give baseYear+3, May and day 10.
                int year = yearWheel.getCurrentItem() + baseYear;
                int month = monthWheel.getCurrentItem() + 1;
                int day = dayWheel.getCurrentItem() + 1;
                onDateSelected(year, month, day);
            }
        });
        dialog.setRightButtonBackground(R.drawable.dialog_bottom_round);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    private void storeDate(int year, int month, int day) {
        // For example, storeDate(y, 2, 5) stores indexes (y - baseYear, 2, 4).
        selectedIndexes[0] = year - baseYear;
        selectedIndexes[1] = month;
        selectedIndexes[2] = day - 1;
    }

    private void updateDayWheel() {
        Calendar cal = Calendar.getInstance();
        final int currentMonth = cal.get(Calendar.MONTH);
        final int curItem = yearWheel.getCurrentItem();
        final int yearCount = getYearCount();
        int count = 0;
        final String[] days;
        // When the last year and the current month are selected, only days up to today are
        // offered. For example, on the 12th the wheel lists 12 days.
        if (curItem == yearCount && monthWheel.getCurrentItem() == currentMonth) {
            count = cal.get(Calendar.DATE);
            days = new String[count];
            for(int i=0;i<count;i++) {
                days[i] = (i + 1) + "日";
            }
        } else {
            // Clearing the calendar first drops today's day of month. Without it, setting February
            // while today is the 31st would roll the calendar over into March before
            // getActualMaximum is read.
            cal.clear();
            cal.set(Calendar.YEAR, yearWheel.getCurrentItem() + baseYear);
            cal.set(Calendar.MONTH, monthWheel.getCurrentItem());
            count = cal.getActualMaximum(Calendar.DATE);
            days = new String[count];
            for (int i = 0; i < count; i++) {
                days[i] = (i + 1) + "日";
            }
        }
        dayWheel.setViewAdapter(new ArrayWheelAdapter<>(context, days));
        // This keeps the previously chosen day but clamps it to the new length. Day 31 (index 30)
        // moved into a 30-day month becomes day 30 (index 29).
        final int selectDay = Math.min(count, dayWheel.getCurrentItem() + 1);
        L.debug(this, "aaaaaa " + selectDay + " " + count + " " + dayWheel.getCurrentItem());
        dayWheel.setCurrentItem(selectDay - 1, true);
    }

    private void updateMonthWheel() {
        // monthListener is detached while the adapter is swapped, so the day wheel is rebuilt only
        // by the explicit updateDayWheel call below. The listener is re-attached at the end.
        monthWheel.removeChangingListener(monthListener);
        int maxMonth = Calendar.getInstance().get(Calendar.MONTH);
        String[] months = null;
        // In the last year, months run only up to the current one. In June, where Calendar.MONTH
        // is 5, the wheel gets six labels.
        if (yearWheel.getCurrentItem() == getYearCount()) {
            months = new String[maxMonth + 1];
            for (int i = 0; i <= maxMonth; i++) {
                months[i] = (i + 1) + "月";
            }
        } else {
            months = new String[12];
            for (int i = 0; i < 12; i++) {
                months[i] = (i + 1) + "月";
            }
        }
        monthWheel.setViewAdapter(new ArrayWheelAdapter<>(context, months));
        updateDayWheel();
        monthWheel.addChangingListener(monthListener);
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Counts years since 2012 from the current year; subclasses may override it to change the
     * span.
     */
    protected int getYearCount() {
        return Calendar.getInstance().get(Calendar.YEAR) - 2012;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Receives the month as 1–12 and the day as 1-based, unlike setDate, which takes a 0-based
     * month.
     */
    public abstract void onDateSelected(int year, int month, int day);

    /**
     * Expects a 0-based month like Calendar.MONTH and a 1-based day. Arguments that pass the
     * checks are turned into wheel indexes, and each wheel is moved to them.
     */
    public void setDate(int year, int month, int day) throws DateException {
        if (year < 2012) {
            throw new DateException("year can't be less than 2012 cur year: " + year);
        }
        if (month > 11 || month < 0) {
            throw new DateException("month must be in range 0-11, cur month:" + month);
        }

        if (day < 0 || day > 31) {
            throw new DateException("day must be in range 1-12,cur day: " + day);
        }

        storeDate(year, month, day);
        yearWheel.setCurrentItem(selectedIndexes[0]);
        monthWheel.setCurrentItem(selectedIndexes[1]);
        dayWheel.setCurrentItem(selectedIndexes[2]);
    }

    /**
     * A checked exception thrown by setDate when an argument is out of its accepted range.
     */
    public static class DateException extends Exception {
        public DateException(String message) {
            super(message);
        }
    }
}

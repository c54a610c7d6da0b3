/*
 * Wraps a CustomDialog holding year, month and day wheels and reports the chosen date to the
 * abstract onDateSet when the right button is pressed. Subclasses give the initial date through
 * getDefaultDate as a string of three parts split on '-', and may override getYearRange. The year
 * wheel starts at the current year minus birthYear and lists getYearRange()+1 years. Wheel
 * positions are offsets, so values are converted by adding startYear to the year index and 1 to
 * the month and day indices.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.view.wheel.ArrayWheelAdapter;
import com.netease.huatian.view.wheel.OnWheelChangedListener;
import com.netease.huatian.view.wheel.WheelView;

import java.util.Calendar;

public abstract class DatePickerDialog {

	private CustomDialog dialog;

	private Context context;

	private int startYear = 0;

	public DatePickerDialog(Context context, String title) {
		// With the default of 60, the first year on the wheel is sixty years before the current
		// one.
		this(context, title, 60);
	}

	public DatePickerDialog(Context context, String title, int birthYear) {
		this.context = context;
		dialog = new CustomDialog(context);
		dialog.setDialogTitle(title);
		dialog.setCustomViewRes(R.layout.date_layout);

		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		// startYear must be set before parseSelectedDate runs, because that method subtracts it
		// from the parsed year.
		startYear = curYear - birthYear;

		final WheelView month = (WheelView) dialog.findViewById(R.id.month);
		final WheelView year = (WheelView) dialog.findViewById(R.id.year);
		final WheelView day = (WheelView) dialog.findViewById(R.id.day);
		int[] selectDate = parseSelectedDate();

		// Shared by the month and year wheels so that changing either one rebuilds the day list to
		// the length of the selected month.
		OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};

		// 月
		String months[] = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = (i + 1) + "月";
		}
		ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<String>(this.context, months);
		month.setViewAdapter(monthAdapter);
		month.setCurrentItem(selectDate[1]);
		month.addChangingListener(wheelChangedListener);

		// 年
		int birthyear = getYearRange();
		// With the default range of 42 this array holds 43 entries, index 0 being startYear.
		String years[] = new String[birthyear + 1];
		for (int i = 0; i <= birthyear; i++) {
			years[i] = (startYear + i) + "年";
		}
		ArrayWheelAdapter<String> yearAdapter = new ArrayWheelAdapter<String>(this.context, years);
		year.setViewAdapter(yearAdapter);
		year.setCurrentItem(selectDate[0]);
		year.addChangingListener(wheelChangedListener);

		// 日
		updateDays(year, month, day);
		day.setCurrentItem(selectDate[2]);
		dialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Indices map back by offset: year index 30 gives startYear+30, month index 1
				// gives 2 and day index 0 gives 1.
				int yearCurr = year.getCurrentItem() + startYear;
				int monthCurr = month.getCurrentItem() + 1;
				int dayCurr = day.getCurrentItem() + 1;
				DatePickerDialog.this.onDateSet(yearCurr, monthCurr, dayCurr);

			}
		});
		dialog.setLeftButton(R.string.negative_button, null);
	}

	protected int getYearRange() {
		return 42;
	}

	public abstract String getDefaultDate();

	private int[] parseSelectedDate() {
		String[] date = null;
		// Without a usable default, the year wheel lands on its last entry (startYear plus the
		// range) and month and day on their first; a string a-b-c becomes {a - startYear, b - 1, c
		// - 1}.
		int[] selectedDate = { getYearRange(), 0, 0 };
		String selected = getDefaultDate();
		if(!TextUtils.isEmpty(selected)){
			date = selected.split("-");
		}
		if (date != null && date.length == 3) {
			selectedDate[0] = Integer.parseInt(date[0]) - startYear;
			selectedDate[1] = Integer.parseInt(date[1]) - 1;
			selectedDate[2] = Integer.parseInt(date[2]) - 1;
		}
		return selectedDate;
	}

	private void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		// start from the first day so that a short month does not roll over into the next one
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, startYear + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// Counts the days in the chosen month of the chosen year, for example 29 for February in a
		// leap year and 28 otherwise.
		int maxDays = calendar.getActualMaximum(calendar.DAY_OF_MONTH);
		String days[] = new String[maxDays];
		for (int i = 0; i < maxDays; i++) {
			days[i] = (i + 1) + "日";
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this.context, days);
		day.setViewAdapter(adapter);
		// Keeps the current day when possible but clamps it to the new month: day 31 moved to a
		// 30-day month becomes 30, which is index 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	public abstract void onDateSet(int year, int monthOfYear, int dayOfMonth);

	public void show() {
		dialog.show();
	}

}

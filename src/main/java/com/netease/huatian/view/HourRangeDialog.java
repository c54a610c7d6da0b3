/*
 * A two-wheel picker dialog for an hour range, each wheel listing 0:00 to 23:00. Both wheels start
 * at the quiet hours stored by NotifierSwitchManager, and the positive button passes the two
 * selected indexes to onHoursSelected, which a subclass must supply. The negative button only
 * closes the dialog.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.content.DialogInterface;

import com.netease.huatian.R;
import com.netease.huatian.module.push.NotifierSwitchManager;
import com.netease.huatian.view.wheel.ArrayWheelAdapter;
import com.netease.huatian.view.wheel.WheelView;

public abstract class HourRangeDialog {

	private CustomDialog dialog;
	private Context context;
	private String[] startHours;
	private String[] endHours;

	public HourRangeDialog(Context context, int dialogTitleRes) {
		this.context = context;
		dialog = new CustomDialog(context);
		dialog.setDialogTitleRes(dialogTitleRes);
		dialog.setCustomViewRes(R.layout.two_string_item_layout);

		final WheelView startTime = (WheelView) dialog
				.findViewById(R.id.string_item1);
		final WheelView endTime = (WheelView) dialog
				.findViewById(R.id.string_item2);

		int viewWidth = 100;
		startTime.setViewWidth(viewWidth);
		endTime.setViewWidth(viewWidth);

		startHours = new String[24];
		endHours = new String[24];
		// The index equals the hour, so item 22 reads "22:00" and getCurrentItem() can be passed
		// on as an hour directly.
		for (int i = 0; i < 24; i++) {
			startHours[i] = i + ":00";
			endHours[i] = i + ":00";
		}

		startTime.setViewAdapter(new ArrayWheelAdapter<String>(this.context,
				startHours));
		endTime.setViewAdapter(new ArrayWheelAdapter<String>(this.context,
				endHours));

		// Element 0 is used as the start hour and element 1 as the end hour, both as wheel indexes
		// in 0..23.
		int[] hours = NotifierSwitchManager.getInstance(context)
				.getQuietHours();

		startTime.setCurrentItem(hours[0]);
		endTime.setCurrentItem(hours[1]);
		
		dialog.setRightButton(R.string.positive_button,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						onHoursSelected(startTime.getCurrentItem(), endTime.getCurrentItem());
					}
				});
		dialog.setLeftButton(R.string.negative_button, null);
	}

	public void show() {
		dialog.show();
	}
	
	/**
	 * Receives wheel indexes, which equal hours 0..23; the end hour may be lower than the start
	 * hour.
	 */
	public abstract void onHoursSelected(int startHour, int endHour);
}

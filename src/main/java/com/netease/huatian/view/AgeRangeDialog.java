/*
 * Shows a two-wheel picker for an age range. The first wheel holds the minimum age from 18 to 60.
 * The second holds "no limit" followed by only the ages above that minimum, and it is rebuilt
 * whenever the first wheel moves. Subclasses supply the starting range through getSelectedRange,
 * which is read once in the constructor, and receive the confirmed text and bounds through
 * onConfirm, where a maximum of 0 means no upper limit.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.content.DialogInterface;

import com.netease.huatian.R;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.view.wheel.ArrayWheelAdapter;
import com.netease.huatian.view.wheel.OnWheelChangedListener;
import com.netease.huatian.view.wheel.WheelView;

/**
 * 选择年龄范围
 * 
 */
public abstract class AgeRangeDialog {
	private CustomDialog dialog;
	protected Context context;
	private String[] ageOptions;
	private String[] secondOptions;

	public AgeRangeDialog(Context context, String title) {

		this.context = context;
		dialog = new CustomDialog(context);
		dialog.setDialogTitle(title);
		dialog.setCustomViewRes(R.layout.two_string_item_layout);
		final WheelView ageWheel = (WheelView) dialog
				.findViewById(R.id.string_item1);
		final WheelView secondAgeWheel = (WheelView) dialog
				.findViewById(R.id.string_item2);
		ageWheel.setViewWidth(100);
		secondAgeWheel.setViewWidth(100);

		// 初始化年龄options
		int MIN_AGE = 18;
		int MAX_AGE = 60;
		// 43 entries, where index i is labelled with age 18 + i.
		ageOptions = new String[MAX_AGE - MIN_AGE + 1];
		for (int i = 0; i < ageOptions.length; i++) {
			ageOptions[i] = MIN_AGE + i + "岁";
		}
		ageWheel.setViewAdapter(new ArrayWheelAdapter<String>(context,
				ageOptions));

		int[] range = getSelectedRange();
		// 设置初始年龄值
		int startIndex = (range[0] >= MIN_AGE) ? (range[0] - MIN_AGE) : 0;
		ageWheel.setCurrentItem(startIndex);

		ageWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateSecondWheel(ageWheel, secondAgeWheel);
			}
		});
		dialog.setRightButton(R.string.positive_button,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int firstAgeIndex = ageWheel.getCurrentItem();
						int secondAgeIndex = secondAgeWheel.getCurrentItem();
						// 选择无范围限定
						if (secondAgeIndex == 0) {
							int min_age = firstAgeIndex + MIN_AGE;
							int max_age = 0;
							String age = ProfileMapUtils.getAgeRangeText(context,
									min_age, max_age);
							onConfirm(age, min_age, max_age);
						}
						// 选择区间
						else {
							int min_age = firstAgeIndex + MIN_AGE;
							// Second-wheel index k shows ageOptions[firstAgeIndex + k]. With
							// minimum 25 (index 7) and k = 5, the maximum is 7 + 5 + 18 = 30.
							int max_age = firstAgeIndex + secondAgeIndex + MIN_AGE;
							String age = ProfileMapUtils.getAgeRangeText(context,
									min_age, max_age);
							onConfirm(age, min_age, max_age);
						}
					}
				});
		dialog.setLeftButton(R.string.negative_button, null);
		// This is the inverse of the confirm mapping: a saved range of 25–30 gives 30 − 25 = 5,
		// and a saved maximum of 0 selects "no limit".
		int startIndex2 = (range[1] > 0) ? (range[1] - (startIndex + MIN_AGE)) : 0;
		// 根据初始期望年龄范围来初始化第二个年龄范围数值
		updateSecondWheel(ageWheel, secondAgeWheel);
		secondAgeWheel.setCurrentItem(startIndex2);
	}

	public void show() {
		dialog.show();
	}

	public void updateSecondWheel(WheelView firstWheel, WheelView secondWheel) {
		int firstIndex = firstWheel.getCurrentItem();
		// One slot for "no limit" plus one per age above the minimum; with the minimum at 60 it
		// holds only "no limit".
		secondOptions = new String[ageOptions.length - firstIndex];
		secondOptions[0] = context.getResources().getString(R.string.no_limit);
		for (int i = firstIndex + 1; i < ageOptions.length; i++) {
			secondOptions[i - firstIndex] = ageOptions[i];
		}
		secondWheel.setViewAdapter(new ArrayWheelAdapter<String>(context,
				secondOptions));
		// Any change of the minimum therefore drops the chosen maximum back to "no limit".
		secondWheel.setCurrentItem(0);
	}

	public abstract void onConfirm(String ageRange, int min_age, int max_age);

	public abstract int[] getSelectedRange();

}

/*
 * Shows a dialog with two wheels for picking an age range. The first wheel lists ages 18 to 60.
 * The second offers a no-limit entry followed by ages above the first pick, and it is rebuilt
 * whenever the first wheel changes. Subclasses receive the chosen range in onConfirm, with 0 as
 * the upper bound for no limit.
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
 * 年龄范围 两个wheel 左边18-60，右边增加不限的项
 */
public abstract class SpecialLineAgeRangeDialog {

	private CustomDialog dialog;
	private String[] ageLabels;
	private String[] secondWheelValues;
	private Context context;


	/**
	 * Defaults are ages, not indexes. A first default below 18 selects 18, and a second default of
	 * 0 or less selects no limit. Example: defaults 20 and 25 give first index 2 and second index
	 * 25 - 20 = 5, the label for 25.
	 */
	public SpecialLineAgeRangeDialog(Context context, String title, int ageDefaultValue, int ageDefaultValue2) {
		this.context = context;
		dialog = new CustomDialog(context);
		dialog.setDialogTitle(title);
		dialog.setCustomViewRes(R.layout.two_string_item_layout);

		final WheelView firstWheel = (WheelView) dialog.findViewById(R.id.string_item1);
		final WheelView secondWheel = (WheelView) dialog.findViewById(R.id.string_item2);

		firstWheel.setViewWidth(100);
		secondWheel.setViewWidth(100);
		// 43 labels cover ages 18 through 60.
		ageLabels = new String[43];
		for (int i = 0; i < ageLabels.length; i++) {
			ageLabels[i] = i + 18 + "岁";
		}
		firstWheel.setViewAdapter(new ArrayWheelAdapter<String>(this.context, ageLabels));
		int first = ageDefaultValue >= 18 ? ageDefaultValue - 18 : 0;

		firstWheel.setCurrentItem(first);

		firstWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateSecondWheel(firstWheel, secondWheel);
			}
		});

		dialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Converts indexes back to ages. Second label j shows firstAge + j, so first index
				// 2 (age 20) with second index 3 gives 3 + 2 + 18 = 23.
				int firstIndex = firstWheel.getCurrentItem();
				int secondIndex = secondWheel.getCurrentItem();
				if (secondIndex != 0) {
					secondIndex = (secondIndex + firstIndex) + 18;
				}
				firstIndex = firstIndex + 18;
				String ageRangeText = ProfileMapUtils.getAgeRangeText(SpecialLineAgeRangeDialog.this.context, firstIndex, secondIndex);
				onConfirm(ageRangeText, firstIndex, secondIndex);

			}
		});
		dialog.setLeftButton(R.string.negative_button, null);

		int second = ageDefaultValue2 > 0 ? ageDefaultValue2 - (first + 18) : 0;

		// The second wheel is rebuilt before its default is set, because updateSecondWheel resets
		// it to index 0.
		updateSecondWheel(firstWheel, secondWheel);
		secondWheel.setCurrentItem(second);

	}

	public void show() {
		dialog.show();
	}

	/**
	 * Entry 0 is the no-limit text and entry j is age firstAge + j. With 60 picked, only no-limit
	 * remains. Each rebuild resets the selection to no limit.
	 */
	public void updateSecondWheel(final WheelView firstWheel, final WheelView secondWheel) {
		int firstItem = firstWheel.getCurrentItem();
		secondWheelValues = new String[ageLabels.length - firstItem];
		secondWheelValues[0] = context.getResources().getString(R.string.no_limit);
		for (int i = firstItem + 1; i < ageLabels.length; i++) {
			secondWheelValues[i - firstItem] = ageLabels[i];
		}
		secondWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, secondWheelValues));
		secondWheel.setCurrentItem(0);
		
	}

	public abstract void onConfirm(String ageRangeText, int first, int second);
	
}

/*
 * Shows a two-wheel province and city picker and reports the choice through onPlaceSelected. The
 * province list, city lists, initial indexes and code lookups come from overridable methods that
 * default to CityTableUtils. The constructor calls them, so a subclass override runs before that
 * subclass's own fields are set. Each province change reloads the city wheel at row 0; on confirm
 * the two rows become a display string and two keys.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.content.DialogInterface;

import com.netease.huatian.R;
import com.netease.huatian.utils.CityTableUtils;
import com.netease.huatian.view.wheel.ArrayWheelAdapter;
import com.netease.huatian.view.wheel.OnWheelChangedListener;
import com.netease.huatian.view.wheel.WheelView;

public abstract class PlacePickerDialog {
    protected Context context;
    protected CustomDialog dialog;
    protected String[] provinces;
    /**
     * City names for the province selected in wheel1. updateCities replaces them, and findCityRow
     * and confirmSelection use them to bound row indexes.
     */
    protected String[] cities;
    
    public PlacePickerDialog(Context context, String title) {
        this.context = context;
        this.dialog = new CustomDialog(context);
        dialog.setDialogTitle(title);
        dialog.setCustomViewRes(R.layout.two_string_item_layout);
        final WheelView wheel1 = (WheelView) dialog.findViewById(R.id.string_item1);
        final WheelView wheel2 = (WheelView) dialog.findViewById(R.id.string_item2);
        wheel1.setViewWidth(100);
        wheel2.setViewWidth(100);
        provinces = getProvinces();
        wheel1.setViewAdapter(new ArrayWheelAdapter<>(this.context, provinces));
        int[] indexes = getInitialIndexes();
        // indexes[0] goes through getProvinceIndex to pick the province row. indexes[1] is
        // matched against getAreaCode below to pick the city row.
        int index = getProvinceIndex(indexes[0]);
        // wheel1 gets its row before the change listener exists, so updateCities is called
        // explicitly further down.
        selectIndex(wheel1, index);
        wheel1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCities(wheel1, wheel2);
            }
        });

        dialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmSelection(wheel1, wheel2);
            }
        });
        dialog.setLeftButton(R.string.negative_button,null);

        updateCities(wheel1, wheel2);
        // updateCities resets wheel2 to 0, so the saved city can only be selected after it.
        selectClamped(wheel2, findCityRow(index, indexes[1]));
    }

    private int findCityRow(int provinceIndex, int cityKey) {
        // Scans the current province's cities for the row whose code equals cityKey, e.g. a match
        // at i = 2 returns 2. With cities null or no match, row 0 is used.
        for (int i = 0; cities != null && i < cities.length; i++) {
            if (getAreaCode(provinceIndex, i) == cityKey)
                return i;
        }
        return 0;
    }

    protected void selectClamped(WheelView wheel, int citiesIndex) {
        // Only negatives are raised to 0; no upper bound is applied here.
        if (citiesIndex <= 0)
            citiesIndex = 0;
        wheel.setCurrentItem(citiesIndex);
    }

    public void selectIndex(WheelView wheel, int index) {
        wheel.setCurrentItem(index);
    }
    
    public abstract int[] getInitialIndexes();

    public abstract void onPlaceSelected(String placeString, int provinceIndex, int cityIndex);

    public int getAreaCode(int provinceIndex, int cityIndex) {
        return CityTableUtils.getCityKey(context, provinceIndex, cityIndex);
    }

    public String[] getProvinces() {
        return CityTableUtils.getProvinces(context, false);
    }

    public int getProvinceIndex(int areaCode) {
        return CityTableUtils.getProvinceIndex(areaCode);
    }

    public String[] getCities(WheelView provinceWheel) {
        return CityTableUtils.getCities(context, provinceWheel.getCurrentItem(), false);
    }

    public void confirmSelection(WheelView wheel1, WheelView wheel2) {
        int provinceIndex = wheel1.getCurrentItem();
        int cityIndex = wheel2.getCurrentItem();
        String place = "";
        // The place text is the province name directly followed by the city name. It stays empty
        // if either list is null or a row is past its end.
        if (provinces != null && cities != null && provinceIndex < provinces.length && cityIndex < cities.length) {
            place = provinces[provinceIndex]
                    + cities[cityIndex];
        }
        // The keys come from CityTableUtils directly, not through getAreaCode, so overriding
        // getAreaCode only changes the initial city row.
        onPlaceSelected(place, CityTableUtils.getProvinceKey(provinceIndex), CityTableUtils.getCityKey(context, provinceIndex, cityIndex));
    }

    public void show() {
        dialog.show();
    }

    public void updateCities(WheelView wheel1, WheelView wheel2) {
        cities = getCities(wheel1);
        wheel2.setViewAdapter(new ArrayWheelAdapter<>(context, cities));
        wheel2.setCurrentItem(0);
    }
}

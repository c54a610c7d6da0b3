/*
 * Shows a two-wheel province and city picker in a CustomDialog and reports the confirmed choice
 * through onPlaceSelected. The constructor fills the province wheel, rebuilds the city list for
 * the current province through updateSubItems, and then selects the starting city. Each later
 * province change rebuilds the city list and resets it to its first entry. On confirm, the two
 * wheel positions become a display name from getSelectedName and two keys from CityTableUtils,
 * each key reduced by one.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.content.DialogInterface;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.utils.CityTableUtils;
import com.netease.huatian.view.wheel.ArrayWheelAdapter;
import com.netease.huatian.view.wheel.OnWheelChangedListener;
import com.netease.huatian.view.wheel.WheelView;

/**
 * 省－市选择器，订制支持一般性省－市选择，第一个市是全部
 */
public abstract class SpecialLinePlacePickerDialog {
    protected CustomDialog dialog;
    protected Context context;

    /**
     * provinces backs the first wheel; subItems holds the city list for the province currently
     * selected and is replaced whenever that list is rebuilt.
     */
    protected String[] provinces;
    protected String[] subItems;

    public SpecialLinePlacePickerDialog(final Context context,
            String dlTitle, int pIndex, int cIndex) {
        this.context = context;

        dialog = new CustomDialog(context);
        dialog.setDialogTitle(dlTitle);

        dialog.setCustomViewRes(R.layout.two_string_item_layout);
        final WheelView provinceWheelView = (WheelView) dialog
                .findViewById(R.id.string_item1);
        final WheelView cityWheelView = (WheelView) dialog
                .findViewById(R.id.string_item2);
        provinceWheelView.setViewWidth(100);
        cityWheelView.setViewWidth(100);

        provinces = getProvinces();
        provinceWheelView.setViewAdapter(new ArrayWheelAdapter<String>(
                this.context, provinces));
        setWheelIndex(provinceWheelView, pIndex);
        // Fires while the province wheel moves, so the city wheel lists the cities of the province
        // now shown.
        provinceWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateSubItems(provinceWheelView, cityWheelView);
            }
        });

        dialog.setRightButton(R.string.positive_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm(provinceWheelView, cityWheelView);
                    }
                });

        dialog.setLeftButton(R.string.negative_button, null);

        // The city list must be built before its index is set, because updateSubItems installs a
        // new adapter and resets the wheel to 0.
        updateSubItems(provinceWheelView, cityWheelView);
        int cityIndex = getCityIndex(pIndex, cIndex);
        setSafeIndex(cityWheelView, cityIndex);
    }

    /**
     * 获取复杂索引
     */
    public int getCityIndex(int pIndex, int cIndex) {
        //全部－是+1,不是-0
        return CityTableUtils.getCityIndex(context, pIndex, cIndex) + 1;
    }
    /**
     * 获取省市列表
     */
    public String[] getProvinces(){
        return CityTableUtils.getProvinces(context, true);
    }

    /**
     * 获取省市选中值
     */
    public String getSelectedName(int pIndex, int cIndex){
        if(provinces == null){
            return "";
        }
        // City position 0 yields the province name alone; pIndex must be a valid province position
        // on this path.
        if(cIndex == 0 && provinces.length > 0){
            return provinces[pIndex];
        }

        StringBuilder sb = new StringBuilder();
        // Example: pIndex 2 and cIndex 3 give provinces[2] followed by subItems[3]; a cIndex
        // beyond subItems gives the province name alone.
        if(provinces.length > pIndex){
            sb.append(provinces[pIndex]);

            if(subItems != null && subItems.length > cIndex){
                sb.append(subItems[cIndex]);
            }

            return sb.toString();
        }

        return "";
    }

    /**
     *
     * @param w
     * @return null为无效
     */
    public String[] getCities(WheelView w){
        // The province position is shifted down by one before the lookup, so wheel position 0 asks
        // CityTableUtils for index -1.
        return CityTableUtils.getCities(context, w.getCurrentItem() - 1, true);
    }

    protected void setSafeIndex(WheelView w, int index){
        // Any index that works out below zero selects the first city.
        if(index <= 0){
            index = 0;
        }
        w.setCurrentItem(index);
    }

    public void setWheelIndex(WheelView w, int index){
        w.setCurrentItem(index);
    }

    public void onConfirm(WheelView w1, WheelView w2){
        int pIndex = w1.getCurrentItem();
        int cIndex = w2.getCurrentItem();
        final String selectedName = getSelectedName(pIndex, cIndex);
        final String showName = getSelectedName(pIndex, cIndex);

        L.log(this, "nova citykey  pindex=" +pIndex+"ityTableUtils.getProvinceKey(mContext, pIndex)" + (CityTableUtils.getProvinceKey(pIndex)));
        // Both keys are reduced by one before they reach onPlaceSelected, which a subclass
        // implements to receive the name and these keys.
        onPlaceSelected(showName, CityTableUtils.getProvinceKey(pIndex) - 1, CityTableUtils.getCityKey(context, pIndex, cIndex) - 1);
    }
    public void show() {
        dialog.show();
    }

    public abstract void onPlaceSelected(String name, int cityId, int subCityId);

    public void updateSubItems(WheelView w, WheelView w2) {
        subItems = getCities(w);
        w2.setViewAdapter(new ArrayWheelAdapter<String>(context, subItems));
        w2.setCurrentItem(0);
    }
}

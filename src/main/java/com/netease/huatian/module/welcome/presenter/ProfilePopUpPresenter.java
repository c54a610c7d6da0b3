/*
 * Fills the place field of a profile form from the device location. startLocation starts a Baidu
 * location client. Its listener waits for the first result that carries both province and city,
 * then stops the client and looks the names up in the local city table. It writes the matching
 * province and city keys into the shared params map, but only while the dialog is still attached
 * and its place is empty. release stops the client and detaches the dialog, so a late result
 * writes nothing.
 */
package com.netease.huatian.module.welcome.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.huatian.base.view.ProfilePopUpDialog;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.module.profile.ProfileItem;
import com.netease.huatian.module.profile.ProfileUtils;
import com.netease.huatian.provider.HuatianContentProvider;

import java.util.Map;

/**
 * 类描述：弹出填写个人资料弹窗的逻辑
 */
public class ProfilePopUpPresenter {

    private Context context;
    private ProfilePopUpDialog dialog;
    private Map<String, String> params;
    /**
     * Created by startLocation and null until then, which release checks.
     */
    private LocationClient locationClient;

    public ProfilePopUpPresenter(Context context, ProfilePopUpDialog dialog, Map<String, String> params) {
        this.context = context;
        this.dialog = dialog;
        this.params = params;
    }

    public void release() {
        if (locationClient != null) {
            locationClient.stop();
        }
        this.dialog = null;
    }

    public void startLocation() throws Exception {
        LocationClient.setAgreePrivacy(true);
        locationClient = new LocationClient(context.getApplicationContext());
        //创建百度定位sdk的回调
        BDLocationListener listener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null) {
                    return;
                }
                Address address = location.getAddress();
                if (address == null) {
                    return;
                }
                // Results missing a province or city are ignored, and the client keeps running
                // until one has both.
                if(TextUtils.isEmpty(address.province) || TextUtils.isEmpty(address.city)){
                    return;
                }
                locationClient.stop();
                String province = address.province;
                String city = address.city;

                // Names of two characters or fewer skip the lookup. Otherwise every occurrence of
                // the last character becomes a LIKE wildcard, so a suffix such as 省 or 市 need not
                // match exactly; e.g. 杭州市 becomes 杭州%.
                if (!TextUtils.isEmpty(province) && province.length() > 2 && !TextUtils.isEmpty(city) && city.length() > 2) {
                    //查询数据库，通过省市的名称找多对应的KEY
                    //                        注意避免SQL攻击
                    province = province.replace("" + province.charAt(province.length() - 1), "%");
                    city = city.replace("" + city.charAt(city.length() - 1), "%");

                    ContentResolver resolver = context.getContentResolver();
                    String selection = "province_name like ? and city_name like ?";
                    // The names go in as selection arguments rather than into the SQL text, and
                    // only the first matching row is used.
                    Cursor cursor = SensitiveWrapper.query(resolver, HuatianContentProvider.CityTableColumns.cityListUri,
                            null, selection,
                            new String[]{province, city}, null, "com/netease/huatian/module/welcome/presenter/ProfilePopUpPresenter$1.class:onReceiveLocation:(Lcom/baidu/location/BDLocation;)V");
                    if (cursor != null && cursor.moveToFirst()) {
                        int provinceKey = cursor.getInt(cursor.getColumnIndex("province_key"));
                        int cityKey = cursor.getInt(cursor.getColumnIndex("city_key"));

                        //将地点放入map中
                        if (dialog != null && dialog.isPlaceEmpty()) {
                            ProfileUtils.putValuesToMap(ProfileItem.PLACE, params, provinceKey, cityKey);
                        }
                    }
                    // Closed whether or not a row matched.
                    IOUtils.closeQuietly(cursor);
                }
            }
        };

        locationClient.registerLocationListener(listener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }
}

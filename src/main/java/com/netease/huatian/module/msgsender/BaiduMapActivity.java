/*
 * Shows a location on a Baidu map in one of two modes, chosen once in initData by whether the
 * intent carries an "address" extra. Friend mode draws a marker and a tappable info window at the
 * given coordinates, which opens an external map app. Own mode asks for coarse location
 * permission, starts a LocationClient, and runs a handler watchdog that retries each second. On
 * the first fix it reverse-geocodes the position and shows a popup above a fixed centre mark.
 * Dragging the map moves the chosen point, and the send button returns lat, lon and address. The
 * listener, handler and map callbacks share latitude, longitude, address and located.
 */
package com.netease.huatian.module.msgsender;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.netease.huatian.R;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.common.log.L;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.rom.PermissionUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;

// 提供定位和查看地图功能
@Instrumented
public class BaiduMapActivity extends FragmentActivity implements View.OnClickListener, DialogInterface.OnKeyListener, OnGetGeoCoderResultListener, InfoWindow.OnInfoWindowClickListener, BaiduMap.OnMapStatusChangeListener {

    /**
     * Receives fixes from the client started in startLocation, which rescans every 5000 ms until
     * stopped. Any result code outside the listed ones returns early with located still false, so
     * the handler's retry loop keeps counting toward its failure dialog.
     */
    class MyBDLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            int resultCode = location.getLocType();
            // 61: GPS, 161: 网络, 65: 缓存, 66: 离线
            if (resultCode == 61 || resultCode == 161 || resultCode == 65 || resultCode == 66) {
                // 成功！
                located = true;
            } else {
                return;
            }
            loadingLayout.setVisibility(View.INVISIBLE);
            mapView.setVisibility(View.VISIBLE);
            // Treats a fix within 1e-8 degrees of the stored coordinates as unchanged and stops
            // there, so a repeated scan does not redraw or geocode again.
            if (Math.abs(location.getLatitude() - latitude) < 0.00000001 && Math.abs(location.getLongitude() - longitude) < 0.00000001) {
                return;
            } else {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            // Map SDK calls may throw RuntimeException. If updateMapMarker throws, stop is skipped
            // as well and no reverse geocode is requested, so address stays null. On success the
            // client stops after this first new fix, and later changes come only from map drags.
            try {
                updateMapMarker();
                locationClient.stop();
            } catch (RuntimeException e) {
                L.warn(e);
                CustomToast.showThrottledLongToast(getApplicationContext(), R.string.baidu_busy);
                return;
            }
            // 反编码 定位当前坐标
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
        }
    }

    /**
     * Only the listener sets this true; it gates drag handling, the watchdog and the onResume
     * refresh.
     */
    private boolean located = false; // 记录是否已定位成功
    /**
     * Never exceeds 10; reset to 0 when a fix is seen or the watchdog gives up.
     */
    private int retryCount = 0; // 记录bd定位失败后重试次数
    /**
     * These defaults stay in use until a fix arrives. They are also the fallbacks for missing
     * "lat"/"lon" intent extras.
     */
    private double latitude = 39.915; // 纬度
    private double longitude = 116.404; // 经度
    private GeoCoder geoCoder;
    private BaiduMap baiduMap;
    private BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_mark);
    /**
     * Taken from the intent in friend mode, or built from a reverse geocode in own mode. While
     * null, the popup keeps its progress view and send stays disabled.
     */
    private String address;
    private String locationText;
    /**
     * Set only in initData and never cleared, so every later branch sees the same mode.
     */
    private boolean isFriendLocation = false;
    private LocationClient locationClient;
    private CustomDialog dialog;
    private MapView mapView;
    private View loadingLayout;
    // 节点的pop在window中显示的
    private PopupWindow infoWindowPopup = null;
    /**
     * showAddressInfoWindow opens the own-mode popup and mark only while this is true; onPause
     * clears it and dismisses any open popup.
     */
    private boolean isResumed = true;
    /**
     * Message 0 redraws the marker and popup. Message 1 is the own-mode watchdog: startLocation
     * posts it after 1000 ms, and while no fix arrives it re-posts itself each second. For
     * example, with no fix at all, retryCount climbs 0→10 over ten re-posts; the eleventh run,
     * about 11 s in, stops the client and shows a failure dialog whose button finishes the
     * activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            L.debug(this, "handle message ");
            switch (msg.what) {
                case 0:
                    updateMapMarker();// 更新地图上标记
                    break;
                case 1:
                    L.debug(this, "handle message " + located + " " + retryCount);
                    if (located) {
                        retryCount = 0;
                    } else {
                        if (retryCount < 10) {
                            retryCount++;
                            sendEmptyMessageDelayed(1, 1000);
                        } else {
                            retryCount = 0;
                            if (null != locationClient) {
                                locationClient.stop();
                            }
                            dialog = new CustomDialog(BaiduMapActivity.this);
                            dialog.setOnKeyListener(BaiduMapActivity.this);
                            dialog.setDialogTitleRes(R.string.location_fail);
                            dialog.setMessageRes(R.string.position_invalidate);
                            dialog.setCenterButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Closes a showing provider or failure dialog before finishing, so the dialog's window is
        // not left behind.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.send:// 点击发送坐标
                returnLocation();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceMachine.enterMethod(this.getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_baidumap_layout);
        // initMap runs before initData because startLocation, reached from initData, uses mapView
        // and the mark view.
        loadingLayout = findViewById(R.id.loading_layout);
        initMap();
        initData();
        TraceMachine.exitMethod();
    }

    @Override
    protected void onDestroy() {
        // The try keeps any map or SDK failure from skipping super.onDestroy in the finally. In
        // friend mode locationClient and geoCoder are never created, hence the null checks.
        try {
            baiduMap.clear();
            mapView.onDestroy();
            if (!isFriendLocation && null != locationClient)
                locationClient.stop();
            // Drops queued messages so no marker redraw or watchdog dialog runs after the activity
            // is torn down.
            handler.removeMessages(1);
            handler.removeMessages(0);
            handler.removeMessages(2);
            if (geoCoder != null) {
                geoCoder.destroy();
            }
        } catch (Exception e) {
            L.error(e);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {// 编码 获取坐标
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {// 解码
        // Results arrive for requests from the listener, onResume and map drags. A null result or
        // missing detail changes nothing: send keeps its state and address keeps its last value.
        if (result == null || result.getAddressDetail() == null) {

        } else {
            // initData hid send and startLocation disabled it; it becomes usable only once an
            // address exists, and stays hidden in friend mode.
            if (!isFriendLocation) {
                findViewById(R.id.send).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.send).setEnabled(true);

            ReverseGeoCodeResult.AddressComponent add = result.getAddressDetail();
            StringBuilder addr = new StringBuilder();
            // The province is dropped when its name occurs anywhere in the exception_citys string,
            // since this is a plain contains check. The parts are joined with no separators, e.g.
            // province+city+district+street+number.
            if (!getResources().getString(R.string.exception_citys).contains(add.province)) {// 特殊城市制单独处理
                addr.append(add.province);
            }
            addr.append(add.city).append(add.district).append(add.street).append(add.streetNumber);
            address = addr.toString();

            // The popup is anchored at the current stored coordinates, which the latest drag or
            // fix set before the request.
            LatLng ptCenter = new LatLng(latitude, longitude);
            showAddressInfoWindow(ptCenter);

        }

    }

    // 节点窗口的点击监听（跳到地图应用查看位置）
    @Override
    public void onInfoWindowClick() {
        // 在地图应用中标记指定的位置：geo:纬度,经度?q=地址
        Uri uri = Uri.parse("geo:" + String.valueOf(latitude) + "," + String.valueOf(longitude) + "?q=" + address);

        // Only friend mode starts the intent, so a click in own mode does nothing. If no app
        // handles geo URIs, the exception becomes a short toast.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            if (isFriendLocation) {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            L.warn(e);
            CustomToast.showThrottledShortToast(getApplicationContext(), R.string.no_map_apk);
        }

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Either dialog finishes the activity on back. Returning false leaves the event
        // unconsumed, so the dialog still handles it too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            L.debug(this, "press back key");
            finish();
        }
        return false;
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        // Own-location mode only, and only after the first fix, so dragging during loading is
        // ignored. The map centre, where the mark view sits, becomes the new coordinate,
        // and its reverse geocode refreshes the address and popup.
        Projection projection = baiduMap.getProjection();
        if (isFriendLocation || !located)
            return;
        // Moving the coordinates here means a later send returns the dragged centre, not the
        // device fix.
        if (projection != null) {
            View v = findViewById(R.id.mark);
            LatLng pti = status.target;

            latitude = pti.latitude;
            longitude = pti.longitude;

            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(pti));// 反编码
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status, int reason) {
    }

    @Override
    protected void onPause() {
        // Clearing this first stops a later geocode result from reopening the popup while paused.
        isResumed = false;
        mapView.onPause();
        if (infoWindowPopup != null && infoWindowPopup.isShowing()) {
            infoWindowPopup.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        L.debug(this, "baidu map onresume");
        isResumed = true;
        super.onResume();
        mapView.onResume();
        // Runs only when there is something to show. In friend mode initData has already set
        // address, so this first resume's message 0 is what draws the friend marker. In own mode,
        // a fix without an address gets its reverse geocode retried.
        if (address != null || located) {
            if (located && address == null) {
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
            }

            Message msg = Message.obtain();
            msg.what = 0;
            // The redraw is posted 100 ms later rather than run inline.
            handler.sendMessageDelayed(msg, 100);
        }
    }

    @Override
    protected void onStart() {
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(), "onStart#()V", null, this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(), "onStop#()V", null, this);
        super.onStop();
    }

    private void initMap() {
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setTrafficEnabled(false);
        // Registering this activity as status listener is what routes drags to
        // onMapStatusChangeFinish.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(17f));
        baiduMap.setOnMapStatusChangeListener(this);
    }

    // 开始定位
    private void startLocation() throws Exception {
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean enable = false;
        // Either provider being enabled is enough to proceed; with neither, a dialog is shown
        // instead. Both of its buttons finish the activity, and the right one first opens system
        // location settings.
        enable |= locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        enable |= locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!enable) {// 定位未开启弹出对话框 引导用户去设置界面开启定位
            dialog = new CustomDialog(this);
            dialog.setOnKeyListener(this);
            dialog.setDialogTitleRes(R.string.position_disable);
            dialog.setMessageRes(R.string.position_service);
            dialog.setLeftButton(R.string.negative_button, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.setRightButton(R.string.open_position, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    startActivity(intent);
                    finish();
                }
            });
            dialog.show();
        } else {
            // Privacy consent is set before the client is constructed.
            LocationClient.setAgreePrivacy(true);
            locationClient = new LocationClient(this);
            locationClient.registerLocationListener(new MyBDLocationListener());
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(false);
            // bd09ll fixes use the Baidu lat/long type, so they can be placed on the map without
            // conversion; GPS is off, and a rescan happens every 5000 ms.
            option.setCoorType("bd09ll");

            option.setScanSpan(5000);
            locationClient.setLocOption(option);
            locationClient.start();

            // The geocoder exists only in own mode; its results come back to
            // onGetReverseGeoCodeResult.
            geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(this); // 编码

            baiduMap = mapView.getMap();
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            baiduMap.setTrafficEnabled(false);

            String myself = getResources().getString(R.string.me);
            locationText = String.format(getResources().getString(R.string.someone_location), myself);
            locationClient.requestLocation();
            // The mark and map stay hidden behind the loading view until the listener's first
            // accepted fix.
            findViewById(R.id.mark).setVisibility(View.INVISIBLE);// 隐藏定位标记
            loadingLayout.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.INVISIBLE);
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessageDelayed(msg, 1000);
            findViewById(R.id.send).setEnabled(false);// 取消发送按钮
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // The presence of "address" alone selects friend mode; lat and lon then fall back to the
        // defaults if absent.
        String address = intent.getStringExtra("address");
        String name = intent.getStringExtra("name");
        if (address != null) {
            isFriendLocation = true;
            latitude = intent.getDoubleExtra("lat", latitude);
            longitude = intent.getDoubleExtra("lon", longitude);
        }

        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.send).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(this);
        if (isFriendLocation) {
            showAddress(address, name);
        } else {
            // Own mode starts only from the permission callback. Denial finishes the activity, and
            // an exception from startLocation is only printed, which leaves the loading view up.
            PermissionUtil.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, new Action.Action0<Boolean>() {
                @Override
                public void invoke(Boolean granted) {
                    if (granted) {
                        try {
                            startLocation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Friend mode has no loading phase, so the map is shown at once. An empty name gives an empty
     * caption, which showAddressInfoWindow hides.
     */
    private void showAddress(String address, String name) {// 显示好友的位置信息
        loadingLayout.setVisibility(View.INVISIBLE);
        mapView.setVisibility(View.VISIBLE);
        this.address = address;
        if (TextUtils.isEmpty(name)) {
            locationText = "";
        } else {
            locationText = String.format(getResources().getString(R.string.someone_location), name);
        }
    }

    private void showPopupWindow(View v) {
        L.debug(this, "refresh InfoWindow");
        // A new popup is built only when none is showing. Otherwise the open popup's own content
        // is updated in place with the current address, and the freshly inflated view v goes
        // unused.
        if (infoWindowPopup == null || !infoWindowPopup.isShowing()) {
            L.debug(this, "refresh info window create");
            infoWindowPopup = new PopupWindow(getApplicationContext());
            infoWindowPopup.setWidth(LayoutParams.WRAP_CONTENT);
            infoWindowPopup.setHeight(LayoutParams.WRAP_CONTENT);
            infoWindowPopup.setBackgroundDrawable(null);
            infoWindowPopup.setContentView(v);
            infoWindowPopup.setFocusable(false);
            infoWindowPopup.setOutsideTouchable(true); // 点击自动消失
        } else {
            L.debug(this, "refresh info window update");
            View contentView = infoWindowPopup.getContentView();
            TextView addr = ((TextView) contentView.findViewById(R.id.address));
            addr.setText(address);
            if (addr.getVisibility() == View.GONE) {
                contentView.findViewById(R.id.progress).setVisibility(View.GONE);
                addr.setVisibility(View.VISIBLE);
            }
            // The caption and container swap width modes by text length. For example, a
            // 10-character address under a 12-character caption makes the caption wrap and the
            // container fill; otherwise the caption fills and the container wraps.
            if (address != null && locationText != null) {
                if (address.length() < locationText.length()) {
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.dipToPx(this, 26));
                    contentView.findViewById(R.id.my_location).setLayoutParams(ll);

                    contentView.findViewById(R.id.ll).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                } else {
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dipToPx(this, 26));
                    contentView.findViewById(R.id.my_location).setLayoutParams(ll);

                    contentView.findViewById(R.id.ll).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }
            }

            infoWindowPopup.update();
        }

        // 在定位标记上方显示popup窗口

        int top = this.findViewById(R.id.mark).getTop();

        // Centred horizontally, with y set to the mark's top minus its measured height, so the
        // popup sits one mark-height above the mark.
        infoWindowPopup.showAtLocation((View) this.findViewById(R.id.mark), Gravity.CENTER | Gravity.TOP, 0, top - this.findViewById(R.id.mark).getMeasuredHeight());

    }

    private void updateMapMarker() {// 在地图中更新 测点
        LatLng ll = new LatLng(latitude, longitude);
        // Only friend mode draws an overlay marker. Own mode relies on the fixed mark view at
        // screen centre, which lands on the coordinates once the map is centred on them.
        if (isFriendLocation) {
            baiduMap.clear();
            // 构建MarkerOption，用于在地图上添加Marker;
            OverlayOptions ooA = new MarkerOptions().position(ll).icon(markerIcon);
            baiduMap.addOverlay(ooA);// 在地图上添加Marker，并显示
        }
        showAddressInfoWindow(ll);
        MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLng(ll);
        baiduMap.setMapStatus(mapStatus);// 地图中心移到该位置
    }

    private void showAddressInfoWindow(LatLng ll) {
        // A fresh view is inflated on every call. The address shows only when known or in friend
        // mode; otherwise its progress view stays visible.
        View infoWindowView = this.getLayoutInflater().inflate(R.layout.location_info_layout, null);
        TextView loctionTextView = ((TextView) infoWindowView.findViewById(R.id.my_location));
        if (TextUtils.isEmpty(locationText)) {
            loctionTextView.setVisibility(View.GONE);
        } else {
            loctionTextView.setVisibility(View.VISIBLE);
            loctionTextView.setText(locationText);
        }

        if (isFriendLocation || address != null) {
            L.debug(this, "set and show address = " + address);
            infoWindowView.findViewById(R.id.progress).setVisibility(View.GONE);
            infoWindowView.findViewById(R.id.address).setVisibility(View.VISIBLE);
            ((TextView) infoWindowView.findViewById(R.id.address)).setText(address);
        }
        if (isFriendLocation) {
            L.debug(this, "show friend's address ");
            infoWindowView.setOnClickListener(this);
            infoWindowView.setDrawingCacheEnabled(true);
            infoWindowView.setFocusable(true);
            infoWindowView.buildDrawingCache(true);
            // The view is never attached to a window, so it is measured unbounded and laid out by
            // hand before fromView renders it into a bitmap.
            infoWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            infoWindowView.layout(0, 0, infoWindowView.getMeasuredWidth(), infoWindowView.getMeasuredHeight());
            try {
                // The bitmap window is anchored at the coordinates with a -47 y offset and reports
                // clicks to onInfoWindowClick. SDK failures are only logged.
                InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoWindowView), ll, -47, this);
                baiduMap.showInfoWindow(mInfoWindow);
            } catch (Exception e) {
                L.error(e);
            }
        } else {
            L.debug(this, "show me's address ");
            if (isResumed) {
                findViewById(R.id.mark).setVisibility(View.VISIBLE);// 显示定位标记
                showPopupWindow(infoWindowView);
            }
        }
    }

    private void returnLocation() {
        // Returns the current coordinates and address as extras; send is enabled only after a
        // reverse geocode has set address.
        double place[] = new double[2];
        place[0] = latitude;
        place[1] = longitude;
        L.debug(this, "return back location info " + place[0] + " " + place[1]);
        Intent intent = new Intent(this, MessageFragment.class);
        intent.putExtra("lat", place[0]);
        intent.putExtra("lon", place[1]);
        intent.putExtra("address", address);
        setResult(RESULT_OK, intent);
        finish();
    }

}

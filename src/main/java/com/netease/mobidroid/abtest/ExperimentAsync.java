/*
 * Requests the device's A/B experiment assignments in the background and caches a successful
 * reply. doInBackground builds a JSON body from the ExpRequestParam (user id, app key, a property
 * object and the cached variable records) and posts it to the experiment URL. Device fields reach
 * the body only if populateRequestParam filled them; otherwise they stay null and are left out.
 * onPostExecute then logs the body and calls the listener on the main thread, even when no request
 * was sent or it failed.
 */
package com.netease.mobidroid.abtest;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.netease.mobidroid.Constants;
import com.netease.mobidroid.DAClient;
import com.netease.mobidroid.DeviceInfo;
import com.netease.mobidroid.DiskBasedCache;
import com.netease.mobidroid.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ExperimentAsync extends AsyncTask<Object, Void, Pair<Integer, String>> {
    private DiskBasedCache cache;
    private DAClient client;
    /**
     * Optional; when null, onPostExecute skips the callback.
     */
    private OnExpReceived listener;
    private ExpRequestParam requestParam;

    public ExperimentAsync(@NonNull DiskBasedCache cache, @NonNull DAClient client,
                           @NonNull ExpRequestParam requestParam,
                           OnExpReceived receivedListener) {
        super();
        this.cache = cache;
        this.client = client;
        this.requestParam = requestParam;
        this.listener = receivedListener;
    }

    /**
     * Fills the device fields of the given param, or of a new one when null, and returns it,
     * keeping the app and user fields set by the caller. Each call overwrites the device fields,
     * so calling it again refreshes values such as the network type.
     */
    public static ExpRequestParam populateRequestParam(
            Context context, ExpRequestParam param) {
        if (param == null) {
            param = new ExpRequestParam();
        }

        param.deviceOs = DeviceInfo.getOsName();
        param.deviceModel = DeviceInfo.getModel();
        param.deviceOsVersion = DeviceInfo.getOsVersion();
        param.deviceManufacturer = DeviceInfo.getManufacturer();
        param.deviceCarrier = DeviceInfo.getCarrier(context);
        param.networkType = DeviceInfo.getNetworkType(context);
        param.devicePlatform = DeviceInfo.getDeviceType(context);

        int[] size = DeviceInfo.getScreenSize(context);
        // If getScreenSize returns null or fewer than two entries, the exception is caught here,
        // and any dimension not yet assigned keeps its earlier value (null on a new param).
        try {
            param.screenWidth = String.valueOf(size[0]);
            param.screenHeight = String.valueOf(size[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return param;
    }

    /**
     * Request input: the public fields come from the caller, and the private device fields come
     * only from populateRequestParam. Setting enabled to false suppresses the request unless the
     * cache reports empty.
     */
    public static class ExpRequestParam {
        public String userId;
        public String appKey;
        public String appVersion;
        public String appChannel;
        public String appSecret;
        private String deviceOs;
        private String deviceOsVersion;
        private String deviceModel;
        private String deviceManufacturer;
        private String screenWidth;
        private String screenHeight;
        private String deviceCarrier;
        private String networkType;
        private String devicePlatform;
        public boolean enabled = true;
    }

    @Override
    protected Pair<Integer, String> doInBackground(Object ... params) {
        // Request only when enabled or when the cache reports it is empty
        if (null == this.requestParam || !this.requestParam.enabled && !this.cache.isEmpty()) {
            return null;
        }

        String httpUrl = Constants.EXPERIMENT_URL;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        // org.json drops a key whose value is put as null, so unset params are simply absent; for
        // example, a null appChannel leaves no appChannel key in property.
        JSONObject root = new JSONObject();
        try {
            root.put("userId", this.requestParam.userId);
            root.put("appKey", this.requestParam.appKey);
            JSONObject property = new JSONObject();
            property.put("appVersion", this.requestParam.appVersion);
            property.put("appChannel", this.requestParam.appChannel);
            property.put("deviceOs", this.requestParam.deviceOs);
            property.put("deviceOsVersion", this.requestParam.deviceOsVersion);
            property.put("deviceModel", this.requestParam.deviceModel);
            property.put("deviceManufacturer", this.requestParam.deviceManufacturer);
            property.put("screenWidth", this.requestParam.screenWidth);
            property.put("screenHeight", this.requestParam.screenHeight);
            property.put("deviceCarrier", this.requestParam.deviceCarrier);
            property.put("networkType", this.requestParam.networkType);
            property.put("devicePlatform", this.requestParam.devicePlatform);
            root.put("property", property);
            // When the cache returns null, no records key is sent; otherwise each cached value is
            // passed through as it is.
            Map<String, Object> vars = this.cache.getVariables();
            if (vars != null) {
                JSONObject varsJson = new JSONObject();
                for (Map.Entry<String, Object> variable : vars.entrySet()) {
                    varsJson.put(variable.getKey(), variable.getValue());
                }
                root.put("records", varsJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] body = String.valueOf(root).getBytes();
        Pair<Integer, String> ret = client.request(httpUrl, headers, body);
        // Only a 200 reply replaces the cached experiments; the pair is returned either way for
        // onPostExecute.
        if (ret != null && ret.first == 200) {
            cache.saveExperiments(ret.second);
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> exp) {
        if (exp != null) {
            LogUtil.debug("DA.ExperimentAsync", "Experiment->" + exp.second);
        }

        if (listener != null) {
            listener.onReceived();
        }
    }
}

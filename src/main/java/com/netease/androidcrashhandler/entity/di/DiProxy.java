/*
 * Builds one JSON object of device and app facts (model, first supported ABI, app version name and
 * code, the system release and this library's version string) and, in writeDiFile, adds a time and
 * writes the whole object as crashhunter.di in the upload folder. The version values come from
 * InitProxy, so they are "" and 0 until setContext has run. Each write replaces the previous file.
 */
package com.netease.androidcrashhandler.entity.di;

import android.os.Build;

import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;

import org.json.JSONObject;

/**
 * Device information sent with every report, kept as crashhunter.di in the upload folder.
 */
public class DiProxy {
    public static final String DI_FILE = "crashhunter.di";
    public static final String CRASHHUNTER_VERSION = "1.0";

    private static final DiProxy INSTANCE = new DiProxy();

    public static DiProxy getInstance() {
        return INSTANCE;
    }

    public JSONObject getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            InitProxy init = InitProxy.getInstance();
            info.put("model", Build.MODEL);
            // Only the first ABI in the list is kept; an absent or empty list gives "".
            info.put("cpu", Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
            info.put("bundle_version", init.getVersionName());
            info.put("version_code", String.valueOf(init.getVersionCode()));
            info.put("crashhunter_version", CRASHHUNTER_VERSION);
            info.put("system_version", Build.VERSION.RELEASE);
        } catch (Exception e) {
            LogUtils.d("trace", "DiProxy [getDeviceInfo] Exception=" + e);
        }
        return info;
    }

    /**
     * Writes the device information with the given time into the upload folder.
     */
    public boolean writeDiFile(String time) {
        JSONObject info = getDeviceInfo();
        try {
            info.put("time", time);
        } catch (Exception e) {
            LogUtils.d("trace", "DiProxy [writeDiFile] Exception=" + e);
        }
        // Sets the upload path first; with no context ever set the path stays "", and
        // CUtil.writeFile then returns false without writing.
        InitProxy.init();
        return CUtil.writeFile(info.toString(), InitProxy.sUploadFilePath, DI_FILE);
    }
}

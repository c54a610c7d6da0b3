/*
 * Uploads one zip file and its form parameters as a multipart/form-data request. call checks the
 * network conditions and then hands the request to NetProxy. onInterrupt receives an output stream
 * and writes the parameter parts first, then the file part with the closing boundary. onResponse
 * deletes the local zip and its .cfg sidecar on code 200, updates the upload state and notifies
 * the callback. The body writers and onResponse read the fields set by setParams and
 * setZipFileName, so a part whose field is unset is skipped.
 */
package com.netease.androidcrashhandler.net;

import android.text.TextUtils;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.config.ConfigCore;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;
import com.netease.androidcrashhandler.wifi4g.WifiCore;
import com.netease.androidcrashhandler.zip.ZipProxy;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 压缩包上传请求类
 */
public class NetZipRequest extends NetRequest {
    /**
     * 换行符
     */
    private String lineBreak = "\r\n";

    /**
     * 多部分表单
     */
    private String contentType = "multipart/form-data";

    /**
     * 前缀
     */
    private String boundaryPrefix = "--";

    /**
     * zip包文件名字
     */
    private String zipFileName = null;

    /**
     * 表单类参数
     */
    private JSONObject paramsJson = null;

    public NetZipRequest() {
        HashMap<String, Object> lMap = new HashMap<>();
        // The header carries the bare boundary token; every body delimiter is that token with "--"
        // prepended, and the final delimiter also has "--" appended, as multipart syntax requires.
        lMap.put("Content-Type", contentType + "; boundary=--------------------------THISISFORMBOUNDARY");
        setHeaderMap(lMap);
    }

    /**
     * 文件处理
     */
    private boolean handleFiles(DataOutputStream ds) {
        // Returns true only when the file exists and its header, bytes and closing boundary were
        // all written; an empty name or a missing file writes nothing and returns false.
        LogUtils.d("trace", "NetZipRequest [handleFiles]");
        if (TextUtils.isEmpty(zipFileName)) {
            return false;
        }
        LogUtils.d("trace", "NetZipRequest [handleFiles] mZipFileName=" + zipFileName);
        File lFile = new File(zipFileName);
        if (lFile.exists()) {
            StringBuilder lFilesSB = new StringBuilder();
            // 参数开头的分隔符
            lFilesSB.append(boundaryPrefix).append("--------------------------THISISFORMBOUNDARY").append(lineBreak);
            // 添加zip包
            lFilesSB.append("Content-Disposition: form-data; name=\"zipfile\"; filename=\"" + zipFileName + "\"" + lineBreak);
            lFilesSB.append("Content-Type:application/octet-stream" + lineBreak);
            lFilesSB.append(lineBreak);
            LogUtils.d("trace", "NetZipRequest [handleFiles] filesSB=" + lFilesSB.toString());
            try {
                // The part headers go out before the raw bytes, and the empty line appended just
                // above separates the headers from the content.
                ds.write(lFilesSB.toString().getBytes("UTF-8"));
                InputStream lInputStream = new FileInputStream(lFile);
                try {
                    // Copies the file in 1024-byte chunks and writes only the lLen bytes each read
                    // returned, so a final partial chunk adds no stale bytes.
                    byte[] lBytes = new byte[1024];
                    int lLen;
                    while ((lLen = lInputStream.read(lBytes)) != -1) {
                        ds.write(lBytes, 0, lLen);
                    }
                } finally {
                    lInputStream.close();
                }
                // This CRLF ends the file content, and the next line is the terminating delimiter,
                // so this part has to be the last one written to the body.
                ds.writeBytes(lineBreak);
                String lS = boundaryPrefix + "--------------------------THISISFORMBOUNDARY" + boundaryPrefix + lineBreak;
                ds.write(lS.getBytes());
                ds.flush();
                return true;
            } catch (Throwable t) {
                // Rethrowing inside a try that catches Exception turns any Exception into a
                // printed stack trace and a false result, while an Error escapes the method.
                try {
                    throw t;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 参数部分
     */
    private boolean handleParams(DataOutputStream ds) {
        // With null or empty parameters nothing is written and false is returned; the zip_md5 and
        // transid keys are only added when at least one parameter already exists.
        if (paramsJson != null && paramsJson.length() > 0) {
            // zip包md5值添加到参数中
            setZipFileMd5ToParams();
            StringBuilder lParamsSB = new StringBuilder();
            // 确认是否有transid
            if (!paramsJson.has("transid")) {
                try {
                    // The default transid comes from the global config; if that lookup or the put
                    // throws, the error is logged and the body is still written without a transid.
                    String lTransIdDefault = NTCrashHunterKit.getInstance().getConfig().getParams().optString("transid");
                    paramsJson.put("transid", lTransIdDefault);
                } catch (Exception e) {
                    LogUtils.d("trace", "NetZipRequest [handleParams] Exception=" + e.toString());
                    e.printStackTrace();
                }
            }
            try {
                // 参数
                if (paramsJson != null && paramsJson.length() > 0) {
                    // All parts are buffered in lParamsSB and written once after the loop, so a
                    // failure on any key, such as a non-numeric crash_time, writes no parameter at
                    // all and returns false.
                    Iterator<String> iterator = paramsJson.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = paramsJson.getString(key);
                        // 替换crash_time
                        if ("crash_time".equals(key)) {
                            // crash_time is sent as elapsed milliseconds rather than as a
                            // timestamp: a stored 1000 read while the clock shows 5000 is sent as
                            // 4000. Long.parseLong throws on non-numeric text, and that exception
                            // is caught below.
                            long crashTime = Long.parseLong(value);
                            long lTime = System.currentTimeMillis() - crashTime;
                            value = lTime + "";
                            LogUtils.d("trace", "NetZipRequest [handleParams] crashTime=" + crashTime + ", time=" + lTime);
                        }
                        // 参数开头的分隔符
                        lParamsSB.append(boundaryPrefix).append("--------------------------THISISFORMBOUNDARY").append(lineBreak);
                        // 设置参数名称
                        lParamsSB.append("Content-Disposition: form-data; name=\"").append(key).append("\"");
                        // Two CRLFs end the Content-Disposition line and add the blank line that
                        // has to come before the value.
                        lParamsSB.append(lineBreak + lineBreak);
                        // 设置参数值
                        lParamsSB.append(value);
                        lParamsSB.append(lineBreak);
                        LogUtils.d("trace", key + " = " + value);
                    }
                }
                LogUtils.d("trace", "paramsSB=" + lParamsSB.toString());
                // Keys and values are encoded as UTF-8 together with the delimiters.
                ds.write(lParamsSB.toString().getBytes("UTF-8"));
                ds.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        LogUtils.d("trace", "NetZipRequest [handleParams] param error");
        return false;
    }

    /**
     * 计算zip包的md5值，并更新参数
     */
    private void setZipFileMd5ToParams() {
        // paramsJson is the same object that was passed to setParams, so the zip_md5 key added
        // here is also visible to the caller and replaces any earlier value.
        LogUtils.d("trace", "NetZipRequest [setZipFileMd5ToParams] start");
        if (TextUtils.isEmpty(zipFileName)) {
            LogUtils.d("trace", "NetZipRequest [setZipFileMd5ToParams] mZipFileName error");
            return;
        }
        if (paramsJson == null || paramsJson.length() <= 0) {
            LogUtils.d("trace", "NetZipRequest [setZipFileMd5ToParams] mCfgFileContent error");
            return;
        }
        // 计算zip包的md5值
        String zipFileMd5 = null;
        File lFile = new File(zipFileName);

        // When the file is missing or getFileMd5 gives an empty result, zip_md5 is left out
        // instead of being set to an empty value.
        if (lFile.exists()) {
            zipFileMd5 = CUtil.getFileMd5(lFile);
        }
        LogUtils.d("trace", "NetZipRequest [setZipFileMd5ToParams] zipFileMd5 = " + zipFileMd5);

        // 如果zip包的md5非空
        if (!TextUtils.isEmpty(zipFileMd5)) {
            // 写入参数中
            try {
                paramsJson.put("zip_md5", zipFileMd5);
            } catch (JSONException e) {
                LogUtils.d("trace", "NetZipRequest [setZipFileMd5ToParams] JSONException = " + e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(NetResponse response) {
        LogUtils.d("trace","NetZipRequest [onResponseHandle] mZipFileName = " + zipFileName);
        // A null response returns before the upload state is updated and before the callback runs.
        if(response == null) {
            LogUtils.d("trace","NetZipRequest [onResponseHandle] mZipFileName = " + zipFileName + ", 上传失败");
            return;
        }
        int lCode = response.getCode();
        LogUtils.d("trace","NetZipRequest [onResponseHandle] mZipFileName = " + zipFileName + ", 上传成功 code=" + lCode);
        // Only code 200 removes the local zip and the cfg file whose path is the zip path plus
        // ".cfg"; any other code keeps both files.
        if (lCode == 200) {
            //如果上传成功，就把本地之前压缩的zip包和cfg文件都删除
            File lFile = new File(zipFileName);
            if (lFile.exists()) {
                LogUtils.d("trace","NetZipRequest [onResponseHandle] 已上传成功，本地删除zip包="+zipFileName);
                lFile.delete();
            }
            File lCfgFile = new File(zipFileName + ".cfg");
            if (lCfgFile.exists()) {
                //如果cfg文件存在，就删除
                LogUtils.d("trace", "ZipCore [getCfgFileContent] delete cfg file");
                lCfgFile.delete();
            }
        }
        LogUtils.d("trace","NetZipRequest [onResponseHandle] 修改zip包上传状态");
        // Runs for every non-null response, whatever its code, and comes before the callback
        // receives the code and the zip path.
        ZipProxy.getInstance().updateUploadState(zipFileName);
        NetCallbackImpl lNetCallbackImpl = getCallback();
        if (lNetCallbackImpl != null) {
            lNetCallbackImpl.onResult(lCode, zipFileName);
        }
        if (200 == lCode) {
            // 返回内容
            InputStream lInputStream = response.getInputStream();
            // The body is read line by line only so it can be logged; line breaks are dropped and
            // the text is not returned to anyone.
            if (lInputStream != null) {
                try {
                    InputStreamReader lInputStreamReader = new InputStreamReader(lInputStream, "utf-8");
                    BufferedReader lBufferedReader = new BufferedReader(lInputStreamReader);
                    StringBuilder lResponseSB = new StringBuilder();
                    String line;
                    while ((line = lBufferedReader.readLine()) != null) {
                        lResponseSB.append(line);
                    }
                    // 返回信息
                    LogUtils.d("trace","NetZipRequest [onResponseHandle] 请求内容="+lResponseSB.toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                LogUtils.d("trace", "NetZipRequest [onResponseHandle] response InputStream is null");
            }
        }
    }

    @Override
    public void onInterrupt(String errorMsg, Object data) {
        LogUtils.d("trace","NetZipRequest [onInterruptHandle]");
        // data is cast to OutputStream, so any other type throws ClassCastException here.
        // Parameters go first because handleFiles writes the closing boundary, and both boolean
        // results are ignored.
        DataOutputStream ds = new DataOutputStream((OutputStream) data);
        // 参数部分
        handleParams(ds);
        // 文件部分
        handleFiles(ds);
    }

    @Override
    public Integer call() throws Exception {
        LogUtils.d("trace","NetZipRequest [call]");
        // Sends only when a network is available and either the config does not restrict uploads
        // to Wi-Fi or the device is not on a mobile network; otherwise nothing is sent, and 1 is
        // returned in both cases.
        if (WifiCore.getInstance().isNetworkAvailable() && (!ConfigCore.getInstance().isWifiOnly() || !WifiCore.getInstance().isMobileNetwork())) {
            // 发送请求
            NetProxy.getInstance().sendRequest(this);
        } else {
            LogUtils.d("trace", "NetZipRequest [call] 无需发起请求");
        }
        return 1;
    }

    public void setParams(JSONObject param){
        paramsJson = param;
    }

    public void setZipFileName(String zipFile){
        zipFileName = zipFile;
    }
}

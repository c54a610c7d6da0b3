/*
 * Base for the visual proxies. It builds a snapshot response around a JPEG screenshot read from
 * the configured path, and it sends type-and-payload JSON messages through the config handler. It
 * also keeps the current version and the version list in DAConfig. Subclasses extend buildSnapshot
 * and override handleConfig, handleVariables and reset. The proxy's own handler always posts to
 * the main looper.
 */
package com.netease.mobidroid.visualization.proxy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.Dialogs;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VisualBaseProxy {

    protected ProxyConfig config;
    protected Handler handler;
    /**
     * Reused by every build. Keys are overwritten, so a build that returns early leaves the
     * previous snapshot in place.
     */
    protected JSONObject response;

    public VisualBaseProxy(@NonNull ProxyConfig config) {
        this.response = new JSONObject();
        this.config = config;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns null when the file can't be decoded. Otherwise it adds base64 JPEG at quality 50
     * without line wraps, plus the pixel size. The base64 stream is closed before the bytes are
     * read so its last block is flushed. The bitmap is recycled whether or not encoding succeeds.
     */
    private JSONObject addScreenshot(JSONObject payload) {
        Bitmap screenshot = BitmapFactory.decodeFile(config.screenshotPath);
        if (screenshot == null) {
            return null;
        }
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, Base64.NO_WRAP);
            screenshot.compress(Bitmap.CompressFormat.JPEG, 50, base64OutputStream);
            base64OutputStream.close();
            String base64Data = byteArrayOutputStream.toString();
            payload.put("screenshot", base64Data);
            payload.put("imageWidth", screenshot.getWidth());
            payload.put("imageHeight", screenshot.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            screenshot.recycle();
        }
        return payload;
    }

    /**
     * The string is sent as obj of a message with what 13. Nothing is sent when the config handler
     * is null.
     */
    private void sendMessage(String message) {
        Handler handler = config.handler;
        if (handler != null) {
            handler.obtainMessage(13, message).sendToTarget();
        }
    }

    private void notifyVersionChanged(JSONObject version) {
        LocalBroadcastManager.getInstance(DATracker.getTrackerIfEnabled().getContext())
                .sendBroadcast(new Intent("com.netease.mobidroid.Constants.DA_ACTION_ON_VAR_VERSION_CHANGED"));
        if (config.activity != null) {
            Dialogs.showVersionSwitchedDialog(config.activity, version);
        }
    }

    /**
     * Each channel is 0–255 with alpha last; opaque red gives "rgba(255,0,0,255)".
     */
    protected String colorToRgba(int color) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return "rgba(" + r + "," + g + "," + b + "," + a + ")";
    }

    public String getSnapshot() {
        buildSnapshot();
        return response.toString();
    }

    public void buildSnapshot() {
        if (config.activity == null) {
            return;
        }
        try {
            JSONObject payload = new JSONObject();
            response.put("type", "snapshot_response");
            JSONObject screenshotPayload = addScreenshot(payload);
            response.put("payload", screenshotPayload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The version is stored at once; the broadcast and dialog follow 200 ms later on the main
     * thread.
     */
    protected void handleVariables(final JSONObject message) {
        DAConfig.getInstance().setCurrentVersion(message);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyVersionChanged(message);
            }
        }, 200);
    }

    /**
     * A missing or empty versionList throws and is printed; an empty list is still stored first.
     * Passing true skips the delayed broadcast and dialog.
     */
    protected void handleVersionList(JSONObject message) {
        try {
            JSONArray versionList = message.getJSONArray("versionList");
            DAConfig.getInstance().setVersionList(versionList);
            applyVersion(versionList.getJSONObject(0), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void handleConfig(JSONObject message) { }

    protected void reset() {
        DAConfig.getInstance().setDebugSession(null);
    }

    // parses "rgba(r,g,b,a)" as produced by colorToRgba
    protected int parseRgba(String str) {
        // The fourth part is read as alpha, so "rgba(255,0,0,128)" gives argb(128,255,0,0).
        // Malformed input is printed and yields 0.
        int color = 0;
        try {
            String[] rgba = str.replace("rgba(", "")
                    .replace(")", "").split(",");
            color = Color.argb(Integer.valueOf(rgba[3]), Integer.valueOf(rgba[0]), Integer.valueOf(rgba[1]), Integer.valueOf(rgba[2]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * A null payload leaves the "payload" key out.
     */
    protected String buildMessage(String type, Object payload) {
        JSONObject response = new JSONObject();
        try {
            response.put("type", type);
            if (payload != null) {
                response.put("payload", payload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    /**
     * A message that isn't a JSON object string is printed and nothing is sent.
     */
    protected void sendDebugMessage(String message) {
        try {
            JSONObject payload = new JSONObject(message);
            String content = buildMessage("debug", payload);
            this.sendMessage(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The version_change message is sent before the version is stored. Only checkVisual false goes
     * on to handleVariables.
     */
    protected void applyVersion(JSONObject message, boolean checkVisual) {
        String response = buildMessage("version_change", message);
        this.sendMessage(response);
        DAConfig.getInstance().setCurrentVersion(message);
        if (!checkVisual) {
            handleVariables(message);
        }
    }

}

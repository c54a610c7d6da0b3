/*
 * Wraps a VisualDebugProxy built around the handler given to the constructor and forwards
 * snapshot, edit, text, version-change and dialog requests to it. Once destroy has released the
 * proxy, these requests do nothing. It also keeps the MD5 of the last screenshot file so callers
 * can skip unchanged screens. applyEdits marks a reload as pending, so the next check reports a
 * change even when the file is identical.
 */
package com.netease.mobidroid.visualization;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.netease.mobidroid.DAScreenSharer;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.floatwindow.FloatWindow;
import com.netease.mobidroid.utils.MD5;
import com.netease.mobidroid.visualization.proxy.ProxyConfig;
import com.netease.mobidroid.visualization.proxy.VisualDebugProxy;

import java.io.File;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class EditProtocol {

    /**
     * Set to null by destroy. Every forwarding method checks it, so calls after destroy are
     * ignored and getSnapshot returns null.
     */
    private VisualDebugProxy proxy;
    private String lastFileHash = "";
    /**
     * Set by applyEdits and cleared by the next hasFileChanged call, which forces one resend of
     * the screen after a version is dispatched.
     */
    private boolean reloadPending;

    public EditProtocol(Handler messageHandle) {
        initProxy(messageHandle);
    }

    private void initProxy(Handler messageHandle) {
        ProxyConfig proxyConfig = new ProxyConfig();
        proxyConfig.handler = messageHandle;
        proxy = new VisualDebugProxy(proxyConfig);
    }

    // Compares the file's MD5 with the last one seen; a pending reload always counts as a change.
    public boolean hasFileChanged(String snapshotJson) {
        String curFileHash = MD5.getFileMD5(new File(snapshotJson));

        // A null hash, meaning the file could not be hashed, also counts as a change and is
        // stored. The following call then reports a change again.
        if (reloadPending || curFileHash == null || !curFileHash.equalsIgnoreCase(lastFileHash)) {
            reloadPending = false;
            lastFileHash = curFileHash;
            return true;
        }
        return false;
    }

    public void notifyClosed() {
        // Posts to the main looper because dismissing the window and showing a toast are UI work,
        // while destroy runs on the crawler's background thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                FloatWindow.dismiss();
                // Listeners for the close action learn that the session ended. A short toast
                // follows, and any running screen projection is stopped.
                LocalBroadcastManager.getInstance(DATracker.getTrackerIfEnabled().getContext())
                        .sendBroadcast(new Intent("com.netease.mobidroid.Constants.DA_CLOSE_ACTION"));
                Toast.makeText(DATracker.getTrackerIfEnabled().getContext(), "连接已经关闭", Toast.LENGTH_SHORT).show();
                MediaProjection projection = DAScreenSharer.mediaProjection;
                if (projection != null) {
                    projection.stop();
                }
            }
        });
    }

    public VisualDebugProxy getProxy() {
        return proxy;
    }

    public String getSnapshot(String snapshotJson) {
        if (proxy == null)
            return null;
        // The file path is written into the shared proxy config before the snapshot is requested,
        // so the proxy reads the file that was just captured.
        proxy.getConfig().screenshotPath = snapshotJson;
        return proxy.getSnapshot();
    }

    public void sendEdits(JSONObject edits) {
        if (proxy != null)
            proxy.applyVariables(edits);
    }

    public void applyEdits(JSONObject version) {
        if (proxy != null) {
            proxy.dispatchConfig(version);
            // After dispatching, the next hasFileChanged call returns true even if the screenshot
            // file is byte-identical.
            reloadPending = true;
        }
    }

    public void destroy() {
        // The UI work that notifyClosed posts runs later on the main thread, independent of the
        // proxy release below.
        notifyClosed();
        if (proxy != null) {
            proxy.release();
            proxy = null;
        }
    }

    public void sendText(String message) {
        if (proxy != null)
            proxy.sendDebugMessage(message);
    }

    public void startProxy() {
        if (proxy != null)
            proxy.showDebugDialog();
    }

    public void sendVersionChange(JSONObject changes) {
        if (proxy != null)
            proxy.applyVersionChange(changes);
    }
}

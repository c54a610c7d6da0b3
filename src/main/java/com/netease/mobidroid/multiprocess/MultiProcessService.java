/*
 * Main-process side of the relay: a bound service whose Messenger hands each incoming message to a
 * handler on a background thread. That handler rebuilds obj from the data Bundle filled by
 * MultiProcessClient. It then forwards the message to the tracker's session handler, which is
 * looked up at creation or on the first message. Messages are dropped while no tracker is
 * available.
 */
package com.netease.mobidroid.multiprocess;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiProcessService extends Service {


  private Messenger messenger;

  private volatile ServiceHandler serviceHandler;
  private volatile Looper looper;


  private Handler trackerHandler;

  @Override
  public IBinder onBind(Intent intent) {
    // Every binding gets the Binder of the same Messenger, so all secondary processes feed one
    // queue.
    return messenger.getBinder();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    LogUtil.error("MultiProcess", "MultiProcessService: onCreate");
    // Incoming messages are handled on this thread, not on the main thread.
    HandlerThread thread = new HandlerThread("ServiceHandler: " + this);
    thread.start();
    looper = thread.getLooper();
    serviceHandler = new ServiceHandler(looper);
    messenger = new Messenger(serviceHandler);
    // The tracker's session handler is captured at creation if the tracker is available, else on first message.
    DATracker tracker = DATracker.getTrackerIfEnabled();
    if (tracker != null) {
      trackerHandler = tracker.getSessionHandler();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Quitting the looper ends the background thread and discards messages still queued.
    looper.quit();
    LogUtil.error("MultiProcess", "MultiProcessService: onDestroy");
  }

  private class ServiceHandler extends Handler {

    public ServiceHandler(Looper looper) {
      super(looper);
    }

    private Message unpackMessage(Message msg) {
      Bundle data = msg.getData();
      // Setting the class loader lets custom Serializable payload classes resolve when the Bundle
      // is unparcelled.
      data.setClassLoader(ServiceHandler.class.getClassLoader());
      Serializable payload = data.getSerializable("msg");
      // obj is restored only if it is not already set. A String payload is decoded further; any
      // other Serializable is used as it is.
      if (msg.obj == null && payload != null) {
        if (payload instanceof String) {
          decodeJsonPayload(msg, payload);
        } else {
          msg.obj = payload;
        }
      }
      LogUtil.error("MultiProcess", "Got message from sub process: " + msg.what);
      return msg;
    }

    private void decodeJsonPayload(Message msg, Serializable payload) {
      String val = (String) payload;
      if (val.startsWith("$json$")) {
        // Only the "$json$" prefix is removed. Invalid JSON leaves obj
        // unset.
        String jsonStr = val.substring("$json$".length());
        try {
          msg.obj = new JSONObject(jsonStr);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        // A string without the prefix is passed through unchanged.
        msg.obj = val;
      }
    }

    @Override
    public void handleMessage(Message msg) {
      // The lazy lookup covers a tracker that was not ready at onCreate; until it is, messages are
      // dropped.
      if (trackerHandler == null) {
        DATracker tracker = DATracker.getTrackerIfEnabled();
        if (tracker == null) {
          return;
        }
        trackerHandler = tracker.getSessionHandler();
      }
      // The looper recycles the incoming message after handleMessage returns, so a copy is
      // forwarded instead.
      Message newMsg = Message.obtain(msg);
      trackerHandler.sendMessage(unpackMessage(newMsg));
    }
  }
}

/*
 * Forwards Messages from a secondary process to a bound service in the same package. The
 * constructor creates the ServiceConnection and starts binding. Messages sent before
 * onServiceConnected are copied into pendingMessages and flushed when the Messenger arrives, and a
 * disconnect drops that queue. Every outgoing message passes through copyMessage, which moves obj
 * into the data Bundle so it can cross the process boundary.
 */
package com.netease.mobidroid.multiprocess;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;

import com.netease.mobidroid.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MultiProcessClient {
  private ServiceConnection connection;
  /**
   * Holds copies waiting for the connection; it is emptied after a flush and on disconnect.
   */
  private List<Message> pendingMessages;
  private boolean connected;
  private Context context;
  private Messenger serviceMessenger;

  public MultiProcessClient(@NonNull Context context) {
    this.context = context;
    initConnection();
    bindService();
  }

  private void bindService() {
    LogUtil.error("MultiProcess", "bindService: ");
    LogUtil.error("MultiProcess", "package name: " + context.getPackageName());

    Intent intent = new Intent();
    intent.setPackage(context.getPackageName());
    // The service is found by this action, limited to the app's own package. BIND_AUTO_CREATE
    // starts it if it is not running.
    intent.setAction("com.netease.mobidroid.multiprocess");
    context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
  }

  private void flushPendingMessages() {
    if (pendingMessages != null && !pendingMessages.isEmpty()) {
      for (Message m : pendingMessages) {
        LogUtil.error("MultiProcess", "handleCacheList: ");
        // connected is already true at this point, so sendMessage delivers each copy instead of
        // queueing it again.
        sendMessage(m);
      }
      pendingMessages.clear();
    }
  }

  private void initConnection() {
    pendingMessages = new ArrayList<>();
    connection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName className, IBinder service) {
        LogUtil.error("MultiProcess", "onServiceConnected");
        connected = true;
        serviceMessenger = new Messenger(service);
        flushPendingMessages();

      }

      @Override
      public void onServiceDisconnected(ComponentName className) {
        LogUtil.error("MultiProcess", "onServiceDisconnected");
        connected = false;
        serviceMessenger = null;
        pendingMessages.clear();
      }
    };
  }

  private Message copyMessage(Message origin) {
    Message copy = Message.obtain(origin);
    // A Messenger can carry only a Parcelable obj across processes, so obj is cleared and the
    // payload travels in the Bundle under the key msg.
    copy.obj = null;
    if (origin.obj != null) {
      Bundle bundle = new Bundle();
      Object obj = origin.obj;
      if (obj instanceof Serializable) {
        bundle.putSerializable("msg", (Serializable) obj);
      } else if (obj instanceof JSONObject) {
        // JSONObject is not Serializable, so it is sent as text with a $json$ prefix, which
        // MultiProcessService strips and parses. Any other obj is dropped, leaving an empty
        // Bundle.
        bundle.putSerializable("msg", "$json$" + ((JSONObject) obj).toString());
      }
      copy.setData(bundle);
    }
    return copy;
  }

  public void sendMessage(@NonNull Message message) {
    try {
      if (connected && serviceMessenger != null) {
        LogUtil.error("MultiProcess", "send to main process type: " + message.what);
        // A failed send is caught below and only printed, so that message is lost.
        serviceMessenger.send(copyMessage(message));
      } else {
        LogUtil.error("MultiProcess", "add msg");
        pendingMessages.add(copyMessage(message));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}

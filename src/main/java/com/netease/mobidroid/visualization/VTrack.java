/*
 * Operations a visual-tracking session exposes: connection lifecycle, server URL, and sending
 * screens, edits and messages.
 */
package com.netease.mobidroid.visualization;

import org.json.JSONObject;

public interface VTrack {

  void close();

  boolean isConnected();

  void pause();

  void setServerUrl(String serverURL);

  void sendScreenUpdate(String screenshot);

  void sendEdit(JSONObject edit);

  void sendMessage(String response);

  void resume();

}

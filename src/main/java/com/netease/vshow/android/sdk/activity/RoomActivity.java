/*
 * Abstract base for live room screens that keeps shared room state and manages the connection to
 * the room's message server. enterRoom takes one of two paths. For a guest it fetches an anonymous
 * token and signs it. For a logged-in user it first runs a seal check, then reads the broadcast
 * switch. Both paths ask the room server for a domain and port and open a SocketConnection with an
 * "enter" action. Socket messages reach MessageHandler, which hands JSON replies carrying
 * "respType" to the subclass's handleResponse. onCreate must run before enterRoom, because it
 * creates the handler, and subclasses must set playerFragment and fragmentManager before joinRoom
 * or a seal result arrives.
 */
package com.netease.vshow.android.sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.action.EnterAction;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.entity.Gift;
import com.netease.vshow.android.sdk.entity.GuardInfoEntity;
import com.netease.vshow.android.sdk.entity.LiveAnchor;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.entity.Room;
import com.netease.vshow.android.sdk.entity.SofaEntity;
import com.netease.vshow.android.sdk.entity.SpeaktoUser;
import com.netease.vshow.android.sdk.entity.User;
import com.netease.vshow.android.sdk.entity.UserInfo;
import com.netease.vshow.android.sdk.listener.ChatListener;
import com.netease.vshow.android.sdk.fragment.LiveBeForbiddenMsgDialogfragment;
import com.netease.vshow.android.sdk.fragment.LiveGiftAnimationFragment;
import com.netease.vshow.android.sdk.fragment.LiveGiftFragment;
import com.netease.vshow.android.sdk.fragment.LivePlayerVideoFragment;
import com.netease.vshow.android.sdk.fragment.LiveSpeakFragment;
import com.netease.vshow.android.sdk.socket.SocketConnection;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.CryptoUtils;
import com.netease.vshow.android.sdk.utils.KeyboardUtils;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity 基类
 */
public abstract class RoomActivity extends BaseFragmentActivity {

	// 直播间id
	protected int roomId = 0;
	/**
	 * Saved with roomId in onSaveInstanceState; this class writes both values but never reads them
	 * back from a Bundle.
	 */
	protected int roomType = 0;
	protected String roomTitle;

	// 直播间消息连接
	protected String domain = "";
	/**
	 * domain and port are overwritten from the room server reply on each enterRoom, just before
	 * the socket is created.
	 */
	protected int port;
	/**
	 * Stays null until the room server replies, and sendMessage drops messages while it is null.
	 */
	protected SocketConnection connection;
	protected FragmentManager fragmentManager;

	// 登录用户信息
	protected UserInfo userInfo;

	// 房间广播开关
	protected int broadcastOn = 1;

	// 沙发
	protected List<SofaEntity> sofaList = new ArrayList<SofaEntity>();
	// 消息处理
	protected Handler messageHandler;
	// 监听器
	protected List<ChatListener> listeners = new ArrayList<ChatListener>();
	// 播放器Fragment
	protected LivePlayerVideoFragment playerFragment;

	protected boolean chatEnabled = true;
	// 用户被禁言标示
	protected boolean forbidden = false;
	protected GuardInfoEntity guardInfo;
	protected List<Gift> giftList = new ArrayList<Gift>();
	/**
	 * Created by startLiveTimeReport and cancelled in onDestroy.
	 */
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here on the main thread and passed to every SocketConnection; the seal check
		// also uses it to delay finish.
		messageHandler = new MessageHandler();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("roomId", roomId);
		outState.putInt("roomType", roomType);
	}

	public void sendMessage(String msg) {
		if (null != connection) {
			connection.send(msg);
		}
	}

	public int getBroadcastOn() {
		return broadcastOn;
	}

	public void addListener(ChatListener listener) {
		// The list allows duplicates, remove drops only the first match, and getListeners returns
		// the live list itself.
		this.listeners.add(listener);
	}

	public void removeListener(ChatListener listener) {
		this.listeners.remove(listener);
	}

	public List<ChatListener> getListeners() {
		return listeners;
	}

	/**
	 * 检查连接状态
	 */
	protected void checkNetwork() {
		// With no network it shows a disconnect toast, on mobile data it warns about data use, and
		// on any other connection it stays silent.
		if (!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.toast_net_disconnect),
					Toast.LENGTH_LONG).show();
		} else {
			if (NetworkUtil.isMobileNetwork(this)) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.toast_use_2g_3g_4g_net),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	public void enterRoom() {
		if (!LoginInfo.isLogin()) {
			// Guest path: a user without login first gets an anonymous userId and token from the
			// API host.
			String url = AppConfig.apiHost + "/api/accessToken?type=anon";
			HttpClient.request(url, null, new JsonResponseHandler() {

				@Override
				public void onSuccess(String url, int statusCode,
						Header[] headers, JSONObject jsonObject) {
					try {
						// If either field is missing, nothing further happens and no connection is
						// made.
						if (jsonObject.has("userId")
								&& jsonObject.has("token")) {
							final String userId = jsonObject
									.getString("userId");
							final String token = jsonObject.getString("token");
							// A fresh timestamp in milliseconds and a random string are combined
							// with the token by CryptoUtils.sign, and that signature is sent as
							// the enter token instead of the raw token.
							final String timestamp = String.valueOf(System
									.currentTimeMillis());
							final String random = String.valueOf(Math.random());
							final String sign = CryptoUtils.sign(token, timestamp,
									random);

							JSONObject obj = new JSONObject();
							obj.put("userId", userId);
							obj.put("roomId", roomId);
							// The room server receives a URL-encoded JSON query such as
							// {"userId":"u1","roomId":1234}, which selects the socket host for
							// this room.
							String data = URLEncoder
									.encode(obj.toString(), "utf-8");
							HttpClient.request(AppConfig.roomServerUrl + "?data=" + data, null,
									new JsonResponseHandler() {

										@Override
										public void onSuccess(String url,
												int statusCode,
												Header[] headers,
												JSONObject jsonObject) {
											try {
												JSONObject getData = jsonObject
														.getJSONObject("data");
												// A reply without a "data" object, "domain" or
												// "port" throws, the exception is printed, and no
												// connection is made.
												domain = getData
														.getString("domain");
												port = getData.getInt("port");
												EnterAction action = new EnterAction();
												action.setAction("enter");
												// The region is set only when the app is configured
												// for Taiwan, and the captcha fields are always sent
												// as empty strings.
												if (AppConfig.taiwanRegion) {
													action.setRegion("zh_tw");
												}
												action.setCaptchaCode("");
												action.setCaptchaToken("");
												action.setRandom(random);
												action.setRoomId(roomId);
												action.setTimestamp(timestamp);
												action.setToken(sign);
												action.setUserId(userId);
												action.setFp(KeyboardUtils.getFingerprint(getApplicationContext()));
												connection = new SocketConnection(
														domain, port,
														messageHandler, action);
												connection.connect();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(String url,
												int statusCode,
												Header[] headers,
												Throwable throwable,
												String responseString) {
											LogUtils.error("enterRoom", "url->"
													+ url);
										}
									});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String url, int statusCode,
						Header[] headers, Throwable throwable,
						String responseString) {
					LogUtils.error(" accessToken", "url->" + url);
				}
			});
		} else {
			// Logged-in path: first checks whether this user is sealed, and joins the room only if
			// not.
			String url = AppConfig.sealCheckUrl + "?userId="
					+ LoginInfo.getUserId();
			HttpClient.request(url, null, new JsonResponseHandler() {

				@Override
				public void onSuccess(String url, int statusCode,
						Header[] headers, JSONObject jsonObject) {
					try {
						// resp arrives as a string; a non-numeric value throws
						// NumberFormatException, which is caught, so the room is never entered.
						int resp = Integer.parseInt(jsonObject
								.getString("resp"));
						if (resp == 1) {
							// resp 1 shows a non-cancelable dialog with the "seal" text, pauses
							// the video and closes the screen after 3000 ms. This needs
							// fragmentManager and playerFragment to be set.
							LiveBeForbiddenMsgDialogfragment fragment = new LiveBeForbiddenMsgDialogfragment();
							Bundle bundle = new Bundle();
							bundle.putString("seal", jsonObject.getString("seal"));
							fragment.setArguments(bundle);
							fragment.setCancelable(false);
							FragmentTransaction transaction = fragmentManager.beginTransaction();
							transaction.add(fragment, "liveBeForbiddenMsgDialogfragment");
							transaction.commit();
							playerFragment.pauseVideo();
							// Posting through messageHandler runs finish on the main thread after
							// the delay.
							messageHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									finish();
								}
							}, 3000);

						} else {

							JSONObject obj = new JSONObject();
							try {
								obj.put("userId", LoginInfo.getUserId());
								obj.put("roomId", roomId);
								String data = URLEncoder.encode(obj.toString(),
										"utf-8");
								HttpClient.request(AppConfig.roomServerUrl + "?data="
										+ data, null, new JsonResponseHandler() {

									@Override
									public void onSuccess(String url,
											int statusCode, Header[] headers,
											JSONObject jsonObject) {
										try {
											JSONObject getData = jsonObject
													.getJSONObject("data");
											domain = getData.getString("domain");
											port = getData.getInt("port");

											EnterAction action = new EnterAction();
											action.setAction("enter");
											if (AppConfig.taiwanRegion) {
												action.setRegion("zh_tw");
											}
											action.setCaptchaCode("");
											action.setCaptchaToken("");
											// Unlike the guest path, the stored LoginInfo random,
											// timestamp and token are sent as they are, without
											// signing here.
											action.setRandom(LoginInfo
													.getRandom());
											action.setRoomId(roomId);
											action.setTimestamp(LoginInfo
													.getTimestamp());
											action.setToken(LoginInfo
													.getNewToken());
											action.setUserId(LoginInfo
													.getUserId());
											action.setFp(KeyboardUtils.getFingerprint(getApplicationContext()));
											connection = new SocketConnection(
													domain, port,
													messageHandler, action);
											connection.connect();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(String url,
											int statusCode, Header[] headers,
											Throwable throwable,
											String responseString) {
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String url, int statusCode,
						Header[] headers, Throwable throwable,
						String responseString) {
				}
			});

			// Requested right after the seal check is issued, without waiting for its reply, so
			// the two replies may arrive in either order.
			RequestParams params = new RequestParams();

			String uri = AppConfig.speDataHost
					+ "/spe-data/api/broadcastSwitch/getBroadcastOn.htm";
			params.put("userId", LoginInfo.getUserId());
			params.put("token", LoginInfo.getNewToken());
			params.put("timestamp", LoginInfo.getTimestamp());
			params.put("random", LoginInfo.getRandom());
			HttpClient.request(uri, params, new JsonResponseHandler() {

				@Override
				public void onFailure(String url, int statusCode,
						Header[] headers, Throwable throwable,
						String responseString) {

				}

				@Override
				public void onSuccess(String url, int statusCode,
						Header[] headers, JSONObject jsonObject) {
					try {
						int respCode = jsonObject.getInt("respCode");
						if (respCode == 200) {
							broadcastOn = jsonObject.getInt("broadcast_on");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	protected void disconnect() {
		// Safe to call before a connection exists; the field keeps the closed connection
		// afterwards.
		if (null != connection) {
			connection.close();
		}
	}

	/**
	 * Starts the player with the value 1L before connecting, so playerFragment must be set.
	 */
	public void joinRoom() {
		playerFragment.initVideo(1L);
		enterRoom();
	}

	protected void leaveRoom() {
		// Unlike disconnect, this needs both playerFragment and connection to be non-null.
		playerFragment.stopVideo();
		connection.close();
	}

	// 每隔5分钟就调用一次
	protected void startLiveTimeReport() {
		// The Timer runs on its own thread, so each tick moves the request to the main thread. At
		// that moment it reports only if the user is logged in. Replies and failures are ignored,
		// and the first report comes 300000 ms after the call.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (LoginInfo.isLogin()) {
							RequestParams params = new RequestParams();
							String uri = AppConfig.speDataHost
									+ "/spe-data/api/user/liveTimeCollection.htm";
							params.put("userId", LoginInfo.getUserId());
							params.put("encryptToken", LoginInfo.getNewToken());
							params.put("timeStamp", LoginInfo.getTimestamp());
							params.put("random", LoginInfo.getRandom());
							HttpClient.request(uri, params,
									new JsonResponseHandler() {

										@Override
										public void onSuccess(String url,
												int statusCode,
												Header[] headers,
												JSONObject jsonObject) {
										}

										@Override
										public void onFailure(String url,
												int statusCode,
												Header[] headers,
												Throwable throwable,
												String responseString) {

										}
									});
						}

					}
				});

			}
		}, 300000, 300000);
	}

	/*
	 * 获取用户信息
	 */
	public abstract UserInfo getUserInfo();

	public abstract void showRoomInfo();

	public abstract void hideRoomInfo();

	public abstract void showGiftPanel();

	public abstract void hideGiftPanel();

	public abstract void refreshRoom();

	public abstract boolean isAnchorOnline();

	public abstract boolean isMuted();

	public abstract void setRoomStatus(int status);

	public abstract void setGuardInfo(GuardInfoEntity guardInfo);

	public abstract void setSpeakUser(SpeaktoUser speakUser);

	public abstract LiveAnchor getAnchor();

	public abstract void showSpeakUser(SpeaktoUser speakUser);

	public abstract void showGifts(List<Gift> gifts);

	/**
	 * Receives, on the main thread, every socket message whose JSON has a "respType" field; a
	 * thrown JSONException is caught and printed by MessageHandler.
	 */
	protected abstract void handleResponse(JSONObject jsonObject)
			throws JSONException;

	public abstract Room getRoom();

	public abstract void setRoomMode(int roomType);

	public abstract void setSpeakEnabled(boolean enabled);

	public abstract SpeaktoUser getSpeakUser();

	public abstract void setBroadcastLevel(int broadcastLevel);

	public abstract void setGiftEnabled(boolean enabled);

	public abstract SpeaktoUser getSpeakTarget();

	public abstract void setForbidden(boolean forbidden);

	public abstract User getCurrentUser();

	public abstract boolean isLoggedIn();

	public abstract boolean isRoomOwner();

	public abstract String getRoomName();

	public abstract LivePlayerVideoFragment getPlayerFragment();

	public abstract LiveSpeakFragment getSpeakFragment();

	public abstract LiveGiftFragment getGiftFragment();

	public abstract LiveGiftAnimationFragment getGiftAnimationFragment();

	public abstract int getRoomType();

	public abstract String getDomain();

	public abstract boolean isSpeakAllowed();

	public abstract boolean isVideoPlaying();

	public abstract boolean isConnected();

	public abstract boolean isGuest();

	public abstract void onEnterRoomSuccess();

	public abstract void onLeaveRoomSuccess();

	/**
	 * Only messages with what == 1 and a non-null obj are read; obj's string form is parsed as
	 * JSON, and messages without "respType" are dropped. Any exception, including one thrown by
	 * handleResponse, is printed and ignored so the handler keeps running.
	 */
	class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (null != msg && msg.what == 1) {
					if (null != msg.obj) {
						JSONObject jsonObject = new JSONObject(
								msg.obj.toString());
						if (jsonObject.has("respType")) {
							handleResponse(jsonObject);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further live-time reports after destruction; the socket connection is
		// not closed here.
		if (null != timer) {
			timer.cancel();
		}
	}
}

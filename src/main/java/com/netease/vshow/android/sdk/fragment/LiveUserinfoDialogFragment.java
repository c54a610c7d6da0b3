/*
 * Shows a user's profile card as a dialog over a RoomActivity, built from a JSON response passed
 * in the fragment arguments. onCreate parses the "json" argument down to respBody.user and reads
 * the "flag" argument, which picks one of three layouts: "self", "normal" or "admin". onCreateView
 * inflates that layout, fills it from userJson and registers this fragment as the click listener
 * for the action controls. onClick then dispatches by view id to the follow, chat, kick, gag and
 * enter-room handlers, which send action messages through the host activity and mostly dismiss the
 * dialog. The follow toggles change userJson in place, so the next click reads the updated state.
 */
package com.netease.vshow.android.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.action.FollowAction;
import com.netease.vshow.android.sdk.action.GagUserAction;
import com.netease.vshow.android.sdk.action.KickUserAction;
import com.netease.vshow.android.sdk.action.UnFollowAction;
import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.activity.RechargeActivity;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.entity.LiveAnchor;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.entity.SpeaktoUser;
import com.netease.vshow.android.sdk.entity.User;
import com.netease.vshow.android.sdk.utils.StringUtils;
import com.netease.vshow.android.sdk.utils.ProfileNavigator;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.ImageUrlBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every clickable view in all three layouts; fields that belong to a layout
 * that was not inflated stay null.
 */
public class LiveUserinfoDialogFragment extends DialogFragment implements
		OnClickListener {

	private String jsonText;
	/**
	 * Holds "self", "normal" or "admin"; any other value leaves dialogView null, so onCreateView
	 * returns null.
	 */
	private String viewType;
	private Button normalPublicSayToButton;
	private Button normalPrivateSayToButton;
	/**
	 * Set only in onCreate by casting the host, so the host must be a RoomActivity; every handler
	 * uses it to send messages and to reach the fragment manager.
	 */
	private RoomActivity roomActivity;
	private View enterRoomLayout;
	private Button enterRoomButton;

	private JSONObject rootJson;
	private JSONObject respBodyJson;
	/**
	 * The "user" object under "respBody"; onCreateView reads it, and the follow toggles write
	 * "followed" and "followedCount" back into it.
	 */
	private JSONObject userJson;
	private View dialogView;
	private TextView normalFocusTextView;
	private ImageView normalWealthView;
	private ImageView normalSexImage;
	private TextView normalNickView;
	private TextView normalMedalView;
	private ImageView normalAvatarView;
	private TextView normalAgeView;
	private TextView normalProvinceView;
	private TextView normalCityView;
	private TextView normalDescView;
	private RelativeLayout normalFocusLayout;
	private ImageView normalFocusImage;
	private TextView normalFocusCountView;
	private ImageView selfAvatarView;
	private TextView selfNickView;
	private TextView selfAgeView;
	private TextView selfProvinceView;
	private TextView selfCityView;
	private TextView selfDescView;
	private ImageView selfSexImage;
	private ImageView selfWealthView;
	private TextView selfMedalView;

	private TextView adminNickView;
	private TextView adminMedalView;
	private ImageView adminAvatarView;
	private TextView adminAgeView;
	private TextView adminProvinceView;
	private TextView adminCityView;
	private TextView adminDescView;
	private RelativeLayout adminFocusLayout;
	private ImageView adminFocusImage;
	private TextView adminFocusCountView;
	private TextView adminFocusTextView;
	private ImageView adminSexImage;
	private Button adminPublicSayToButton;
	private Button adminPrivateSayToButton;
	private Button adminKickButton;
	private Button adminGagButton;
	private ImageView adminWealthView;
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs the
	 * fragment; sayToPrivate uses it for a delayed call.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the text is not valid JSON, or respBody or user is missing, the exception is only
		// printed and the fields that come after it stay null.
		try {
			roomActivity = ((RoomActivity) getActivity());
			// Arguments must be set before the fragment is created, with the keys "flag" and
			// "json".
			viewType = getArguments().getString("flag");
			jsonText = getArguments().getString("json");
			rootJson = new JSONObject(jsonText);
			respBodyJson = rootJson.getJSONObject("respBody");
			userJson = respBodyJson.getJSONObject("user");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The window feature must be requested before the dialog's content view is set, which
		// happens after this method returns the view.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// One try covers all three branches: a missing key stops the filling at that point, but
		// the partly filled view is still returned because dialogView is assigned first.
		try {
			if (viewType.equals("self")) {
				// Inflated with no parent; the dialog window adopts the returned view.
				dialogView = inflater.inflate(
						R.layout.live_userinfo_self_dialogfragment, null,
						false);
				selfAvatarView = (ImageView) dialogView
						.findViewById(R.id.live_userinfo_self_avatar);
				selfNickView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_self_nick);
				selfAgeView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_self_age);
				selfProvinceView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_self_province);
				selfCityView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_self_city);
				selfDescView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_self_desc);
				selfSexImage = (ImageView) dialogView
						.findViewById(R.id.live_userinfo_self_sex_image);
				selfWealthView = (ImageView) dialogView
						.findViewById(R.id.live_userinfo_self_wealth);
				selfMedalView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_self_medal);
				// show up to three cached badge icons, newest first
				if(userJson.has("eventBadgeList")&&!userJson.getString("eventBadgeList").equals("null")){
					// The guard above relies on getString turning a JSON null into the text
					// "null"; an empty array adds nothing, and this code never makes the medal
					// view visible in that case.
					JSONArray medals = userJson.getJSONArray("eventBadgeList");
					List<JSONObject> list = new ArrayList<JSONObject>();
					for (int i = 0; i < medals.length(); i++) {
						list.add(medals.getJSONObject(i));
					}
					if ((list != null)) {
						// Reversal puts the last entries first: badges [a,b,c,d,e] become
						// [e,d,c,b,a], and only e, d and c are considered.
						Collections.reverse(list);
						for (int i = 0; i < list.size(); i++) {
							if (i < 3) {
								String icon = list.get(i)
										.getString("iconUrl");
								// The medal view is made visible as soon as one icon URL is
								// non-empty, even when that icon is not cached and nothing gets
								// appended.
								if (!StringUtils.isEmpty(icon)) {
									selfMedalView.setVisibility(View.VISIBLE);
									// Only the image loader's disk cache is consulted and no
									// download starts here, so a badge image that is not already
									// cached is skipped.
									File imgFile = ImageLoader.getInstance().getDiskCache().get(icon);
									if ((imgFile != null) && (imgFile.exists())) {
										try {
											// Each decoded bitmap becomes an image span appended
											// to the same TextView, so the icons line up in list
											// order.
											Bitmap bitmap = decodeBadgeFile(imgFile);
											SpannableString ss = ProfileNavigator.toImageSpan(roomActivity,
													bitmap);
											selfMedalView.append(ss);
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
				
				// ImageLoader loads the avatar asynchronously into the view, from the URL that
				// ImageUrlBuilder builds out of the "avatar" field.
				ImageLoader.getInstance().displayImage(
						ImageUrlBuilder.build(userJson.getString("avatar"),
								200, 200, 0), selfAvatarView);
				// The level icon is found by name at runtime: a non-anchor with wealthLevel 5 uses
				// drawable "wealth5", and an anchor with anchorLevel 12 uses "anchor12";
				// getIdentifier returns 0 when no such drawable exists, and a background resource
				// of 0 removes the background.
				if (!userJson.getBoolean("anchor")) {
					int wealthLevel = userJson.getInt("wealthLevel");
					int wealthLevelResId = roomActivity.getResources()
							.getIdentifier("wealth" + wealthLevel,"drawable", roomActivity.getPackageName());
					selfWealthView.setBackgroundResource(wealthLevelResId);
				} else {
					int anchorLevel = userJson.getInt("anchorLevel");
					int anchorLevelResId = roomActivity.getResources()
							.getIdentifier("anchor" + anchorLevel, "drawable" , roomActivity.getPackageName());
					selfWealthView.setBackgroundResource(anchorLevelResId);
				}

				selfNickView.setText(StringUtils.decodeText(userJson
						.getString("nick")));
				// Concatenating "" selects the CharSequence overload; setText(int) would treat the
				// age as a string resource id.
				selfAgeView.setText(userJson.getInt("age") + "");
				selfProvinceView.setText(userJson.getString("province"));
				selfCityView.setText(userJson.getString("city"));
				// The intro is shown only when it is non-empty and not the literal "null";
				// otherwise the layout's own text stays.
				String intro = userJson.getString("intro");
				if (!StringUtils.isEmpty(intro)&& !"null".equals(intro)) {
					selfDescView.setText(StringUtils.decodeText(userJson
							.getString("intro")));
				}
				// Sex values 0 and 1 both map to the male icon and 2 to the female icon; any other
				// value leaves the layout's default image.
				int sex = userJson.getInt("sex");
				if ((sex == 0) || (sex == 1)) {
					selfSexImage.setImageResource(R.drawable.male);
				} else if (sex == 2) {
					selfSexImage.setImageResource(R.drawable.female);
				}
			} else if (viewType.equals("normal")) {
				dialogView = inflater.inflate(
						R.layout.live_userinfo_normal_dialogfragment, null,
						false);
				normalNickView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_normal_nick);
				normalMedalView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_normal_medal);
				normalAvatarView = (ImageView) dialogView
						.findViewById(R.id.live_userinfo_normal_avatar);
				normalAgeView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_normal_age);
				normalProvinceView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_normal_province);
				normalCityView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_normal_city);
				normalDescView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_normal_desc);
				normalFocusLayout = (RelativeLayout) dialogView
						.findViewById(R.id.live_userinfo_normal_focus_relativelayout);
				normalFocusImage = (ImageView) dialogView
						.findViewById(R.id.live_userinfo_normal_focus_image);
				normalFocusTextView  = (TextView) dialogView
						.findViewById(R.id.live_userinfo_normal_focus_textview);
				normalFocusCountView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_normal_focus);
				normalPublicSayToButton = (Button) dialogView
						.findViewById(R.id.live_userinfo_normal_pulicsayto);
				normalPrivateSayToButton = (Button) dialogView
						.findViewById(R.id.live_userinfo_normal_privatesayto);
				normalSexImage = (ImageView) dialogView
						.findViewById(R.id.live_userinfo_normal_sex_image);
				normalWealthView = (ImageView) dialogView
						.findViewById(R.id.live_userinfo_normal_wealth);
				enterRoomLayout = dialogView
						.findViewById(R.id.live_userinfo_enter_room_layout);
				enterRoomButton = (Button) dialogView
						.findViewById(R.id.live_userinfo_enter_room);
				// The focus layout and the heart image both lead to toggleFollow through onClick.
				normalFocusLayout.setOnClickListener(this);
				normalFocusImage.setOnClickListener(this);
				normalPublicSayToButton.setOnClickListener(this);
				normalPrivateSayToButton.setOnClickListener(this);
				enterRoomButton.setOnClickListener(this);
				// show up to three cached badge icons, newest first
				if(userJson.has("eventBadgeList")&&!userJson.getString("eventBadgeList").equals("null")){
					JSONArray medals = userJson.getJSONArray("eventBadgeList");
					List<JSONObject> list = new ArrayList<JSONObject>();
					for (int i = 0; i < medals.length(); i++) {
						list.add(medals.getJSONObject(i));
					}
					if ((list != null)) {
						Collections.reverse(list);
						for (int i = 0; i < list.size(); i++) {
							if (i < 3) {
								String icon = list.get(i)
										.getString("iconUrl");
								if (!StringUtils.isEmpty(icon)) {
									normalMedalView.setVisibility(View.VISIBLE);
									File imgFile = ImageLoader.getInstance().getDiskCache().get(icon);
									if ((imgFile != null) && (imgFile.exists())) {
										try {
											Bitmap bitmap = decodeBadgeFile(imgFile);
											SpannableString ss = ProfileNavigator.toImageSpan(roomActivity,
													bitmap);
											normalMedalView.append(ss);
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
				ImageLoader.getInstance().displayImage(
						ImageUrlBuilder.build(userJson.getString("avatar"),
								200, 200, 0), normalAvatarView);
				if (!userJson.getBoolean("anchor")) {
					int wealthLevel = userJson.getInt("wealthLevel");
					int wealthLevelResId = roomActivity.getResources()
							.getIdentifier("wealth" + wealthLevel,"drawable", roomActivity.getPackageName());
					normalWealthView.setBackgroundResource(wealthLevelResId);
					// The enter-room row is shown only when the viewed user is an anchor, because
					// only that branch reads a room to enter.
					enterRoomLayout.setVisibility(View.GONE);
				} else {
					int anchorLevel = userJson.getInt("anchorLevel");
					int anchorLevelResId = roomActivity.getResources()
							.getIdentifier("anchor" + anchorLevel,"drawable", roomActivity.getPackageName());
					normalWealthView.setBackgroundResource(anchorLevelResId);
					enterRoomLayout.setVisibility(View.VISIBLE);
				}

				normalNickView.setText(StringUtils.decodeText(userJson
						.getString("nick")));
				normalAgeView.setText(userJson.getInt("age") + "");
				normalProvinceView.setText(userJson.getString("province"));
				normalCityView.setText(userJson.getString("city"));
				String intro = userJson.getString("intro");
				if (!TextUtils.isEmpty(intro) && !"null".equals(intro)) {
					normalDescView.setText(StringUtils.decodeText(userJson
							.getString("intro")));
				}
				int sex = userJson.getInt("sex");
				if ((sex == 0) || (sex == 1)) {
					normalSexImage.setImageResource(R.drawable.male);
					// The chat button wording follows the same split as the icon, with 0 and 1
					// versus 2.
					normalPublicSayToButton.setText(getResources().getString(R.string.live_userinfo_pulicsaytomale));
					normalPrivateSayToButton.setText(getResources().getString(R.string.live_userinfo_privatesaytomale));
				} else if (sex == 2) {
					normalSexImage.setImageResource(R.drawable.female);
					normalPublicSayToButton.setText(getResources().getString(R.string.live_userinfo_pulicsaytofemale));
					normalPrivateSayToButton.setText(getResources().getString(R.string.live_userinfo_privatesaytofemale));
				}
				// The followed flag picks a filled or empty heart and the matching label;
				// toggleFollow later flips these same views.
				if (!userJson.getBoolean("followed")) {
					normalFocusImage.setImageResource(R.drawable.focus_heart);
					normalFocusTextView.
					setText(roomActivity.getResources().getString(R.string.live_focus_text));
				} else {
					normalFocusImage.setImageResource(R.drawable.focused_heart);
					normalFocusTextView.
					setText(roomActivity.getResources().getString(R.string.live_focused_text));
				}
				// Read as text here, while the toggles read the same key with getInt, which
				// org.json accepts for numeric strings; e.g. "120" shows as "120 " followed by the
				// ren_follow text.
				String followedCountString = userJson
						.getString("followedCount");
				normalFocusCountView
						.setText(followedCountString
								+ " "
								+ getResources()
										.getString(R.string.ren_follow));
			} else if (viewType.equals("admin")) {
				dialogView = inflater
						.inflate(
								R.layout.live_userinfo_admin_dialogfragment,
								null, false);
				adminNickView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_admin_nick);
				adminMedalView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_admin_medal);
				adminAvatarView = (ImageView) dialogView
						.findViewById(R.id.live_userinfo_admin_avatar);
				adminAgeView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_admin_age);
				adminProvinceView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_admin_province);
				adminCityView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_admin_city);
				adminDescView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_admin_desc);
				adminFocusLayout = (RelativeLayout) dialogView
						.findViewById(R.id.live_userinfo_admin_focus_relativelayout);
				adminFocusCountView = (TextView) dialogView
						.findViewById(R.id.live_userinfo_admin_focus);
				adminFocusTextView = (TextView) dialogView.
						findViewById(R.id.live_userinfo_admin_focus_textview);
				adminFocusImage = (ImageView) dialogView
						.findViewById(R.id.live_userinfo_admin_focus_image);
				adminPublicSayToButton = (Button) dialogView
						.findViewById(R.id.live_userinfo_admin_pulicsayto);
				adminPrivateSayToButton = (Button) dialogView
						.findViewById(R.id.live_userinfo_admin_privatesayto);
				adminKickButton = (Button) dialogView
						.findViewById(R.id.live_userinfo_admin_kick);
				adminGagButton = (Button) dialogView
						.findViewById(R.id.live_userinfo_admin_gag);
				adminSexImage = (ImageView) dialogView
						.findViewById(R.id.live_userinfo_admin_sex_image);
				adminWealthView = (ImageView) dialogView
						.findViewById(R.id.live_userinfo_admin_wealth);
				enterRoomLayout = dialogView
						.findViewById(R.id.live_userinfo_enter_room_layout);
				enterRoomButton = (Button) dialogView
						.findViewById(R.id.live_userinfo_enter_room);
				enterRoomButton.setOnClickListener(this);
				adminFocusLayout.setOnClickListener(this);
				adminFocusImage.setOnClickListener(this);
				adminPublicSayToButton.setOnClickListener(this);
				adminPrivateSayToButton.setOnClickListener(this);
				adminKickButton.setOnClickListener(this);
				adminGagButton.setOnClickListener(this);
				// An already gagged user gets the cancel label; toggleGag reads the same flag to
				// choose the action type.
				if (userJson.getBoolean("gagged")) {
					adminGagButton.setText(getResources().getString(
							R.string.live_userinfo_gag_cancel_text));
				}
				// show up to three cached badge icons, newest first
				if(userJson.has("eventBadgeList")&&!userJson.getString("eventBadgeList").equals("null")){
					JSONArray medals = userJson.getJSONArray("eventBadgeList");
					List<JSONObject> list = new ArrayList<JSONObject>();
					for (int i = 0; i < medals.length(); i++) {
						list.add(medals.getJSONObject(i));
					}
					if ((list != null)) {
						Collections.reverse(list);
						for (int i = 0; i < list.size(); i++) {
							if (i < 3) {
								String icon = list.get(i)
										.getString("iconUrl");
								if (!StringUtils.isEmpty(icon)) {
									adminMedalView.setVisibility(View.VISIBLE);
									File imgFile = ImageLoader.getInstance().getDiskCache().get(icon);
									if ((imgFile != null) && (imgFile.exists())) {
										try {
											Bitmap bitmap = decodeBadgeFile(imgFile);
											SpannableString ss = ProfileNavigator.toImageSpan(roomActivity,
													bitmap);
											adminMedalView.append(ss);
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
				ImageLoader.getInstance().displayImage(
						ImageUrlBuilder.build(userJson.getString("avatar"),
								200, 200, 0), adminAvatarView);
				if (!userJson.getBoolean("anchor")) {
					int wealthLevel = userJson.getInt("wealthLevel");
					int wealthLevelResId = roomActivity.getResources()
							.getIdentifier("wealth" + wealthLevel,"drawable", roomActivity.getPackageName());
					adminWealthView.setBackgroundResource(wealthLevelResId);
					enterRoomLayout.setVisibility(View.GONE);
				} else {
					int anchorLevel = userJson.getInt("anchorLevel");
					int anchorLevelResId = roomActivity.getResources()
							.getIdentifier("anchor" + anchorLevel, "drawable",roomActivity.getPackageName());
					adminWealthView.setBackgroundResource(anchorLevelResId);
					enterRoomLayout.setVisibility(View.VISIBLE);
				}
				adminNickView.setText(StringUtils.decodeText(userJson
						.getString("nick")));
				adminAgeView.setText(userJson.getInt("age") + "");
				adminProvinceView.setText(userJson.getString("province"));
				adminCityView.setText(userJson.getString("city"));
				String intro = userJson.getString("intro");
				if (!TextUtils.isEmpty(intro )&& !"null".equals(intro)) {
					adminDescView.setText(StringUtils
							.decodeText(userJson.getString("intro")));
				}
				int sex = userJson.getInt("sex");
				if ((sex == 0) || (sex == 1)) {
					adminSexImage.setImageResource(R.drawable.male);
					adminPublicSayToButton.setText(getResources().getString(R.string.live_userinfo_pulicsaytomale));
					adminPrivateSayToButton.setText(getResources().getString(R.string.live_userinfo_privatesaytomale));
				} else if (sex == 2) {
					adminSexImage.setImageResource(R.drawable.female);
					adminPublicSayToButton.setText(getResources().getString(R.string.live_userinfo_pulicsaytofemale));
					adminPrivateSayToButton.setText(getResources().getString(R.string.live_userinfo_privatesaytofemale));
				}
				if (!userJson.getBoolean("followed")) {
					adminFocusImage.setImageResource(R.drawable.focus_heart);
					adminFocusTextView.
					setText(roomActivity.getResources().getString(R.string.live_focus_text));
				} else {
					adminFocusImage.setImageResource(R.drawable.focused_heart);
					adminFocusTextView.
					setText(roomActivity.getResources().getString(R.string.live_focused_text));
				}
				String followedCountString = userJson
						.getString("followedCount");
				adminFocusCountView
						.setText(followedCountString
								+ " "
								+ getResources()
										.getString(R.string.ren_follow));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null when viewType matched none of the three branches.
		return dialogView;
	}

	/**
	 * Ids from both the normal and admin layouts are checked, since only one layout exists at a
	 * time; any exception (JSON, number parsing, null) is caught and printed, so a click never
	 * propagates an error out of the dialog.
	 */
	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			if (id == R.id.live_userinfo_normal_focus_relativelayout || id == R.id.live_userinfo_normal_focus_image) {
				toggleFollow();
			} else if (id == R.id.live_userinfo_normal_pulicsayto) {
				sayToPublic();
				// Runs after sayToPublic has already dismissed the dialog; refreshChatState uses
				// only roomActivity, so it still works.
				refreshChatState();
			} else if (id == R.id.live_userinfo_normal_privatesayto) {
				sayToPrivate();
				refreshChatState();
			} else if (id == R.id.live_userinfo_admin_focus_relativelayout || id == R.id.live_userinfo_admin_focus_image) {
				toggleAdminFollow();
			} else if (id == R.id.live_userinfo_admin_pulicsayto) {
				sayToPublic();
				refreshChatState();
			} else if (id == R.id.live_userinfo_admin_privatesayto) {
				sayToPrivate();
				refreshChatState();
			} else if (id == R.id.live_userinfo_admin_kick) {
				kickUser();
			} else if (id == R.id.live_userinfo_admin_gag) {
				toggleGag();
			} else if (id == R.id.live_userinfo_enter_room) {
				enterRoom();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Without login it shows the login window and closes this dialog; with login it sends a Follow
	 * or UnFollow message and updates the views and userJson right away, without waiting for a
	 * reply. E.g. count 120 and not followed: the click shows 121 and marks followed, and a second
	 * click sends UnFollow and shows 120.
	 */
	private void toggleFollow() throws JSONException{
		if(!LoginInfo.isLogin()){
			new LoginWindowDialogFragment().show(
					roomActivity.getSupportFragmentManager(),
					"loginWindowDialogFragment");
			dismiss();
		} else {
			if (!userJson.getBoolean("followed")) {
				FollowAction followAction = new FollowAction();
				// userId is stored as text and parsed to long; non-numeric text throws
				// NumberFormatException, which onClick catches.
				followAction.setFollowId(Long.parseLong(userJson
						.getString("userId")));
				roomActivity.sendMessage(followAction.toString());
				normalFocusImage.setImageResource(R.drawable.focused_heart);
				normalFocusTextView.
				setText(roomActivity.getResources().getString(R.string.live_focused_text));
				// Writing the flag back is what sends the next click to the other branch.
				userJson.put("followed", true);
				userJson.put("followedCount", userJson.getInt("followedCount") + 1);
				String followedCountString = userJson.getInt("followedCount")
						+ "";
				normalFocusCountView
						.setText(followedCountString
								+ " "
								+ getResources()
										.getString(R.string.ren_follow));
				LiveAnchor liveAnchor = roomActivity.getAnchor();
				// The toast appears only when the room's anchor is known and the viewed user is
				// not that anchor.
				if(liveAnchor!=null&&!liveAnchor.getUserId().equals(userJson.getString("userId"))){
					String followSuccess = getResources().getString(R.string.follow_success);
					Toast.makeText(roomActivity, followSuccess, Toast.LENGTH_SHORT).show();
				}
			} else {
				UnFollowAction unfollowAction = new UnFollowAction();
				unfollowAction.setFollowId(Long.parseLong(userJson
						.getString("userId")));
				roomActivity.sendMessage(unfollowAction.toString());
				normalFocusImage.setImageResource(R.drawable.focus_heart);
				normalFocusTextView.
				setText(roomActivity.getResources().getString(R.string.live_focus_text));
				userJson.put("followed", false);
				userJson.put("followedCount", userJson.getInt("followedCount") - 1);
				String followedCountString = userJson.getInt("followedCount")
						+ "";
				normalFocusCountView
						.setText(followedCountString
								+ " "
								+ getResources()
										.getString(R.string.ren_follow));
				LiveAnchor liveAnchor = roomActivity.getAnchor();
				if(liveAnchor!=null&&!liveAnchor.getUserId().equals(userJson.getString("userId"))){
					String notFollowSuccess = getResources().getString(R.string.not_follow_success);
					Toast.makeText(roomActivity, notFollowSuccess, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Same flow as toggleFollow, but it updates the admin views and always shows the toast, with
	 * no anchor check.
	 */
	private void toggleAdminFollow() throws JSONException{
		if(!LoginInfo.isLogin()){
			new LoginWindowDialogFragment().show(
					roomActivity.getSupportFragmentManager(),
					"loginWindowDialogFragment");
			dismiss();
		}else{
			if (!userJson.getBoolean("followed")) {
				FollowAction followAction = new FollowAction();
				followAction.setFollowId(Long.parseLong(userJson
						.getString("userId")));
				roomActivity.sendMessage(followAction.toString());
				adminFocusImage.setImageResource(R.drawable.focused_heart);
				adminFocusTextView.
				setText(roomActivity.getResources().getString(R.string.live_focused_text));
				userJson.put("followed", true);
				userJson.put("followedCount", userJson.getInt("followedCount") + 1);
				String followedCountString = userJson.getInt("followedCount")
						+ "";
				adminFocusCountView
						.setText(followedCountString
								+ " "
								+ getResources()
										.getString(R.string.ren_follow));
				String followSuccess = getResources().getString(R.string.follow_success);
				Toast.makeText(roomActivity, followSuccess, Toast.LENGTH_SHORT).show();
			} else {
				UnFollowAction unfollowAction = new UnFollowAction();
				unfollowAction.setFollowId(Long.parseLong(userJson
						.getString("userId")));
				roomActivity.sendMessage(unfollowAction.toString());
				adminFocusImage.setImageResource(R.drawable.focus_heart);
				adminFocusTextView.
				setText(roomActivity.getResources().getString(R.string.live_focus_text));
				userJson.put("followed", false);
				userJson.put("followedCount", userJson.getInt("followedCount") - 1);
				String followedCountString = userJson.getInt("followedCount")
						+ "";
				adminFocusCountView
						.setText(followedCountString
								+ " "
								+ getResources()
										.getString(R.string.ren_follow));
				String notFollowSuccess = getResources().getString(R.string.not_follow_success);
				Toast.makeText(roomActivity, notFollowSuccess, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sets the chat target with broadcast level 0; the dialog is dismissed on both paths, so a
	 * logged-out user sees only the login window.
	 */
	private void sayToPublic() throws JSONException{
		if(!LoginInfo.isLogin()){
			new LoginWindowDialogFragment().show(
					roomActivity.getSupportFragmentManager(),
					"loginWindowDialogFragment");
		}else{
			SpeaktoUser speaktoUser = new SpeaktoUser();
			speaktoUser.setUserId(userJson.getString("userId"));
			speaktoUser.setNick(userJson.getString("nick"));
			roomActivity.setSpeakUser(speaktoUser);
			roomActivity.setBroadcastLevel(0);
		}
		dismiss();
	}

	/**
	 * The sender may chat privately if it is the room's current anchor or has a wealth level of 3
	 * or more.
	 */
	@SuppressLint("ShowToast")
	private void sayToPrivate() throws JSONException{
		if(!LoginInfo.isLogin()){
			new LoginWindowDialogFragment().show(
					roomActivity.getSupportFragmentManager(),
					"loginWindowDialogFragment");
		}else{
			User me = roomActivity.getCurrentUser();
			// E.g. a non-anchor at wealth level 2 takes the else branch, while level 3 proceeds.
			if (me.isCurrentAnchor() || me.getWealthLevel() >= 3) {
				SpeaktoUser speaktoUser = new SpeaktoUser();
				speaktoUser.setUserId(userJson.getString("userId"));
				speaktoUser.setNick(userJson.getString("nick"));
				roomActivity.setSpeakUser(speaktoUser);
				// onEnterRoomSuccess is invoked only when the host's fragment back stack holds
				// entries.
				if(roomActivity.getSupportFragmentManager().getBackStackEntryCount() > 0){
					roomActivity.onEnterRoomSuccess();
				}
				roomActivity.setBroadcastLevel(3);
				// The emoji panel is hidden and the input is focused before the room mode changes.
				roomActivity.getSpeakFragment().hideEmojiWindow();
				roomActivity.getSpeakFragment().requestInputFocus();
				// Mode 4 is applied 100 ms later through the handler; the runnable keeps its own
				// reference to roomActivity, so it runs even though the dialog is dismissed at the
				// end of this method.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						roomActivity.setRoomMode(4);
					}
				}, 100);
			} else {
				// private chat needs a wealth level of at least 3: offer recharge instead
				dismiss();
				// Positive opens RechargeActivity; negative does nothing beyond closing the
				// prompt.
				CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
				commonDialogFragment.setLayoutRes(R.layout.common_dialog_white_theme2line_layout);
				commonDialogFragment.setContent(roomActivity.getResources().getString(R.string.live_toast_3_fu_not_allow_talk_private), null, roomActivity.getResources().getString(R.string.live_toast_3_fu_need), null, null, null, 
						roomActivity.getResources().getString(R.string.live_toast_3_fu_cancel), roomActivity.getResources().getString(R.string.live_toast_3_fu_go));
				commonDialogFragment.setListener(new CommonDialogFragment.DialogButtonListener() {
					
					@Override
					public void onPositiveClick() {
						Intent intent = new Intent();
						intent.setClass(roomActivity, RechargeActivity.class);
						roomActivity.startActivity(intent);
					}
					
					@Override
					public void onNegativeClick() {}
				});
				commonDialogFragment.show(roomActivity.getSupportFragmentManager(), "CommonDialogFragment");
				// Returns early because dismiss already ran before the prompt; the final dismiss
				// runs only on the logged-out and allowed paths.
				return;
			}
		}
		dismiss();

	}
	
	/**
	 * No login check and no local state change: resets broadcast level to 0, sends the kick
	 * message for the target userId, then closes.
	 */
	private void kickUser() throws JSONException{
		roomActivity.setBroadcastLevel(0);
		KickUserAction kickUserAction = new KickUserAction();
		kickUserAction.setUserId(userJson.getString("userId"));
		roomActivity.sendMessage(kickUserAction.toString());
		dismiss();
	}
	
	/**
	 * Sends type 1 when the user is not gagged and type 0 when gagged; userJson is not updated,
	 * but the dialog closes, and its label is set again from the "gagged" value in the JSON it is
	 * next opened with.
	 */
	private void toggleGag() throws JSONException{
		if (!userJson.getBoolean("gagged")) {
			GagUserAction blockUserAction = new GagUserAction();
			blockUserAction.setLiveId(roomActivity.getRoom().getLiveId());
			blockUserAction.setUserId(userJson.getString("userId"));
			blockUserAction.setType(1);
			roomActivity.sendMessage(blockUserAction.toString());
		} else {
			GagUserAction blockUserAction = new GagUserAction();
			blockUserAction.setLiveId(roomActivity.getRoom().getLiveId());
			blockUserAction.setUserId(userJson.getString("userId"));
			blockUserAction.setType(0);
			roomActivity.sendMessage(blockUserAction.toString());
		}
		dismiss();
	}
	
	/**
	 * A missing or null roomId leaves -1, and only positive ids count; e.g. roomId 0 or null shows
	 * the system-error toast.
	 */
	private void enterRoom() throws JSONException{
		int roomId = -1;
		if(!userJson.isNull("roomId"))
			roomId = userJson.getInt("roomId");
		
		if(roomId>0){
			// LiveActivity starts with this roomId and roomType 0, and the current activity
			// finishes, only when roomId differs from roomActivity.getRoomType(); equal values
			// just dismiss.
			if(roomId!=roomActivity.getRoomType()){
				Intent intent =new Intent();
				intent.setClass(roomActivity, LiveActivity.class);
				intent.putExtra("roomId", roomId);
				intent.putExtra("roomType", 0);
				startActivity(intent);
				roomActivity.finish();
			}
			dismiss();
		} else {
			String systemErr = getResources().getString(R.string.toast_system_error);
			Toast.makeText(roomActivity, systemErr, Toast.LENGTH_SHORT).show();
			dismiss();
		}
	}
	
	/**
	 * Closes the stream in finally even if decoding throws, and only prints a close failure;
	 * decodeStream returns null for data it cannot decode.
	 */
	private static Bitmap decodeBadgeFile(File file) throws FileNotFoundException {
		FileInputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Public; if the host reports muted, calls its onLeaveRoomSuccess. The null check matters
	 * because roomActivity is set only in onCreate.
	 */
	public void refreshChatState(){
		if (roomActivity!=null){
			LogUtils.debug("LiveUserinfoDialogFragment","show---->"+roomActivity.isMuted());
			if (roomActivity.isMuted()){
				roomActivity.onLeaveRoomSuccess();
			}
		}
	}
	
}

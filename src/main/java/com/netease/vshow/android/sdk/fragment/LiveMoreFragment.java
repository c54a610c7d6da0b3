/*
 * Backs the "more" panel of a live room. It inflates a set of action icons and an anchor summary
 * card, then sends each click to the host LiveActivity: it changes the room mode, pushes a child
 * fragment, opens another activity or shows the login dialog. The anchor card is filled only when
 * updateAnchorInfo or refreshFollowCount is called, using the anchor, room type and level config
 * held by the host. For the group icon, group state cached on the host is used first. Without it,
 * queryGroupStatus sends a request with this fragment as handler, and onSuccess builds a
 * JoinGroupEntity and stores it back on the host. The host must be a LiveActivity, since onAttach
 * and onCreate cast it to that type.
 */
package com.netease.vshow.android.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.action.GuardInfoAction;
import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.activity.RechargeActivity;
import com.netease.vshow.android.sdk.activity.SpecialActivity;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.entity.GroupInfo;
import com.netease.vshow.android.sdk.entity.GuardInfoEntity;
import com.netease.vshow.android.sdk.entity.JoinGroupEntity;
import com.netease.vshow.android.sdk.entity.LiveAnchor;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.ImageUrlBuilder;
import com.netease.vshow.android.sdk.utils.ProfileNavigator;
import com.netease.vshow.android.sdk.utils.RegionLookup;
import com.netease.vshow.android.sdk.utils.StringUtils;
import com.netease.vshow.android.sdk.view.AnchorUpgradeView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多按钮的fragment
 *
 */
public class LiveMoreFragment extends Fragment implements View.OnClickListener, JsonResponseHandler {
    private ImageView privateChatImage;
    private ImageView songImage;
    private ImageView guardImage;
    private ImageView chargeImage;
    private ImageView groupImage;
    private ImageView shareImage;
    private ImageView reportImage;
    private ImageView mallImage;
    private ImageView privateChatTipImage;
    /**
     * The host activity, assigned in both onAttach and onCreate; every click handler reads anchor,
     * guard and group state from it or changes its room mode.
     */
    private LiveActivity liveActivity;
    /**
     * Taken from the host in onCreate and fetched again on demand in onClick and openGuard if
     * still null; the song and report panels are added through it into R.id.live_bottom_fragment.
     */
    private FragmentManager fragmentManager;

    // for anchorinfo
    private ImageView anchorAvatar;
    private TextView anchorNick;
    private TextView roomIdText;
    private TextView provinceText;
    private TextView cityText;
    private TextView introText;
    private TextView focusText;
    private AnchorUpgradeView upgradeView;
    private ImageView levelImage;
    private TextView upgradeText;

    /**
     * Written only by onSuccess from the server's flags; together they choose the open-group
     * status stored on the host.
     */
    private boolean hasGroup = false;
    private boolean isAnchor = false;
    private ImageView skinAnchorImage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a LiveActivity; the room status is set as
        // soon as the panel attaches.
        liveActivity = (LiveActivity) getActivity();
        liveActivity.setRoomStatus(3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveActivity = (LiveActivity) getActivity();
        fragmentManager = liveActivity.getSupportFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the XML root's layout params are not resolved against
        // a container; the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.live_more_fragment, null, false);
        privateChatImage = (ImageView) view.findViewById(R.id.live_more_private_chat_imageview);
        privateChatTipImage = (ImageView) view.findViewById(R.id.live_more_private_chat_msg_tip);
        songImage = (ImageView) view.findViewById(R.id.live_more_song_imageview);
        guardImage = (ImageView) view.findViewById(R.id.live_more_guard_imageview);
        chargeImage = (ImageView) view.findViewById(R.id.live_more_charge_imageview);
        groupImage = (ImageView) view.findViewById(R.id.live_more_group_imageview);
        shareImage = (ImageView) view.findViewById(R.id.live_more_share_imageview);
        reportImage = (ImageView) view.findViewById(R.id.live_more_report_imageview);
        mallImage = (ImageView) view.findViewById(R.id.live_more_mall_imageview);
        skinAnchorImage = (ImageView) view.findViewById(R.id.live_middle_nav_skin_anchor);

        privateChatImage.setOnClickListener(this);
        songImage.setOnClickListener(this);
        guardImage.setOnClickListener(this);
        chargeImage.setOnClickListener(this);
        groupImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        reportImage.setOnClickListener(this);
        mallImage.setOnClickListener(this);
        // bindAnchorViews also makes this fragment the avatar's click listener, which is why
        // onClick handles the avatar id.
        bindAnchorViews(view);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Covers a click that arrives while the manager field is still null.
        if (fragmentManager == null) {
            fragmentManager = getActivity().getSupportFragmentManager();
        }
        int id = v.getId();
        if (id == R.id.live_anchor_desc_avatar) {
            // Opens the profile for the host anchor's user id.
            ProfileNavigator.openProfile(liveActivity, liveActivity.getAnchor().getUserId());
        } else if (id == R.id.live_more_private_chat_imageview) {// 悄悄话
            // Switches the host to mode 4, hides the unread tip and turns speaking off, and only
            // then asks the speak fragment to refresh its hint, so the refresh sees the new mode
            // and speak flag.
            liveActivity.setRoomMode(4);
            privateChatTipImage.setVisibility(View.GONE);
            liveActivity.setSpeakEnabled(false);
            liveActivity.getSpeakFragment().updateHintText();
        } else if (id == R.id.live_more_song_imageview) {
            // 歌曲
            liveActivity.setRoomMode(5);
            // Adds the song panel with slide animations under the tag "liveSongFragment" and puts
            // it on the back stack so Back removes it; refreshUI receives the host right after the
            // commit call.
            LiveSongFragment songFragment = new LiveSongFragment();
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                    .add(R.id.live_bottom_fragment, songFragment, "liveSongFragment").addToBackStack((String) null).commit();
            songFragment.refreshUI(liveActivity);
        } else if (id == R.id.live_more_guard_imageview) {
            // 守护
            openGuard(liveActivity.getGuardInfo());
        } else if (id == R.id.live_more_group_imageview) {
            // 群聊
            if (!LoginInfo.isLogin()) {
                LoginWindowDialogFragment loginWindowDialogFragment = new LoginWindowDialogFragment();

                loginWindowDialogFragment.show(liveActivity.getSupportFragmentManager(), "loginWindowDialogFragment");

            } else {
                // Group state cached by an earlier onSuccess comes first: status 2 shows the "no
                // group" toast and status 1 checks membership. With no cache, a missing anchor or
                // anchor id shows the data-fail toast instead of sending a request without an
                // anchorId.
                if (liveActivity.getJoinGroup() != null) {
                    JoinGroupEntity jgroup = liveActivity.getJoinGroup();
                    if (jgroup.getOpenGroupStatus() == 2) {
                        String toastText = getResources().getString(R.string.live_toast_group_not_have);
                        Toast.makeText(liveActivity, toastText, Toast.LENGTH_SHORT).show();
                    } else if (jgroup.getOpenGroupStatus() == 1) {// has group
                        if (jgroup.isHasJoinedGroup()) {// user is in group
                        } else {
                        }
                    }
                } else if (liveActivity.getAnchor() == null || liveActivity.getAnchor().getUserId() == null) {
                    String toastText = getResources().getString(R.string.toast_get_data_fail);
                    Toast.makeText(liveActivity, toastText, Toast.LENGTH_SHORT).show();
                } else {
                    // Passing this fragment as handler sends the reply to onSuccess or onFailure
                    // below.
                    queryGroupStatus(liveActivity.getAnchor().getUserId(), this);
                }
            }
        } else if (id == R.id.live_more_charge_imageview) {
            // 充值
            if (!LoginInfo.isLogin()) {
                LoginWindowDialogFragment loginWindowDialogFragment = new LoginWindowDialogFragment();

                loginWindowDialogFragment.show(liveActivity.getSupportFragmentManager(), "loginWindowDialogFragment");

            } else {
                // Recharge opens only for logged-in users; others get the same login dialog as the
                // group icon.
                Intent intent = new Intent(liveActivity, RechargeActivity.class);
                liveActivity.startActivity(intent);
            }
        } else if (id == R.id.live_more_share_imageview) {
            // 分享
            if (liveActivity.isRoomOwner()) {
                liveActivity.setRoomMode(8);
            }
        } else if (id == R.id.live_more_report_imageview) {
            // 举报
            liveActivity.setRoomMode(9);
            // The report panel is pushed the same way as the song panel, under the tag
            // "liveReportFragment".
            LiveReportFragment fragment = new LiveReportFragment();
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                    .add(R.id.live_bottom_fragment, fragment, "liveReportFragment").addToBackStack((String) null).commit();
        } else if (id == R.id.live_more_mall_imageview) {
            // 商城
        }
    }

    /**
     * A reply is handled only when it has both "hasGroup" and "isAnchor"; any other reply is
     * dropped with no toast. Example: {"hasGroup":false,"isAnchor":true} gives status 2 and the
     * "no group" toast, and both true gives status 1. When isAnchor is false the status keeps the
     * JoinGroupEntity default.
     */
    @Override
    public void onSuccess(final String url, final int statusCode, final Header[] headers, final JSONObject response) {

        if (response.has("hasGroup") && response.has("isAnchor")) {

            // Every read below uses getBoolean or getString, so any missing "group" field or
            // wrongly typed flag throws JSONException. Because setJoinGroup comes after all
            // parsing, that failure leaves the host's cached group unchanged and only shows the
            // data-fail toast.
            JoinGroupEntity jgroup = new JoinGroupEntity();
            try {
                hasGroup = response.getBoolean("hasGroup");
                isAnchor = response.getBoolean("isAnchor");
                if (response.has("group")) {
                    GroupInfo tmpInfo = new GroupInfo();
                    JSONObject groupObject = response.getJSONObject("group");
                    tmpInfo.setGroupId(groupObject.getString("id"));
                    tmpInfo.setGroupName(groupObject.getString("name"));
                    tmpInfo.setRoomId(groupObject.getString("roomId"));
                    tmpInfo.setOwnerId(groupObject.getString("ownerId"));
                    jgroup.setGroupInfo(tmpInfo);
                }
                // Without "isRoomUser" the joined flag keeps the entity's default.
                if (response.has("isRoomUser")) {
                    boolean isRoomUser = response.getBoolean("isRoomUser");
                    jgroup.setHasJoinedGroup(isRoomUser);
                }
                if (isAnchor && !hasGroup) {
                    jgroup.setOpenGroupStatus(2);
                } else if (isAnchor && hasGroup) {
                    jgroup.setOpenGroupStatus(1);
                }

                // Caching on the host lets the next group click use the cached branch in onClick
                // instead of sending another request.
                liveActivity.setJoinGroup(jgroup);

                if (jgroup != null) {
                    if (jgroup.getOpenGroupStatus() == 2) {
                        String toastText = getResources().getString(R.string.live_toast_group_not_have);
                        Toast.makeText(liveActivity, toastText, Toast.LENGTH_SHORT).show();
                    } else if (jgroup.getOpenGroupStatus() == 1) {// has group
                        if (jgroup.isHasJoinedGroup()) {// user is in group

                        } else {

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                String toastText = getResources().getString(R.string.toast_get_data_fail);
                Toast.makeText(liveActivity, toastText, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onFailure(String url, int statusCode, Header[] headers, Throwable throwable, String responseString) {
        // Any failed request shows the same data-fail toast that a parse error shows.
        String toastText = getResources().getString(R.string.toast_get_data_fail);
        Toast.makeText(liveActivity, toastText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the anchor id together with the current login values from LoginInfo (user id, token,
     * timestamp, random) to BASE_URL plus "/chat/message/anchor.htm". The caller picks the handler
     * that gets the reply.
     */
    public void queryGroupStatus(String anchorId, JsonResponseHandler handler) {

        RequestParams params = new RequestParams();
        params.put("anchorId", anchorId);
        params.put("userId", LoginInfo.getUserId());
        params.put("token", LoginInfo.getNewToken());
        params.put("timeStamp", LoginInfo.getTimestamp());
        params.put("random", LoginInfo.getRandom());
        String url = new StringBuilder().append(AppConfig.BASE_URL).append("/chat/message/anchor.htm").toString();
        HttpClient.request(url, params, handler);
    }

    /**
     * Must run on the inflated view before updateAnchorInfo, since that method writes into these
     * fields.
     */
    private void bindAnchorViews(View view) {
        anchorAvatar = (ImageView) view.findViewById(R.id.live_anchor_desc_avatar);
        anchorNick = (TextView) view.findViewById(R.id.live_anchor_desc_nick);
        roomIdText = (TextView) view.findViewById(R.id.live_anchor_desc_room_id);
        provinceText = (TextView) view.findViewById(R.id.live_anchor_desc_province);
        cityText = (TextView) view.findViewById(R.id.live_anchor_desc_city);
        introText = (TextView) view.findViewById(R.id.live_anchor_desc_intro);
        focusText = (TextView) view.findViewById(R.id.live_anchor_desc_focus);
        upgradeView = (AnchorUpgradeView) view.findViewById(R.id.live_anchor_desc_upgrade);
        upgradeText = (TextView) view.findViewById(R.id.live_anchor_upgrade_text);
        levelImage = (ImageView) view.findViewById(R.id.live_anchor_desc_level);
        anchorAvatar.setOnClickListener(this);
    }

    /**
     * Does nothing when the host has no anchor. The room-id label is the live_more_room_id text
     * plus a space plus getRoomType, and province and city ids are turned into names through
     * RegionLookup.
     */
    public void updateAnchorInfo() {
        try {
            LiveAnchor anchor = liveActivity.getAnchor();
            if (anchor != null) {
                ImageLoader.getInstance().displayImage(ImageUrlBuilder.build(anchor.getAvatar(), 200, 200, 0),
                        anchorAvatar);
                anchorNick.setText(StringUtils.formatText(anchor.getNick()));
                String roomTip = liveActivity.getResources().getString(R.string.live_more_room_id);
                roomIdText.setText(new StringBuilder().append(roomTip).append(" ").append(liveActivity.getRoomType()).toString());
                int province = anchor.getProvinceId();
                int city = anchor.getCityId();
                String pString = RegionLookup.getProvinceName(liveActivity, province);
                String cString = RegionLookup.getCityName(liveActivity, city);

                provinceText.setText(pString);
                cityText.setText(cString);
                // The intro is set only when it is non-null, non-empty and not the literal text
                // "null"; otherwise the label keeps its earlier text.
                if (anchor.getIntro() != null && !"null".equals(anchor.getIntro())
                        && !TextUtils.isEmpty(anchor.getIntro())) {
                    introText.setText(StringUtils.formatText(anchor.getIntro()));
                }
                boolean isfollowed = anchor.isFollowed();
                // Example: a followed count of 1200 gives "1200 " followed by the ren_follow text.
                String followNum = new StringBuilder().append(anchor.getFollowedCount()).toString();
                String followText = getResources().getString(R.string.ren_follow);
                focusText.setText(new StringBuilder().append(followNum).append(" ").append(followText).toString());

                int anchorLevel = anchor.getAnchorLevel();
                // The drawable is found by name: level 5 looks up a drawable called "anchor5" in
                // the host's package.
                int anchorResourceId = getResources().getIdentifier("anchor" + anchorLevel, "drawable",
                        liveActivity.getPackageName());
                levelImage.setImageResource(anchorResourceId);

                String toLevelUp = getResources().getString(R.string.remain2);
                String expUp = getResources().getString(R.string.exp_level_up);
                int exp = anchor.getUpAnchorLevelScore();
                // Joined with no spaces: the remain2 text, the remaining score, then the
                // exp_level_up text.
                upgradeText.setText(new StringBuilder().append(toLevelUp).append(exp).append(expUp).toString());

                // The level config is keyed by the level as a string, so level 5 reads the object
                // at "5" and takes its "nextScore" as the bar's total, with the remaining score as
                // the lack. A missing key throws JSONException, which is only logged: the text
                // fields above are already updated but the progress view keeps its old values.
                JSONObject anchorConfigLevelInfo = liveActivity.getAnchorLevelConfig().getJSONObject(
                        new StringBuilder().append(anchorLevel).toString());
                int total = anchorConfigLevelInfo.getInt("nextScore");
                int lack = anchor.getUpAnchorLevelScore();
                upgradeView.setTotalScore(total);
                upgradeView.setLackScore(lack);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logged-out users get the login dialog. When logged in, guard info that is null or has a zero
     * month price, year price or item id shows a failure toast and sends a GuardInfoAction to the
     * host, and the guard page is not opened on this click.
     */
    public void openGuard(GuardInfoEntity entity) {
        if (LoginInfo.isLogin()) {
            if (entity == null || (entity.getGuardPriceMonth() == 0) || (entity.getGuardPriceYear() == 0)
                    || (entity.getItemId() == 0)) {
                Toast.makeText(liveActivity, liveActivity.getResources().getString(R.string.live_fetch_guard_info_failed),
                        Toast.LENGTH_SHORT).show();
                GuardInfoAction action = new GuardInfoAction();
                if (liveActivity != null) {
                    liveActivity.sendMessage(action.toString());
                }
                return;
            }
            String endUrl = null;
            String nick = null;


            Intent intent = new Intent(liveActivity, SpecialActivity.class);

            if (entity != null) {
                if (liveActivity != null && liveActivity.getNick() != null) {
                    try {
                        nick = URLEncoder.encode(liveActivity.getNick(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // The nick is URL-encoded as UTF-8 first. Example: item 12, month 30, year 300 and
                // nick "a b" give "?itemId=12&guardPriceMonth=30&guardPriceYear=300&nick=a+b".
                String pamaters = "?itemId=" + entity.getItemId() + "&guardPriceMonth=" + entity.getGuardPriceMonth()
                        + "&guardPriceYear=" + entity.getGuardPriceYear() + "&nick=" + nick;

                endUrl = "http://www.host.example/special/openguard" + pamaters;
            }
            intent.putExtra("url", endUrl);
            intent.putExtra("title", liveActivity.getResources().getString(R.string.live_open_guard));
            // Started from the fragment, so the result for request code 100 comes back to this
            // fragment's onActivityResult.
            startActivityForResult(intent, 100);
        } else {
            if (fragmentManager == null) {
                fragmentManager = getActivity().getSupportFragmentManager();
            }
            LoginWindowDialogFragment loginWindowDialogFragment = new LoginWindowDialogFragment();

            loginWindowDialogFragment.show(fragmentManager, "loginWindowDialogFragment");

        }
    }

    /**
     * Rewrites only the follow label, as the count followed directly by the ren_follow text. It
     * needs an anchor on the host and a created view.
     */
    public void refreshFollowCount() {
        LiveAnchor anchor = liveActivity.getAnchor();
        String followNum = new StringBuilder().append(anchor.getFollowedCount()).toString();
        focusText.setText(followNum);
        focusText.append(getActivity().getResources().getText(R.string.ren_follow));
    }
}

/*
 * Shows a gift store for one target user and sends a chosen gift to them. onCreate reads the
 * target's id, name, gender, a tracking anchor and an optional preselected gift from the
 * arguments. initViews builds the list and header, shows a progress dialog and starts the
 * received-gift count loader; onStart starts the shop list loader. onLoadFinished fills the
 * counter and list, sets vipType and may launch SendGiftActivity at once for the preselected gift.
 * onActivityResult then either finishes after a successful send or shows a limit dialog when the
 * result is 633.
 */
package com.netease.huatian.module.profile.gift.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BackHandler;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONGiftShopList;
import com.netease.huatian.jsonbean.JSONProfileGift;
import com.netease.huatian.module.profile.gift.adapter.NewGiftShopListAdapter;
import com.netease.huatian.module.profile.gift.loader.GetGiftShopListLoader;
import com.netease.huatian.module.profile.gift.loader.GetUserGiftNumberLoader;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.sfmsg.SFBridgeManager;

/**
 * 礼物商城
 */
public class NewGiftShopFragment extends BaseJsonLoaderFragment implements View.OnClickListener {
    /**
     * Argument keys written by both intent factories and read back in checkAndSetArgument.
     */
    private static final String USER_ID = "USER_ID";
    private static final String USER_NAME = "USER_NAME";
    private static final String GIFT_TO_SEND = "GIFT_TO_SEND";
    private static final String USER_GENDER = "USER_GENDER";

    private static final String ANCHOR = "ANCHOR";
    /**
     * Loader ids that onCreateLoader maps to the count loader and the shop list loader.
     */
    private static final int LOADER_GIFT_NUMBER = 1000;
    private static final int LOADER_GIFT_SHOP_LIST = 1001;

    /**
     * Request code for SendGiftActivity, matched in onActivityResult.
     */
    private static final int SEND_GIFT_REQUEST_CODE = 2000;

    private String userId;
    private String userName;
    /**
     * Picks the his/her wording on the friend button and the gender code 1 or 2 sent to
     * GiftFriendFragment.
     */
    private boolean isMale;
    private String anchor;

    private NewGiftShopListAdapter adapter;


    /**
     * Stacked counters: up shows the current count and down always holds one more, so sliding both
     * up reveals the next value.
     */
    private TextView downNumTextView;
    private TextView upNumTextView;
    private TextView titleTextView;
    private Button giftFriendBtn;
    ListView giftList;
    Button giftBackBtn;
    RelativeLayout giftFriendLayout;
    RelativeLayout giftBackLayout;
    View headerView;
    private CustomProgressDialog progressDialog;
    /**
     * Parsed from the shop list response, 0 when the value is not numeric; 8 selects the SVIP
     * header, and the value is forwarded to SendGiftActivity.
     */
    int vipType;
    /**
     * Gift to open the send screen for once the list loads; it is reset to null after use.
     */
    private JSONGiftShopList.JSONGiftShopItem giftToSend;

    /**
     * Builds an intent that hosts this fragment in BaseFragmentActivity without a preselected
     * gift.
     */
    public static Intent getNewGiftShopFragmentIntent(Context context, String userId, String name, String anchor, int userGender) {
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, userId);
        bundle.putString(USER_NAME, name);
        bundle.putString(ANCHOR, anchor);
        bundle.putInt(USER_GENDER, userGender);
        return SingleFragmentHelper.createIntentByName(context, NewGiftShopFragment.class.getName(),
                "NewGiftShopFragment", bundle, null, BaseFragmentActivity.class);
    }


    /**
     * A null giftItem leaves GIFT_TO_SEND out of the bundle, so checkAndSetArgument sets
     * giftToSend to null.
     */
    public static Intent getNewGiftShopFragmentIntent(Context context, String userId, String name, String anchor, int userGender, JSONGiftShopList.JSONGiftShopItem giftItem) {
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, userId);
        bundle.putString(USER_NAME, name);
        bundle.putString(ANCHOR, anchor);
        bundle.putInt(USER_GENDER, userGender);
        if (null != giftItem) {
            bundle.putSerializable(GIFT_TO_SEND, giftItem);
        }
        return SingleFragmentHelper.createIntentByName(context, NewGiftShopFragment.class.getName(),
                "NewGiftShopFragment", bundle, null, BaseFragmentActivity.class);
    }

    /**
     * Reports a tracking event tagged with the anchor from the arguments; it is skipped when no
     * activity is attached.
     */
    private void anchor(String id) {
        if (getActivity() != null) {
            AnchorUtil.report(getActivity(), anchor, id);
        }
    }

    /**
     * With no arguments, every field keeps its default: null strings, false for isMale and no
     * pending gift.
     */
    private void checkAndSetArgument() {
        if (null == getArguments()) {
            return;
        }
        userId = getArguments().getString(USER_ID);
        userName = getArguments().getString(USER_NAME);
        anchor = getArguments().getString(ANCHOR);
        int userGender = getArguments().getInt(USER_GENDER);
        isMale = GenderUtils.isMaleCode(userGender);
        if (getArguments().getSerializable(GIFT_TO_SEND) != null) {
            giftToSend = (JSONGiftShopList.JSONGiftShopItem) getArguments().getSerializable(GIFT_TO_SEND);
        } else {
            giftToSend = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateViewNR, because initViews needs isMale, anchor,
        // userId and userName.
        checkAndSetArgument();
        anchor("进入商城");
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.new_gift_shop_layout, container, false);
        initViews(root);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Requests the shop list on every start, so returning to this screen refreshes the list
        // and vipType.
        startLoader(LOADER_GIFT_SHOP_LIST, null);
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void initViews(View root) {
        giftFriendLayout = (RelativeLayout) root.findViewById(R.id.gift_friend_layout);
        giftFriendBtn = (Button) root.findViewById(R.id.gift_friend_btn);
        // Formats gift_shop_friend with the his or her string, chosen by isMale.
        giftFriendBtn.setText(String.format(getString(R.string.gift_shop_friend), getString(isMale ? R.string.his_string : R.string.her_string)));
        giftBackLayout = (RelativeLayout) root.findViewById(R.id.gift_back_layout);
        giftBackBtn = (Button) root.findViewById(R.id.gift_back_btn);
        upNumTextView = (TextView) root.findViewById(R.id.up_num);
        downNumTextView = (TextView) root.findViewById(R.id.down_num);
        giftFriendLayout.setOnClickListener(this);
        giftFriendBtn.setOnClickListener(this);
        giftBackLayout.setOnClickListener(this);
        giftBackBtn.setOnClickListener(this);
        giftList = (ListView) root.findViewById(R.id.gift_list);
        giftList.setVerticalScrollBarEnabled(false);
        giftList.setDividerHeight(Utils.dipToPx(getActivity(), 2.0F));
        // The list fills its parent with zero margins.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        giftList.setLayoutParams(lp);
        headerView = View.inflate(getActivity(), R.layout.gift_shop_head_layout, null);
        titleTextView = (TextView) headerView.findViewById(R.id.gift_shop_title);
        // The header is added before setAdapter, which older ListView versions require.
        giftList.addHeaderView(headerView);
        giftList.setSelector(R.color.base_transparent);

        // The adapter starts with no items; onLoadFinished supplies them once the shop list
        // arrives.
        adapter = new NewGiftShopListAdapter(getContext(), null, anchor);
        adapter.setOnItemClickListener(new NewGiftShopListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(JSONGiftShopList.JSONGiftShopItem item) {
                // Tapping an item opens the send screen for a result, passing the friend button as
                // the source view and the current vipType.
                SendGiftActivity.startFromView(NewGiftShopFragment.this, SEND_GIFT_REQUEST_CODE, item, userId, userName, giftFriendBtn, vipType);
            }
        });
        giftList.setAdapter(adapter);

        // This dialog is dismissed only in the shop list branch of onLoadFinished.
        progressDialog = new CustomProgressDialog(getContext());
        progressDialog.show();
        // Loads how many gifts the target user has received, to fill the two counters.
        startLoader(LOADER_GIFT_NUMBER, null);

        StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.color_primary_red));
        StatusBarCompat.applyDefault(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The caller gets result 3002 before this screen
        // finishes.
        if (requestCode == SEND_GIFT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                anchor("赠送成功");
                showNumberChangeAnimation();
                getActivity().setResult(3002);
                // Without result data, result stays empty and the toast shows only
                // presend_success; otherwise the text is joined below it on a new line.
                String result = "";
                if (data != null) {
                    result = data.getStringExtra(
                            "send_gift_result");
                }

                String message = getResources().getString(
                        R.string.presend_success);
                if (!TextUtils.isEmpty(result)) {
                    message = message + "\n" + result;
                }
                CustomToast.showThrottledShortText(getActivity(),
                        message);
                // Broadcasts bridge events 1034 with the target id and 1020 with TRUE and an empty
                // string before the screen closes.
                SFBridgeManager.send(1034, userId);
                SFBridgeManager.send(1020, Boolean.TRUE, "");

                getActivity().finish();

            } else if (resultCode == 633) {
                // The dialog title and body come from the result; checkZmcredit defaults to 0 when
                // absent.
                String msgTitle = data.getStringExtra("msgTitle");
                String msgContent = data.getStringExtra("msgContent");
                final int checkZmcredit = data.getIntExtra("checkZmcredit", 0);
                CustomDialog dialog = new CustomDialog(getActivity(),
                        R.layout.break_send_gift_limit_layout);
                dialog.setDialogTitle(msgTitle);
                dialog.setMessage(msgContent);
                dialog.setLeftButton(R.string.immediate_upgrade_svip,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The upgrade button opens the VIP product screen with its
                                // purchase button shown and the buy source set to svip_gift_store.
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("showButton", true);
                                bundle.putString("buyfrom", "svip_gift_store");
                                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), VipMemberProductFragment.class.getName(), "VipMemberProductFragment", bundle, null, BaseFragmentActivity.class);
                                startActivity(intent);
                            }
                        });
                dialog.setRightButton(R.string.immediate_authrity,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The authentication button routes to the default auth URL, or to
                                // the ZM credit URL when checkZmcredit is nonzero.
                                String url = ApiUrls.URL_AUTH_DEFAULT;
                                if (checkZmcredit != 0) {
                                    url = ApiUrls.URL_AUTH_ZM_CREDIT;
                                }
                                Postcard postcard = Router.build(url);
                                postcard.setFrom("from_profile");
                                postcard.navigate(getActivity());
                            }
                        });
                dialog.show();
            }
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
    }

    @Override
    public void onClick(View v) {
        // Both the friend layout and its button open GiftFriendFragment; both back views give
        // BackHandler the first chance and call onBackClick only when it returns false.
        switch (v.getId()) {
            case R.id.gift_friend_layout:
            case R.id.gift_friend_btn:
                Bundle bundle = new Bundle();
                bundle.putString("user_id", userId);
                bundle.putString("user_name", userName);
                // Gender is re-encoded as 1 for male and 2 otherwise.
                bundle.putInt("user_gender", isMale ? 1 : 2);
                bundle.putString("anchor_gift_shop", anchor);
                startActivity(SingleFragmentHelper.createIntentByName(getActivity(), GiftFriendFragment.class.getName(), "GiftFriendFragment", bundle, null, BaseFragmentActivity.class));
                break;
            case R.id.gift_back_btn:
            case R.id.gift_back_layout:
                if (!BackHandler.handleBack(getActivity(), getArguments())) {
                    onBackClick();
                }
                break;
            default:
                break;

        }
    }

    private void showNumberChangeAnimation() {
        // A counter reading 99 or 99+ would pass two digits after a send, so both views switch to
        // the capped text instead of animating.
        if (upNumTextView.getText().toString().equals("99+")
                || upNumTextView.getText().toString().equals("99")) {
            upNumTextView.setText(R.string.more_than_ninety_nine);
            downNumTextView.setText(R.string.more_than_ninety_nine);
        } else {
            // If the text does not parse, num stays 0 and the animation path is taken.
            int num = 0;
            try {
                num = Integer.parseInt(upNumTextView.getText().toString());
            } catch (Exception e) {
                L.error(e);
            }
            // Counts from 0 to 99 animate; negative or larger values show the capped text.
            if (num <= 99 && num >= 0) {
                numberUpAnimation();
            } else {
                upNumTextView.setText(R.string.more_than_ninety_nine);
                downNumTextView.setText(R.string.more_than_ninety_nine);
            }
        }
    }


    private void numberUpAnimation() {
        // Moves from 0 to 24 dp upward over 500 ms; the same Animation instance runs on both
        // counters so they move in step.
        Animation animation = new TranslateAnimation(0, 0, 0, -Utils.dipToPx(getActivity(), 24.0F));
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide both counters step up by one, e.g. up "5" and down "6" become
                // "6" and "7", keeping down one ahead of up.
                String up = 1 + Integer.parseInt(upNumTextView.getText().toString()) + "";
                String down = 1 + Integer.parseInt(downNumTextView.getText().toString()) + "";
                upNumTextView.setText(up);
                downNumTextView.setText(down);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        upNumTextView.startAnimation(animation);
        downNumTextView.startAnimation(animation);
    }

    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
        // Unknown ids fall through and return null.
        switch (id) {
            case LOADER_GIFT_NUMBER:
                return new GetUserGiftNumberLoader(getContext(), userId);
            case LOADER_GIFT_SHOP_LIST:
                return new GetGiftShopListLoader(getContext());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase jsonBase) {
        if (loader instanceof GetUserGiftNumberLoader) {
            if (jsonBase instanceof JSONProfileGift) {
                JSONProfileGift giftNumber = (JSONProfileGift) jsonBase;
                // totalSize arrives as a string; above 99 both counters show the capped text,
                // otherwise e.g. "7" gives up 7 and down 8.
                if (Integer.parseInt(giftNumber.page.totalSize) > 99) {
                    upNumTextView.setText(R.string.more_than_ninety_nine);
                    downNumTextView.setText(R.string.more_than_ninety_nine);
                } else {
                    upNumTextView.setText(giftNumber.page.totalSize);
                    String number = 1 + Integer.parseInt(giftNumber.page.totalSize) + "";
                    downNumTextView.setText(number);
                }
            }
        } else if (loader instanceof GetGiftShopListLoader) {
            if (jsonBase instanceof JSONGiftShopList) {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                JSONGiftShopList jsonGiftShopList = (JSONGiftShopList) jsonBase;
                // Integer.valueOf throws NumberFormatException for null or non-numeric text, so
                // vipType falls back to 0.
                try {
                    vipType = Integer.valueOf(jsonGiftShopList.vipType);
                } catch (NumberFormatException e) {
                    vipType = 0;
                }
                // The response's gift list replaces whatever the adapter held before.
                adapter.setItems(jsonGiftShopList.giftDatas);

                // vipType 8 shows the SVIP title as plain, unclickable text; any other value shows
                // an HTML title that opens the VIP purchase screen with buy source gift_list.
                if (vipType == 8) {
                    titleTextView.setText(getString(R.string.gift_shop_svip_title));
                    titleTextView.setClickable(false);
                } else {
                    titleTextView.setText(Html.fromHtml(getString(R.string.gift_shop_not_svip_title)));
                    titleTextView.setClickable(true);
                    titleTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            VipMemberProductFragment.startWithBuyFrom(getActivity(), "gift_list", null,
                                    "svip_gift_store");
                        }
                    });
                }
                // The preselected gift is sent only after the list arrives, so vipType is already
                // known; clearing it stops a later reload in onStart from opening the send screen
                // again.
                if (null != giftToSend) {
                    SendGiftActivity.startFromView(NewGiftShopFragment.this, SEND_GIFT_REQUEST_CODE, giftToSend, userId, userName, giftFriendBtn, vipType);
                    giftToSend = null;
                }
            }
        }
    }

}

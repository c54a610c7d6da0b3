/*
 * Shows a bottom panel for picking a gift during a voice chat, adding a short message and sending
 * it, and keeps the displayed coin balance in step with the server. The gift list comes from
 * GiftModule, whose download callbacks drive the loading, empty and retry states; the adapter
 * keeps one gift selected and locks the third slot until the intimacy level reaches 6. Send posts
 * the selected gift through NetApi: on success the gift is played through PhoneFragmentPresenter,
 * stored in history and the panel slides out, while a low-balance reply opens a dialog that leads
 * to payment. onPayResult reads the tag given to the payment screen and either resends the same
 * gift or refreshes the balance over the socket. Hiding runs a slide-out animation that ends in a
 * fragment hide transaction, and showing the panel again refreshes the balance.
 */
package com.netease.huatian.phone.gift;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.JSONGiftBean.CallGift;
import com.netease.huatian.module.trade.PayOrderHelper;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.phone.PhoneCallStatics;
import com.netease.huatian.phone.PhoneFragmentModule;
import com.netease.huatian.phone.PhoneFragmentPresenter;
import com.netease.huatian.phone.bean.GiftPhoneStaticBean;
import com.netease.huatian.phone.bean.GiftSendParamBean;
import com.netease.huatian.phone.bean.IntimacyCharmValueBean;
import com.netease.huatian.phone.bean.IntimacyParamBean;
import com.netease.huatian.phone.bean.PhoneBalanceResult;
import com.netease.huatian.phone.bean.PhoneGiftReceiveBean;
import com.netease.huatian.phone.bean.PhoneGiftSendResult;
import com.netease.huatian.phone.bean.PhoneHistoryGiftBean;
import com.netease.huatian.phone.bean.UnityBasePhoneStaticBean;
import com.netease.huatian.phone.bean.UnityHttpPhoneStaticBean;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.HTCustomDialog;
import com.netease.huatian.view.HorizontalListView;
import com.netease.huatian.view.KeyBoardFrameLayout;
import com.netease.sfmsg.SFBridgeManager;

import java.util.List;

/**
 * 送礼界面
 *
 */
public class PhoneGiftFragment extends BaseFragment implements GiftModule.GiftDownloadListener {
    private HorizontalListView mGiftListView;
    private GiftAdapter mAdapter;
    private KeyBoardFrameLayout mKeyboardFl;//当前键盘在不在
    public static final int INTIMACY_LIMIT = 6000;
    /**
     * Tag passed to the payment screen when a send failed for lack of coins; onPayResult matches
     * it to resend the same gift.
     */
    private final String PHONE_GIFT_DEBT = "phone_gift_debt";
    /**
     * Tag for a plain top-up from the charge button; onPayResult matches it to refresh the balance
     * only.
     */
    private final String PHONE_GIFT_CHARGE = "phone_gift_charge";

    //用户所拥有的的金币
    private TextView mCoinNumberTv;
    private TextView mwordsNumberTv;
    private View mScrollView;
    private TextView mEmptyTipsTv;
    private TextView mRetryTv;
    private View mEmptyViewContainer;
    private EditText mGiftInputEt;

    private TextView mSendTv;
    private SocketMessageCallback<PhoneBalanceResult> phoneBalanceResultSocketMessageCallback;

    /**
     * Stays "" when there are no arguments; if arguments exist but lack the key, Bundle.getString
     * yields null instead.
     */
    private String mCurChatUserId = "";
    private String mChatUserName = "";
    /**
     * Kept as a field so that onPayResult can resend the same message after a debt payment, when
     * the input box may have changed.
     */
    private String mAttachMsg = "";

    @Override
    public void initViews(View contentView) {

        // Both values are read before any listener is built, because the send click and
        // addHistoryGift use them.
        Bundle args = getArguments();
        if(args != null) {
            mCurChatUserId = args.getString("chat_user_id");
            mChatUserName = args.getString("chat_user_name");
        }

        // The host action bar is hidden so that only the sliding gift panel is visible.
        getActionBarHelper().getRootView().setVisibility(View.GONE);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap outside only closes the keyboard; a tap with no keyboard shown
                // slides the whole panel away through showView(false).
                if(mKeyboardFl.isKeyboardShown()){
                    KeyBoardUtil.hideKeyBoard(getActivity());
                } else {
                    showView(false);
                }
            }
        });

        contentView.findViewById(R.id.charge_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCharge();
            }
        });

        mGiftListView = (HorizontalListView) contentView.findViewById(R.id.call_gift_list);
        mKeyboardFl = (KeyBoardFrameLayout) contentView.findViewById(R.id.keyboard_fl);
        mCoinNumberTv = (TextView) contentView.findViewById(R.id.coin_number_tv);
        mwordsNumberTv = (TextView) contentView.findViewById(R.id.number_tv);
        mScrollView =  contentView.findViewById(R.id.call_content);
        mEmptyTipsTv = (TextView) contentView.findViewById(R.id.empty_tips);
        mEmptyViewContainer = contentView.findViewById(R.id.empty_view_rl);
        mRetryTv = (TextView)contentView.findViewById(R.id.gift_retry_tv);
        mAdapter = new GiftAdapter();
        mGiftListView.setAdapter(mAdapter);
        mSendTv = (TextView) contentView.findViewById(R.id.call_send_gift_tv);
        mGiftInputEt = (EditText)contentView.findViewById(R.id.gift_input_et);
        mGiftInputEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGiftInputEt.setCursorVisible(true);
            }
        });
        mGiftInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int number = 0;
                if(s != null){
                    number = s.length();
                }
                // Shows the current length against 7, for example "3/7" after typing three
                // characters; the listener only counts and does not cut the text.
                mwordsNumberTv.setText(String.valueOf(number) + "/7");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input falls back to a default greeting string, so the request never
                // carries an empty attachMsg.
                if(TextUtils.isEmpty(mGiftInputEt.getText())){
                    mAttachMsg = getActivity().getResources().getString(R.string.nice_to_know_you);
                } else {
                    mAttachMsg = mGiftInputEt.getText().toString();
                }

                // Uses the adapter's current selection; with no gifts this is a blank CallGift
                // from getSelectedGift.
                sendGiftRequest(mAdapter.getSelectedGift(), mAdapter.getSelectedGiftFileName(), mCurChatUserId, mAttachMsg);
                KeyBoardUtil.hideKeyBoard(getActivity());
                // Disabled to block repeat sends while the request is in flight; onError and
                // onSuccess enable it again.
                mSendTv.setEnabled(false);
            }
        });

        // The listener is registered before the state is read, so a download that finishes after
        // this check still reaches onDownloadFinish or onFailedLoadingConfig.
        GiftModule.getInstance().setDownloadListener(this);
        // Handles a download that already finished before the view existed; any other state is
        // left to the listener callbacks.
        if (GiftModule.getInstance().getDownloadState() == GiftModule.GiftDownloadState.SUCCESS) {
            mAdapter.notifyDataSetChanged();
            if (mAdapter.getCount() <= 0) {
                // Passing View.GONE hides the retry button, because an empty but successful list
                // is not an error.
                showEmptyView(R.string.no_gifts, View.GONE);
            }
        } else if (GiftModule.getInstance().getDownloadState() == GiftModule.GiftDownloadState.FAILED) {
            showEmptyView(R.string.base_loading_failed, View.VISIBLE);
        }

        mRetryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry without a network only shows a toast and does not restart the download.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    GiftModule.getInstance().downloadGiftConfig(getActivity());
                    showEmptyView(R.string.loading_data, View.GONE);
                } else {
                    CustomToast.showToastImmediately(getActivity(), R.string.net_err);
                }
            }
        });
        // Shows the value stored through PhoneFragmentModule.setRoomId; sendGiftRequest and
        // getBalance store the total balance there.
        mCoinNumberTv.setText(PhoneFragmentModule.getInstance().getRoomId());
    }


    /**
     * Only the nickname changes here; mCurChatUserId, the receiver id used for sending, is not
     * updated.
     */
    public void onChatUserChange(String userName){
        mChatUserName = userName;
    }
    /**
     * 增加历史礼物
     */
    private void addHistoryGift(String giftKey, String text, String toUid,CallGift gift) {
        // Builds a received-gift record from the sender's side: the current user is the sender and
        // the nickname is the current chat partner.
        PhoneGiftReceiveBean phoneGiftReceiveBean = new PhoneGiftReceiveBean();
        phoneGiftReceiveBean.setAttachMsg(text);
        phoneGiftReceiveBean.setFromUid(Utils.getUserId(getActivity()));
        phoneGiftReceiveBean.setToUid(toUid);
        phoneGiftReceiveBean.setName(gift.getName());
        phoneGiftReceiveBean.setToNick(mChatUserName);
        phoneGiftReceiveBean.setIcon(gift.getIcon());
        phoneGiftReceiveBean.setAffinity(gift.getAffinity());
        phoneGiftReceiveBean.setGlamourScore(gift.getGlamourScore());
        PhoneHistoryGiftBean bean = new PhoneHistoryGiftBean();
        // The gift file name is the key that countHistoryGifts later uses to count earlier sends
        // of the same gift.
        bean.setGiftFileNameId(giftKey);
        bean.setBean(phoneGiftReceiveBean);
        GiftModule.getInstance().addHistoryGift(bean);
        SFBridgeManager.send(1038);
    }

    /**
     * 获取礼物之间的间距
     */
    private int getHorizontalDividerWidth() {

        // Splits the width left after a 50dp margin and a 285dp block of items into two gaps.
        // Example: 1080px screen at 3x density gives 150px and 855px, so (1080 - 150 - 855) / 2 =
        // 37px.
        int screenWidth = SystemUtils.getScreenWidthSafe(getActivity());
        int horizontalMargin = Utils.dipToPx(getActivity(), 50.0f);
        int giftItemsWidth = Utils.dipToPx(getActivity(), 285.0f);

        return (screenWidth - horizontalMargin - giftItemsWidth) / 2;
    }

    /**
     * 发送通草请求
     */
    private void sendGiftRequest(final CallGift gift, final String giftFileName, final String receiveUserId, final String attachMsg) {
        // A start event is recorded before the request is built; each outcome records its own
        // failed or success event later.
        reportGiftStatic(gift, "send_gift_start", receiveUserId);
        doUnityElkLogReport("send_gift", "用户发礼物 /api/gift/sendGiftForVoiceChat", new UnityHttpPhoneStaticBean());
        // The callbacks below run after Net.executeAsync finishes; they capture the gift, file
        // name, receiver and message as they were at the time of the call.
        NetApi<PhoneGiftSendResult> gitSendApi = new NetApi<PhoneGiftSendResult>() {
            @Override
            protected boolean onError(NetException exception) {
                reportGiftStatic(gift, "send_gift_failed", receiveUserId);
                UnityHttpPhoneStaticBean httpPhoneStaticBean = new UnityHttpPhoneStaticBean();
                httpPhoneStaticBean.code = String.valueOf(exception.getCode());
                httpPhoneStaticBean.apiErrorMessage = exception.getApiErrorMessage();
                doUnityElkLogReport("send_gift_err", "用户发礼物 /api/gift/sendGiftForVoiceChat", httpPhoneStaticBean);
                // Sending is enabled again so that the user can retry after a failure.
                mSendTv.setEnabled(true);
                if (null != getActivity()) {
                    // A message from the server is shown as is; with no message a generic
                    // loading-failed string is used.
                    if (!TextUtils.isEmpty(exception.getApiErrorMessage())) {
                        CustomToast.showTextImmediately(getActivity(), exception.getApiErrorMessage());
                    } else {
                        CustomToast.showToastImmediately(getActivity(), R.string.base_loading_failed);
                    }
                    // Returns true after showing its own toast; when the fragment has no activity
                    // it falls back to super.onError.
                    return true;
                }
                return super.onError(exception);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (mSendTv.isEnabled()) {
                    mSendTv.setEnabled(false);
                }
            }

            @Override
            protected void onSuccess(PhoneGiftSendResult data) {

                // The button is enabled before the activity check, so it is restored even when the
                // result then returns early.
                mSendTv.setEnabled(true);
                UnityHttpPhoneStaticBean httpPhoneStaticBean = new UnityHttpPhoneStaticBean();
                httpPhoneStaticBean.code = data.code;
                httpPhoneStaticBean.apiErrorMessage = data.apiErrorMessage;
                httpPhoneStaticBean.extra = "status : " + data.getStatus();
                // No UI work is done once the activity is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                L.info(PhoneGiftFragment.this.TAG, "method->sendGiftRequest data: " + data);
                // status = 2 要充值的场景，并且更新UI
                if (data.getStatus() == 2) {
                    doUnityElkLogReport("send_gift_insufficient", "用户发礼物 /api/gift/sendGiftForVoiceChat", httpPhoneStaticBean);
                    showChargeDialog(data);

                } else if (data.getStatus() == 1) {
                    doUnityElkLogReport("send_gift_succ", "用户发礼物 /api/gift/sendGiftForVoiceChat", httpPhoneStaticBean);
                    L.info(PhoneGiftFragment.this.TAG, "method->sendGiftRequest send gift ok giftId: " + gift.getId());
                    // Uses up one free unit of this gift if it has any, before the history count
                    // is read.
                    updateFreeGiftCount(gift);
                    int count = GiftModule.getInstance().countHistoryGifts(giftFileName, Utils.getUserId(getActivity()));
                    String littleTitle = "";
                    // The count holds earlier sends of this gift by the current user, so the new
                    // one is count + 1. Example: two earlier sends give "X3"; no earlier sends
                    // give an empty label.
                    if (count > 0) {
                        littleTitle = "X" + String.valueOf(count + 1);
                    }
                    String desc = gift.getName();//显示礼物名字，而不是文本内容
                    GiftSendParamBean paramBean = new GiftSendParamBean(giftFileName, mChatUserName, attachMsg);
                    // The animation is delayed by 500 and marked as sent by the user, with the
                    // gift name as its caption instead of the typed message.
                    paramBean.setDelay(500);
                    paramBean.setMySelf(true);
                    paramBean.setGiftDescription(desc);
                    paramBean.setGiftCountStr(littleTitle);
                    paramBean.setAffinity(gift.getAffinity());
                    paramBean.setGlamourScore(gift.getGlamourScore());
                    PhoneFragmentPresenter.getInstance().showGift(paramBean);
                    // The history entry is added only after it has been counted, so the count
                    // above does not include this send.
                    addHistoryGift(giftFileName, attachMsg, receiveUserId, gift);

                    showView(false);
                    // The new total from the server is stored in the module and shown in the coin
                    // label.
                    PhoneFragmentModule.getInstance().setRoomId(data.getTotalBalanceNum());
                    mCoinNumberTv.setText(data.getTotalBalanceNum());

                    //清除显示的文字
                    mGiftInputEt.setText("");

                    reportGiftStatic(gift, "send_gift_success", receiveUserId);
                }
            }
        };
        // The request carries the gift id, the receiver id and the message.
        gitSendApi.setUrl(ApiUrls.PHONE_SEND_GIFT);
        gitSendApi.addParam("giftId", gift.getId());
        gitSendApi.addParam("receiveUserId", receiveUserId);
        gitSendApi.addParam("attachMsg", attachMsg);
        gitSendApi.get();
        Net.executeAsync(gitSendApi);
    }

    /**
     * A two-button dialog: the positive button opens payment with the data from this failed send,
     * and the negative button only closes the dialog.
     */
    private void showChargeDialog(final PhoneGiftSendResult data) {
        final HTCustomDialog dialog = new HTCustomDialog(getActivity());
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.phone_two_button_dialog, null);
        TextView messageTv = (TextView) contentView.findViewById(R.id.message);
        messageTv.setText(R.string.balance_is_not_ok);
        TextView positiveButton = (TextView) contentView.findViewById(R.id.positive_button);
        positiveButton.setText(R.string.go_to_charge);
        TextView negativeButton = (TextView) contentView.findViewById(R.id.negative_button);
        negativeButton.setText(R.string.cancel);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment opens before the dialog is dismissed; the result comes back through
                // onPayResult with the PHONE_GIFT_DEBT tag.
                toChargeForResult(data);
                dialog.dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        // The dialog can also be closed with back or an outside tap, which just drops the charge
        // flow.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * 免费礼物数量减一，并通知界面更新
     */
    private void updateFreeGiftCount(CallGift gift) {
        // Gifts with no free units are left alone; a free gift loses one unit per successful send.
        int freeAmount = gift.getFreeAmount();
        if (freeAmount > 0) {
            freeAmount -= 1;
            gift.setFreeAmount(freeAmount);
            // When the last free unit is used, the gift config is downloaded again so that the
            // list is refreshed from the server.
            if (gift.getFreeAmount() <= 0) {
                GiftModule.getInstance().downloadGiftConfig(getActivity());
            }

            // Redraws so that the free badge shows the new count, or the price once the count
            // reaches zero.
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root layout params come only from the
        // inflated view.
        return inflater.inflate(R.layout.voice_call_gift_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound first because showView animates mKeyboardFl and mScrollView.
        initViews(view);
        showView(true);
    }

    /**
     * The container is always made visible; the second argument only controls the retry button.
     * The container is hidden again only in onDownloadFinish when gifts exist.
     */
    public void showEmptyView(int resourceId, int visibility) {
        mEmptyViewContainer.setVisibility(View.VISIBLE);
        mEmptyTipsTv.setText(resourceId);
        mRetryTv.setVisibility(visibility);
    }

    /**
     * Holds the gift list and the single selected index, which starts at the first item, and draws
     * locked, free and priced gifts differently.
     */
    class GiftAdapter extends BaseAdapter {
        private int selectedIndex = 0;
        /**
         * The list reference is taken once when the adapter is built; notifyDataSetChanged
         * re-reads this same list.
         */
        private List<CallGift> gifts = GiftModule.getInstance().getCallGifts();
        private int dividerWidth;

        public GiftAdapter(){
            // Computed once, so the gap keeps the screen width it saw when the adapter was built.
            dividerWidth = getHorizontalDividerWidth();
        }

        public CallGift getSelectedGift() {
            // An index past the end, for example 0 on an empty list, returns a blank CallGift
            // instead of throwing.
            if (selectedIndex < gifts.size()) {
                return gifts.get(selectedIndex);
            }

            return new CallGift();
        }

        public String getSelectedGiftFileName() {
            return GiftModule.getGiftKey(getSelectedGift());
        }


        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Views are reused, so every field below is set on each call to clear state left
                // over from a previous position.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.call_gift_item, null);
            }
            final CallGift gift = gifts.get(position);
            ImageView iconIv = (ImageView) convertView.findViewById(R.id.gift_icon_iv);
            TextView giftNameTv = (TextView) convertView.findViewById(R.id.gift_name_tv);
            TextView priceTv = (TextView)convertView.findViewById(R.id.gift_price_tv);
            View giftItemContainer = convertView.findViewById(R.id.gift_item_container);
            TextView intimacyTv = (TextView)convertView.findViewById(R.id.intimacy_tv);
            View intimacyRl = convertView.findViewById(R.id.intimacy_rl);


            // With exactly three gifts the last one gets no right margin set; with any other count
            // every item gets dividerWidth on its right.
            if (getCount() == 3) {
                if(position !=2){ //最后一个的getRight需要设成0
                    ((ViewGroup.MarginLayoutParams) giftItemContainer.getLayoutParams()).setMargins(0, 0, dividerWidth, 0);
                }
            } else {
                ((ViewGroup.MarginLayoutParams) giftItemContainer.getLayoutParams()).setMargins(0, 0, dividerWidth, 0);
            }


            if (selectedIndex == position) {
                giftItemContainer.setSelected(true);
            } else {
                giftItemContainer.setSelected(false);
            }

            // A locked slot loses the selector background, so it shows no pressed or selected
            // state.
            if(isLockedAt(position)){
                giftItemContainer.setBackgroundResource(R.drawable.base_transparent);
            } else {
                giftItemContainer.setBackgroundResource(R.drawable.gift_item_selector);
            }

            int iconWidth = DpAndPxUtils.dpToPx((float) 60);
            Builder imageLoader = ImageLoaderApi.Default.fromUrl(gift.getIcon());
            imageLoader.setFallbackResId(R.drawable.default_rec_img);
            imageLoader.setSize(iconWidth, iconWidth);
            imageLoader.into(iconIv);
            giftNameTv.setText(gift.getName());
            // Default affinity text; the locked branch below clears it.
            intimacyTv.setText(getString(R.string.intimacy_schema) + gift.getAffinity());

            /**
             * 免费礼物的角标
             */
            if (gift.getFreeAmount() > 0) {
                priceTv.setTextColor(getActivity().getResources().getColor(R.color.phone_gift_free));
                priceTv.setText(getString(R.string.phone_free) + gift.getFreeAmount());
                intimacyRl.setVisibility(View.GONE);
            } else {
                priceTv.setTextColor(getActivity().getResources().getColor(R.color.phone_gift_price));
                if (isLockedAt(position)) {
                    // A locked gift shows the affinity score it needs instead of a price, and the
                    // lock badge shows its affinity level, for example "LV.6".
                    priceTv.setText(String.format(getString(R.string.intimacy_with_param), gift.getAffinityScore()));
                    intimacyTv.setText("");
                    intimacyRl.setVisibility(View.VISIBLE);
                    TextView tv = (TextView)convertView.findViewById(R.id.lock_tv);
                    tv.setText("LV." + gift.getAffinityLevel());
                } else {
                    intimacyRl.setVisibility(View.GONE);
                    priceTv.setText(String.valueOf(gift.getPrice()) + getActivity().getResources().getString(R.string.text_coin));
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on a locked slot do nothing, so the selection can never point at it
                    // through the UI.
                    if (isLockedAt(position)) {
                        return;
                    }

                    selectedIndex = position;
                    // The whole list is redrawn so that the old item loses its selected state and
                    // the new one gains it.
                    mAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        public boolean isLockedAt(int postion){
            // Only position 2 can be locked; every other slot is always open.
            if(postion == 2  && isIntimacyLocked()){
                return true;
            }

            return false;
        }

        public boolean isIntimacyLocked(){
            IntimacyParamBean bean = PhoneFragmentModule.getInstance().getIntimacyParam();
            // Locked while the module has no intimacy data or its level is below 6; level 6 and
            // above unlocks.
            return bean == null || bean.level < 6;
        }
    }

    @Override
    public void onStartLoadingConfig() {
        // Shows the loading text with no retry button while the config is fetched.
        showEmptyView(R.string.loading_data, View.GONE);
    }

    /**
     * Does nothing; the list refresh and empty handling run in onDownloadFinish.
     */
    public void onSuccessLoadingConfig() {
    }

    @Override
    public void onFailedLoadingConfig() {
        mAdapter.notifyDataSetChanged();
        // A failed load shows the error text together with the retry button.
        showEmptyView(R.string.base_loading_failed, View.VISIBLE);
    }

    @Override
    public void onStartDownload() {
    }

    @Override
    public void onDownloadFinish() {
        mAdapter.notifyDataSetChanged();
        // An empty list shows the no-gifts text; otherwise the empty view is removed and the list
        // is shown.
        if (mAdapter.getCount() == 0) {
            showEmptyView(R.string.no_gifts, View.GONE);
        } else
            mEmptyViewContainer.setVisibility(View.GONE);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listener so that GiftModule stops calling into this fragment once its views
        // are gone.
        GiftModule.getInstance().setDownloadListener(null);
    }


    public void toCharge() {
        // Opens the coin list as a plain top-up; the tag makes onPayResult only refresh the
        // balance afterwards.
        PayOrderHelper.openCoinList(getActivity(), "", "电话亭礼物", "", "", "", PHONE_GIFT_CHARGE, false);
    }

    public void toChargeForResult(PhoneGiftSendResult entity) {
        // Passes the debt, price, total balance and deal id from the failed send, so that the
        // payment screen can cover that specific gift.
        PayOrderHelper.openCoinListFromActivity(getActivity(), entity.getDebt(), "礼物", entity.getPrice(),
                String.valueOf(entity.getTotalBalance()), entity.getDealId(), PHONE_GIFT_DEBT);
    }


    public void onPayResult(boolean result, String payFrom) {
        L.info(TAG, "method->onPayResult result: " + result + " payFrom: " + payFrom);
        // A failed or cancelled payment does nothing.
        if (!result) {
            return;
        }

        if (PHONE_GIFT_DEBT.equals(payFrom)) {
            // Resends only while the call module is not idle, using the saved selection, receiver
            // and mAttachMsg; otherwise it only shows a toast.
            if(!PhoneFragmentModule.getInstance().isIdle()){
                sendGiftRequest(mAdapter.getSelectedGift(), mAdapter.getSelectedGiftFileName(), mCurChatUserId, mAttachMsg);
            } else {
                CustomToast.showToastImmediately(getActivity(), R.string.chat_user_is_shutted_down);
            }

        } else if (PHONE_GIFT_CHARGE.equals(payFrom)) {
            getBalance();
        }
    }

    private void getBalance() {
        // The callback is created once and reused for every later balance request.
        if (phoneBalanceResultSocketMessageCallback == null) {
            phoneBalanceResultSocketMessageCallback = new SocketMessageCallback<PhoneBalanceResult>(getActivity()) {
                @Override
                public void onSuccess(PhoneBalanceResult entity, int serCode, String serMsg) {
                    // On success the balance is shown and stored in the module as a string; a null
                    // entity only shows the server message if there is one.
                    if (entity != null) {
                        mCoinNumberTv.setText(String.valueOf(entity.getTotalBalance()));
                        PhoneFragmentModule.getInstance().setRoomId(String.valueOf(entity.getTotalBalance()));
                    } else if (getActivity() != null) {
                        if (!TextUtils.isEmpty(serMsg)) {
                            CustomToast.showTextImmediately(getActivity(), serMsg);
                        }
                    }
                }


                @Override
                public void onFailure(int reqCode, int serCode, String serMsg) {
                    L.error(PhoneGiftFragment.this.TAG, "fail to get balance");
                    if (getActivity() != null) {
                        if (!TextUtils.isEmpty(serMsg)) {
                            CustomToast.showTextImmediately(getActivity(), serMsg);
                        }
                    }
                }
            };
        }
        // Sends a request with no body over the shared socket, wrapping the reused callback.
        SocketManager.getInstance().sendRequest((short) 4097, (short) 11, null, new SocketManager.SocketMessageCallbackWrapper<>(phoneBalanceResultSocketMessageCallback));
    }

    public void onIntimacyCharValueUpgrade(IntimacyCharmValueBean intimacyCharmValueBean) {
        // Only a level of 6 or more redraws the list, so that the locked slot can open; isLockedAt
        // reads PhoneFragmentModule, not this bean.
        if(intimacyCharmValueBean == null) return;
        if (intimacyCharmValueBean.getIntimacyLevel() >= 6) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Each time the panel is shown again the balance is refreshed and the slide-in animation
        // plays.
        if (!hidden) {
            getBalance();
            showView(!hidden);
        } else {
            // The cursor is hidden while the panel is hidden; tapping the input shows it again.
            mGiftInputEt.setCursorVisible(false);
        }

    }

    /**
     * 送礼上报
     */
    private void reportGiftStatic(CallGift gift, String action, String uid) {
        GiftPhoneStaticBean bean = new GiftPhoneStaticBean();
        bean.setGiftId(gift.getId());
        bean.setToUid(uid);
        // Nothing is recorded once the fragment has lost its activity.
        if (getActivity() != null) {
            SendStatistic.recordStatistic(action, "voice_chat", bean);
        }
    }

    private void doUnityElkLogReport(String action, String msg, UnityBasePhoneStaticBean bean) {
        // Fills the session uuid and the chat user id into the caller's bean before sending, so
        // every event carries the same call context.
        bean.uuid = PhoneFragmentModule.getInstance().getUuid();
        bean.audio_uid = PhoneFragmentModule.getInstance().getChatUserId();
        PhoneCallStatics.sendUnityStatistic(action, bean);
    }

    //=============垂直上下移动动画==============
    /**
     * 显示或者隐藏礼物界面 ，向上，向下
     */
    public void showView(boolean isShow) {

        // Showing passes no listener; hiding ends in hideSelf once the slide-out animation
        // finishes.
        if(isShow){
           showView(isShow, null);
        } else {
            showView(isShow, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideSelf();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }
    private void showView(boolean isShow, final Animation.AnimationListener listener){
        Animation anima;
        if (isShow) {
            anima = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        } else {
            anima = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);
        }
        // The outer layout fades, while the content slides separately below; only the slide
        // animation gets the listener.
        mKeyboardFl.startAnimation(anima);

        //设置动画的 监听
        if (isShow) {
            anima = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
        } else {
            anima = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
        }

        anima.setAnimationListener(listener);

        mScrollView.startAnimation(anima);
    }

    public void hideSelf(){
        // The fragment is hidden, not removed, so its views and state stay for the next show;
        // commitAllowingStateLoss lets this run even after state has been saved.
        FragmentTransaction transaction =  getFragmentManager().beginTransaction();
        transaction.hide(PhoneGiftFragment.this);
        transaction.commitAllowingStateLoss();
    }
}

/*
 * Shows the signed-in user's own profile page: avatar, name, coin and key balances, VIP card,
 * credit level, verification badges, recent trend photos, and entry rows that route to other
 * screens. Profile data reaches the views in two ways: the observer registered with
 * UserInfoManager calls setViews for the full binding, while the request in updatePersonInfo binds
 * only the chat-up count and trend photos and reports API errors. Two Handler loops rotate text,
 * one through VIP guide lines every 2.5 s and one through welfare tips read from preferences every
 * 3 s. toggleSwitchRunnable starts and stops both loops as the fragment is resumed, paused, hidden
 * or switched away from by tab. Red-dot state for credit and certificates lives in PrefHelper
 * flags, and a debounced refresh runs 2 s after the profile tab is resumed or selected.
 */
package com.netease.huatian.module.profile;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewConfig;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.base.view.headview.service.HeadDataObserver;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.happyevent.view.ActivityHappyEventShare;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.JSONVipGuideTip;
import com.netease.huatian.module.ask.view.AskFragment;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.loveclass.LoveHomeFragment;
import com.netease.huatian.module.main.TabChangeInfo;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.profile.credit.CreditFragment;
import com.netease.huatian.module.profile.credit.CreditType;
import com.netease.huatian.module.profile.credit.CreditUtil;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.prop.view.MallFragment;
import com.netease.huatian.module.sns.InviteUtils;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.StyleHelper;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.interceptor.BezierInterpolator;
import com.netease.huatian.widget.view.pulltorefresh.PullToRefreshLayout;
import com.netease.huatian.widget.view.pulltorefresh.SwipeListener;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示用户资料
 */
public class MyProfileFragment extends BaseFragment implements
        View.OnClickListener, SwipeListener.OnRefreshListener, HeadDataObserver {

    /**
     * Business key used both to register and to unregister this fragment as the default head-data
     * observer, and passed as the buy-from tag when opening the VIP product page, so the two
     * registration calls must keep using the same value.
     */
    public static final String MY_PROFILE_BUSSINESS_KEY = "MyProfileFragment";
    /**
     * Result code that the trend-adding screen may return; it is accepted alongside 102 as a sign
     * that a trend was added and the trend count should grow by one.
     */
    public static final int RESULT_PHOTO_CHANGED = 0xBB9;
    /**
     * Preference flag that is true until the user has seen the credit entry; setCreditNotNew
     * clears it and stamps CREDIT_NEW_TIME_KEY at the same moment.
     */
    private static final String CREDIT_NEW_FLAG_KEY = "pref_key_is_credit_new";
    /**
     * Wall-clock millis when the credit flag was cleared; setViews shows the certificate red dot
     * only once 24 hours have passed since this stamp.
     */
    private static final String CREDIT_NEW_TIME_KEY = "pref_key_is_credit_new_time";
    /**
     * Preference key holding a JSON array of welfare tip objects;
     * updateWelfareTipsDataIfNeedAndRun reloads the list only when this string differs from the
     * last one it parsed.
     */
    private static final String WELFARE_TIPS_KEY = "pref_key_welfare_tips_data";
    /**
     * Guard for preUpdatePersonInfo: true while a delayed refresh is pending, so repeated resume
     * or tab events inside the 2 s window schedule only one request.
     */
    private boolean mPreUpdateUserInfo = false;
    /**
     * Set only in onResume and onPause while the current tab is the profile tab; the delayed
     * refresh checks it so that no request fires if the page was paused in the meantime.
     */
    private boolean mShowMyProfileFragment = false;

    /**
     * Last successful page info delivered by the UserInfoManager observer; several click handlers
     * refuse to navigate while it is null and show an avatar-unready toast instead.
     */
    private JSONUserPageInfo mInfo;
    private PullToRefreshLayout mPullToRefreshLayout;
    private View mUploadAvatar;
    /**
     * Name plus the key and coin balance labels; the key label is hidden for VIP users, and the
     * welfare result handler later reads that visibility back to recover the VIP state.
     */
    private TextView mName, mHuatianKey, mHuatianCoin;
    private ImageView mCarCertificate, mEducationCertificate,
            mCompanyCertificate, mHouseCertificate, mIDCertificate,
            mPhoneCertificate, mRealPhoto;
    /**
     * Status icon for the senior VIP tier; its visibility decides whether the name's right margin
     * reserves extra room for it.
     */
    private ImageView mKaiTongDescTV;
    private ImageView mMyCreditLevel;
    private TextView mInviteAward;
    private TextView mMyCreditDesc;
    private LinearLayout mDynamicLayout;
    /**
     * Switcher that cycles the VIP guide lines; each line is a single-line TextView built by the
     * factory set up in initViews.
     */
    private TextSwitcher mVipDesc;
    private ProgressBar mProfileEditProgress;
    private TextView mProfileEditProgressTv;
    /**
     * Red dot on the credit row, shown only while the credit level is low or middle and the
     * credit-new flag is still set.
     */
    private View mMyCreditRedView;
    private View mCertificateRedView;
    private TextView mVipOpen;//btn
    private View mVipCard;
    private HeadView mAvatar;
    private TextView tvAskTips;
    //用于计算name view宽度相关
    private Runnable mUpdateNameWidthRunnable = null;
    /**
     * Gender is read once in initViews and used for the placeholder avatar and passed to the
     * dynamic and topic screens.
     */
    private int mGender;
    /**
     * Holds the session token captured in onCreate; it is used as the id when requesting user info
     * and passed to other screens as the user id.
     */
    private String mUserId;
    private long mLoadDataTime = 0;
    /**
     * Nickname from the last bound info; the profile-edit entry refuses to open while it is still
     * empty.
     */
    private String mUserName;
    /**
     * Id of the currently selected main tab, set only through onTabChange; while it is null,
     * onResume and preUpdatePersonInfo do nothing.
     */
    private String mTabId;
    private View mContentView;

    /**
     * Tracks in-flight user-info requests so that onDestroy can dispose of them; each request
     * removes itself again on success or error.
     */
    private CompositeDisposable mCompositeDisposables = new CompositeDisposable();
    /**
     * 会员文案轮播
     */
    private Handler mHandler = new Handler();
    /**
     * Rotates vipInfoDescs: it reschedules itself 2500 ms ahead before advancing, so it keeps
     * running until it is removed or one of the guards stops it. The index wraps to 0; with three
     * lines and the index at 2, it becomes 3 and then resets to 0.
     */
    private Runnable loveBroadcastSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops the loop without reposting when the fragment is hidden, the handler was nulled
            // in onDestroy, the activity is gone, or setViews cleared the list.
            if (isHidden() ||
                    mHandler == null ||
                    getActivity() == null ||
                    vipInfoDescs == null) {
                return;
            }
            mHandler.postDelayed(loveBroadcastSwitchRunnable, 2500);
            ++vipInfoDescIndex;
            if (vipInfoDescIndex >= vipInfoDescs.size()) {
                vipInfoDescIndex = 0;
            }
            mVipDesc.setText(vipInfoDescs.get(vipInfoDescIndex));
        }
    };
    //福利中心文字轮播
    private TextSwitcher mWelfareTextSwitcher;
    /**
     * Last preference string that was parsed into mWelfareTipsData; null means nothing has been
     * loaded yet and forces a parse on the next start.
     */
    private String mWelfareTipsJSONString;
    private ArrayList<JSONObject> mWelfareTipsData;
    /**
     * Position of the tip shown last; it is advanced before each read, so with three tips and the
     * index at 0 the first tip shown is the one at position 1.
     */
    private int mWelfareTipsIndex = 0;
    private Handler mWelfareTipsSwitchHandle = new Handler();
    /**
     * Tick of the welfare tip rotation. It does nothing while the switcher is hidden by a positive
     * red-point count or before any data has been loaded.
     */
    private Runnable mWelfareTipsSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWelfareTipsSwitchHandle != null && getActivity() != null) {
                if (mWelfareTextSwitcher.getVisibility() == View.GONE || mWelfareTipsData == null) {
                    return;
                }

                // Nothing to rotate, so a blank line is shown with animation, and the loop stops
                // because nothing is reposted here.
                if (mWelfareTipsData.size() == 0) {
                    showNextWelfareTextForSwitcher("", null, true);
                } else {
                    // Animation, and therefore rescheduling, happens only when there is more than
                    // one tip; a single tip is shown once without motion and the loop ends.
                    updateWelfareTextSwitcherWithObject(mWelfareTipsData.size() > 1);
                }
            }
        }
    };
    /**
     * VIP guide lines to rotate, set only when the guide tips carry more than one line; null tells
     * both the rotation runnable and toggleSwitchRunnable to stay idle.
     */
    private ArrayList<String> vipInfoDescs;
    private int vipInfoDescIndex;

    /**
     * Returns no custom action bar view; together with needActionBarHelper returning false, the
     * page draws its own header from the layout.
     */
    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup actionbarView, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public boolean needActionBarHelper() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once per fragment instance; later requests and navigation extras use this value
        // even if the session changes.
        mUserId = Utils.getSessionToken();
    }

    @Nullable
    @Override
    public View onCreateViewNR(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in mContentView because setViewOnClick and setViews look up child views through it
        // after this method returns.
        mContentView = inflater.inflate(R.layout.my_profile_fragment_layout, null);
        // initViews also registers the user info observer, so the views must all be found before
        // any data can arrive.
        initViews(mContentView);
        return mContentView;
    }

    /**
     * 设置view的点击事件
     *
     * @param viewId 点击view的ids
     */
    private void setViewOnClick(int... viewId) {
        // Each id must exist inside mContentView, because the result of findViewById is used
        // without a null check.
        for (int id : viewId) {
            mContentView.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Binds the full page whenever UserInfoManager publishes new page info; the observer is tied
     * to this fragment's lifecycle, so no manual removal is needed.
     */
    void observerUserInfoChangeEvent() {
        UserInfoManager.getManager().observeUserPageInfo(this, new Observer<JSONUserPageInfo>() {
            @Override
            public void onChanged(@Nullable JSONUserPageInfo userPageInfo) {
                // Null and unsuccessful payloads are ignored, so the page keeps showing the last
                // good data instead of clearing it.
                if (userPageInfo == null)
                    return;
                if (userPageInfo.isSuccess()) {
                    mInfo = userPageInfo;
                    setViews(mInfo);
                    bindChatUpCount(mInfo);
                }
            }
        });
    }

    @Override
    public void initViews(View view) {
        // Gender is fetched before the avatar is set up, because the placeholder icon shown before
        // any data arrives depends on it.
        mGender = GenderUtils.getGender();
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshLayout.setOnRefreshListener(MyProfileFragment.this);
        mAvatar = view.findViewById(R.id.avatar);
        mAvatar.setOnClickListener(this);
        // Placeholder head image shown until setAvatar replaces it with the real avatar or a
        // default picture.
        mAvatar.setHeadImage(StyleHelper.getHomeDynamicIconForGender(mGender), HeadViewConfig.HeadViewType.Normal);
        mInviteAward = (TextView) view.findViewById(R.id.invite_award);
        mUploadAvatar = view.findViewById(R.id.upload_avatar);
        mName = (TextView) view.findViewById(R.id.name);
        mHuatianKey = (TextView) view.findViewById(R.id.huatian_key);
        mHuatianCoin = (TextView) view.findViewById(R.id.huatian_coin);
        mHuatianKey.setOnClickListener(this);
        mHuatianCoin.setOnClickListener(this);

        //svip状态按钮
        mKaiTongDescTV = view.findViewById(R.id.kaitong_vip_desc);
        mKaiTongDescTV.setOnClickListener(this);

        // The switcher is looked up inside the welfare row, which also holds the label and count
        // views used by observeRedPoint.
        mWelfareTextSwitcher = view.findViewById(R.id.my_welfare_rl).findViewById(R.id.tv_label_switcher);
        // The factory builds the two TextViews that the switcher alternates between: single-line,
        // 12 sp, right-aligned, so a tip and its trailing icon line up at the row's end.
        mWelfareTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView welfareTipsTextView = new TextView(getContext());
                welfareTipsTextView.setSingleLine();
                welfareTipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                welfareTipsTextView.setTextColor(ResUtil.getColor(R.color.color999999));
                welfareTipsTextView.setGravity(Gravity.RIGHT);
                return welfareTipsTextView;
            }
        });

        mMyCreditLevel = (ImageView) view.findViewById(R.id.credit_level_iv);
        mMyCreditDesc = (TextView) view.findViewById(R.id.credit_desc);
        mMyCreditRedView = view.findViewById(R.id.credit_read);

        mPhoneCertificate = (ImageView) view.findViewById(R.id.phone_certificate);
        mRealPhoto = (ImageView) view.findViewById(R.id.photo_certificate);
        mIDCertificate = (ImageView) view.findViewById(R.id.id_certificate);
        mHouseCertificate = (ImageView) view.findViewById(R.id.house_certificate);
        mCarCertificate = (ImageView) view.findViewById(R.id.car_certificate);
        mCompanyCertificate = (ImageView) view.findViewById(R.id.company_certificate);
        mEducationCertificate = (ImageView) view.findViewById(R.id.education_certificate);

        mCertificateRedView = view.findViewById(R.id.profile_certificate_red);
        mDynamicLayout = (LinearLayout) view.findViewById(R.id.my_dynamic_layout);

        tvAskTips = (TextView) view.findViewById(R.id.ask_tips);

        mProfileEditProgress = (ProgressBar) view.findViewById(R.id.profile_edit_progress);
        mProfileEditProgressTv = (TextView) view.findViewById(R.id.profile_edit_progress_tv);
        mProfileEditProgressTv.setOnClickListener(this);

        mVipCard = view.findViewById(R.id.layout_vip);
        mVipOpen = mVipCard.findViewById(R.id.btn_vip_open);
        mVipDesc = mVipCard.findViewById(R.id.tv_vip_desc);
        mVipDesc.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // Returning null when detached keeps the factory from building a view with no
                // context.
                if (getContext() == null) {
                    return null;
                }
                // Anonymous TextView that blocks layout requests once text has been set. The flag
                // is set after super.setText, so the first text still triggers a normal layout
                // pass, while later rotations only redraw in place.
                TextView textView = new TextView(getContext()) {
                    boolean textSet;

                    @Override
                    public void requestLayout() {
                        // 设置过文字后不再重新布局
                        if (textSet) {
                            return;
                        }
                        super.requestLayout();
                    }

                    @Override
                    public void setText(CharSequence text, BufferType type) {
                        super.setText(text, type);
                        textSet = true;
                    }
                };
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                textView.setGravity(Gravity.START | Gravity.CENTER);
                textView.setSingleLine();
                // A fixed height of 30 dp with full width keeps every rotated line the same size,
                // which matters because later layout requests are blocked.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DpAndPxUtils.dpToPx(30)
                );
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(layoutParams);
                return textView;
            }
        });

        // Registers this fragment as the click listener for each entry row; onClick then
        // dispatches on the view id.
        setViewOnClick(R.id.layout_vip, R.id.pub_dynamic,
                R.id.my_dynamic_layout,
                R.id.my_credit_layout,
                R.id.my_welfare_rl,
                R.id.my_interest_layout, R.id.my_topic_layout,
                R.id.my_love_layout,
                R.id.my_qa_layout,
                R.id.my_ask_layout,
                R.id.setting_layout,
                R.id.invite_friend_layout,
                R.id.gift_layout,
                R.id.my_decor_layout,
                R.id.certificate_layout,
            R.id.anti_fraud_layout, R.id.service_layout);

        // Registered last, so every view field used by setViews is already assigned when the first
        // value is delivered.
        observerUserInfoChangeEvent();

    }

    /**
     * 设置头像及审核状态
     *
     * @param avatarUrl 头像地址
     */
    public void setAvatar(final String avatarUrl, JSONUserPageInfo info) {
        // With no avatar URL the upload prompt is shown and a default picture is chosen by sex:
        // "2" selects the female image and any other value selects the male one; the status text
        // is cleared and no badge logic runs.
        if (TextUtils.isEmpty(avatarUrl)) {
            mUploadAvatar.setVisibility(View.VISIBLE);
            if (info != null && "2".equalsIgnoreCase(info.sex)) {
                mAvatar.setImageResource(R.drawable.default_female_profile_avatar);
            } else {
                mAvatar.setImageResource(R.drawable.default_male_profile_avatar);
            }
            mAvatar.setAvatarStatusText(false, "");
            return;
        }
        // The image shown here comes from info.avatar, not from avatarUrl, which only decides
        // between the placeholder branch and this one.
        mUploadAvatar.setVisibility(View.GONE);
        if (info != null) {
            // With an avatar box, the head data is cached under the user id and the wrapper draws
            // the avatar from that cache; without one, it draws straight from the avatar URL.
            if (info.avatarBox != null) {
                HeadDataMonitorHelper.getInstance().putHeadViewBean(info.userId, new HeadViewBean(info.avatar, info.avatarBox, info.sex));
                HeadViewWrapper.showNormal(info.userId, mAvatar, 8);
            } else {
                HeadViewWrapper.showNormalByUrl(info.avatar, "", Integer.valueOf(info.sex), mAvatar);
            }
        }
        // The badge order matters: the unreal-or-no-avatar check wins over the in-review check,
        // and with no info at all no badge is shown.
        if (info == null) {
            mAvatar.showAvatarStatus(false, 0);
        } else if (JSONUserPageInfo.isNotRealOrNoAvatarUser(info)) {
            mAvatar.showAvatarStatus(true, R.drawable.profile_avatar_unreal);
        } else if (JSONUserPageInfo.isAvatarChecking(info)) {
            mAvatar.showAvatarStatus(true, R.drawable.profile_avatar_inreview);
        } else {
            mAvatar.showAvatarStatus(false, 0);
        }

    }

    private void bindVisitorNumber(JSONUserPageInfo info) {
    }

    private void bindLikeNumber(JSONUserPageInfo info) {
    }

    /**
     * Switches the welfare row between a numeric badge and the rotating tip text, based on the
     * welfare red-point count.
     */
    private void observeRedPoint() {
        RedPointManager.getInstance().getLiveData(RedPointActualType.WELFARE).observe(this, new Observer<Integer>() {
            TextView labelView;
            TextView tipsView;

            // Finds the label and count views on first use and caches them; it returns null while
            // the fragment has no view, and then onChanged does nothing.
            TextView getTipsView() {
                if (getView() == null) {
                    return null;
                }
                if (tipsView == null) {
                    View welfareLayout = getView().findViewById(R.id.my_welfare_rl);
                    if (welfareLayout != null) {
                        labelView = welfareLayout.findViewById(R.id.tv_label);
                        tipsView = welfareLayout.findViewById(R.id.tips);
                    }
                }
                return tipsView;
            }

            @Override
            public void onChanged(@Nullable Integer count) {
                TextView tipsView = getTipsView();
                if (tipsView == null) {
                    return;
                }
                // A null count is treated as 0, which selects the rotating-tips branch.
                if (count == null) {
                    count = 0;
                }
                // A positive count hides the tip switcher. Because the rotation runnable returns
                // early while the switcher is GONE, this also pauses the loop.
                if (count > 0) {
                    mWelfareTextSwitcher.setVisibility(View.GONE);
                    labelView.setVisibility(View.VISIBLE);
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(String.valueOf(count));
                } else {
                    // When the switcher is coming back from GONE, the paused loop is restarted
                    // after 1000 ms; any pending tick is removed first so that only one stays
                    // queued.
                    if (mWelfareTextSwitcher != null && mWelfareTextSwitcher.getVisibility() == View.GONE) {
                        mWelfareTipsSwitchHandle.removeCallbacks(mWelfareTipsSwitchRunnable);
                        mWelfareTipsSwitchHandle.postDelayed(mWelfareTipsSwitchRunnable, 1000);
                    }
                    mWelfareTextSwitcher.setVisibility(View.VISIBLE);
                    labelView.setVisibility(View.GONE);
                    tipsView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A count of 0 shows a dedicated string resource instead of the digit; any other count is
     * shown as its number.
     */
    private void bindChatUpCount(JSONUserPageInfo mInfo) {
        if (mInfo != null) {
            int chatUpCount = mInfo.chatUpCount;
            if (chatUpCount == 0) {
                tvAskTips.setText(R.string.chat_up_count_zero);
            } else {
                tvAskTips.setText(String.valueOf(chatUpCount));
            }
        }
    }

    /**
     * Shows up to three trend photos, or the default prompt text when there are none. Image views
     * img_1 to img_3 are found by name, and the slots past the photo count are hidden; with two
     * photos, img_1 and img_2 load and img_3 is hidden.
     */
    private void bindDynamicData(JSONUserPageInfo mInfo) {
        if (mInfo == null || mInfo.myTrend == null) {
            return;
        }
        TextView shareLife = (TextView) mDynamicLayout.findViewById(R.id.share_life);
        shareLife.setText(mInfo.myTrend.defaultWord);
        int photoSize = mInfo.myTrend.photoList.size();
        mDynamicLayout.findViewById(R.id.img_layout).setVisibility(photoSize > 0 ? View.VISIBLE : View.GONE);
        shareLife.setVisibility(photoSize > 0 ? View.GONE : View.VISIBLE);
        if (photoSize > 0) {
            for (int i = 0; i < 3; i++) {
                // The ids are resolved at runtime from the names img_1, img_2 and img_3, so the
                // layout must keep those names.
                int imgId = getResources().getIdentifier("img_" + (i + 1), "id", getContext().getPackageName());
                ImageView imageView = (ImageView) mDynamicLayout.findViewById(imgId);
                if (photoSize > i) {
                    String url = mInfo.myTrend.photoList.get(i);
                    // An empty URL hides its slot instead of showing the fallback image.
                    if (!TextUtils.isEmpty(url)) {
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        Builder builder = ImageLoaderApi.Default.fromContext(getContext());
                        builder.setUrl(url);
                        builder.setFallbackResId(R.drawable.default_rec_img);
                        // The request size is taken from the image view's layout params, so the
                        // bitmap is decoded at the size declared in the layout.
                        builder.setSize(params.width, params.height);
                        builder.setCenterCrop(true);
                        builder.into(imageView);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The key balance is hidden for VIP users, while the coin balance is always shown. Callers
     * without fresh VIP data pass the key label's current visibility to keep it unchanged.
     */
    private void bindCoinKey(boolean mIsVip, String key, String balance) {
        mHuatianKey.setText(getString(R.string.my_profile_key_num, String.valueOf(key)));
        mHuatianKey.setVisibility(mIsVip ? View.GONE : View.VISIBLE);
        mHuatianCoin.setText(getString(R.string.my_profile_coin_num, String.valueOf(balance)));
    }

    /**
     * Binds everything from a successful page info: avatar, name colour, balances, VIP card and
     * rotation, invite mark, name margin, credit, verification badges, QA count, certificate red
     * dot and profile completeness.
     */
    private void setViews(JSONUserPageInfo info) {
        setAvatar(info.avatar, info);
        mUserName = info.nickName;
        // VIP here means the check in VipUtils passes; it drives the name colour, the key label
        // visibility and the VIP tier icon.
        boolean mIsVip = VipUtils.isVipType7Or8(info);
        mName.setTextColor(ResUtil.getColor(mIsVip ? R.color.vip_senior_name : R.color.vip_common_name));
        mName.setText(info.nickName);
        bindCoinKey(mIsVip, info.key, String.valueOf(info.balance));

        L.log(TAG, "nickName: " + mUserName + " name view visibility: " + mName.getVisibility());

        mKaiTongDescTV.setImageResource(mIsVip ? R.drawable.svip : R.drawable.svip_disable);
        // Raises the name above its siblings so it draws on top of any overlapping header views.
        mName.bringToFront();

        // The VIP button and text start hidden and the rotation is stopped and cleared, so a
        // payload without guide tips leaves no stale text or running loop.
        mVipOpen.setVisibility(View.INVISIBLE);
        mVipDesc.setVisibility(View.INVISIBLE);
        mHandler.removeCallbacks(loveBroadcastSwitchRunnable);
        vipInfoDescs = null;
        JSONVipGuideTip vipGuideTips = info.vipGuideTips;
        if (vipGuideTips != null) {
            // The button appears only when the payload has non-empty button text.
            if (!TextUtils.isEmpty(vipGuideTips.btnTips)) {
                mVipOpen.setText(info.vipGuideTips.btnTips);
                mVipOpen.setVisibility(View.VISIBLE);
            }

            // The first line is shown at once; rotation starts only when there are at least two
            // lines, with its first switch 2500 ms later.
            if (vipGuideTips.infoCopy != null && !vipGuideTips.infoCopy.isEmpty()) {
                mVipDesc.setText(info.vipGuideTips.infoCopy.get(0));
                if (info.vipGuideTips.infoCopy.size() > 1) {
                    vipInfoDescs = info.vipGuideTips.infoCopy;
                    mHandler.postDelayed(loveBroadcastSwitchRunnable, 2500);
                }
                mVipDesc.setVisibility(View.VISIBLE);
            }
        }

        //邀请奖励标记
        if (info.rewardMarkVisible) {
            mInviteAward.setVisibility(View.VISIBLE);
        } else {
            mInviteAward.setVisibility(View.GONE);
        }

        //设置昵称右边的边界
        if (mUpdateNameWidthRunnable == null) {
            // Created once and reused. It is posted so that it runs after layout, when the VIP
            // icon's visibility is final. The right margin is 20 dp, or 20 + 68 = 88 dp when the
            // VIP icon is visible, so a long name never runs under the icon.
            mUpdateNameWidthRunnable = new Runnable() {

                ViewGroup.MarginLayoutParams layoutParams;
                int baseMargin = dp2px(20);

                @Override
                public void run() {
                    if (getActivity() != null) {
                        int extraMargin = 0;
                        if (mKaiTongDescTV.getVisibility() == View.VISIBLE) {
                            extraMargin = dp2px(68);
                        }

                        if (layoutParams == null) {
                            layoutParams = (ViewGroup.MarginLayoutParams) mName.getLayoutParams();
                        }
                        // Layout params are reassigned only when the margin actually changes,
                        // which avoids an extra layout pass on every bind.
                        if (baseMargin + extraMargin != layoutParams.rightMargin) {
                            layoutParams.rightMargin = baseMargin + extraMargin;
                            mName.setLayoutParams(layoutParams);
                        }
                        L.log(TAG, "name view with: " + mName.getMaxWidth()
                                + " visibility: " + mName.getVisibility() + "txt: " + mName.getText());
                    }
                }
            };
        } else {
            // Any earlier post that has not run yet is removed, so only one margin update is
            // queued per bind.
            mName.removeCallbacks(mUpdateNameWidthRunnable);
        }
        mName.post(mUpdateNameWidthRunnable);

        // Credit level icon, label and red dot come from the numeric credit value; see
        // updateCreditIcon.
        updateCreditIcon(info.credit);

        mPhoneCertificate.setImageResource(TextUtils.equals("true", info.isCheckMobile) ?
                R.drawable.phone_certificate : R.drawable.phone_uncertificate);

        // 真实性验证
        mRealPhoto.setColorFilter(
                info.realManVerifyStatus == 2 ? 0 : 0xFFDDDDDD);
        // Any non-zero real-person status clears the certificate red dot and its preference flag
        // for good.
        if (0 != info.realManVerifyStatus) {
            hideCertificateRed();
        }

        mIDCertificate.setImageResource(TextUtils.equals("true", info.isCheckId) ?
                R.drawable.id_certificate : R.drawable.id_uncertificate);

        mHouseCertificate.setImageResource(info.isCheckHouse ? R.drawable.certificate_house
                : R.drawable.uncertificate_house);
        mCarCertificate.setImageResource(info.isCheckVehicle ? R.drawable.certificate_car
                : R.drawable.uncertificate_car);
        mCompanyCertificate.setImageResource(info.isCheckOccupation ? R.drawable.certificate_company
                : R.drawable.uncertificate_company);
        mEducationCertificate.setImageResource(info.isCheckEducation ? R.drawable.certificate_education
                : R.drawable.uncertificate_education);

        //我的QA
        TextView qa = (TextView) mContentView.findViewById(R.id.my_qa_num);
        qa.setText(getResources().getString(R.string.my_profile_num, info.qaCount));

        bindLikeNumber(info);
        bindVisitorNumber(info);

        // The certificate red dot needs three conditions at once: the certificate flag is still
        // set, the credit flag has already been cleared, and 24 hours have passed since then. With
        // the credit flag cleared at time T, the dot stays hidden at T+23h and appears at T+25h.
        boolean corpCertificate = PrefHelper.getBoolean2("pref_key_is_certificate_new", true);
        boolean isConpNew = PrefHelper.getBoolean2(CREDIT_NEW_FLAG_KEY, true);
        if (corpCertificate && !isConpNew &&
                (System.currentTimeMillis() - PrefHelper.getLong2(CREDIT_NEW_TIME_KEY, 0) >= 24 * 60 * 60 * 1000)) {
            mCertificateRedView.setVisibility(View.VISIBLE);
        } else {
            mCertificateRedView.setVisibility(View.GONE);
        }

        // The label gets the percent sign added, so a value of 60 is shown as "60%" inside the
        // formatted string.
        mProfileEditProgressTv.setText(getString(R.string.profile_edit_layout_text_with_progress, String.valueOf(info.profilePercent).concat("%")));
        mProfileEditProgress.setVisibility(View.VISIBLE);

        // The bar animates from 0 up to the percentage on every bind, over 400 ms with an
        // ease-in-out Bezier curve.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(mProfileEditProgress, "progress", 0, info.profilePercent);
        progressAnimator.setInterpolator(new BezierInterpolator(0.42f, 0, 0.58f, 1));
        progressAnimator.setDuration(400);
        progressAnimator.start();

        mLoadDataTime = System.currentTimeMillis();
    }

    /**
     * Error code 565, or any code that ForbidenUtil treats as forbidden, opens the forbidden
     * dialog; every other code shows the server message as a throttled toast.
     */
    private void parseErrorCode(int errorCode, String errorMessage) {
        if (errorCode != 565 && !ForbidenUtil.isForbidenCode(errorCode)) {
            CustomToast.showThrottledShortText(getActivity(), errorMessage);
        } else {
            ForbidenUtil.showForbidenDialog(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pub_dynamic:
            case R.id.upload_photo:
                // Opens the trend-adding screen; a result code of 102 or RESULT_PHOTO_CHANGED
                // bumps the cached trend count by one.
                Postcard postcard = Router.build("trend", "/add");
                postcard.navigateForResult(getActivity(), new ResultAction() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if ((102 == resultCode) || (resultCode == RESULT_PHOTO_CHANGED)) {
                            if (mInfo != null) {
                                // The count is stored as a string; "5" becomes "6", and a value
                                // that cannot be parsed counts as 0, so it becomes "1".
                                int number = NumberUtils.parseInt(mInfo.trendCount, 0);
                                ++number;
                                mInfo.trendCount = String.valueOf(number);
                            }
                        }
                    }
                });
                AnchorUtil.report(getActivity(), "my_profile", "add_photo");
                break;

            case R.id.my_credit_layout:
                openMyProfileEnter();
                break;

            case R.id.my_welfare_rl:
                // The welfare screen needs the page info as an extra, so the tap is refused with a
                // toast until data has loaded.
                if (mInfo == null) {
                    CustomToast.showToastImmediately(getActivity(), R.string.avatar_unready);
                    break;
                }
                // Clears the welfare red point before navigating, which sends the row back to
                // rotating tips through observeRedPoint.
                RedPointManager.getInstance().clear(RedPointActualType.WELFARE);
                Postcard welfareCard = Router.build("mywelfare");
                welfareCard.withSerializable("UserPageInfo", mInfo);
                welfareCard.navigateForResult(getActivity(), new ResultAction() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            if (data == null) {
                                return;
                            }
                            Bundle bundle = data.getExtras();
                            if (bundle == null || mInfo == null) {
                                return;
                            }
                            // The returned coin count defaults to the current balance when the
                            // extra is missing. It is written into the manager's shared page info,
                            // and the key label's visibility is passed back to keep the VIP state
                            // as it was.
                            int coinNum = bundle.getInt("activity_result_coin_num", mInfo.balance);
                            JSONUserPageInfo info = UserInfoManager.getManager().getUserPageInfo();
                            if (info != null) {
                                info.balance = coinNum;
                                bindCoinKey(mHuatianKey.getVisibility() == View.GONE, info.key, String.valueOf(info.balance));
                            }
                        }
                    }
                });
                SimpleStatics.reportUserEvent(getActivity(), "welfare", "welfare_enter");
                break;

            case R.id.setting_layout:
                Postcard settingPostCard = Router.build("setting");
                settingPostCard.navigateForResult(getActivity(), new ResultAction() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        // A cancelled result leaves the page as it is. Any other result finishes
                        // the host activity after opening either the login route or, when
                        // love_story is true, the happy event share screen.
                        if (resultCode == Activity.RESULT_CANCELED) {
                            return;
                        }
                        boolean loveStory = data.getBooleanExtra("love_story", false);
                        if (!loveStory) {
                            Router.build("login").navigate(getActivity());
                        } else {
                            ActivityHappyEventShare.startActivityForResult(MyProfileFragment.this, 2, null, -1);
                        }
                        getActivity().finish();
                    }
                });
                AnchorUtil.report(getActivity(), "my_profile", "设置");
                break;

            case R.id.gift_layout:
                Postcard postcard2 = Router.build(ApiUrls.COUPON_EXCHANGE_URL);
                postcard2.withString("bundle_type", "exchange_type");
                postcard2.withString("key_from", "zhanghu");
                postcard2.navigate(getActivity());
                AnchorUtil.report(v.getContext(), "couponcode", "couponcode_vippage");
                break;

            case R.id.invite_friend_layout:
                AnchorUtil.report(getActivity(), "invite_settingpage", "invite_settingpage");
                Intent invitedIntent = InviteUtils.createInviteWebIntent(getActivity());
                startActivity(invitedIntent);
                AnchorUtil.report(getActivity(), "my_profile", "邀请好友");
                SimpleStatics.reportUserEvent(getActivity(), "invite", "pageInfo_invite_click");
                break;

            case R.id.layout_vip:
            case R.id.kaitong_vip_desc:
                // Both the VIP card and the VIP tier icon open the same product page, tagged with
                // this fragment's business key.
                VipMemberProductFragment.startWithBuyFrom(getActivity(), MY_PROFILE_BUSSINESS_KEY, "4", "svip_my_profile");
                AnchorUtil.report(getActivity(), "vipclickin", "会员服务页-开通会员");
                break;

            case R.id.my_ask_layout:
                AskFragment.startAskFragment(getActivity());
                break;
            case R.id.my_interest_layout:
                Router.build("mine", "/myintrest").navigate(getActivity());
                AnchorUtil.report(getActivity(), "my_profile", "我的兴趣");
                break;

            case R.id.my_love_layout:
                LoveHomeFragment.startFragment(getActivity());
                break;

            case R.id.my_dynamic_layout:
                Postcard integralCard = Router.build("profile", "/dynamic");
                // The flag is false while page info has not loaded, so the dynamic screen can open
                // before the data arrives.
                integralCard.withBoolean("user_invalid_avatar_msg_reject",
                        mInfo != null && mInfo.invalidAvatarMsgReject);
                integralCard.withString("user_id", mUserId);
                integralCard.withString("user_name", mUserName);
                integralCard.withInt("user_gender", mGender);
                integralCard.navigateForResult(getActivity(), buildUpdateAction());
                AnchorUtil.report(getActivity(), "my_profile", "我的动态");
                break;

            case R.id.love_text:
                LoveHomeFragment.startFragment(getActivity());
                break;

            case R.id.answer_qa:
                Postcard qaPostCard = Router.build("QA");
                qaPostCard.withBoolean("new_icon", false);
                qaPostCard.navigate(getActivity());
                AnchorUtil.report(getActivity(), "my_profile", "answer_qa");
                break;

            case R.id.my_qa_layout:
                Router.build("mine/QAList").navigateForResult(getActivity(), buildUpdateAction());
                AnchorUtil.report(getActivity(), "my_profile", "我的QA");
                break;

            case R.id.my_decor_layout:
                MallFragment.startMallFragment(getActivity());

                break;

            case R.id.certificate_layout:
                if (mInfo == null) {
                    CustomToast.showToastImmediately(getActivity(), R.string.avatar_unready);
                    break;
                }
                Postcard certificatePostCard = Router.build("verify", "/center");
                certificatePostCard.withSerializable("user_page_info_key", mInfo);
                certificatePostCard.navigate(getActivity());
                hideCertificateRed();
                break;

            case R.id.anti_fraud_layout:
                Router.build(ApiUrls.ANTI_FRAUD_URL).navigate(getActivity());
                break;

            case R.id.service_layout:
                MessageFragment.getDefaultFriendsPostCard().navigate(getContext());
                break;

            case R.id.my_topic_layout:
                Postcard topicCard = Router.build("mine", "/myTopic");
                topicCard.withString("user_id", mUserId);
                topicCard.withString("user_name", mUserName);
                topicCard.withInt("user_gender", mGender);
                topicCard.navigateForResult(getActivity(), buildUpdateAction());
                AnchorUtil.report(getActivity(), "my_profile", "我的话题");
                break;

            case R.id.huatian_key:
            case R.id.huatian_coin:

                Postcard riches = Router.build("mine/riches");
                // The key label opens the balances page on page 1 and the coin label opens it on
                // page 0.
                riches.withInt("page", v.getId() == R.id.huatian_key ? 1 : 0);
                riches.navigate(getActivity());
                break;

            case R.id.avatar:

                // The keyboard is hidden before leaving for the avatar screen.
                KeyBoardUtil.hideKeyBoard(getActivity());

                Router.build("/settings/face").navigateForResult(getActivity(), new ResultAction() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        // Only result code 2139 is handled: an optional task-complete message is
                        // shown, then the avatar is redrawn from the returned URL together with
                        // the manager's current page info.
                        if (resultCode == 2139) {
                            String msg = data.getStringExtra("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                ProfileTaskHelper.showTaskCompleteDialog(getActivity(), msg, true);
                            }
                            String url = data.getStringExtra("result");
                            setAvatar(url, UserInfoManager.getManager().getUserPageInfo());
                        }
                    }
                });
                break;

            case R.id.profile_edit_progress_tv:
                // Fast repeated taps are dropped, and the editor does not open until a nickname
                // has been bound by setViews.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                if (TextUtils.isEmpty(mUserName)) {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.unread_userinfo);
                    return;
                }

                Postcard p = Router.build("profile");
                p.withString("user_id", mUserId);
                p.withString("user_name", mUserName);
                p.navigateForResult(getActivity(), buildUpdateAction());
                AnchorUtil.report(getActivity(), "my_profile", "preview");
                break;
            default:
                break;
        }
    }

    /**
     * Shared result action, built lazily so that every screen opened through buildUpdateAction
     * uses the same instance.
     */
    ResultAction updateInfoAction;

    ResultAction buildUpdateAction() {
        if (updateInfoAction == null) {
            updateInfoAction = new ResultAction() {
                @Override
                public void onResult(int resultCode, Intent data) {
                    // Any non-zero result code triggers a refresh. Activity.RESULT_CANCELED is 0,
                    // so plain back navigation does not reload the page.
                    if (0 != resultCode) {
                        updatePersonInfo();
                    }
                }
            };
        }
        return updateInfoAction;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handlers are nulled so that the rotation runnables stop at their guard checks; the
        // disposables are cleared so that in-flight requests are disposed of.
        mHandler = null;
        mWelfareTipsSwitchHandle = null;
        mCompositeDisposables.clear();
        // The pending name-margin update is removed, because it reads views that belong to this
        // fragment.
        if (mUpdateNameWidthRunnable != null) {
            mName.removeCallbacks(mUpdateNameWidthRunnable);
            mUpdateNameWidthRunnable = null;
        }

    }

    @Override
    public void onDestroyView() {
        // Undoes the default observer registration made in onViewCreated under the same business
        // key.
        HeadDataMonitorHelper.getInstance().unregisterObserver(null, MY_PROFILE_BUSSINESS_KEY);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rotations are stopped only when the profile tab is current; on other tabs they are
        // already stopped by onTabChange.
        if (mTabId != null && mTabId.equals("profile")) {
            mShowMyProfileFragment = false;
            toggleSwitchRunnable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until a tab has been reported through onTabChange, resuming does nothing, not even the
        // delayed refresh.
        if (mTabId == null) {
            return;
        }
        if (mTabId.equals("profile")) {
            mShowMyProfileFragment = true;
            toggleSwitchRunnable(true);
        }
        preUpdatePersonInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Being hidden stops both rotations and being shown restarts them, without changing the
        // profile-shown flag.
        toggleSwitchRunnable(!hidden);
    }

    /**
     * Debounced refresh: at most one is pending at a time. It fires 2000 ms later, and only if the
     * page is still marked shown and the profile tab is still selected. A resume followed by a tab
     * change within those 2 s sends just one request.
     */
    void preUpdatePersonInfo() {
        if (mTabId == null) {
            return;
        }
        if (!mTabId.equals("profile")) {
            return;
        }
        if (mPreUpdateUserInfo) {
            return;
        }
        mPreUpdateUserInfo = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mShowMyProfileFragment && mTabId.equals("profile")) {
                    updatePersonInfo();
                }
                // The flag is reset whether or not the refresh ran, so the next resume or tab
                // change can schedule again.
                mPreUpdateUserInfo = false;
            }
        }, 2000);
    }

    /**
     * false removes both rotation callbacks. true restarts the VIP rotation 2500 ms later when
     * there are lines to rotate, and re-reads the welfare tips, scheduling their next tick.
     */
    private void toggleSwitchRunnable(boolean toggle) {
        if (!toggle) {
            mHandler.removeCallbacks(loveBroadcastSwitchRunnable);
            mWelfareTipsSwitchHandle.removeCallbacks(mWelfareTipsSwitchRunnable);
        } else {
            if (vipInfoDescs != null) {
                mHandler.removeCallbacks(loveBroadcastSwitchRunnable);
                mHandler.postDelayed(loveBroadcastSwitchRunnable, 2500);
            }
            updateWelfareTipsDataIfNeedAndRun();
        }
    }

    public void refreshUserInfo() {
        updatePersonInfo();
    }

    /**
     * Stores the tab id, runs the rotations only while the profile tab is selected, then asks for
     * the debounced refresh, which itself checks that tab.
     */
    public void onTabChange(TabChangeInfo tabChangeInfo) {
        mTabId = tabChangeInfo.getTabId();
        toggleSwitchRunnable(mTabId != null && mTabId.equals("profile"));
        preUpdatePersonInfo();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Red-point observation starts before the first request, and this fragment is registered
        // for head-data changes for the life of its view.
        observeRedPoint();
        updatePersonInfo();
        HeadDataMonitorHelper.getInstance().addDefaultObserver(MY_PROFILE_BUSSINESS_KEY, this);
    }

    /**
     * Writes the new visit total into the cached page info; nothing happens before data has
     * loaded.
     */
    public void onVisitorTotalCountChange(int totalVisit) {
        if (mInfo == null) {
            return;
        }
        mInfo.totalVisit = totalVisit;
        bindVisitorNumber(mInfo);
    }

    /**
     * Ignores both arguments and redraws from the current session's cached head data: the crowned
     * avatar when an avatar box is cached, otherwise the crown is hidden. It runs only when the
     * current page info has an avatar.
     */
    @Override
    public void onChanged(HeadViewBean headViewBeanNew, String userId) {
        JSONUserPageInfo info = UserInfoManager.getManager().getUserPageInfo();
        if (info != null && !StringUtils.isEmpty(info.avatar)) {
            String sessionId = Utils.getSessionToken();
            HeadViewBean headViewBeanCache = HeadDataMonitorHelper.getInstance().getHeadViewBean(sessionId);
            if (headViewBeanCache != null && headViewBeanCache.getAvatarBox() != null) {
                HeadViewWrapper.showNormal(sessionId, mAvatar, 8);
            } else {
                mAvatar.hideCrown();
            }
        }
    }

    @Override
    public void onRefresh() {
        updatePersonInfo();
    }

    /**
     * LOW shows the low label and low icon; MID shows the low label with the middle icon; any
     * other type shows the high label and icon. LOW and MID keep the red dot possible, while the
     * high branch clears the credit-new flag on first sight.
     */
    private void updateCreditIcon(int val) {
        boolean isCreditLow = true;
        if (CreditType.LOW == CreditUtil.toCreditType(val)) {
            mMyCreditDesc.setText(R.string.my_credit_low_label);
            mMyCreditLevel.setImageResource(R.drawable.profile_credit_low);
        } else if (CreditType.MID != CreditUtil.toCreditType(val)) {
            mMyCreditDesc.setText(R.string.my_credit_high_label);
            mMyCreditLevel.setImageResource(R.drawable.profile_credit_high);
            isCreditLow = false;
        } else {
            mMyCreditDesc.setText(R.string.my_credit_low_label);
            mMyCreditLevel.setImageResource(R.drawable.profile_credit_middle);
        }

        // The red dot shows only for low or middle credit while the flag is set; in every other
        // case the dot becomes INVISIBLE, and the flag is cleared if it is still set.
        boolean mIsCreditNew = PrefHelper.getBoolean2(CREDIT_NEW_FLAG_KEY, true);
        if (isCreditLow && mIsCreditNew) {
            mMyCreditRedView.setVisibility(View.VISIBLE);
        } else {
            if (mIsCreditNew) {
                setCreditNotNew();
            }
            mMyCreditRedView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Clears the certificate-new flag once and hides the dot; after that, setViews can never show
     * the certificate dot again.
     */
    void hideCertificateRed() {
        boolean mIsCorpNew = PrefHelper.getBoolean2("pref_key_is_certificate_new", true);
        if (mIsCorpNew) {
            PrefHelper.putBoolean3("pref_key_is_certificate_new", false);
        }
        mCertificateRedView.setVisibility(View.GONE);
    }

    /**
     * 点击信用
     */
    public void openMyProfileEnter() {
        CreditFragment.startCreditFragment(getActivity());
        AnchorUtil.report(getActivity(), "my_profile", "我的信用");
        // Opening the credit screen clears the credit-new flag and stamps the time, which starts
        // the 24-hour delay for the certificate dot.
        if (PrefHelper.getBoolean2(CREDIT_NEW_FLAG_KEY, true)) {
            setCreditNotNew();
        }
        if (mMyCreditRedView.getVisibility() == View.VISIBLE) {
            mMyCreditRedView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The flag and the timestamp are always written together, because the certificate-dot check in
     * setViews reads both.
     */
    private void setCreditNotNew() {
        PrefHelper.putBoolean3(CREDIT_NEW_FLAG_KEY, false);
        PrefHelper.putLong2(CREDIT_NEW_TIME_KEY, System.currentTimeMillis());
    }

    private void setTextNumber(TextView tv, int number, int num) {
        if (tv == null) {
            return;
        }
        if (num > 0) {
            String str = String.valueOf(num);
            StringBuilder numStr = new StringBuilder();
            numStr.append(number).append("+").append(str);
            SpannableString mSpannableString = new SpannableString(getResources().getString(R.string.my_profile_num, numStr.toString()));
            ForegroundColorSpan mNameSpan = new ForegroundColorSpan(Color.parseColor("#FF8278"));
            mSpannableString.setSpan(mNameSpan, String.valueOf(number).length() + 1, mSpannableString.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(mSpannableString);
        } else {
            if (number > 99999) {
                tv.setText(getResources().getString(R.string.my_profile_num, "99999+"));
            } else {
                tv.setText(getResources().getString(R.string.my_profile_num, String.valueOf(number)));
            }
        }
    }

    /**
     * Rebinds the chat-up count from the manager's cached page info; a null value leaves the label
     * unchanged.
     */
    public void onChatUpCountChange() {
        JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
        bindChatUpCount(userPageInfo);
    }

    /**
     * Requests page info for the stored session id. The subscriber adds itself to the composite so
     * that it can be disposed of, and removes itself when it finishes.
     */
    void updatePersonInfo() {
        UserInfoManager.requestUserInfo(mUserId).subscribe(new SingleObserver<JSONUserPageInfo>() {
            Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                mCompositeDisposables.add(disposable);
            }

            @Override
            public void onSuccess(JSONUserPageInfo value) {
                if (disposable != null) {
                    mCompositeDisposables.remove(disposable);
                }
                // The refresh spinner is stopped whether the call succeeds, returns null or fails.
                if (mPullToRefreshLayout.isRefreshInProgress()) {
                    mPullToRefreshLayout.setRefreshing(false);
                }
                if (value == null)
                    return;
                // A successful reply binds only the chat-up count and the trend photos here; full
                // binding through setViews happens only in the observer from
                // observerUserInfoChangeEvent. A failed reply has its code parsed, defaulting to
                // 0, for parseErrorCode.
                if (value.isSuccess()) {
                    bindChatUpCount(value);
                    bindDynamicData(value);
                } else {
                    int errorCode = NumberUtils.parseInt(value.code, 0);
                    parseErrorCode(errorCode, value.apiErrorMessage);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (disposable != null) {
                    mCompositeDisposables.remove(disposable);
                }
                if (mPullToRefreshLayout.isRefreshInProgress()) {
                    mPullToRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    public void onOrderPay(boolean success, String goodType) {
        L.log(TAG, "onOrderPay payResult: " + success + " payFrom: " + goodType);
    }

    private void updateWelfareTipsDataIfNeedAndRun() {
        // Reads the stored tips JSON on every start; a reload happens on first use or whenever the
        // stored string differs from the last one parsed.
        String welfareTipsJSON = PrefHelper.getString2(WELFARE_TIPS_KEY, "");
        boolean shouldReloadData = mWelfareTipsJSONString == null || !welfareTipsJSON.equals(mWelfareTipsJSONString);
        // 数据有变化时尽快开始轮播
        int delayMillis = shouldReloadData ? 500 : 3000;
        if (shouldReloadData) {
            mWelfareTipsJSONString = welfareTipsJSON;
            // A fresh list is built so that a parse failure leaves an empty list rather than stale
            // tips. If the stored text is not a valid JSON array, the exception is caught and the
            // list stays empty.
            mWelfareTipsData = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(mWelfareTipsJSONString);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        // Entries with empty text are skipped. An entry missing this key throws,
                        // which keeps the entries added so far but skips the shuffle.
                        String welfareText = jsonObject.getString("rewardRotationString");
                        if (!TextUtils.isEmpty(welfareText)) {
                            mWelfareTipsData.add(jsonObject);
                        }
                    }
                    // Shuffling gives each reload a random tip order.
                    Collections.shuffle(mWelfareTipsData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Any pending tick is removed before posting, so there is never more than one rotation
        // callback from this path.
        mWelfareTipsSwitchHandle.removeCallbacks(mWelfareTipsSwitchRunnable);
        mWelfareTipsSwitchHandle.postDelayed(mWelfareTipsSwitchRunnable, delayMillis);
    }

    /**
     * Advances to the next tip and shows it. When the tip has an icon URL, the text is first shown
     * without the icon as loading starts, then shown again with the icon once it loads. The next
     * tick is scheduled 3000 ms later only when animating.
     */
    private void updateWelfareTextSwitcherWithObject(boolean animate) {
        try {
            if (mWelfareTipsData != null && mWelfareTipsData.size() > 0) {
                // The index wraps with the modulo; with three tips, index 2 becomes 0, and with
                // one tip it stays at 0.
                mWelfareTipsIndex = (mWelfareTipsIndex + 1) % mWelfareTipsData.size();

                JSONObject jsonObject = mWelfareTipsData.get(mWelfareTipsIndex);
                String textToDisplay = jsonObject.getString("rewardRotationString");
                textToDisplay = textToDisplay == null ? "" : textToDisplay;
                final String textToDisplayCopy = textToDisplay;

                // A tip without this key throws JSONException, which is caught at the bottom, so
                // that tip is skipped and nothing is scheduled.
                String iconUrl = jsonObject.getString("rotationRewardIcon");
                if (!TextUtils.isEmpty(iconUrl)) {
                    Builder builder = ImageLoaderApi.Default.fromContext(getContext());
                    builder.setUrl(iconUrl);
                    final boolean animateCopy = animate;
                    builder.loadAsync(new ImageLoaderApi.OnLoadCallback() {
                        @Override
                        public void onLoadStart(String s) {
                            showNextWelfareTextForSwitcher(textToDisplayCopy, null, animateCopy);
                            if (animateCopy) {
                                mWelfareTipsSwitchHandle.postDelayed(mWelfareTipsSwitchRunnable, 3000);
                            }
                        }

                        @Override
                        public void onLoadSuccess(String s, Bitmap bitmap) {
                            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                            TextView nextView = (TextView) mWelfareTextSwitcher.getNextView();
                            float oriIconWidth = drawable.getIntrinsicWidth();
                            float oriIconHeight = drawable.getIntrinsicHeight();
                            int padding = DpAndPxUtils.dpToPx(3);
                            drawable = new InsetDrawable(drawable, padding, 0, padding, 0);
                            float textSize = nextView.getTextSize();
                            // The icon height is the text size plus 4 px, and the width keeps the
                            // bitmap's aspect ratio. A 40x20 bitmap with 36 px text gets a height
                            // of 40 and a width of 80, plus 3 dp of inset on each side.
                            float displayIconHeight = textSize + 4;
                            float displayIconWidth = oriIconWidth / oriIconHeight * displayIconHeight;
                            // Bounds must be set here because setCompoundDrawables, unlike the
                            // intrinsic-bounds variant, draws the drawable at its own bounds.
                            drawable.setBounds(0, 0, (int) displayIconWidth + padding * 2, (int) displayIconHeight);
                            showNextWelfareTextForSwitcher(textToDisplayCopy, drawable, animateCopy);
                            if (animateCopy) {
                                // The tick already posted in onLoadStart is replaced, so the 3 s
                                // countdown restarts from when the icon appears.
                                mWelfareTipsSwitchHandle.removeCallbacks(mWelfareTipsSwitchRunnable);
                                mWelfareTipsSwitchHandle.postDelayed(mWelfareTipsSwitchRunnable, 3000);
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable fallbackDrawable) {
                        }
                    });
                } else {
                    showNextWelfareTextForSwitcher(textToDisplay, null, animate);
                    if (animate) {
                        mWelfareTipsSwitchHandle.postDelayed(mWelfareTipsSwitchRunnable, 3000);
                    }
                }
            } else {
                showNextWelfareTextForSwitcher("", null, animate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the text, and an optional right-side icon, into the switcher's hidden view, then
     * flips to it. Passing false clears both animations so the flip is instant.
     */
    private void showNextWelfareTextForSwitcher(String textToDisplay, Drawable drawable, boolean animate) {
        if (mWelfareTextSwitcher == null) {
            return;
        }
        Animation in = null;
        Animation out = null;
        if (animate) {
            in = AnimationUtils.loadAnimation(getContext(),
                    R.anim.love_broadcast_switch_text_in);
            out = AnimationUtils.loadAnimation(getContext(),
                    R.anim.love_broadcast_switch_text_out);
        }
        mWelfareTextSwitcher.setInAnimation(in);
        mWelfareTextSwitcher.setOutAnimation(out);
        TextView nextView = (TextView) mWelfareTextSwitcher.getNextView();
        // A null drawable clears any icon left on the reused view from an earlier tip.
        nextView.setCompoundDrawables(null, null, drawable, null);
        // A null or empty text is shown as an empty line.
        nextView.setText(TextUtils.isEmpty(textToDisplay) ? "" : textToDisplay);
        mWelfareTextSwitcher.showNext();
    }

}

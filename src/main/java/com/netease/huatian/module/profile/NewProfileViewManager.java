/*
 * Builds and updates the profile screen around a list whose header holds the avatar, tags,
 * certifications, interests, info items and tests. The owner sets fragment and isSelf, then calls
 * initViews and addBottomBar; after that the fragment pushes server data through the update
 * methods, which show, hide and fill header views. Scroll events reach onListScrolled, which fades
 * the title bar, shows the title-bar tab strip and keeps both tab strips on the same tab. Tab taps
 * go the other way through scrollToTab, which moves the list and shows or hides the publish
 * button. Prop effects from applyEffects decode frames on the IO scheduler and attach snow,
 * overlay images or tag animations on the main thread; the last applied detail of each kind is
 * kept to skip repeats.
 */
package com.netease.huatian.module.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.utils.UriUtils;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.BaseOnClickListener;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.helper.HeadHelper;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.charm.bean.CharmHeaderBean;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.file.ImgUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONFriendSumGift;
import com.netease.huatian.jsonbean.JSONImpression;
import com.netease.huatian.jsonbean.JSONMallProp;
import com.netease.huatian.jsonbean.JSONPropEffect;
import com.netease.huatian.jsonbean.JSONSealTestBean;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.JsonInterestInfo;
import com.netease.huatian.module.animationDrawable.AnimationDrawableModule;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.profile.credit.CreditType;
import com.netease.huatian.module.profile.credit.CreditUtil;
import com.netease.huatian.module.profile.effects.Snow;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.module.profile.interest.InterestSearchFragment;
import com.netease.huatian.module.profile.tag.ImpressionView;
import com.netease.huatian.module.profile.tag.PhoneImpressionView;
import com.netease.huatian.module.profile.tag.ProfileTagView;
import com.netease.huatian.module.profile.tag.TagFlowLayout;
import com.netease.huatian.module.profile.view.DynamicMediaManager;
import com.netease.huatian.module.profile.view.DynamicScrollListener;
import com.netease.huatian.module.profile.view.MoveDynamicLocationRunnable;
import com.netease.huatian.module.profile.view.ProfileDynamicManager;
import com.netease.huatian.module.publish.PublishContentFragment;
import com.netease.huatian.module.publish.location.LocationCheckPermission;
import com.netease.huatian.module.voice.introduction.VoiceIntroductionPlayManager;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.service.imageloader.ImageWrapperListener;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.CityTableUtils;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.EllipsizingTextView;
import com.netease.huatian.view.ScrollDisabledListView;
import com.netease.huatian.view.StaticGridView;
import com.netease.huatian.widget.listener.OnItemClickListener;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;
import com.netease.huatian.widget.spinner.DropdownSpinner;
import com.netease.sfmsg.SFBridgeManager;
import com.zhy.view.flowlayout.FlowLayout;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Registered on the list as its scroll listener in initViews, so list scroll callbacks drive the
 * title fade, the tab pinning and the publish button.
 */
public class NewProfileViewManager implements AbsListView.OnScrollListener {
    /**
     * Built on the first updateCertifications call and then reused, so later calls only replace
     * its data.
     */
    private ListAdapter<CertificationState> certificationAdapter;
    protected DropdownSpinner topMoreSpinner;
    private View certificationLayout;
    /**
     * Read by almost every method to choose between the owner's view and a visitor's view. It must
     * be set before initViews, which picks the arrow icons and creates the publish button from it.
     */
    public boolean isSelf;
    protected View titleView;
    protected Button hiButton;
    protected Button unlikeButton;
    private CommonTabLayout profileTabLayout;
    private View titleTabParent;
    protected View editPanel;

    /**
     * Host fragment; it supplies the user id, name, gender, info, adapters and disposables that
     * these methods read, and receives navigation callbacks.
     */
    protected NewProfileFragment fragment;
    protected View headerView;
    protected HeadView avatarView;
    protected RelativeLayout avatarLayout;
    private TextView nameText;
    private TextView editProgressText;
    private ImageView vipIcon;
    private ImageView multipleVerifyIcon;
    private ImageView creditIcon;
    private ImageView systemUserIcon;
    protected ImageView voiceIcon;
    protected ImageView topMoreIcon;
    protected View editAction;
    protected ImageButton shareButton;
    protected TextView charmLevelText;
    private TagFlowLayout tagLayout;
    private LinearLayout previewLayout;
    protected LinearLayout voiceLayout;
    protected TextView voiceText;
    protected TextView certificationIntro;
    protected StaticGridView imageGrid;
    /**
     * Header-based list; the whole header is added as a list header, so the scroll offset of the
     * header view measures how far the profile has scrolled.
     */
    protected ScrollDisabledListView listView;
    private TextView matchFilterText;
    private View matchLayout;
    private TextView distanceText;
    private TextView onlineText;
    protected RelativeLayout rootLayout;
    /**
     * Created only by addBottomBar; onMessageStatusChanged and updateFollowState use it without a
     * null check, so addBottomBar has to run first.
     */
    protected View bottomBar;
    protected Snow snowView;
    protected View heartbeatTips;
    /**
     * Posted on the bottom bar half a second after the send panel finishes, and removed at the
     * start of each status change so a stale post can't run.
     */
    protected MoveDynamicLocationRunnable moveLocationRunnable;
    protected ProfileDynamicManager dynamicManager;
    private CommonTabLayout contentTabLayout;
    private ImpressionView impressionView;
    private PhoneImpressionView phoneImpressionView;
    private View impressionLayout;
    private View phoneImpressionLayout;
    private TextView phoneImpressionEmpty;
    private View imageLayoutParent;
    private View imageBlurLayout;
    /**
     * Null for visitors, since only initFab creates it; callers guard through the fabButton null
     * check.
     */
    private Runnable showFabRunnable;
    private Runnable hideFabRunnable;
    private Animation showFabAnim;
    private Animation hideFabAnim;
    /**
     * Publish button added to the root only for the owner; a null value here means the screen
     * belongs to someone else.
     */
    private Button fabButton;

    // 分割线左边距
    private static final int dividerMarginLeft
            = ResUtil.getDimensionPixelSize(R.dimen.profile_divider_margin_left);
    private ViewGroup infoLayout;
    private ViewGroup infoItemLayout;
    private View myActivityLayout;
    private TextView hisActivityText;
    private View interestLayout;
    private View filmLayout;
    private View musicLayout;
    private View readLayout;
    private View musicDivider;
    private View filmDivider;
    private View bookDivider;
    /**
     * Three fixed slots per interest row; the interest lists are indexed by position into these
     * arrays, so each list may hold at most three entries.
     */
    private ImageView[] musicImages = new ImageView[3];
    private TextView[] musicNames = new TextView[3];
    private ImageView[] movieImages = new ImageView[3];
    private TextView[] movieNames = new TextView[3];
    private ImageView[] bookImages = new ImageView[3];
    private TextView[] bookNames = new TextView[3];
    /**
     * Time of the last location-status report; starting at zero lets the first
     * updateLocationStatus call through.
     */
    private long lastLocationTime;

    /**
     * True once the header has scrolled past the fade distance; updateTitleStyle runs only when
     * this flips.
     */
    private boolean titleDark = false;
    /**
     * One list shared by both tab strips, so renaming a Tab in it renames the tab in both.
     */
    private ArrayList<CustomTabEntity> tabEntities;
    /**
     * Last message-send status; it starts at 4, the value whose case hides the bottom bar, and
     * case 3 reads it to decide whether to show the bar again.
     */
    private int messageStatus = 4;

    /**
     * Background of the edit action; when it is a GradientDrawable its colour is faded together
     * with the title bar.
     */
    private Drawable editBackground;
    private View sealView;
    private View sealDivider;

    protected TextView topicString;
    protected TextView qaString;
    protected TextView viewpointString;

    private View profileLayout;

    /**
     * Filled by updateProfile and used by the activity and interest titles, so updateInterests
     * should run after updateProfile.
     */
    protected String pronoun = "";

    /**
     * Called with the province number minus one, so provinces 33 and 36 count as matches here.
     */
    private static boolean isSpecialRegion(int id) {
        return id == 32 || id == 35;
    }

    public final FragmentActivity getHostActivity() {
        return fragment.getActivity();
    }

    /**
     * Shows a full-screen dialog over a blurred copy of the current screen. Every way out of the
     * dialog (send letter, dismiss text, back key) dismisses it and then hands the request result
     * to handleRequestError, so errors for that request are reported only after the user leaves
     * it.
     */
    @SuppressLint("NewApi")
    public void showMutualLikeDialog(final Context context, final JSONBase base) {
        final Dialog dialog = new Dialog(context, R.style.feature_like_full_dialog);
        View view = View.inflate(context, R.layout.feature_like_mutual, null);
        ImageView data = (ImageView) view.findViewById(R.id.myavatar);
        ImageView myImage = (ImageView) view.findViewById(R.id.otheravatar);
        TextView hiView = (TextView) view.findViewById(R.id.likemutual);
        Button sendLetter = (Button) view.findViewById(R.id.send_letter);
        TextView lostLetter = (TextView) view.findViewById(R.id.lost_letter);
        ImageView image = (ImageView) view.findViewById(R.id.feature_blur_image);
        // The blurred screenshot view is stretched to the full screen size so the backdrop covers
        // the whole window.
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        lp.width = SystemUtils.getScreenWidth();
        lp.height = SystemUtils.getScreenHeight();
        image.setLayoutParams(lp);
        // When no screenshot can be taken the method returns before building the rest, so the
        // dialog is never shown and handleRequestError is not called for this result.
        Bitmap screenshot = captureScreen(getHostActivity());
        if (screenshot == null)
            return;
        image.setBackground(
                new BitmapDrawable(ImgUtil.fastBlur(screenshot, Utils.dipToPx(getHostActivity(), 6), -1, 30)));

        // Opens the chat with the profile user through the router card, reports the event, and
        // only then closes the dialog and handles the result.
        sendLetter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Postcard card = MessageFragment.getPostCard(fragment.mUserId, fragment.mUserName);
                card.navigate(getHostActivity());
                AnchorUtil.report(context, "lovebothchat", "lovebothchat");
                dialog.dismiss();
                handleRequestError(base);
            }
        });
        lostLetter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handleRequestError(base);
            }
        });

        // The own avatar is drawn at 90dp and the other user's at 150dp, square in both cases.
        int myAvatarWidth = Utils.dipToPx(context, 90);
        int otherAvatarWidth = Utils.dipToPx(context, 150);

        String avatarOfUser = UserPageInfoUtils.getAvatar();
        int defaultImage = R.drawable.round_avatar_woman;
        // Gender 2 gets the man placeholder for the other avatar and the woman one for its own;
        // every other value the opposite.
        if (GenderUtils.getGender() == 2) {
            defaultImage = R.drawable.round_avatar_man;
        }
        // The own avatar's placeholder is chosen opposite to defaultImage, so the two avatars get
        // different placeholders for the same gender value.
        NetworkImageFetcher.displayImageWithFlag(avatarOfUser, data, GenderUtils.getGender() == 2 ? R.drawable.round_avatar_woman : R.drawable.round_avatar_man, myAvatarWidth, myAvatarWidth,
                true);
        NetworkImageFetcher.displayImageWithFlag(fragment.mInfo.avatar, myImage, defaultImage,
                otherAvatarWidth, otherAvatarWidth, true);

        // The same animation object is attached to both avatars so they scale together.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale_out_big);
        data.setAnimation(anim);
        myImage.setAnimation(anim);
        dialog.setContentView(view);
        // Touches and the back key can't cancel the dialog on their own; the key listener below
        // catches back, so that path still runs handleRequestError.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    handleRequestError(base);
                    return true;
                }
                return false;
            }
        });
        dialog.show();
        AnchorUtil.report(context, "loveboth", "loveboth");
    }

    /**
     * Stays silent on success and on codes 565 and 547. Otherwise it shows a network-error toast
     * when there is no connection, else the server message if one was sent; an empty message shows
     * nothing.
     */
    private void handleRequestError(JSONBase base) {
        if (!base.isSuccess() && !String.valueOf(565).equals(base.code) && !String.valueOf(547).equals(base.code)) {
            if (!NetworkUtils.isNetworkAvailable(getHostActivity())) {
                CustomToast.showThrottledShortToast(getHostActivity(), R.string.net_err);
            } else if (!TextUtils.isEmpty(base.apiErrorMessage)) {
                CustomToast.showThrottledShortText(getHostActivity(), base.apiErrorMessage);
            }
        }
    }

    /**
     * Hides the tip regardless of the flag passed in.
     */
    public void hideHeartbeatTips(boolean gotoChat) {
        heartbeatTips.setVisibility(View.GONE);
    }

    /**
     * Looks up and wires every view once. Order matters: the header must be inflated and added
     * before the dynamic manager is built on the list, both tab strips must exist before
     * setHeaderFooterViews and the listeners, and isSelf must already be set for the arrow icons
     * and the publish button.
     */
    public void initViews(View view) {
        rootLayout = (RelativeLayout) view;

        titleView = view.findViewById(R.id.profile_title);

        listView = (ScrollDisabledListView) view.findViewById(R.id.listview);
        listView.addOnScrollListener(this);
        DynamicScrollListener mMediaScrollListener = new DynamicScrollListener(new DynamicMediaManager());
        listView.addOnScrollListener(mMediaScrollListener);
        mMediaScrollListener.bindLifecycle(this.fragment);
        // Hides the keyboard once per gesture: the first down or move clears the flag, and up or
        // cancel sets it again, so a long drag doesn't request hiding on every move event.
        listView.setOnTouchListener(new View.OnTouchListener() {
            boolean mShouldHideKeyboard = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (mShouldHideKeyboard) {
                        KeyBoardUtil.hideKeyBoardDelayed(getHostActivity(), true);
                        mShouldHideKeyboard = false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mShouldHideKeyboard = true;
                }
                return false;
            }
        });
        // Inflated with the list as parent but not attached, so the header gets the list's layout
        // params before addHeaderView adds it.
        View header = LayoutInflater.from(view.getContext())
                .inflate(R.layout.new_profile_fragment_header, listView, false);
        headerView = header;
        listView.addHeaderView(header);
        // Needs the header already added, since it works on the same list and later places its
        // items below the header.
        dynamicManager = new ProfileDynamicManager(view.getContext(), this, listView);
        avatarView = (HeadView) header.findViewById(R.id.avatar);
        nameText = (TextView) header.findViewById(R.id.tv_name);
        editProgressText = (TextView) titleView.findViewById(R.id.profile_edit_progress_tv);

        vipIcon = (ImageView) header.findViewById(R.id.vip_icon);
        creditIcon = (ImageView) header.findViewById(R.id.credit_icon);
        systemUserIcon = (ImageView) header.findViewById(R.id.system_user_icon);
        shareButton = (ImageButton) titleView.findViewById(R.id.share_action);
        topMoreIcon = (ImageView) titleView.findViewById(R.id.profile_top_more_iv);
        editAction = titleView.findViewById(R.id.edit_action);
        topMoreSpinner = (DropdownSpinner) titleView.findViewById(R.id.profile_top_more);
        // Captured once so onListScrolled can recolour the same drawable on every scroll without
        // looking it up again.
        editBackground = editAction.getBackground();
        charmLevelText = (TextView) header.findViewById(R.id.tv_charm_level);
        tagLayout = (TagFlowLayout) header.findViewById(R.id.profile_view);
        tagLayout.setType(3);
        profileLayout = header.findViewById(R.id.profile_layout);
        avatarLayout = (RelativeLayout) header.findViewById(R.id.avatar_layout);
        tagsView = (ProfileTagView) header.findViewById(R.id.tags_layout);
        // The common-tags view is given a fixed 300dp width, converted to pixels, to lay its tags
        // out against.
        tagsView.setCustomWidth(DpAndPxUtils.dpToPx(300));
        voiceLayout = (LinearLayout) header.findViewById(R.id.rl_voice);
        voiceIcon = (ImageView) header.findViewById(R.id.iv_voice);
        voiceText = (TextView) header.findViewById(R.id.tv_voice);
        matchFilterText = (TextView) header.findViewById(R.id.match_filter);
        matchLayout = header.findViewById(R.id.match_layout);
        distanceText = (TextView) header.findViewById(R.id.tv_distance);
        onlineText = (TextView) header.findViewById(R.id.tv_online);

        infoLayout = (ViewGroup) header.findViewById(R.id.profile_info_layout);
        infoItemLayout = (ViewGroup) header.findViewById(R.id.profile_info_item_layout);

        certificationLayout = header.findViewById(R.id.certification_layout);
        multipleVerifyIcon = (ImageView) certificationLayout.findViewById(R.id.iv_multiply_verify);
        certificationIntro = (TextView) header.findViewById(R.id.certification_introduce_str);
        imageGrid = (StaticGridView) header.findViewById(R.id.image_layout);
        imageLayoutParent = header.findViewById(R.id.image_layout_parentlay);
        imageBlurLayout = header.findViewById(R.id.image_layout_blur_layout);
        impressionView = (ImpressionView) header.findViewById(R.id.impression_view);
        impressionView.setIsImpressionDetail(false);
        impressionLayout = header.findViewById(R.id.impression_layout);
        phoneImpressionView = (PhoneImpressionView) header.findViewById(R.id.phone_impression_view);
        phoneImpressionEmpty = (TextView) header.findViewById(R.id.phone_impression_empty_hint);
        phoneImpressionLayout = header.findViewById(R.id.phone_impression_layout);
        phoneImpressionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.gotoFriendImpressionFragment();
            }
        });
        topicString = (TextView) header.findViewById(R.id.topic_string);

        qaString = (TextView) header.findViewById(R.id.qa_string);

        myActivityLayout = header.findViewById(R.id.my_activity_layout);
        FlowLayout hisActivity = (FlowLayout) header.findViewById(R.id.his_activity_grid);
        hisActivityText = (TextView) header.findViewById(R.id.his_activity_string);
        interestLayout = header.findViewById(R.id.interest_layout);

        filmLayout = header.findViewById(R.id.film_layout);
        musicLayout = header.findViewById(R.id.music_layout);
        readLayout = header.findViewById(R.id.read_layout);

        musicDivider = header.findViewById(R.id.music_devider);
        filmDivider = header.findViewById(R.id.film_devider);
        bookDivider = header.findViewById(R.id.book_devider);

        bindMusicViews(musicLayout);
        bindMovieViews(filmLayout);
        bindBookViews(readLayout);

        viewpointString = (TextView) header.findViewById(R.id.viewpoint_string);

        editPanel = view.findViewById(R.id.edit_panel);
        // Built with the list and the edit panel; it is the runnable posted after a message send
        // finishes.
        moveLocationRunnable = new MoveDynamicLocationRunnable(listView, editPanel);

        previewLayout = (LinearLayout) view.findViewById(R.id.preview_layout);

        // The title-bar strip sits inside the title layout and starts hidden; onListScrolled shows
        // it once the avatar area has scrolled under the title.
        titleTabParent = view.findViewById(R.id.profile_title_layout).findViewById(R.id.tab_layout_parent);
        profileTabLayout = (CommonTabLayout) titleTabParent.findViewById(R.id.tab_layout);
        contentTabLayout = (CommonTabLayout) header.findViewById(R.id.tab_layout);

        dynamicManager.setHeaderFooterViews(titleView, contentTabLayout);

        // The title-bar strip is set up first, and that call creates the shared tab list that the
        // header strip then reuses.
        setupTabLayout(profileTabLayout, true);
        setupTabLayout(contentTabLayout, false);

        profileTabLayout.setOnTabSelectListener(profileTabListener);
        contentTabLayout.setOnTabSelectListener(contentTabListener);
        titleTabParent.setVisibility(View.GONE);

        ImageView arrow1 = (ImageView) header.findViewById(R.id.profile_edit_icon_arrow);
        ImageView arrow2 = (ImageView) header.findViewById(R.id.match_edit_icon_arrow);
        ImageView arrow3 = (ImageView) header.findViewById(R.id.phone_impression_edit_icon_arrow);
        ImageView arrow4 = (ImageView) header.findViewById(R.id.impression_edit_icon_arrow);

        // Owners get one arrow drawable and visitors another; the same instance is set on all four
        // arrows.
        Drawable visitorArrow = ResUtil.getDrawableWithBounds(R.drawable.profile_edit_icon_arrow);
        Drawable ownerArrow = ResUtil.getDrawableWithBounds(R.drawable.profile_edit_arrow);
        arrow1.setImageDrawable(isSelf ? ownerArrow : visitorArrow);
        arrow2.setImageDrawable(isSelf ? ownerArrow : visitorArrow);
        arrow3.setImageDrawable(isSelf ? ownerArrow : visitorArrow);
        arrow4.setImageDrawable(isSelf ? ownerArrow : visitorArrow);

        // The publish button exists only on the owner's own profile.
        if (isSelf) {
            initFab();
        }

    }

    /**
     * The three interest rows share item ids, so each bind method searches inside its own row
     * layout to pick that row's views.
     */
    private void bindMusicViews(View view) {
        musicImages[0] = (ImageView) view.findViewById(R.id.interest_img1);
        musicImages[1] = (ImageView) view.findViewById(R.id.interest_img2);
        musicImages[2] = (ImageView) view.findViewById(R.id.interest_img3);
        musicNames[0] = (TextView) view.findViewById(R.id.interest_name1);
        musicNames[1] = (TextView) view.findViewById(R.id.interest_name2);
        musicNames[2] = (TextView) view.findViewById(R.id.interest_name3);
    }

    private void bindMovieViews(View view) {
        movieImages[0] = (ImageView) view.findViewById(R.id.interest_img1);
        movieImages[1] = (ImageView) view.findViewById(R.id.interest_img2);
        movieImages[2] = (ImageView) view.findViewById(R.id.interest_img3);
        movieNames[0] = (TextView) view.findViewById(R.id.interest_name1);
        movieNames[1] = (TextView) view.findViewById(R.id.interest_name2);
        movieNames[2] = (TextView) view.findViewById(R.id.interest_name3);
    }

    private void bindBookViews(View view) {
        bookImages[0] = (ImageView) view.findViewById(R.id.interest_img1);
        bookImages[1] = (ImageView) view.findViewById(R.id.interest_img2);
        bookImages[2] = (ImageView) view.findViewById(R.id.interest_img3);
        bookNames[0] = (TextView) view.findViewById(R.id.interest_name1);
        bookNames[1] = (TextView) view.findViewById(R.id.interest_name2);
        bookNames[2] = (TextView) view.findViewById(R.id.interest_name3);
    }

    public void releaseScrollListener() {
        if (listView != null)
            listView.removeOnScrollListener(null);
    }

    /**
     * Reacts to message-send status from the fragment's sender. Statuses 1, 2 and 3 toast sending,
     * failure or success; 4 hides the bottom bar and moves the list after 500 ms; any other value
     * shows the bar. The new status is stored at the end so case 3 can compare with the previous
     * one.
     */
    public void onMessageStatusChanged(String who, int status) {
        // Cancels a pending move from an earlier status 4 so it can't fire after a newer status.
        bottomBar.removeCallbacks(moveLocationRunnable);
        switch (status) {
            case 2:
                // 发送失败
                CustomToast.showThrottledShortToast(getHostActivity(), R.string.index_message_send_fail);
                if (!fragment.mMessageSender.isPanelShowing()) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
                break;
            // Hides the bar while the panel is in use, then moves the list after half a second.
            case 4:
                bottomBar.setVisibility(View.GONE);
                bottomBar.postDelayed(moveLocationRunnable, 500);
                break;
            case 1:
                // 发送中
                CustomToast.showThrottledShortToast(getHostActivity(), R.string.index_message_sending);
                if (!fragment.mMessageSender.isPanelShowing()) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                // 发送成功
                CustomToast.showThrottledShortToast(getHostActivity(), R.string.index_message_send_success);
                if (!fragment.mMessageSender.isPanelShowing()) {
                    // After a successful send the bar comes back only if the previous status was
                    // not 4; coming straight from 4 it stays hidden.
                    if (this.messageStatus != 4) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                bottomBar.setVisibility(View.VISIBLE);
                break;
        }
        this.messageStatus = status;
    }

    private RecyclerView certificationRecycler;
    JSONPropEffect.EffectDetail snowEffectDetail;
    Disposable snowDisposable;
    JSONPropEffect.EffectDetail tagEffectDetail;
    Disposable tagEffectDisposable;
    JSONPropEffect.EffectDetail imageEffectDetail;
    ImageView imageEffect;

    /**
     * Turns the header's scroll offset into title-bar styling and tab state. The offset is the
     * absolute top of the header; within 150dp the title fades in, beyond it the title turns
     * nearly opaque and dark. When the call comes from a tab tap, the given pin state is stored;
     * otherwise pinning is computed from the offset.
     */
    public void onListScrolled(boolean fromTabSelect, boolean tabTopPinned) {
        int height = Math.abs(headerView.getTop());
        VoiceIntroductionPlayManager.getInstance().stopIfNotVisible();
        int maxHeight = DpAndPxUtils.dpToPx(150);
        boolean last = this.titleDark;
        if (height <= maxHeight) {
            if (height < 0) {
                height = 0;
            }
            // Alpha grows linearly to 187 at the full fade distance. At 3x density the distance is
            // 450 px, so an offset of 225 px gives 225 * 187 / 450 = 93, a white title at alpha
            // 93.
            int alpha = height * 187 / maxHeight;
            titleView.setBackgroundColor(alpha << 24 | 0xFFFFFF);
            if (editBackground != null && editBackground instanceof GradientDrawable) {
                // The edit background fades from alpha 34 to 100; the same 225 of 450 px gives 34
                // + 66 * 225 / 450 = 67.
                alpha = 34 + 66 * height / maxHeight;
                ((GradientDrawable) editBackground).setColor(alpha << 24 | 0xFFFFFF);
            }
            titleDark = false;
        } else {
            // Past the fade distance the title is almost opaque white and the edit background
            // becomes fully transparent.
            titleView.setBackgroundColor(0xFAFFFFFF);
            if (editBackground != null && editBackground instanceof GradientDrawable) {
                ((GradientDrawable) editBackground).setColor(0x00FFFFFF);
            }
            titleDark = true;
        }
        // Icons and status-bar mode are switched only when the dark state flips, not on every
        // scroll event.
        if (last != titleDark) {
            updateTitleStyle(titleDark);
        }

        // The title-bar tab strip appears once the scrolled distance exceeds the avatar area's
        // height minus the title height, that is when the avatar area has slid under the title.
        boolean show = height > avatarLayout.getHeight()
                - titleView.getHeight();
        if (show != this.titleTabVisible) {
            this.titleTabVisible = show;
            titleTabParent.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        if (fromTabSelect) {
            this.tabPinned = tabTopPinned;
        } else {
            // Adds 20 px of slack so pinning switches slightly before the header tab strip reaches
            // the title. With a 1500 px header, 150 px title and 120 px strip the limit is 1230,
            // so a scroll of 1215 already pins.
            height += 20;
            boolean pinned = height > this.headerView.getHeight()
                    - this.titleView.getHeight()
                    - profileTabLayout.getHeight();
            // Also resyncs when unpinned near the top while the title strip shows a tab other than
            // 0, pulling both strips back to the first tab.
            if (pinned != this.tabPinned
                    || (!pinned && !titleDark && profileTabLayout.getCurrentTab() != 0)) {
                this.tabPinned = pinned;
                syncTabs(pinned ? 1 : 0);
            }
        }
    }

    /**
     * Tracks whether the title-bar strip is shown, so its visibility is set only on change.
     */
    private boolean titleTabVisible = false;
    /**
     * Whether the list has scrolled to the dynamic part; the publish button only shows while this
     * is true.
     */
    private boolean tabPinned = false;

    /**
     * Chooses how to surface an error code. Code 565 opens a dialog that can't be cancelled and
     * whose button closes the activity, with owner or visitor texts; 599 and 708 close the
     * activity at once; codes known to the forbid helper show its dialog; all others toast the
     * message.
     */
    public void showErrorDialog(int code, String message) {

        if (code == 565) {
            // 对方或自己被禁用
            final CustomDialog dialog = new CustomDialog(getHostActivity());
            int msg = R.string.user_was_invalide_msg;
            int title = R.string.user_was_invalide_title;
            if (isSelf) {
                title = R.string.reject_dialog_title;
                msg = R.string.cur_user_invalide;
            }
            dialog.setDialogTitleRes(title);
            dialog.setMessageRes(msg);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setCenterButton(R.string.positive_button, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getHostActivity().finish();
                }
            });
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            return;
        } else if (code == 599 || code == 708) {
            getHostActivity().finish();
            return;
        } else if (ForbidenUtil.isForbidenCode(code)) {
            // Assumes the host activity is a BaseFragmentActivity; the cast fails for any other
            // host.
            ForbidenUtil.showForbidenDialog((BaseFragmentActivity) getHostActivity());
            return;
        }
        CustomToast.showThrottledShortText(getHostActivity(), message);
    }

    /**
     * The code string is turned into an int through NumberUtils before the dialog choice in
     * showErrorDialog.
     */
    public void handleError(JSONBase base) {
        int errCode = NumberUtils.parseInt(base.code);
        String err = base.apiErrorMessage;
        showErrorDialog(errCode, err);
    }

    /**
     * Does nothing when the interest layout is gone. Otherwise it waits for the next layout pass,
     * then scrolls the header so the dynamic layout's top sits just below the title bar and the
     * header tab strip.
     */
    public void scrollToDynamic() {
        if (interestLayout.getVisibility() != View.GONE) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (listView != null) {
                        View dynamicLayout = rootLayout.findViewById(R.id.new_profile_fragment_dynamic_layout);
                        // A negative offset pulls the header up: the dynamic layout's top is
                        // raised to the list top, then lowered by the title and strip heights.
                        listView.setSelectionFromTop(0, -dynamicLayout.getTop() +
                                (titleView.getHeight() + contentTabLayout.getHeight()));
                    }
                }
            });
        }
    }

    /**
     * Shows only impressions marked selected, each with its count as the right icon. With no
     * selected tags the owner sees an invite text and visitors lose the section; otherwise the
     * tags are set after the view is laid out and taps on tags or the section open the impression
     * detail.
     */
    public void updateImpression(JSONImpression selectedImpression) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onClickImpressionDetail();
            }
        };
        impressionLayout.setVisibility(View.VISIBLE);
        final List<TagFlowLayout.TagItem> tagItems = new ArrayList<>();
        // Collects only tags flagged selected; an impression with tags but none selected ends up
        // in the empty branch below.
        if (selectedImpression != null && selectedImpression.tags != null && selectedImpression.tags.size() != 0) {
            for (int i = 0; i < selectedImpression.tags.size(); i++) {
                JSONImpression.Impression tag = selectedImpression.tags.get(i);
                if (tag.isSelected) {
                    TagFlowLayout.TagItem tagItem = new TagFlowLayout.TagItem(tag.tag, false);
                    tagItem.setRightIcon(tag.count);
                    tagItems.add(tagItem);
                }
            }
        }

        if (selectedImpression == null || selectedImpression.tags == null || selectedImpression.tags.size() == 0
                || tagItems.size() == 0) {
            if (isSelf) {
                impressionView.setVisibility(View.GONE);
                TextView textView = (TextView) impressionLayout.findViewById(R.id.invite_impression);
                textView.setVisibility(View.VISIBLE);
                impressionLayout.setOnClickListener(clickListener);
            } else {
                impressionLayout.setVisibility(View.GONE);
            }
            return;
        }
        if (isSelf) {
            impressionView.setVisibility(View.VISIBLE);
            TextView textView = (TextView) impressionLayout.findViewById(R.id.invite_impression);
            textView.setVisibility(View.GONE);
        }
        // Posting waits for the view to be attached and measured before the tags are laid out.
        impressionView.post(new Runnable() {
            @Override
            public void run() {
                impressionView.setTags(tagItems.toArray(new TagFlowLayout.TagItem[0]));
            }
        });

        impressionView.setSelectionMode(false, clickListener);
        impressionLayout.setOnClickListener(clickListener);
    }

    /**
     * With tags, the section shows them in up to three lines. With no tags the owner sees the
     * empty hint; for visitors the section's visibility is left as it was.
     */
    public void updatePhoneImpression(List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            if (isSelf) {
                phoneImpressionLayout.setVisibility(View.VISIBLE);
                phoneImpressionEmpty.setVisibility(View.VISIBLE);
                phoneImpressionView.setVisibility(View.GONE);
            }
        } else {
            phoneImpressionLayout.setVisibility(View.VISIBLE);
            phoneImpressionEmpty.setVisibility(View.GONE);
            phoneImpressionView.setVisibility(View.VISIBLE);
            phoneImpressionView.setMaxLine(3);
            phoneImpressionView.setViewType(1);
            phoneImpressionView.setTags(tags);
            phoneImpressionView.requestRebuild();
        }
    }

    /**
     * The url check result is not used; the view is always rebuilt from the url and time.
     */
    public void updateVoice(JSONUserPageInfo userPageInfo) {
        checkVoiceUrl(userPageInfo.voiceIntroUrl);
        updateVoiceView(userPageInfo.voiceIntroUrl, userPageInfo.voiceIntroTime);
    }

    private boolean checkVoiceUrl(String voiceUrl) {
        return false;
    }

    /**
     * Tab entry for the flyco tab strip: the title, and no icons. One
     * instance is shared by both strips, so setTitle renames the tab in both.
     */
    private static class Tab implements CustomTabEntity {
        public Tab(String title) {
            this.title = title;
        }

        @Override
        public String getTabTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int getTabSelectedIcon() {
            return 0;
        }

        @Override
        public int getTabUnselectedIcon() {
            return 0;
        }

        private String title;
    }

    /**
     * One certification badge: type is passed back to the fragment on click, while the icon and
     * text are only drawn by the holder.
     */
    public static class CertificationState {
        public CertificationState(
                int type, int iconRes, String text) {
            this.type = type;
            this.iconRes = iconRes;
            this.text = text;
        }

        public int type;
        private int iconRes;
        private String text;
    }

    /**
     * Binds one certification badge to the horizontal list item layout, setting its icon and
     * title.
     */
    private static class CertificationHolder extends ItemViewHolder<CertificationState> {

        ImageView iconView;
        TextView titleView;

        public CertificationHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void bindView(Context context, CertificationState data, int index) {
            super.bindView(context, data, index);

            iconView.setImageResource(data.iconRes);
            titleView.setText(data.text);
        }
    }

    /**
     * Every list scroll recomputes title and tab state as a user scroll, never as a tab tap.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onListScrolled(false, false);
    }

    /**
     * Only the owner's publish button is affected. It shows 50 ms after the list comes to rest, if
     * the tabs are pinned, and hides at once while the list moves; the pending show is removed
     * first so a late one can't appear mid-scroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (fabButton == null) {
            return;
        }
        if (scrollState == SCROLL_STATE_IDLE) {
            fabButton.postDelayed(showFabRunnable, 50);
        } else {
            fabButton.removeCallbacks(showFabRunnable);
            fabButton.post(hideFabRunnable);
        }
    }

    /**
     * Adds a 54dp bottom bar and the heartbeat tip to the root, both hidden at first. Only a
     * RelativeLayout root is handled; any other root leaves bottomBar null. For visitors the list
     * gets a 54dp bottom margin so its last items aren't covered.
     */
    public void addBottomBar(View root) {
        if (root != null && root instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) root;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dipToPx(getHostActivity(), 54));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomBar = View.inflate(root.getContext(), R.layout.profile_bottom_bar, null);
            layout.addView(bottomBar, params);
            hiButton = (Button) bottomBar.findViewById(R.id.profile_bottom_hi);
            unlikeButton = (Button) bottomBar.findViewById(R.id.profile_bottom_unlike);
            bottomBar.setVisibility(View.GONE);

            heartbeatTips = View.inflate(root.getContext(), R.layout.message_heartbeat_tips_layout, null);
            ((TextView) heartbeatTips.findViewById(R.id.tips_tv)).setText(R.string.profile_heart_beat_tips);
            heartbeatTips.findViewById(R.id.heartbeat_tips_close).setVisibility(View.VISIBLE);
            heartbeatTips.findViewById(R.id.heartbeat_tips_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    heartbeatTips.setVisibility(View.GONE);
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = Utils.dipToPx(getHostActivity(), 50);
            // Puts the tip near the middle of the left third: on a 1080 px screen at 3x density,
            // 1080 / 3 / 2 = 180 minus 30dp (90 px) gives a 90 px margin.
            lp.leftMargin = DpAndPxUtils.getScreenWidth() / 3 / 2 - Utils.dipToPx(getHostActivity(), 30);
            layout.addView(heartbeatTips, lp);
            heartbeatTips.setVisibility(View.GONE);
            if (!isSelf) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
                mp.bottomMargin = Utils.dipToPx(getHostActivity(), 54);
                // The dynamic manager is told about the bar so it can take the bar into account
                // for the dynamic list.
                this.dynamicManager.setExtraView(bottomBar);
            }
        }
    }

    /**
     * Fills the header from the page info and then configures the title actions. Location tags and
     * requirements are built on background threads and appear later; the rest is set directly. The
     * pronoun is also set here for later interest and activity texts, so this should run before
     * those.
     */
    public void updateProfile(JSONUserPageInfo info) {
        String avatarUrl = info.avatar;
        String avatarFlag = info.avatarFlag;
        HeadViewWrapper.showSuperLargeByUrl(avatarUrl, HeadHelper.getAvatarUrl(info.avatarBox, 12),
                NumberUtils.parseInt(info.sex, 0), avatarView, null);
        // Avatar flag 2 or 3, or a missing url, shows one status mark, flag 0 the review mark, and
        // any other flag clears the mark. A null flag would throw here.
        if (avatarFlag.equals("2") || avatarFlag.equals("3") || TextUtils.isEmpty(avatarUrl)) {
            avatarView.showAvatarStatus(true,
                    R.drawable.profile_avatar_unreal);
        } else if ("0".equals(avatarFlag)) {
            avatarView.showAvatarStatus(true,
                    R.drawable.profile_avatar_inreview);
        } else {
            avatarView.setAvatarStatusText(false, "");
        }
        headerView.findViewById(R.id.avatar_edit_iv).setVisibility(isSelf ? View.VISIBLE : View.GONE);

        loadLocationTags(info);

        updateName(fragment.mUserName);

        if (info.isSystemUser) {
            vipIcon.setVisibility(View.GONE);
            multipleVerifyIcon.setVisibility(View.GONE);
        } else {
            vipIcon.setVisibility(View.VISIBLE);
        }
        // Vip type 7 and 8 pick the two badge images; type 0 and other values keep whatever image
        // the view already has.
        if (!TextUtils.equals("0", info.vipType)) {
            if (TextUtils.equals("7", info.vipType)) {
                vipIcon.setImageResource(R.drawable.myprofile_vip_icon);
            } else if (TextUtils.equals("8", info.vipType)) {
                vipIcon.setImageResource(R.drawable.myprofile_svip_icon);
            }
        }
        multipleVerifyIcon.setVisibility(info.multipleVerify ? View.VISIBLE : View.GONE);
        // Credit level LOW and MID get their own icons; every other level, including unrecognised
        // ones, shows the high icon.
        if (CreditType.LOW == CreditUtil.toCreditType(info.credit)) {
            creditIcon.setImageResource(R.drawable.profile_credit_low);
        } else if (CreditType.MID == CreditUtil.toCreditType(info.credit)) {
            creditIcon.setImageResource(R.drawable.profile_credit_middle);
        } else {
            creditIcon.setImageResource(R.drawable.profile_credit_high);
        }

        if (info.isSystemUser) {
            systemUserIcon.setVisibility(View.VISIBLE);
        }

        updateCertifications(info);
        if (!isSelf) {
            updateCommonTags(info);
        }

        // Zero, negative or unparsable distances, and the owner's own page, hide the distance
        // text.
        float distance = NumberUtils.parseFloat(info.distance);
        if (distance <= 0f || isSelf) {
            distanceText.setVisibility(View.GONE);
        } else {
            // Values of 10 or less are raised to 11 before conversion, so the shortest shown
            // distance is 0.01km.
            if (distance <= 10) {
                distance = 11;
            }
            distanceText.setVisibility(View.VISIBLE);
            // Divides by 1000 and keeps two decimals: 1234 becomes round(123.4) = 123, then 1.23,
            // shown as 1.23km.
            distance = (float) (Math.round(distance / 1000 * 100)) / 100;
            distanceText.setText(distance + "km");
        }
        // Receives the adjusted value, so a hidden distance passes zero or less and a shown one
        // passes the converted kilometre value.
        updateLocationStatus(distance);

        onlineText.setText(info.prettyLastLoginTime);

        updateInfoItems(info);

        // Owner pages use the first-person string; visitors get the male form only for sex 1 and
        // the female form otherwise.
        if (isSelf) {
            pronoun = ResUtil.getString(R.string.me);
        } else {
            if (TextUtils.equals("1", info.sex))
                pronoun = ResUtil.getString(R.string.his_string);
            else
                pronoun = ResUtil.getString(R.string.her_string);
        }

        hisActivityText.setText(ResUtil.getFormattedString(R.string.his_activity, pronoun));

        loadRequirements(info);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.toProfileDetailActivityFrom("channel_profile");
            }
        };

        tagLayout.setSelectionMode(false, clickListener);
        profileLayout.setOnClickListener(clickListener);
        profileLayout.setVisibility(View.VISIBLE);

        topMoreSpinner.setNoText(true);

        // The owner sees only the edit action, hidden but keeping its space during an effect
        // preview; visitors get share and the more menu, with share moved 56dp from the right to
        // leave room for the menu.
        if (isSelf) {
            shareButton.setVisibility(View.GONE);
            topMoreSpinner.setVisibility(View.GONE);
            topMoreIcon.setVisibility(View.GONE);
            editAction.setVisibility(fragment.mPreviewEffect != null ? View.INVISIBLE : View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();
            lp.setMargins(0, 0, DpAndPxUtils.dpToPx(56), 0);
            shareButton.setLayoutParams(lp);
            topMoreSpinner.setVisibility(View.VISIBLE);
            topMoreIcon.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            editAction.setVisibility(View.INVISIBLE);
            fragment.setTopMore(info);
        }
    }

    /**
     * Fills the music, film and book rows. A null info hides everything, and so does a visitor's
     * page with no interests. For visitors empty rows and their dividers are hidden; for the owner
     * each row with fewer than three items gets an add button in the next free slot and blanks the
     * slots after it.
     */
    public void updateInterests(JsonInterestInfo interestInfo) {
        if (interestInfo == null || (interestInfo.getAllNumb() <= 0 && !isSelf)) {
            interestLayout.setVisibility(View.GONE);
            return;
        }
        interestLayout.setVisibility(View.VISIBLE);
        TextView interestTitle;
        interestTitle = (TextView) musicLayout.findViewById(R.id.interest_title);
        interestTitle.setText(ResUtil.getFormattedString(R.string.interst_music_my, pronoun));
        interestTitle.setTextColor(ResUtil.getColor(R.color.standard_grey_heavy));

        // Each item is bound by its list position to the same slot; images load at 60dp square and
        // carry the item as a tag for the click handler.
        if (interestInfo.music != null && interestInfo.music.size() > 0) {
            musicLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < interestInfo.music.size(); i++) {
                NetworkImageFetcher.displayImageWithFlag(interestInfo.music.get(i).image,
                        musicImages[i],
                        0, Utils.dipToPx(getHostActivity(), 60), Utils.dipToPx(getHostActivity(), 60), true);
                musicNames[i].setText(interestInfo.music.get(i).title);
                musicImages[i].setTag(R.id.default_tag, interestInfo.music.get(i));
                musicImages[i].setOnClickListener(fragment.mMusicOnClick);
            }
        }
        if ((interestInfo.music == null || interestInfo.music.size() <= 0) && !isSelf) {
            musicLayout.setVisibility(View.GONE);
            musicDivider.setVisibility(View.GONE);
        }
        if (isSelf) {
            int size = 0;
            if (interestInfo.music != null) {
                size = interestInfo.music.size() + size;
            }
            // With one music item, slot 0 shows it, slot 1 gets the add button and slot 2 is
            // cleared below. With three items there is no free slot and nothing is added.
            if (size < 3) {
                musicImages[size].setImageResource(R.drawable.add_music);
                musicNames[size].setText(R.string.interst_add_music);
                // The add button opens the interest search with add type 1 and request code 12;
                // films use type 3 and books type 2 with the same code.
                musicImages[size].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("add_type", 1);
                        Intent intent = SingleFragmentHelper.createIntentByName(getHostActivity(), InterestSearchFragment.class.getName(),
                                "InterestSearchFragment", bundle, null, BaseFragmentActivity.class);
                        fragment.startActivityForResult(intent, 12);
                    }
                });
            }
            // Starts after the add slot, so only slots beyond it are blanked.
            for (int i = size + 1; i < 3; i++) {
                musicImages[i].setImageResource(0);
                musicNames[i].setText("");
            }
        }

        interestTitle = (TextView) filmLayout.findViewById(R.id.interest_title);
        interestTitle.setTextColor(ResUtil.getColor(R.color.standard_grey_heavy));
        interestTitle.setText(ResUtil.getFormattedString(R.string.interst_movie_my, pronoun));
        if (interestInfo.movie != null && interestInfo.movie.size() > 0) {

            filmLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < interestInfo.movie.size(); i++) {
                NetworkImageFetcher.displayImageWithFlag(interestInfo.movie.get(i).image,
                        movieImages[i],
                        0, Utils.dipToPx(getHostActivity(), 60), Utils.dipToPx(getHostActivity(), 60), true);
                movieNames[i].setText(interestInfo.movie.get(i).title);
                movieImages[i].setTag(R.id.default_tag, interestInfo.movie.get(i));
                movieImages[i].setOnClickListener(fragment.mMovieOnClick);
            }
        }
        if ((interestInfo.movie == null || interestInfo.movie.size() <= 0) && !isSelf) {
            filmLayout.setVisibility(View.GONE);
            filmDivider.setVisibility(View.GONE);
        }
        if (isSelf) {
            int size = 0;
            if (interestInfo.movie != null) {
                size = interestInfo.movie.size() + size;
            }
            if (size < 3) {
                movieImages[size].setImageResource(R.drawable.add_film);
                movieNames[size].setText(R.string.interst_add_movie);
                movieImages[size].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("add_type", 3);
                        Intent intent = SingleFragmentHelper.createIntentByName(getHostActivity(), InterestSearchFragment.class.getName(),
                                "InterestSearchFragment", bundle, null, BaseFragmentActivity.class);
                        fragment.startActivityForResult(intent, 12);
                    }
                });
            }
            for (int i = size + 1; i < 3; i++) {
                movieImages[i].setImageResource(0);
                movieNames[i].setText("");
            }
        }
        interestTitle = (TextView) readLayout.findViewById(R.id.interest_title);
        interestTitle.setText(ResUtil.getFormattedString(R.string.interst_read_my, pronoun));
        interestTitle.setTextColor(ResUtil.getColor(R.color.standard_grey_heavy));

        if (interestInfo.book != null && interestInfo.book.size() > 0) {
            readLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < interestInfo.book.size(); i++) {
                NetworkImageFetcher.displayImageWithFlag(interestInfo.book.get(i).image,
                        bookImages[i],
                        0, Utils.dipToPx(getHostActivity(), 60), Utils.dipToPx(getHostActivity(), 60), true);
                bookNames[i].setText(interestInfo.book.get(i).title);
                bookImages[i].setTag(R.id.default_tag, interestInfo.book.get(i));
                bookImages[i].setOnClickListener(fragment.mMovieOnClick);

            }
        }
        if ((interestInfo.book == null || interestInfo.book.size() <= 0) && !isSelf) {
            readLayout.setVisibility(View.GONE);
            bookDivider.setVisibility(View.GONE);
        }
        if (isSelf) {
            int size = 0;
            if (interestInfo.book != null) {
                size = interestInfo.book.size() + size;
            }
            if (size < 3) {
                bookImages[size].setImageResource(R.drawable.add_book);
                bookNames[size].setText(R.string.interst_add_read);
                bookImages[size].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("add_type", 2);
                        Intent intent = SingleFragmentHelper.createIntentByName(getHostActivity(), InterestSearchFragment.class.getName(),
                                "InterestSearchFragment", bundle, null, BaseFragmentActivity.class);
                        fragment.startActivityForResult(intent, 12);
                    }
                });
            }
            for (int i = size + 1; i < 3; i++) {
                bookImages[i].setImageResource(0);
                bookNames[i].setText("");
            }
        }
    }

    /**
     * Shows the monolog and the three text items, then hides the whole info block when none of
     * them is shown. The owner always sees every item, with an empty hint where nothing is filled,
     * so the block shows for the owner in every case.
     */
    public void updateInfoItems(JSONUserPageInfo info) {
        boolean hasContent = false;
        ViewGroup monologLayout = (ViewGroup) infoItemLayout.findViewById(R.id.item_monolog);

        if (!TextUtils.isEmpty(info.monolog)) {
            hasContent = true;
            monologLayout.setVisibility(View.VISIBLE);
            TextSpanEngine engine = TextSpanEngine.getInstance(monologLayout.getContext());
            CharSequence spannable = engine.toSpannableForView(
                    info.monolog, monologLayout.findViewById(R.id.tv_desc));
            fillInfoItem("monolog", monologLayout, ResUtil.getString(R.string.monolog_profile_title),
                    spannable, isSelf);
        } else if (isSelf) {
            hasContent = true;
            monologLayout.setVisibility(View.VISIBLE);
            fillInfoItem("monolog", monologLayout, ResUtil.getString(R.string.monolog_profile_title),
                    "", isSelf);
        } else {
            monologLayout.setVisibility(View.GONE);
        }

        // The OR keeps hasContent true once any item has shown, while each item still gets bound
        // because bindInfoItem is called first.
        hasContent = bindInfoItem("hobby", infoItemLayout.findViewById(R.id.item_hobby),
                ResUtil.getString(R.string.myself_desc_hobby), info.hobby, "") || hasContent;
        hasContent = bindInfoItem("loveViewPoint", infoItemLayout.findViewById(R.id.item_love_point),
                ResUtil.getString(R.string.myself_desc_love_point), info.loveViewPoint, "") || hasContent;
        hasContent = bindInfoItem("futurePlan", infoItemLayout.findViewById(R.id.item_future),
                ResUtil.getString(R.string.myself_desc_future), info.futurePlan, "") || hasContent;

        infoLayout.setVisibility(hasContent ? View.VISIBLE : View.GONE);
        if (hasContent) {
            // Walks from the last child back to the first visible one and hides its divider, so no
            // line is drawn under the last shown item. If a visitor lacks a future plan but has a
            // love view, the love view's divider is hidden.
            for (int i = infoItemLayout.getChildCount() - 1; i >= 0; --i) {
                View child = infoItemLayout.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    View dividerLine = child.findViewById(R.id.divider);
                    dividerLine.setVisibility(View.GONE);
                    break;
                }
            }
        }

    }

    /**
     * Binds one info row and reports whether it is shown. A filled value is converted through the
     * span engine and shown; an empty value shows the empty message for the owner and hides the
     * row for visitors.
     */
    private boolean bindInfoItem(String key, View root, String label, String value, String emptyMsg) {
        boolean showInfo = isSelf;
        if (!TextUtils.isEmpty(value)) {
            root.setVisibility(View.VISIBLE);

            TextSpanEngine engine = TextSpanEngine.getInstance(root.getContext());
            CharSequence spannable = engine.toSpannableForView(
                    value, root.findViewById(R.id.tv_desc));

            fillInfoItem(key, root, label, spannable, isSelf);
            showInfo = true;
        } else if (isSelf) {
            root.setVisibility(View.VISIBLE);
            fillInfoItem(key, root, label, emptyMsg, isSelf);
        } else {
            root.setVisibility(View.GONE);
        }
        return showInfo;
    }

    /**
     * Fills the title and text of one row and sets up the two-line fold. An empty text counts as
     * unfilled only when selfRange is true, which swaps in the hint, grey colour and red dot. Only
     * the owner's rows open the editor, keyed by the row's key.
     */
    private void fillInfoItem(
            final String key, View root, String title, CharSequence content, boolean selfRange) {
        ((TextView) root.findViewById(R.id.tv_title)).setText(title);

        boolean emptyContent = TextUtils.isEmpty(content) && selfRange;
        CharSequence text = emptyContent ? ResUtil.getString(R.string.not_filled_in_yet_hint) : content;
        ((TextView) root.findViewById(R.id.tv_desc)).setText(text);
        int color = emptyContent ? R.color.hint_text_light_2 : R.color.secondary_text_light;
        ((TextView) root.findViewById(R.id.tv_desc)).setTextColor(ResUtil.getColor(color));
        root.findViewById(R.id.icon_arrow).setVisibility(selfRange ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.red_icon_remind).setVisibility(emptyContent ? View.VISIBLE : View.GONE);
        // Each row's divider is shown again here; updateInfoItems then hides the last visible one.
        root.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        if (this.isSelf) {
            root.setOnClickListener(new BaseOnClickListener(getHostActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.goToUpdateMonologFragment(key);
                }
            }));
        }

        final EllipsizingTextView descView = (EllipsizingTextView) root.findViewById(R.id.tv_desc);
        final TextView foldView = (TextView) root.findViewById(R.id.fold_rec);
        // Every bind starts folded at two lines, even if the row was unfolded before.
        descView.setMaxLines(2);
        descView.setEllipseListener(new EllipsizingTextView.EllipseListener() {
            @Override
            public void onEllipsizeChanged(boolean ellipsized) {
                // The fold control hides only when the text fits in two lines unfolded; otherwise
                // it offers unfold while ellipsized and fold while expanded.
                if (!ellipsized && descView.getLineCount() <= 2) {
                    foldView.setVisibility(View.GONE);
                } else {
                    foldView.setVisibility(View.VISIBLE);
                    foldView.setText(ellipsized ? R.string.text_unfold : R.string.text_fold);
                }
            }
        });
        foldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between 100 lines and 2; invalidate makes the view redraw so the
                // listener above sees the new ellipsis state.
                if (descView.isEllipsized()) {
                    descView.setMaxLines(100);
                } else {
                    descView.setMaxLines(2);
                }
                descView.invalidate();
            }
        });
    }

    /**
     * Reports whether location is available, at most once per 15 seconds. Status is 1 when the
     * permission state is 2 and the location permissions are granted, else 0; the distance text
     * also shows or hides to match. The request runs async and its reply is ignored.
     */
    private void updateLocationStatus(float distance) {
        long now = System.currentTimeMillis();
        // Returns early while fewer than 15000 ms have passed since the last report, so repeated
        // profile refreshes send only one request.
        if (now - lastLocationTime <= 15000) {
            return;
        }
        lastLocationTime = now;
        int status = 0;
        if (LocationCheckPermission.getLocationPermissionState(AppUtil.getApplication()) == 2
                && LocationCheckPermission.hasLocationPermissions()) {
            if (distance > 0f) {
                distanceText.setVisibility(View.VISIBLE);
            }
            status = 1;
        } else {
            distanceText.setVisibility(View.GONE);
        }
        NetApi api = new NetApi<JSONBase>() {

            @Override
            protected void onSuccess(JSONBase jsonBase) {

            }
        };
        api.addParam("status", status);
        api.setUrl(ApiUrls.LOCATION_STATUS);
        Net.executeAsync(api);
    }

    public void refreshGallery() {
        if (fragment.mGridAdapter.isEmpty()) {
            imageLayoutParent.setVisibility(View.GONE);
        } else {
            imageLayoutParent.setVisibility(View.VISIBLE);
            fragment.mGridAdapter.notifyDataSetChanged();
        }
        if (isSelf || fragment.isAvatarCanUse) {
            imageBlurLayout.setVisibility(View.GONE);
        } else {
            imageBlurLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds an overlay image for an effect, skipping a detail equal to the one shown. The old
     * overlay is removed first. Zip urls load as an animation and play; other urls load as a
     * stretched image. Locations 0 to 6 sit in the avatar area, 7 to 9 at the bottom of the screen
     * or above the preview bar.
     */
    public void showImageEffect(@NonNull final JSONPropEffect.EffectDetail effectDetail) {
        if (imageEffectDetail != null && imageEffectDetail.equals(effectDetail)) {
            return;
        }
        if (imageEffect != null && imageEffect.getParent() != null) {
            ((ViewGroup) imageEffect.getParent()).removeView(imageEffect);
        }
        imageEffect = new ImageView(getHostActivity());
        imageEffectDetail = effectDetail;
        if (effectDetail.url.contains(".zip")) {
            Disposable disposable = AnimationDrawableModule.getInstance().showDrawable(effectDetail.url, new AnimationDrawableModule.OnLoadDrawableListener() {
                @Override
                public void onDrawableLoaded(AnimationDrawable drawable) {
                    // Stop before start restarts the animation from its first frame.
                    imageEffect.setBackgroundDrawable(drawable);
                    drawable.stop();
                    drawable.start();
                }
            });
            // The load is tied to the fragment's disposables so it stops when the fragment clears
            // them.
            fragment.addDisposable(disposable);
        } else {
            imageEffect.setScaleType(ImageView.ScaleType.FIT_XY);
            Builder builder = ImageLoaderApi.Default.fromContext(getHostActivity());
            builder.setUrl(effectDetail.url);
            builder.setListener(new ImageWrapperListener() {
                @Override
                protected void onLoadingComplete(String s, View view, Bitmap bitmap, Drawable drawable) {
                    // Minimum size is half the image's intrinsic size taken as dp: a 200 px wide
                    // image gets dpToPx(100).
                    view.setMinimumWidth(DpAndPxUtils.dpToPx(drawable.getIntrinsicWidth() / 2));
                    view.setMinimumHeight(DpAndPxUtils.dpToPx(drawable.getIntrinsicHeight() / 2));
                }
            });
            builder.into(imageEffect);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final int location = effectDetail.location;
        // Locations 0 and 1 both mean top left; other values below 7 fall through without rules
        // and land at the avatar area's top left, as RelativeLayout does by default.
        if (location < 7) {
            if (location == 1 || location == 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (location == 2) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else if (location == 3) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            if (location == 4) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (location == 5) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else if (location == 6) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            avatarLayout.addView(imageEffect, lp);
        } else {
            // When the preview bar is showing, the overlay is placed above it; otherwise it sits
            // on the bottom edge.
            final View previewView = rootLayout.findViewById(R.id.preview_layout);
            if (previewView.getVisibility() == View.VISIBLE) {
                if (location == 7) {
                    lp.addRule(RelativeLayout.ABOVE, R.id.preview_layout);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if (location == 8) {
                    lp.addRule(RelativeLayout.ABOVE, R.id.preview_layout);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else if (location == 9) {
                    lp.addRule(RelativeLayout.ABOVE, R.id.preview_layout);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                rootLayout.addView(imageEffect, lp);
            } else {
                if (location == 7) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if (location == 8) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else if (location == 9) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                // Visitors have the 54dp bottom bar, so the overlay is lifted by 60dp to stay
                // above it.
                if (!isSelf)
                    lp.bottomMargin = DpAndPxUtils.dpToPx(60);
                rootLayout.addView(imageEffect, lp);
            }
        }
    }

    /**
     * Dispatches each effect detail by type: 1 snow, 2 overlay image, 3 tag animation. Only the
     * last type 3 detail is used, and showTagEffect runs even when none was found so earlier tag
     * animations are cleared. A null or empty effect changes nothing.
     */
    public void applyEffects(JSONPropEffect effect) {
        if (effect == null || effect.detailList == null || effect.detailList.size() <= 0) {
            return;
        }
        JSONPropEffect.EffectDetail mTagEffectDetail = null;
        JSONPropEffect.EffectDetail detail;
        int type;
        for (int i = 0; i < effect.detailList.size(); i++) {
            detail = effect.detailList.get(i);
            type = detail.type;
            if (type == 1) {
                showSnowEffect(detail);
            } else if (type == 2) {
                showImageEffect(detail);
            } else if (type == 3) {
                mTagEffectDetail = detail;
            }
        }
        showTagEffect(mTagEffectDetail);
    }

    /**
     * Starts the full-screen snow for a detail, skipping a detail equal to the current one. A
     * running snow is stopped, hidden and dropped, and the method calls itself again, now taking
     * the else branch. Frames are listed, text entries removed, and the images decoded on the IO
     * scheduler.
     */
    public void showSnowEffect(@NonNull JSONPropEffect.EffectDetail effectDetail) {
        if (snowEffectDetail != null && snowEffectDetail.equals(effectDetail)) {
            return;
        }
        // Disposing before stopping keeps a pending decode from starting the old snow after
        // teardown.
        if (snowView != null) {
            if (snowDisposable != null)
                snowDisposable.dispose();
            snowView.setStart(false);
            snowView.setVisibility(View.GONE);
            snowView = null;
            showSnowEffect(effectDetail);
        } else {
            snowEffectDetail = effectDetail;
            AnimationDrawableModule.getInstance().observeDrawablePaths(effectDetail.url)
                    .map(new Function<String[], String[]>() {
                        @Override
                        public String[] apply(@NonNull String[] strings) throws Exception {
                            return filterTxtEntries(strings);
                        }
                    })
                    .map(new Function<String[], Bitmap[]>() {
                        @Override
                        public Bitmap[] apply(@NonNull String[] strings) throws Exception {
                            // A path that fails to decode leaves a null slot in the array; it is
                            // handed to the snow view unchanged.
                            Bitmap[] bitmaps = new Bitmap[strings.length];
                            for (int i = 0; i < strings.length; i++)
                                bitmaps[i] = BitmapFactory.decodeFile(strings[i]);
                            return bitmaps;
                        }
                    })
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bitmap[]>() {
                        @Override
                        public void onNext(Bitmap[] bitmaps) {
                            // An empty result leaves the snow view hidden. A load error
                            // clears the recorded detail so the same detail can load again.
                            if (bitmaps != null && bitmaps.length > 0) {
                                snowView = (Snow) rootLayout.findViewById(R.id.snow_stub);
                                snowView.setSnowBitmaps(bitmaps);
                                snowView.setStart(true);
                                snowView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            snowDisposable = d;
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            snowEffectDetail = null;
                        }
                    });
        }
    }

    /**
     * Shows or clears the snow inside the common-tags view. An equal detail is skipped. A null
     * detail clears the frames and cancels any pending load; otherwise frames are decoded on the
     * IO scheduler and handed to the view on the main scheduler. Load errors are ignored.
     */
    public void showTagEffect(JSONPropEffect.EffectDetail effectDetail) {
        if (tagEffectDetail != null && tagEffectDetail.equals(effectDetail)) {
            return;
        }
        tagEffectDetail = effectDetail;
        // The null is stored first, so a later call with a real detail is never skipped as a
        // repeat.
        if (effectDetail == null) {
            tagsView.clearSnow();
            if (tagEffectDisposable != null) {
                tagEffectDisposable.dispose();
            }
            return;
        }
        AnimationDrawableModule.getInstance().observeDrawablePaths(effectDetail.url)
                .map(new Function<String[], String[]>() {
                    @Override
                    public String[] apply(@NonNull String[] strings) throws Exception {
                        return filterTxtEntries(strings);
                    }
                })
                .map(new Function<String[], Bitmap[]>() {
                    @Override
                    public Bitmap[] apply(@NonNull String[] strings) throws Exception {
                        Bitmap[] bitmaps = new Bitmap[strings.length];
                        for (int i = 0; i < strings.length; i++)
                            bitmaps[i] = BitmapFactory.decodeFile(strings[i]);
                        return bitmaps;
                    }
                })
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new Observer<Bitmap[]>() {
                    @Override
                    public void onNext(Bitmap[] bitmaps) {
                        tagsView.setSnowBitmaps(bitmaps);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        tagEffectDisposable = d;
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Keeps only entries whose names don't end in txt, so the frame list contains image files
     * only. A null array comes back as null.
     */
    private String[] filterTxtEntries(String[] entries) {
        if (entries == null)
            return entries;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < entries.length; i++) {
            if (!entries[i].endsWith("txt")) {
                list.add(entries[i]);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Shows topic, question and viewpoint counts, each with its count in smaller text. The whole
     * block hides when all three are zero, and each line hides when its own count is zero or less.
     * The viewpoint count is praised plus published views.
     */
    public void updateActivityCounts(JSONUserPageInfo info) {
        int topic = NumberUtils.parseInt(info.topicCount, 0);
        int qa = NumberUtils.parseInt(info.qaCount, 0);
        // Topic and question counts come from strings and default to 0 when unparsable; the view
        // counts are already ints.
        int view = info.praisedViewCount + info.publishedViewCount;
        if (topic == 0 && qa == 0 && view == 0) {
            myActivityLayout.setVisibility(View.GONE);
        } else {
            myActivityLayout.setVisibility(View.VISIBLE);
            if (topic <= 0) {
                topicString.setVisibility(View.GONE);
            } else {
                topicString.setVisibility(View.VISIBLE);
                topicString.setText(createSmallSuffix(
                        ResUtil.getString(R.string.topic) + " ",
                        ResUtil.getFormattedString(R.string.my_profile_num, info.topicCount)));
            }
            if (qa <= 0) {
                qaString.setVisibility(View.GONE);
            } else {
                qaString.setVisibility(View.VISIBLE);
                qaString.setText(createSmallSuffix(
                        ResUtil.getString(R.string.qa) + " ",
                        ResUtil.getFormattedString(R.string.my_profile_num, info.qaCount)));
            }
            if (view <= 0) {
                viewpointString.setVisibility(View.GONE);
            } else {
                viewpointString.setVisibility(View.VISIBLE);
                viewpointString.setText(createSmallSuffix(
                        ResUtil.getString(R.string.topic_point) + " ",
                        ResUtil.getFormattedString(R.string.my_profile_num, String.valueOf(view))));
            }
        }
    }

    /**
     * Sizes only the suffix at 12dp: for name "Topic " and suffix "(5)", the last three characters
     * are made smaller.
     */
    private SpannableString createSmallSuffix(String name, String suffix) {
        SpannableString ss = new SpannableString(name + suffix);
        ss.setSpan(new AbsoluteSizeSpan(12, true), ss.length() - suffix.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * The bar shows only on other users' pages; the button is restyled from isLike.
     */
    public void updateFollowState(boolean hasAvatar, int isLike) {
        bottomBar.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        updateBottomFollowButton(isLike);
    }

    /**
     * A missing header or one whose initial flag is 0 hides the level text but keeps its space.
     */
    public void updateCharmLevel(CharmHeaderBean info) {
        if (info == null || info.getHasInitial() == 0) {
            charmLevelText.setVisibility(View.INVISIBLE);
        } else {
            charmLevelText.setVisibility(View.VISIBLE);
            charmLevelText.setText(ResUtil.getString(R.string.charm_level) + info.getLevel());
        }
    }

    /**
     * Renames the second tab with the count, capped at 999+, so 1200 shows as 999+. Counts of zero
     * or less leave the title as it is. Both strips are refreshed because they share the same Tab
     * objects.
     */
    public void updateDynamicCount(int count) {
        if (count <= 0) {
            return;
        }
        if (tabEntities != null) {
            String title = count > 999 ? "999+" : String.valueOf(count);
            Tab tab = (Tab) tabEntities.get(1);
            tab.setTitle("动态(" + title + ")");
        }
        profileTabLayout.notifyDataSetChanged();
        contentTabLayout.notifyDataSetChanged();
    }

    /**
     * Status 1 shows the followed style; every other value shows the follow style. The bottom
     * padding lifts the text 5dp inside the background.
     */
    public void updateBottomFollowButton(int status) {
        int bg = status == 1 ? R.drawable.bottom_like : R.drawable.bottom_unlike;
        unlikeButton.setBackgroundResource(bg);
        unlikeButton.setText(status == 1 ? R.string.followed : R.string.follows);
        unlikeButton.setPadding(0, 0, 0, Utils.dipToPx(getHostActivity(), 5));

    }

    /**
     * Text and background follow the equipped flag; the effect must not be null.
     */
    public void updateEffectButton(JSONPropEffect mUsedEffect) {
        ((Button) previewLayout.findViewById(R.id.btn_effect_using)).setText(
                ResUtil.getString(mUsedEffect.equipped ? R.string.txt_using : R.string.txt_use));
        ((Button) previewLayout.findViewById(R.id.btn_effect_using))
                .setBackgroundResource(mUsedEffect.equipped ?
                        R.drawable.btn_effect_using_round : R.drawable.btn_effect_use_round);
    }

    /**
     * A progress of 80 is formatted into the hint as 80%.
     */
    public void updateEditProgress(int progress) {
        editProgressText.setText(
                ResUtil.getFormattedString(R.string.set_profile_edit_layout_text_with_progress, String.valueOf(progress) + "%"));
    }

    /**
     * Shows the heartbeat tip on a visitor's page at most once per visited user, and only while
     * the current user's avatar flag is 1. The ids already shown are kept as a comma list in
     * session-scoped preferences; the tip appears only when the message fragment is visible and
     * the page was visited or the last guide position is 1.
     */
    public void showHeartbeatTips(int lastGuideShowPosition, boolean isMessageFragmentVisible, String userId) {
        JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
        if (userPageInfo == null) {
            return;
        }
        if (!"1".equals(userPageInfo.avatarFlag)) {
            return;
        }
        if (isSelf) {
            return;
        }
        // The list defaults to "0", which counts as one entry, so at most nine user ids get
        // recorded before the limit of ten stops further tips.
        String resultId = PrefHelper.getScopedString(Utils.getSessionToken(), "pref_key_profile_heartbeat_tips_userIds", "0");
        String[] idArray = resultId.split(",");
        if (userId == null || Arrays.asList(idArray).contains(userId) || idArray.length >= 10) {
            return;
        }
        // The id is saved only when the tip is hidden, so showing it again while visible does not
        // append a duplicate; from "0" the list becomes "0,userId".
        if (isMessageFragmentVisible && (fragment.isVisited || lastGuideShowPosition == 1)) {
            if (heartbeatTips.getVisibility() == View.GONE) {
                fragment.isVisited = false;
                String result = resultId + (TextUtils.isEmpty(resultId) ? "" : ",") + userId;
                PrefHelper.putScopedString(Utils.getSessionToken(), "pref_key_profile_heartbeat_tips_userIds", result);
            }
            heartbeatTips.bringToFront();
            heartbeatTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the title name but keeps it hidden until the title turns dark, pads the title for the
     * status bar, and then lines up the preview title under it.
     */
    public void updateTitle() {
        TextView nameView = (TextView) titleView.findViewById(R.id.profile_name);
        nameView.setText(fragment.mUserName);
        nameView.setVisibility(View.GONE);
        StatusBarCompat.setStatusBarPadding(getHostActivity(), titleView);
        adjustPreviewTitle();
    }

    protected ProfileTagView tagsView;

    public void onFriendGift(JSONFriendSumGift friendGift) {

    }

    /**
     * Owners always see the voice row: with no recording it prompts to record; with one it shows
     * the icon and the length. Visitors see the row only when a recording exists, with the play
     * animation shown stopped. Length is the time in ms divided by 1000: 15300 shows 15', and
     * anything under a second hides the length.
     */
    public void updateVoiceView(String voiceUrl, int voiceTime) {
        voiceLayout.setVisibility(View.VISIBLE);
        if (isSelf) {
            if (TextUtils.isEmpty(voiceUrl)) {
                voiceIcon.setVisibility(View.GONE);
                voiceText.setText(R.string.profile_voice_record);
                voiceText.setVisibility(View.VISIBLE);
            } else {
                voiceIcon.setVisibility(View.VISIBLE);
                voiceIcon.setImageResource(R.drawable.icon_white_voice_frame_third);
                int time = voiceTime / 1000;
                if (time > 0) {
                    voiceText.setText(time + "'");
                    voiceText.setVisibility(View.VISIBLE);
                } else {
                    voiceText.setVisibility(View.GONE);
                }
            }
        } else {
            if (!TextUtils.isEmpty(voiceUrl)) {
                voiceIcon.setImageResource(R.drawable.profile_voice_play_view_anim);
                // A running animation from an earlier bind is stopped so the icon starts still.
                if (voiceIcon.getDrawable() instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) voiceIcon.getDrawable();
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                }
                voiceIcon.setVisibility(View.VISIBLE);
                int time = voiceTime / 1000;
                if (time > 0) {
                    voiceText.setText(time + "'");
                    voiceText.setVisibility(View.VISIBLE);
                } else {
                    voiceText.setVisibility(View.GONE);
                }
            } else {
                voiceLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Grabs the window's drawing cache and crops off the top strip whose height is the visible
     * frame's top edge, the status bar area. Returns null when the cache can't be built.
     */
    private Bitmap captureScreen(Activity activity) {
        View drawingView = activity.getWindow().getDecorView();
        drawingView.setDrawingCacheEnabled(true);
        drawingView.buildDrawingCache();
        Bitmap bitmap = drawingView.getDrawingCache();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (bitmap == null) {
            return null;
        }
        // Crops from the status bar down: a 1920 px high capture with a 60 px top gives a 1860 px
        // high bitmap.
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, statusBarHeight, bitmap.getWidth(), bitmap.getHeight() - statusBarHeight);
        drawingView.destroyDrawingCache();
        return bmp;
    }

    /**
     * Shows the effect preview bar. In purchase state it shows the price, and when the sale price
     * differs from the original price it adds the struck-through original; otherwise the button
     * reflects whether the effect is equipped. The button forwards taps to the fragment, and the
     * edit action hides while the preview shows.
     */
    public void updateEffectPreview(boolean isPurchaseState, JSONPropEffect currentEffect, JSONMallProp propDetail) {
        previewLayout.setVisibility(View.VISIBLE);
        previewLayout.findViewById(R.id.price_layout).setVisibility(isPurchaseState ?
                View.VISIBLE : View.GONE);
        ((TextView) previewLayout.findViewById(R.id.preview_effect_title)).setText(currentEffect.name);
        ((TextView) previewLayout.findViewById(R.id.effect_describe)).setText(currentEffect.description);
        UserInfoManager.getManager().getUserPageInfo();
        Button button = ((Button) previewLayout.findViewById(R.id.btn_effect_using));
        if (isPurchaseState) {
            button.setText(R.string.txt_buy_use);
            button.setBackgroundResource(R.drawable.btn_effect_use_round);
            TextView originPriceView = (TextView) previewLayout.findViewById(R.id.originPrice);
            TextView specialPriceView = (TextView) previewLayout.findViewById(R.id.specialPrice);
            ((TextView) previewLayout.findViewById(R.id.price)).setText(String.valueOf(propDetail.amount));
            if (propDetail.amount != propDetail.originalPrice) {
                originPriceView.setText(ResUtil.getFormattedString(R.string.original_price,
                        String.valueOf(propDetail.originalPrice)));
                originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                originPriceView.setVisibility(View.VISIBLE);
                specialPriceView.setVisibility(View.VISIBLE);
            } else {
                originPriceView.setVisibility(View.GONE);
                specialPriceView.setVisibility(View.GONE);
            }
        } else {
            button.setText(ResUtil.getString(currentEffect.equipped ? R.string.txt_using : R.string.txt_use));
            button.setBackgroundResource(
                    currentEffect.equipped ? R.drawable.btn_effect_using_round : R.drawable.btn_effect_use_round);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onUsingEffectClick();
            }
        });
        rootLayout.findViewById(R.id.preview_title).setVisibility(View.VISIBLE);
        editAction.setVisibility(View.INVISIBLE);
    }

    /**
     * Inserts the test card below the match layout the first time: a divider at the next index and
     * the card after it. Later calls only refill the existing card. When the match layout's parent
     * isn't a LinearLayout nothing is inserted, and fillSealTest then returns early.
     */
    public void bindSealTest(JSONSealTestBean sealTestBean) {
        if (phoneImpressionLayout == null || sealTestBean == null) {
            return;
        }
        // The bean is given the profile user's avatar and sex before any filling.
        if (fragment.mInfo != null) {
            sealTestBean.setTargetAvator(fragment.mInfo.avatar);
            sealTestBean.sex = fragment.mInfo.sex;
        }
        if (sealView != null && sealView.getParent() instanceof ViewGroup) {
            fillSealTest(sealTestBean);
            return;
        }
        if (matchLayout.getParent() instanceof LinearLayout) {
            final LinearLayout container = (LinearLayout) matchLayout.getParent();
            final int position = container.indexOfChild(matchLayout);

            sealDivider = new View(getHostActivity());
            sealDivider.setBackgroundColor(ResUtil.getColor(R.color.divider));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ResUtil.getDimensionPixelSize(R.dimen.dp_1));
            lp.leftMargin = dividerMarginLeft;
            container.addView(sealDivider, position + 1, lp);

            sealView = LayoutInflater.from(getHostActivity()).inflate(
                    R.layout.new_profile_fragement_new_seal_layout, container, false);

            fillSealTest(sealTestBean);

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            container.addView(sealView, position + 2, lp2);
        }
    }

    /**
     * Names with a display length of 10 or more drop from 16dp to 14dp in the header; the title
     * copy keeps its size.
     */
    public void updateName(String name) {
        TextView nameView = (TextView) titleView.findViewById(R.id.profile_name);
        nameView.setText(name);
        int len = StringUtils.getDisplayLength(name);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, len >= 10 ? 14 : 16);
        nameText.setText(name);
    }

    /**
     * Picks a status from whose page it is, completion, result visibility and count, then styles
     * the card for it and sets its clicks. The entrance opens the study page for status 4 and the
     * result page for the profile user otherwise; the card itself opens the test page only for
     * statuses 3, 4, 5 and 7.
     */
    public void fillSealTest(final JSONSealTestBean sealTestBean) {
        if (sealView == null) {
            return;
        }

        TextView testName = (TextView) sealView.findViewById(R.id.profile_test_title);
        TextView testResult = (TextView) sealView.findViewById(R.id.profile_test_result);
        TextView testGoto = (TextView) sealView.findViewById(R.id.profile_test_entrance);

        // 1/2: 自己已完成(结果可见/隐藏)，3/4: 自己未完成(有/无测试人数)，
        // 5: 对方已完成且结果可见，7: 对方有测试人数，6: 不显示
        int status = 6;
        if (isSelf) {
            if (sealTestBean.isCompleted()) {
                if (sealTestBean.getResultStatus() == 1) {
                    status = 1;
                } else {
                    status = 2;
                }
            } else if (sealTestBean.getCount() > 0) {
                status = 3;
            } else {
                status = 4;
            }
        } else {
            if (sealTestBean.isCompleted()) {
                if (sealTestBean.getResultStatus() == 1) {
                    status = 5;
                } else if (sealTestBean.getCount() > 0) {
                    status = 7;
                }
            } else {
                if (sealTestBean.getCount() > 0) {
                    status = 7;
                }
            }
        }
        final int finalStatus = status;
        switch (finalStatus) {
            case 3:
            case 4:
                testName.setMaxLines(2);
                testName.setEllipsize(TextUtils.TruncateAt.END);
                testName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                testName.setText(R.string.profile_test_uncompleted_test);
                if (finalStatus == 3) {
                    testGoto.setText(ResUtil.getFormattedString(R.string.profile_test_look_result,
                            sealTestBean.getCount()));
                } else {
                    testGoto.setText(ResUtil.getString(R.string.profile_test_more_test));
                }
                testName.setVisibility(View.VISIBLE);
                testResult.setVisibility(View.GONE);
                sealDivider.setVisibility(View.VISIBLE);
                sealView.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 5:
            case 2:
                testName.setMaxLines(1);
                testName.setEllipsize(TextUtils.TruncateAt.END);
                testName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                testName.setText(TextUtils.isEmpty(sealTestBean.getName()) ?
                        ResUtil.getString(R.string.profile_test_intro) : sealTestBean.getName());

                String type = sealTestBean.getType();
                if (type == null) {
                    type = "";
                }
                String level = sealTestBean.getLevel();
                // A missing level shows just the type, except for status 2, which still appends
                // the hidden-result text.
                if (TextUtils.isEmpty(level) && finalStatus != 2) {
                    testResult.setText(type);
                } else {
                    if (!TextUtils.isEmpty(level)) {
                        if (!level.startsWith("(")) {
                            level = "(" + level + ")";
                        }
                        if (finalStatus == 2) {
                            level += ResUtil.getString(R.string.profile_test_hide_result);
                        }
                    } else {
                        level = ResUtil.getString(R.string.profile_test_hide_result);
                    }

                    // Level is wrapped in parentheses when needed and drawn at 12dp after the
                    // type: type "AB" with level "Y" gives "AB(Y)" with the small span over
                    // characters 2 to 5.
                    SpannableStringBuilder sb = new SpannableStringBuilder(type + level);
                    int start = TextUtils.isEmpty(type) ? 0 : type.length();
                    int end = start + level.length();
                    sb.setSpan(new AbsoluteSizeSpan(12, true), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    testResult.setText(sb);
                }
                testGoto.setText(ResUtil.getFormattedString(R.string.profile_test_look_result, sealTestBean.getCount()));
                testName.setVisibility(View.VISIBLE);
                testResult.setVisibility(View.VISIBLE);
                sealDivider.setVisibility(View.VISIBLE);
                sealView.setVisibility(View.VISIBLE);
                break;
            case 7:
                testResult.setText(ResUtil.getFormattedString(
                        R.string.profile_test_complete_test_total_other, Utils.getPronounByGenderString(fragment.mInfo.sex),
                        sealTestBean.getCount()));
                testGoto.setText(ResUtil.getFormattedString(R.string.profile_test_look_result, sealTestBean.getCount()));
                testName.setVisibility(View.GONE);
                testResult.setVisibility(View.VISIBLE);
                sealDivider.setVisibility(View.VISIBLE);
                sealView.setVisibility(View.VISIBLE);
                break;
            case 6:
                sealDivider.setVisibility(View.GONE);
                sealView.setVisibility(View.GONE);
                break;
        }

        testGoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalStatus == 4) {
                    Router.build("loveUniversity").navigate(getHostActivity());
                } else {
                    Postcard resultCard = Router.build(UriUtils.buildJiaoyouUriWithPath("loveTest", "/result"));
                    resultCard.withString("userId", fragment.mUserId);
                    resultCard.navigate(getHostActivity());
                }
            }
        });

        sealView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalStatus == 3 || finalStatus == 4 || finalStatus == 5 || finalStatus == 7) {
                    openSealTestPage(sealTestBean);
                }
            }
        });
    }

    /**
     * Opens the test page with a profile entrance marker. When the current user's own test is
     * complete, a matching flag is added to the url. Nothing happens when the bean or its target
     * url is missing.
     */
    final void openSealTestPage(JSONSealTestBean sealTestBean) {
        if (sealTestBean != null && !TextUtils.isEmpty(sealTestBean.targetUrl())) {
            String url;
            if (sealTestBean.getTestUrl().contains("?")) {
                url = sealTestBean.targetUrl() + "&appentrance=profile";
            } else {
                url = sealTestBean.targetUrl() + "?appentrance=profile";
            }
            JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
            boolean completed = userPageInfo != null && userPageInfo.psychTestData != null
                    && userPageInfo.psychTestData.isCompleted();
            Postcard postcard = Router.build(completed ? url + "&matching=1" : url);
            postcard.setFrom("Psychological_test_fromotherspage");
            postcard.navigate(getHostActivity());
            SFBridgeManager.send(1055, Boolean.TRUE);
            AnchorUtil.onEvent("Psychological_test_fromotherspage");
        }
    }

    /**
     * Only during an effect preview, moves the preview title below the status bar. The height
     * comes from the title's top padding, or, when that is zero, from the title's y position on
     * screen; if neither is positive the title is left in place.
     */
    private void adjustPreviewTitle() {
        if (fragment.mPreviewEffect != null) {
            View previewTitle = avatarLayout.findViewById(R.id.preview_title);
            int statusHeight = 0;
            if (titleView.getPaddingTop() <= 0) {
                int[] positions = new int[2];
                titleView.getLocationOnScreen(positions);
                if (positions[1] > 0) {// 状态栏显示状况
                    statusHeight = positions[1];
                }
            } else {
                statusHeight = titleView.getPaddingTop();
            }
            if (statusHeight > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewTitle.getLayoutParams();
                if (params != null) {
                    params.topMargin = statusHeight;
                    previewTitle.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Builds the personal tags, looking up province and city names on the IO scheduler when the
     * location is usable. Otherwise it posts to the tag layout and builds the tags without names.
     * Either way tags are set on the main thread after the current frame.
     */
    private void loadLocationTags(final JSONUserPageInfo info) {
        final int province = NumberUtils.parseInt(info.province, 0);
        final int city = NumberUtils.parseInt(info.city, 0);
        // The region check takes province minus one, so provinces 33 and 36 count even without a
        // city.
        final boolean isSpecialRegion = isSpecialRegion(province - 1);
        if (isSpecialRegion || (province > 0 && city >= 0)) {
            Single.create(new SingleOnSubscribe<String[]>() {
                @Override
                public void subscribe(SingleEmitter<String[]> e) throws Exception {
                    String[] result = new String[]{
                            CityTableUtils.getProvinceName(getHostActivity(), province),
                            CityTableUtils.getCityName(getHostActivity(), province, city)
                    };
                    e.onSuccess(result);
                }
            }).subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn(SchedulerProvider.getMainScheduler())
                    .subscribe(new SingleObserver<String[]>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            fragment.addDisposable(d);
                        }

                        @Override
                        public void onSuccess(String[] value) {
                            showPersonalTags(info, province, city, isSpecialRegion,
                                    value[0], value[1]);
                        }

                        @Override
                        public void onError(Throwable e) {
                            L.error(e);
                        }
                    });
        } else {
            tagLayout.post(new Runnable() {
                @Override
                public void run() {
                    showPersonalTags(info, province, city, isSpecialRegion,
                            null, null);
                }
            });
        }
    }

    /**
     * Builds the tag row in fixed order: age with a gender icon, height, location, degree, school,
     * income, company, industry, house and car. Missing or out-of-range values are left out.
     * Degree, house and car show the verified icon when their status is 2.
     */
    private void showPersonalTags(JSONUserPageInfo info, int province, int city,
                                  boolean isSpecialRegion, String provinceName, String cityName) {
        // 年龄和性别 & 地区
        String age = info.age + "岁";
        List<TagFlowLayout.TagItem> items = new ArrayList<>();
        TagFlowLayout.TagItem ageItem = new TagFlowLayout.TagItem(age, false);
        if (TextUtils.equals(info.sex, "1")) {
            ageItem.setLeftIcon(R.drawable.new_profile_fragment_boy_icon);
        } else {
            ageItem.setLeftIcon(R.drawable.new_profile_fragment_girl_icon);
        }
        items.add(ageItem);

        if (!(info.height == null || TextUtils.equals("0", info.height))) {
            String height = info.height + "cm";
            items.add(new TagFlowLayout.TagItem(height, false));
        }

        // Special regions and provinces without a city show the province name only; a province
        // with a city shows both names joined.
        if (isSpecialRegion || (province > 0 && city == 0)) {
            items.add(new TagFlowLayout.TagItem(provinceName, false));
        } else if (province > 0 && city > 0) {
            String location = provinceName + cityName;
            items.add(new TagFlowLayout.TagItem(location, false));
        }

        String[] degrees = ResUtil.getResources().getStringArray(R.array.degrees);
        // Education values count from 1, so education 1 picks the first degree and 0 or unparsable
        // values are skipped.
        int degree = NumberUtils.parseInt(info.education, 0) - 1;
        if (degree >= 0 && degree < degrees.length) {
            String education = degrees[degree];
            TagFlowLayout.TagItem item = new TagFlowLayout.TagItem(education, false);
            if (info.educationVerifyStatus == 2) {
                item.setLeftIcon(R.drawable.profile_verification_icon);
            }
            items.add(item);
        }
        if (!TextUtils.isEmpty(info.school)) {
            // 学校
            TagFlowLayout.TagItem school = new TagFlowLayout.TagItem(info.school, false);
            // A verified school shows only when its switch is 1, with the verified icon; an
            // unverified school always shows. Company follows the same rule.
            if (info.educationVerifyStatus == 2) {
                if (info.schoolSwitch == 1) {
                    school.setLeftIcon(R.drawable.profile_verification_icon);
                    items.add(school);
                }
            } else {
                items.add(school);
            }
        }
        String[] salaries = ResUtil.getResources().getStringArray(R.array.income_ranges);
        // Unparsable salary becomes -2 and is skipped, while -1 is treated as 0, so both -1 and 0
        // show the first income entry.
        int salary = NumberUtils.parseInt(info.salary, -2);
        if (salary == -1) {
            salary = 0;
        }
        if (salary >= 0 && salary < salaries.length) {
            String income = salaries[salary];
            items.add(new TagFlowLayout.TagItem(income, false));
        }

        if (!TextUtils.isEmpty(info.company)) {
            TagFlowLayout.TagItem company = new TagFlowLayout.TagItem(info.company, false);
            if (info.occupationVerifyStatus == 2) {
                if (info.companySwitch == 1) {
                    company.setLeftIcon(R.drawable.profile_verification_icon);
                    items.add(company);
                }
            } else {
                items.add(company);
            }
        }

        String industry = ProfileIndustryModel.getInstance()
                .getValueFrom(info.industry, 0);
        if (StringUtils.isBlank(industry)) {
            L.info("NewProfileViewManager", "NewProfileViewManager->doPersonalProfile: ");
        } else {
            TagFlowLayout.TagItem industryItem = new TagFlowLayout.TagItem(industry, false);
            items.add(industryItem);
        }

        String[] houses = ResUtil.getResources().getStringArray(R.array.houses);
        // House and car values count from 1; an unparsable value becomes -1 and then -2, so it is
        // skipped.
        int houseIndex = NumberUtils.parseInt(info.house, -1) - 1;
        if (houseIndex >= 0 && houseIndex < houses.length) {
            String house = houses[houseIndex];
            TagFlowLayout.TagItem houseItem = new TagFlowLayout.TagItem(house, false);
            if (info.houseVerifyStatus == 2) {
                houseItem.setLeftIcon(R.drawable.profile_verification_icon);
            }
            items.add(houseItem);
        }

        String[] cars = ResUtil.getResources().getStringArray(R.array.cars);
        int carIndex = NumberUtils.parseInt(info.car, -1) - 1;
        if (carIndex >= 0 && carIndex < cars.length) {
            String car = cars[carIndex];
            TagFlowLayout.TagItem carItem = new TagFlowLayout.TagItem(car, false);
            if (info.vehicleVerifyStatus == 2) {
                carItem.setLeftIcon(R.drawable.profile_verification_icon);
            }
            items.add(carItem);
        }

        TagFlowLayout.TagItem[] itemArray = new TagFlowLayout.TagItem[items.size()];
        for (int i = 0; i < items.size(); i++) {
            itemArray[i] = items.get(i);
        }
        tagLayout.setTags(itemArray);

    }

    /**
     * Fills the certification badges. Owners see all seven, each with a checked or unchecked icon;
     * visitors see only the checked ones, and the section hides when none is checked. The intro
     * picks the first-person, male or female pronoun from isSelf and the fragment's gender.
     */
    private void updateCertifications(JSONUserPageInfo info) {
        // 资料认证
        certificationLayout.setVisibility(View.VISIBLE);
        if (isSelf) {
            certificationIntro.setText(String.format(Locale.CHINA, ResUtil.getString(R.string.whose_certification), "我"));
        } else {
            if (fragment.mGender == 1) {
                certificationIntro.setText(String.format(Locale.CHINA, ResUtil.getString(R.string.whose_certification), "他"));
            } else {
                certificationIntro.setText(String.format(Locale.CHINA, ResUtil.getString(R.string.whose_certification), "她"));
            }
        }
        List<CertificationState> states = new ArrayList<>();
        if (isSelf) {
            states.add(new CertificationState(3,
                    info.realManVerifyStatus == 2 ?
                            R.drawable.verify_real_checked : R.drawable.verify_real_unchecked,
                    ResUtil.getString(R.string.certification_real)));
            states.add(new CertificationState(1,
                    TextUtils.equals("true", info.isCheckId) ? R.drawable.verify_id_checked : R.drawable.verify_id_unchecked,
                    ResUtil.getString(R.string.certification_identity)));
            states.add(new CertificationState(4,
                    info.isCheckEducation ? R.drawable.verify_education_checked : R.drawable.verify_education_unchecked,
                    ResUtil.getString(R.string.certification_study)));
            states.add(new CertificationState(5, info.isCheckOccupation ?
                    R.drawable.verify_company_checked : R.drawable.verify_company_unchecked,
                    ResUtil.getString(R.string.certification_job)));
            states.add(new CertificationState(6,
                    info.isCheckVehicle ? R.drawable.verify_car_checked : R.drawable.verify_car_unchecked,
                    ResUtil.getString(R.string.certification_car)));
            states.add(new CertificationState(7,
                    info.isCheckHouse ? R.drawable.verify_house_checked : R.drawable.verify_house_unchecked,
                    ResUtil.getString(R.string.certification_house)));
            states.add(new CertificationState(2,
                    TextUtils.equals("true", info.isCheckMobile) ?
                            R.drawable.verify_phone_checked : R.drawable.verify_phone_unchecked,
                    ResUtil.getString(R.string.certification_phone)));
        } else {
            if (info.realManVerifyStatus == 2) {
                states.add(new CertificationState(3,
                        R.drawable.verify_real_checked,
                        ResUtil.getString(R.string.certification_real)));
            }
            if (TextUtils.equals("true", info.isCheckId)) {
                states.add(new CertificationState(1,
                        R.drawable.verify_id_checked,
                        ResUtil.getString(R.string.certification_identity)));
            }
            if (info.isCheckEducation) {
                states.add(new CertificationState(4,
                        R.drawable.verify_education_checked,
                        ResUtil.getString(R.string.certification_study)));
            }
            if (info.isCheckOccupation) {
                states.add(new CertificationState(5,
                        R.drawable.verify_company_checked,
                        ResUtil.getString(R.string.certification_job)));
            }
            if (info.isCheckVehicle) {
                states.add(new CertificationState(6,
                        R.drawable.verify_car_checked,
                        ResUtil.getString(R.string.certification_car)));
            }
            if (info.isCheckHouse) {
                states.add(new CertificationState(7,
                        R.drawable.verify_house_checked,
                        ResUtil.getString(R.string.certification_house)));
            }
            if (TextUtils.equals("true", info.isCheckMobile)) {
                states.add(new CertificationState(2,
                        R.drawable.verify_phone_checked,
                        ResUtil.getString(R.string.certification_phone)));
            }
            if (states.isEmpty()) {
                certificationLayout.setVisibility(View.GONE);
                return;
            }
        }
        // The recycler, adapter and click handler are set up once; each click passes the badge's
        // type to the fragment.
        if (certificationAdapter == null) {
            certificationRecycler = (RecyclerView) certificationLayout.findViewById(R.id.recycler_view_certification);
            certificationRecycler.setClipToPadding(false);
            certificationAdapter = new ListAdapter<CertificationState>(certificationLayout.getContext()) {
                @Override
                public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
                    return new CertificationHolder(inflateItemView(
                            R.layout.new_profile_fragment_certification_item, parent));
                }
            };
            certificationRecycler.setLayoutManager(
                    new LinearLayoutManager(certificationRecycler.getContext(), LinearLayoutManager.HORIZONTAL,
                            false));
            certificationRecycler.setAdapter(certificationAdapter);
            certificationAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    fragment.onCertificateItemClick(certificationAdapter.getItem(position).type);
                }
            });
        }
        certificationAdapter.setData(states);
    }

    /**
     * Lists shared tags first, created with the flag true, then the user's other selected tags
     * with the flag false. With neither the view hides.
     */
    private void updateCommonTags(JSONUserPageInfo info) {
        // 共同标签
        List<TagFlowLayout.TagItem> items = new ArrayList<>();

        if (info.commonTags != null && info.commonTags.size() != 0) {
            for (int i = 0; i < info.commonTags.size(); i++) {
                String commonTag = info.commonTags.get(i);
                items.add(new TagFlowLayout.TagItem(commonTag, true));
            }
        }

        if (info.selectedTag != null && info.selectedTag.size() != 0) {
            for (int i = 0; i < info.selectedTag.size(); i++) {
                String commonTag = info.selectedTag.get(i);
                items.add(new TagFlowLayout.TagItem(commonTag, false));
            }
        }
        if (items.size() == 0) {
            tagsView.setVisibility(View.GONE);
        } else {
            TagFlowLayout.TagItem[] itemArray = new TagFlowLayout.TagItem[items.size()];
            for (int i = 0; i < items.size(); i++) {
                itemArray[i] = items.get(i);
            }
            tagsView.setVisibility(View.VISIBLE);
            tagsView.setTags(itemArray);
        }
    }

    /**
     * Builds the match-requirement sentence on the IO scheduler and shows it in the match layout
     * on the main scheduler. Each part (location, age, height, education, salary) is added only
     * when its values are set, with the values bold, and a closing string always ends the
     * sentence.
     */
    private void loadRequirements(final JSONUserPageInfo info) {
        Single.create(new SingleOnSubscribe<CharSequence>() {
            @Override
            public void subscribe(SingleEmitter<CharSequence> e) throws Exception {
                int province = NumberUtils.parseInt(info.reqProvince, 0);
                int city = NumberUtils.parseInt(info.reqCity, 0);
                String location = "";
                // Province 36 and unset provinces add no location. Provinces that isDirectCity
                // accepts show only the province name, province 35 shows only the city name when a
                // city is set, and the others append the city name.
                if (province > 0 && province != 36) {
                    location = CityTableUtils.getProvinceName(getHostActivity(), province);
                    if (!isDirectCity(province)) {
                        if (province == 35) {
                            if (city > 0) {
                                location = CityTableUtils.getCityName(getHostActivity(),
                                        province, city);
                            }
                        } else {
                            location += (city > 0 ? CityTableUtils.getCityName(getHostActivity(),
                                    province, city) : "");
                        }
                    }
                }
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append("我希望你在");
                if (!TextUtils.isEmpty(location)) {
                    sb.append(location);
                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    sb.setSpan(boldSpan, sb.length() - location.length(), sb.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.append("，");
                }

                int reqAgeStart = NumberUtils.parseInt(info.reqAgeStart, 0);
                int reqAgeEnd = NumberUtils.parseInt(info.reqAgeEnd, 0);
                // An age start alone reads as that age and above; start and end together read as a
                // range such as 20 to 30. An end without a start adds nothing.
                if (reqAgeStart > 0 && reqAgeEnd == 0) {
                    appendBoldSegment(sb, "", "岁以上，", info.reqAgeStart);
                } else if (reqAgeStart > 0 && reqAgeEnd > 0) {
                    String age = info.reqAgeStart + "到" + info.reqAgeEnd;
                    appendBoldSegment(sb, "", "岁之间，", age);
                }
                int reqHeightStart = NumberUtils.parseInt(info.reqHeightStart, 0);
                int reqHeightEnd = NumberUtils.parseInt(info.reqHeightEnd, 0);
                // Height supports three cases: start only, both ends, or end only.
                if (reqHeightStart > 0 && reqHeightEnd == 0) {
                    appendBoldSegment(sb, "", "厘米以上，", info.reqHeightStart);
                } else if (reqHeightStart > 0 && reqHeightEnd > 0) {
                    String height = info.reqHeightStart + "到" + info.reqHeightEnd;
                    appendBoldSegment(sb, "", "厘米，", height);
                } else if (reqHeightStart == 0 && reqHeightEnd > 0) {
                    appendBoldSegment(sb, "", "厘米以下，", info.reqHeightEnd);
                }

                int reqEducation = NumberUtils.parseInt(info.reqEducation, 0);
                if (reqEducation > 0) {
                    String[] degreeRanges = ResUtil.getResources().getStringArray(R.array.degree_ranges);
                    // The requirement is used directly as the index, unlike the profile tags, so
                    // the value must be below the degree-range array's length.
                    String reqEducationRanges = degreeRanges[reqEducation];
                    appendBoldSegment(sb, "学历", "的话我们会有更多共同语言，", reqEducationRanges);
                }

                int reqSalaryStart = NumberUtils.parseInt(info.reqSalaryStart, -2);
                int reqSalaryEnd = NumberUtils.parseInt(info.reqSalaryEnd, -2);
                // Salary values map to spinner positions first; position 0 means unset, so start 2
                // and end 4 give a range, and either one alone gives an upper or lower limit.
                int spinIndexStart = ProfileMapUtils.toSpinnerIndex(reqSalaryStart);
                int spinIndexEnd = ProfileMapUtils.toSpinnerIndex(reqSalaryEnd);
                String[] incomes = ResUtil.getResources().getStringArray(R.array.incomes);


                if (spinIndexStart > 0 && spinIndexEnd > 0
                        && spinIndexStart < incomes.length && spinIndexEnd < incomes.length) {
                    // The currency character is removed from the first value so it appears only
                    // once in the range text.
                    String incomeRanges = incomes[spinIndexStart].replace("元", "")
                            + "到" + incomes[spinIndexEnd];
                    appendBoldSegment(sb, "最好月薪", "之间，", incomeRanges);
                } else if (spinIndexEnd > 0 && spinIndexStart == 0
                        && spinIndexEnd < incomes.length) {
                    String incomeRange = incomes[spinIndexEnd];
                    appendBoldSegment(sb, "最好月薪", "以下，", incomeRange);
                } else if (spinIndexStart > 0 && spinIndexEnd == 0
                        && spinIndexStart < incomes.length) {
                    String incomeRange = incomes[spinIndexStart];
                    appendBoldSegment(sb, "最好月薪", "以上，", incomeRange);
                }

                sb.append(ResUtil.getString(R.string.friend_condition_end));
                e.onSuccess(sb);
            }

            // Lists the province numbers treated as one-level areas, whose location shows without
            // a city name.
            private boolean isDirectCity(int provinceCode) {
                return provinceCode == 1
                        || provinceCode == 2
                        || provinceCode == 3
                        || provinceCode == 4
                        || provinceCode == 32
                        || provinceCode == 33
                        || provinceCode == 34;
            }
        }).subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<CharSequence>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        fragment.addDisposable(d);
                    }

                    @Override
                    public void onSuccess(CharSequence value) {
                        // Guards against the views being missing when the result arrives; the
                        // fragment's disposables also cancel it when cleared.
                        if (matchFilterText != null && matchLayout != null) {
                            matchFilterText.setText(value);
                            matchLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.error(e);
                    }
                });
    }

    /**
     * Appends the prefix, the bold label and then the suffix, so only the label is bold; it
     * returns the same builder.
     */
    private SpannableStringBuilder appendBoldSegment(SpannableStringBuilder sb,
                                                     String prefix, String suffix, String label) {
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        sb.append(prefix).append(label);
        sb.setSpan(boldSpan, sb.length() - label.length(),
                sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(suffix);
        return sb;
    }

    /**
     * Gives a strip the shared two-tab list and its styling. The list is created on the first call
     * only, so both strips hold the same Tab objects. Both strip types currently get the same
     * indicator size.
     */
    private void setupTabLayout(CommonTabLayout layout, boolean hasTitleLayout) {
        if (tabEntities == null) {
            tabEntities = new ArrayList<>();
            tabEntities.add(new Tab("资料"));
            tabEntities.add(new Tab("动态"));
        }
        layout.setTabData(tabEntities);
        // The strip's first child holds the tab texts; centring it keeps the two tabs together in
        // the middle.
        View textContainer = layout.getChildAt(0);
        if (textContainer instanceof LinearLayout) {
            ((LinearLayout) textContainer).setGravity(Gravity.CENTER_HORIZONTAL);
        }
        layout.setTextsize(14);
        layout.setTextSelectColor(ResUtil.getColor(R.color.accent_color));
        layout.setTextUnselectColor(ResUtil.getColor(R.color.actionbar_title_text_color));
        layout.setIndicatorColor(ResUtil.getColor(R.color.accent_color));
        layout.setIndicatorGravity(Gravity.BOTTOM);
        layout.setIndicatorHeight(hasTitleLayout ? 2f : 2f);
        layout.setIndicatorWidth(hasTitleLayout ? 25f : 25f);
        layout.requestLayout();
    }

    /**
     * Switches the title between its light and dark looks: the name, back icon, status-bar mode
     * and divider all follow the flag. Share and more icons change only on other users' pages,
     * since the owner's page hides them.
     */
    private void updateTitleStyle(boolean isDark) {
        TextView titleText = (TextView) titleView.findViewById(R.id.profile_name);
        titleText.setVisibility(isDark ? View.VISIBLE : View.GONE);
        ImageButton backButton = (ImageButton) titleView.findViewById(R.id.profile_back);
        backButton.setImageResource(
                isDark ? R.drawable.base_action_bar_back_new : R.drawable.base_action_bar_back);
        if (isDark) {
            StatusBarCompat.setDarkMode(getHostActivity());
        } else {
            StatusBarCompat.setLightMode(getHostActivity());
        }
        titleView.findViewById(R.id.profile_title_divider).setVisibility(isDark ? View.VISIBLE : View.GONE);
        if (!isSelf) {
            topMoreIcon.setImageResource(isDark ? R.drawable.module_message_actionbar_more_red : R.drawable.module_message_actionbar_more);
            shareButton.setImageResource(isDark ? R.drawable.actionbar_share : R.drawable.actionbar_share_white);
        }
    }

    /**
     * Tab 0 jumps to the list top and hides the publish button. Any other tab scrolls so the
     * header's bottom sits just below the title and the header strip, and shows the button 50 ms
     * later if the tabs are pinned.
     */
    private void scrollToTab(int index) {
        if (index == 0) {
            listView.setSelection(0);
            if (fabButton != null) {
                fabButton.removeCallbacks(showFabRunnable);
                fabButton.post(hideFabRunnable);
            }
        } else {
            // With a 1500 px header, a 150 px title and a 120 px strip, the header is moved up by
            // 1230 px.
            listView.setSelectionFromTop(0,
                    -(headerView.getHeight() -
                            (titleView.getHeight() + contentTabLayout.getHeight())));
            if (fabButton != null) {
                fabButton.postDelayed(showFabRunnable, 50);
            }
        }
    }

    /**
     * Listeners are detached while both strips change tab, so setting the tab can't call back into
     * scrollToTab and move the list.
     */
    private void syncTabs(int tabIndex) {
        profileTabLayout.setOnTabSelectListener(null);
        contentTabLayout.setOnTabSelectListener(null);
        profileTabLayout.setCurrentTab(tabIndex);
        contentTabLayout.setCurrentTab(tabIndex);
        profileTabLayout.setOnTabSelectListener(profileTabListener);
        contentTabLayout.setOnTabSelectListener(contentTabListener);
    }

    /**
     * onTabSelect mirrors a tap into the header strip without firing that strip's listener, then
     * scrolls. onTabReselect does nothing.
     */
    OnTabSelectListener profileTabListener = new OnTabSelectListener() {
        @Override
        public void onTabReselect(int position) {
        }

        @Override
        public void onTabSelect(int position) {
            contentTabLayout.setOnTabSelectListener(null);
            contentTabLayout.setCurrentTab(position);
            contentTabLayout.setOnTabSelectListener(contentTabListener);
            scrollToTab(position);
        }
    };
    /**
     * Mirrors the header strip into the title strip without firing that strip's listener, then
     * scrolls; reselecting a tab does nothing.
     */
    OnTabSelectListener contentTabListener = new OnTabSelectListener() {
        @Override
        public void onTabReselect(int position) {
        }

        @Override
        public void onTabSelect(int position) {
            profileTabLayout.setOnTabSelectListener(null);
            profileTabLayout.setCurrentTab(position);
            profileTabLayout.setOnTabSelectListener(profileTabListener);
            scrollToTab(position);
        }
    };

    /**
     * Creates the owner's publish button at the bottom right, hidden, opening the publish page
     * with request code 17. The show and hide runnables are created here and used by the scroll
     * and tab handlers.
     */
    private void initFab() {
        Context ctx = rootLayout.getContext();
        showFabAnim = AnimationUtils.loadAnimation(ctx, R.anim.scroll_show_fab);
        hideFabAnim = AnimationUtils.loadAnimation(ctx, R.anim.scroll_hide_fab);
        fabButton = new Button(ctx);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = DpAndPxUtils.dpToPx(8);
        lp.bottomMargin = DpAndPxUtils.dpToPx(23);
        fabButton.setBackgroundResource(R.drawable.publish_dynamic_icon);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(fabButton, lp);
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishContentFragment.toPublishFragmentForResult(fragment, 17);
            }
        });
        showFabRunnable = new Runnable() {
            @Override
            public void run() {
                // The show runnable does nothing unless the tabs are pinned, so a delayed show
                // posted near the top has no effect.
                if (fabButton.getVisibility() != View.VISIBLE && tabPinned) {
                    fabButton.startAnimation(showFabAnim);
                    fabButton.setVisibility(View.VISIBLE);
                }
            }
        };
        hideFabRunnable = new Runnable() {
            @Override
            public void run() {
                if (fabButton.getVisibility() != View.GONE) {
                    fabButton.startAnimation(hideFabAnim);
                    fabButton.setVisibility(View.GONE);
                }
            }
        };
        fabButton.setVisibility(View.GONE);
    }
}

/*
 * Shows one user's photos in a full-screen pager and lets the viewer praise, chat about, unlock,
 * save or delete the shown photo. The window of photos loads around a chosen photo and grows at
 * both ends as the user swipes. onCreate asks for the chosen photo's 1-based index, and that
 * result starts the first photo-list load; later page changes start left or right loads, and
 * onCreateLoader and onLoadFinished switch on those loader ids. A pager position becomes a global
 * 1-based index by adding mFirstIndex, and mTotalCount marks the right end. Praise, unlock and pay
 * results change the mPhotoList entries in place ("unlocked", "praised", "praiseCount") and then
 * redraw through the adapter. Chat input goes through MessageSender, and keyboard-visibility
 * callbacks show or collapse the edit panel.
 */
package com.netease.huatian.module.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.adapter.ImageViewPagerAdapter;
import com.netease.huatian.base.fragment.ImageViewerFragment;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.NotchUtils;
import com.netease.huatian.common.utils.app.NavigationBarUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.custom.toast.Toast;
import com.netease.huatian.jsonbean.JSONPraise;
import com.netease.huatian.jsonbean.JSONUnlockPhoto;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.trade.PayOrderHelper;
import com.netease.huatian.rom.PermissionUtil;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.ImageViewPager;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.windowinsets.FullscreenInputWorkaround;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the adapter's download and unlock listeners, MessageSender's two state listeners and
 * the fullscreen input callback, so each of those objects calls back into this fragment with its
 * own events.
 */
public class ProfileGalleryFragment extends ImageViewerFragment implements ImageViewPagerAdapter.DownloadListener,
        MessageSender.MessageSendingStateListener, ImageViewPagerAdapter.UnlockClickListener,
        FullscreenInputWorkaround.InputShowListener, MessageSender.SenderStateChangeListener {

    /**
     * Argument key. When true, getTrendId sends an empty trend id to every loader, and
     * updatePhotoIndex may show the "more" button.
     */
    public static final String SHOULD_SHOW_ALL = "should_show_all";
    public static final String TREND_ID = "trend_id";

    /**
     * Buy-from tag handed to the coin purchase screen. onPayResult only reacts to pay results that
     * carry this exact tag.
     */
    public static final String CHARGE_COIN_PHOTO_UNLOCK = "charge_coin_photo_unlock";

    public static final String DELETE_IMG_TREND = "delete_img";

    /**
     * Action codes compared against the action argument of onActionClick when the viewer is not
     * the photo owner.
     */
    private static final int ACTION_DOWNLOAD = 1;
    private static final int ACTION_MESSAGE = 2;
    private static final int ACTION_DELETE = 3;

    private MessageSender mMessageSender;
    private String mUserId;
    private String mPhotoId;
    private String mUserName;
    private ImageView myPraiseIcon;
    private TextView myPraiseText;
    private LinearLayout myPraiseLayout;
    private ImageView praiseIcon;
    private TextView praiseText;
    private LinearLayout chatLayout;
    private LinearLayout praiseLayout;
    private ImageView delIcon;
    private TextView moreTv;

    /**
     * Maps a payment deal id to the photo id whose unlock needed that payment. It is filled when
     * an unlock result asks for coins, read by the pay-result path and cleared in onDestroyView.
     */
    private HashMap<String, String> mDealPhotoMap = new HashMap<>();

    protected TextView mImageIndexText;

    private TextView mContextText;

    private ImageView iconShowHide;

    /**
     * When true, the next showOrHideContentText call collapses the caption to one line; every call
     * flips the flag.
     */
    private boolean textShowMore;

    private View textShowHideArea;

    private View editView;

    private ViewGroup imageRoot;

    /**
     * Set by inputShow on the main thread. The edit-panel click listener hides the panel only
     * while this is false.
     */
    private boolean keyboardShow = false;

    /**
     * True when the session token equals the viewed user's id. It picks the owner layout (own
     * praise count and delete icon) over the visitor layout (praise and chat buttons).
     */
    private boolean mIsPersonal;

    /**
     * Loader ids. The values given to startMapLoader are the ids that onCreateLoader and
     * onLoadFinished switch on.
     */
    protected static final int GET_PHOTOS_LOADER = 1;
    protected static final int GET_LEFT_PHOTOS_LOADER = 2;
    protected static final int GET_RIGHT_PHOTOS_LOADER = 3;

    private static final int PRAISE_IMAGE_LOADER = 5;
    private static final int REQUEST_PAY = 0x000;


    /**
     * Photo type from the arguments, sent with the index request and with the first photo-list
     * request.
     */
    private int mPhotoType;
    private int mGender;
    private boolean mShouldShowAllPhotos;
    private String mTrendId;
    /**
     * When true, tapping chat first offers the avatar dialog and may stop there.
     */
    private boolean mInvalidAvatarMsgReject;

    private static final int DELETE_IMAGE_LOADER = 4;

    public static final int PIC_DELETE = 5;

    public static final String UNLOCKED_PHOTOS = "unlocked_photos";

    public static final String PHOTO_ID = "photo_id";

    private Toast messageSendToast; // 上一次发送成功或失败的 toast , 防止 toast 叠加

    private static final int GET_PHOTO_INDEX_LOADER = 6;
    private static final int UNLOCK_PHOTO_LOADER = 7;
    private static final int GET_UNLOCK_PRICE_LOADER = 8;

    public static final String PHOTO_TYPE = "photo_type";

    public static final String FROM_PROFILE_PHOTOS = "from_profile_photos";
    public static final String USER_INVALID_AVATAR_MSG_REJECT = "user_invalid_avatar_msg_reject";

    /**
     * 1-based global index of the chosen photo, taken from the index request. The first photo load
     * may raise it so that it stays consistent with mFirstIndex.
     */
    private int mIndex;

    /**
     * Global 1-based index of mPhotoList's first entry, so list position p is global index p +
     * mFirstIndex. Left loads lower it by the number of photos prepended.
     */
    private int mFirstIndex;

    /**
     * Set in onDestroyView before mLoadStatusArray is nulled, so download callbacks that arrive
     * afterwards skip the array.
     */
    private boolean mDestroyed = false;

    /**
     * Total photo count reported by the server. It is -1 until the first load, decremented on
     * delete, and reset to the last loaded global index when a right load returns nothing.
     */
    private int mTotalCount = -1;
    /**
     * Each flag stops a second load in the same direction until the first one finishes in
     * onLoadFinished.
     */
    private boolean isLoadingLeft = false;
    private boolean isLoadingRight = false;

    /**
     * Callbacks for the unlock request started by unlockImage(int). They use a separate loader
     * type because the result is a JSONUnlockPhoto, not a map.
     */
    private LoaderManager.LoaderCallbacks<JSONUnlockPhoto> mUnlockImageCallbacks = new LoaderManager.LoaderCallbacks<JSONUnlockPhoto>() {
        @Override
        public Loader<JSONUnlockPhoto> onCreateLoader(int id, final Bundle args) {
            return new BaseAsyncTaskLoader<JSONUnlockPhoto>(getActivity()) {
                @Override
                public JSONUnlockPhoto loadData() {
                    // The photo id comes from the bundle built in unlockImage; it falls back to ""
                    // when the key is missing.
                    String id = BundleUtils.getStringOrDefault(args, "id", "");
                    return ProfileDataApi.unlockPhoto(getContext(), id, mUserId);
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<JSONUnlockPhoto> loader, JSONUnlockPhoto result) {
            showLoading(false);
            FragmentActivity activity = getActivity();
            // The loading indicator is hidden before the early return, so a failed or empty result
            // still clears it.
            if (result == null || activity == null || !result.isSuccess()) {
                return;
            }

            // Status 1 means the photo is unlocked now. Any other successful status opens the coin
            // purchase flow instead.
            if (result.status == 1) {
                // The result is matched by photo id rather than by pager position, because left
                // loads may have shifted positions while the request ran.
                int position = findPositionByPhotoId(result.photoId);
                if (position == -1) {
                    return;
                }

                HashMap<String, Object> data = mPhotoList.get(position);
                data.put("unlocked", true);

                String id = Utils.getStringValue(data, "id");
                mUnlockedPhotos.add(id);
                updateActivityResult();

                // Only the page on screen gets the fade. Other pages are cleared at once, and only
                // if their view still exists.
                if (position == mViewPager.getCurrentItem()) {
                    startUnlockAnimation(position, true);
                } else {
                    startUnlockAnimation(position, false);
                }
            } else {
                PayOrderHelper.openCoinListFromActivity(getActivity(), result.debt, getString(R.string.unlock_photo_gift),
                        result.price, result.totalBalance, result.dealId, CHARGE_COIN_PHOTO_UNLOCK);
                // Records which photo this deal pays for, so onPayResult can find and unlock it
                // after a successful payment.
                mDealPhotoMap.put(result.dealId, result.photoId);
            }
        }

        @Override
        public void onLoaderReset(Loader<JSONUnlockPhoto> loader) {
        }

    };

    /**
     * Per-token download state: false while a download is in progress, true once it has finished.
     * It is created in onCreate and nulled in onDestroyView.
     */
    private SparseBooleanArray mLoadStatusArray;

    private CustomProgressDialog mProgressDialog;

    /**
     * Ids unlocked during this session, returned to the caller under UNLOCKED_PHOTOS. The pay path
     * can add the same id twice, once in markImageUnlock and again when the rerun unlock reports
     * status 1.
     */
    private ArrayList<String> mUnlockedPhotos = new ArrayList<>();

    private boolean mFromProfilePhotos = false;


    /**
     * Only Integer tokens are recorded, and only while the view is alive, because the array is
     * null after onDestroyView.
     */
    public void onDownloadFinish(Object token) {
        if (token instanceof Integer) {
            if (!mDestroyed)
                mLoadStatusArray.put((Integer) token, true);
        }
    }

    public void onDownloadStart(Object token) {
        if (token instanceof Integer) {
            if (!mDestroyed)
                mLoadStatusArray.put((Integer) token, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The resize mode is set before super.onCreate so the window already resizes for the
        // keyboard when the views are laid out.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mUserId = BundleUtils.getStringOrDefault(args, "uid", "");
        mUserName = BundleUtils.getStringOrDefault(args, "name", "");
        mPhotoId = BundleUtils.getStringOrDefault(args, PHOTO_ID, "");
        mPhotoType = BundleUtils.getIntOrDefault(args, PHOTO_TYPE, 0);
        mGender = BundleUtils.getIntOrDefault(args, "user_gender", 0);
        mShouldShowAllPhotos = BundleUtils.getBooleanOrDefault(args, SHOULD_SHOW_ALL, false);
        mTrendId = BundleUtils.getStringOrDefault(args, TREND_ID, "");
        mInvalidAvatarMsgReject = getArguments().getBoolean(USER_INVALID_AVATAR_MSG_REJECT);
        mFromProfilePhotos = BundleUtils.getBooleanOrDefault(args, FROM_PROFILE_PHOTOS, false);
        L.log("test", "UserId=" + mUserId + "|mUserName=" + mUserName + "|mPhotoId=" + mPhotoId);
        // A photo counts as the viewer's own only when the session token equals the uid argument;
        // an empty uid matches only an empty token.
        mIsPersonal = TextUtils.equals(Utils.getSessionToken(getActivity()), mUserId);
        mLoadStatusArray = new SparseBooleanArray();

        mProgressDialog = new CustomProgressDialog(getActivity());
        mDestroyed = false;

        // Without a network connection only a toast is shown and no loader starts, so the pager
        // stays empty.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // The index request goes first; its success handler starts GET_PHOTOS_LOADER, so the
            // photo list always loads after mIndex is known.
            startMapLoader(GET_PHOTO_INDEX_LOADER, null);
            startMapLoader(GET_UNLOCK_PRICE_LOADER, null);
        } else {
            CustomToast.showToastImmediately(getActivity(), R.string.net_err);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((ImageViewPagerAdapter) mAdapter).setDownloadListener(this);
        // The view background is forced to black behind the photos, whatever the layout sets.
        view.setBackgroundColor(getResources().getColor(R.color.black));

        if (getActivity() != null){
            // Registers this fragment for keyboard show and hide events on imageRoot, which
            // initViews has already set to the root view.
            FullscreenInputWorkaround.create(getActivity(),imageRoot,this);
        }
    }

    @Override
    public void onDestroyView() {
        // The flag is set before the array is cleared and nulled, so a download callback that runs
        // afterwards sees mDestroyed and skips the put.
        mDestroyed = true;
        mLoadStatusArray.clear();
        mLoadStatusArray = null;
        mDealPhotoMap.clear();
        super.onDestroyView();
    }

    @Override
    public void onBackClick() {
        // Closes the keyboard and the edit panel before the default back handling closes the
        // screen.
        mMessageSender.hideKeyboardAndCollapse();
        super.onBackClick();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        editView = view.findViewById(R.id.edit_panel);
        imageRoot = (ViewGroup) view;
        // The sender reads its input UI from edit_panel and reports send state and panel state
        // back to this fragment.
        mMessageSender = MessageSender.create(getActivity(), false);
        mMessageSender.setIgnoreFailure(false);
        mMessageSender.setChatSource("ChaKanDaTu");
        mMessageSender.setLayoutView(editView, null);
        mMessageSender.setMessageStateListener(this);
        mMessageSender.setSenderStateChangeListener(this);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the edit area hides the panel only while the keyboard is down, so the
                // panel stays open while the user is typing.
                if (!keyboardShow) {
                    editView.setVisibility(View.GONE);
                }
            }
        };
        mMessageSender.setEditClickListener(listener);
        mViewPager.setClickListener(new ImageViewPager.OnClickListener() {

            @Override
            public void onRightClick() {
                // Saving happens only for unlocked photos; entries without an "unlocked" key count
                // as unlocked.
                if (HashMapUtils.getBoolean(mPhotoList.get(mViewPager.getCurrentItem()), "unlocked", true)) {
                    downloadImageAfterPermission();
                }
            }

            @Override
            public void onLeftClick() {
                // A left tap first closes an open edit panel; only when no edit is in progress
                // does it close the activity.
                if (mMessageSender.isEditingState()) {
                    mMessageSender.hideKeyboardAndCollapse();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The pager position is turned into a global index before the index text and
                // praise controls are updated.
                updatePhotoIndex(position + mFirstIndex);
                updatePraise(position + mFirstIndex);
                // Starts a left load when the user is within 4 pages of the start and photos exist
                // before the first one. Example: position 2 with mFirstIndex 10 loads; position 2
                // with mFirstIndex 1 does not.
                if (position <= 3 && mFirstIndex > 1 && !isLoadingLeft) {
                    isLoadingLeft = true;
                    startMapLoader(GET_LEFT_PHOTOS_LOADER, null);
                }
                int count = mPhotoList.size();
                // Starts a right load when the last loaded photo's global index (mFirstIndex +
                // count - 1) is still below mTotalCount and fewer than 5 pages remain ahead.
                // Example: mFirstIndex 1, 20 photos, total 40, position 16 gives 20 - 16 = 4 < 5,
                // so a load starts.
                if ((mFirstIndex + count) <= mTotalCount && count - position < 5 && !isLoadingRight) {
                    isLoadingRight = true;
                    startMapLoader(GET_RIGHT_PHOTOS_LOADER, null);

                }

                // Each page change closes the chat input, updates the chat button for the new
                // photo's lock state and collapses the caption. The flag is set to true first so
                // showOrHideContentText takes its collapse branch.
                mMessageSender.hideKeyboardAndCollapse();
                showOrHideChatLayout(position);
                textShowMore = true;
                showOrHideContentText();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mContextText = (TextView) view.findViewById(R.id.content_text);
        if (getActivity() != null) {
            // The caption's bottom margin grows by the navigation bar height so the caption sits
            // above the bar.
            int navigationHeight = NavigationBarUtil.getNavigationBarHeight();
            ((ViewGroup.MarginLayoutParams) mContextText.getLayoutParams()).bottomMargin += navigationHeight;
        }
        iconShowHide = (ImageView) view.findViewById(R.id.icon_show_hide_text);
        textShowHideArea = view.findViewById(R.id.icon_show_hide_touch_area);
        textShowHideArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOrHideContentText();
            }
        });
        mContextText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Measures the whole caption as one unbroken line. The expand arrow shows only
                // when that width is larger than the view width, and the check runs again on every
                // layout pass.
                TextPaint tp = mContextText.getPaint();
                tp.setTextSize(mContextText.getTextSize());
                int text_width = (int) tp.measureText(mContextText.getText().toString());
                if (text_width > mContextText.getWidth()) {
                    iconShowHide.setVisibility(View.VISIBLE);
                } else {
                    iconShowHide.setVisibility(View.INVISIBLE);
                }
            }
        });

        ((ImageViewPagerAdapter) mAdapter).setUnlockClickListener(this);
        initActionBtn(view);
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Finds the action views, wires their clicks and sets the owner or visitor layout. It must run
     * after the view hierarchy exists, which is why initViews calls it last.
     */
    public void initActionBtn(View view) {
        mImageIndexText = (TextView) view.findViewById(R.id.image_index_text);
        myPraiseLayout = (LinearLayout) view.findViewById(R.id.my_praise_layout);
        praiseLayout = (LinearLayout) view.findViewById(R.id.praise_layout);
        praiseIcon = (ImageView) view.findViewById(R.id.praise_icon);
        praiseText = (TextView) view.findViewById(R.id.praise_text);
        myPraiseIcon = (ImageView) view.findViewById(R.id.my_praise_icon);
        myPraiseText = (TextView) view.findViewById(R.id.my_praise_count);
        chatLayout = (LinearLayout) view.findViewById(R.id.chat_layout);
        delIcon = (ImageView) view.findViewById(R.id.del_btn);
        moreTv = (TextView) view.findViewById(R.id.more_btn);

        // On notched screens, the index text and the delete icon move down by the status bar
        // height so they are not covered.
        if (getContext()!=null&& NotchUtils.hasNotch(getContext())){
            int  offset  = SystemUtils.getStatusBarHeight(getContext());

            ViewGroup.MarginLayoutParams params= (ViewGroup.MarginLayoutParams) mImageIndexText.getLayoutParams();
            params.topMargin += offset;

            ViewGroup.MarginLayoutParams deleteParams = (ViewGroup.MarginLayoutParams) delIcon.getLayoutParams();
            deleteParams.topMargin += offset;
        }

        delIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrentPhoto();
            }
        });
        moreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                morePhoto();
            }
        });


        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeated taps and an empty list are ignored. The button stays disabled
                // until praiseImage's request reports success or error.
                if (ClickUtil.isFastClick()) return;
                if (mPhotoList.size() <= 0) return;
                praiseLayout.setEnabled(false);
                praiseImage();
            }
        });


        chatLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mGender 1 picks the *_male strings and any other value picks the *_female ones.
                // When DialogUtil reports that it showed the avatar dialog, chat does not open.
                if (mInvalidAvatarMsgReject) {
                    String hintText1, hintText2;
                    if (mGender == 1) {
                        hintText1 = getString(R.string.txt_upload_avatar_male);
                        hintText2 = getString(R.string.txt_avatar_checking_male);
                    } else {
                        hintText1 = getString(R.string.txt_upload_avatar_female);
                        hintText2 = getString(R.string.txt_avatar_checking_female);
                    }
                    if (DialogUtil.isAvatarDialogShown(getActivity(), hintText1, hintText2, true, null, null)) {
                        return;
                    }
                }

                // Chat opens only when no edit is in progress and the list has photos. The current
                // photo's "url" is sent as the chat source.
                if (!mMessageSender.isEditingState() && mPhotoList != null && mPhotoList.size() > 0) {
                    if (mPhotoList.size() >= mViewPager.getCurrentItem()) {
                        String chat_source = Utils.getStringValue(mPhotoList.get(mViewPager.getCurrentItem()), "url");
                        AnchorUtil.report(getActivity(), "chat", "photo");
                        MessageSender.MessageInfo info = mMessageSender.getMessageInfo();
                        info.conversationId = mUserId;
                        info.chatSource = chat_source;
                        info.senderId = mUserName;
                        info.sourceTagOne = "ChaKanDaTu";
                        // Showing the keyboard fires inputShow(true), which enters edit mode and
                        // reveals the edit panel.
                        showInputMethod();
                    }
                }
            }
        });

        // The owner sees their own praise count and the delete icon; visitors get the praise and
        // chat buttons instead.
        if (mIsPersonal) {
            myPraiseLayout.setVisibility(View.VISIBLE);
            praiseLayout.setVisibility(View.GONE);
            chatLayout.setVisibility(View.GONE);
            delIcon.setVisibility(View.VISIBLE);
        } else {
            myPraiseLayout.setVisibility(View.GONE);
            praiseLayout.setVisibility(View.VISIBLE);
            chatLayout.setVisibility(View.VISIBLE);
            delIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Static nested loader, so it keeps no reference to the fragment. It asks ProfileDataApi for
     * the chosen photo's index, sending the photo type as text.
     */
    public static class GetPhotoIndexLoader extends BaseAsyncTaskLoader<HashMap<String, Object>> {

        private String trendId;
        private String userId;
        private String photoId;
        private String photoType;

        public GetPhotoIndexLoader(Context context, String userId, String trendId, String photoId, int photoType) {
            super(context);
            this.userId = userId;
            this.trendId = trendId;
            this.photoId = photoId;
            this.photoType = String.valueOf(photoType);
        }

        @Override
        public HashMap<String, Object> loadData() {
            return ProfileDataApi.setPhotoIndex(getContext(), userId, trendId, photoId, photoType);
        }
    }

    /**
     * Extends AsyncTaskLoader directly and overrides loadInBackground, unlike the
     * BaseAsyncTaskLoader subclasses, which override loadData.
     */
    public static class DeletePhotoLoader extends AsyncTaskLoader<HashMap<String, Object>> {
        private String photoId;
        private String photoType;

        public DeletePhotoLoader(Context context, String id, String type) {
            super(context);
            this.photoId = id;
            this.photoType = type;
        }

        @Override
        public HashMap<String, Object> loadInBackground() {
            return ProfileDataApi.deleteImage(getContext(), photoId, photoType);
        }
    }

    /**
     * Fetches a page of photos anchored on photoId. The direction value comes from the caller: 2
     * for the first load, 1 for the left load and 0 for the right load.
     */
    public static class GetPhotosLoader extends BaseAsyncTaskLoader<HashMap<String, Object>> {

        private int direction;
        private String userId;
        private String photoId;
        private String photoTypeText;
        private String trendId;

        public GetPhotosLoader(Context context, String userId, String trendId, String photoId, int direction, int photoType) {
            super(context);
            this.userId = userId;
            this.trendId = trendId;
            this.photoId = photoId;
            this.direction = direction;
            this.photoTypeText = String.valueOf(photoType);
        }

        @Override
        public HashMap<String, Object> loadData() {
            return ProfileDataApi.getAvatarPhotos(getContext(), userId, trendId, photoId, direction, photoTypeText);
        }
    }

    /**
     * Builds the loader for each id. Left, right and first-page loads return at once, while the
     * other cases fall through to the shared return. Unknown ids return null.
     */
    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, final Bundle args) {

        Loader<HashMap<String, Object>> loader = null;
        switch (id) {
            case PRAISE_IMAGE_LOADER:
                // PRAISE_IMAGE_LOADER needs a non-null bundle with "id", "praiseCount", "Index"
                // and "photoType". Type 0 gives a false first flag, and type 2 alone gives a true
                // second flag.
                int photoType = args.getInt("photoType");
                loader = new ProfileLoaders.PraisePicLoader(getActivity(), args.getString("id"), args.getInt("praiseCount"), args.getInt("Index"), photoType != 0,"2".equals(String.valueOf(photoType)));
                break;
            case DELETE_IMAGE_LOADER:
                String photoId = "";
                String type = "";
                // The delete target is read from the current page when the loader is created. If
                // the page is past the list end, the error is logged and the loader gets an empty
                // id and type.
                if (mViewPager.getCurrentItem() < mPhotoList.size()) {
                    photoId = Utils.getStringValue(mPhotoList.get(mViewPager.getCurrentItem()), "id");
                    type = Utils.getStringValue(mPhotoList.get(mViewPager.getCurrentItem()), "photoType");
                } else {
                    L.log(this, "bugreport, photo list size: " + mPhotoList.size() + " item: " + mViewPager.getCurrentItem());
                }
                loader = new DeletePhotoLoader(getActivity(), photoId, type);
                break;
            case GET_LEFT_PHOTOS_LOADER:
                // The left load is anchored on the first loaded photo, so the server returns
                // photos that come before it.
                HashMap<String, Object> data= mPhotoList.get(0);
                return new GetPhotosLoader(getActivity(), mUserId, getTrendId(), (String) data.get("id"), 1,(Integer) data.get("photoType"));
            case GET_RIGHT_PHOTOS_LOADER:
                // The right load is anchored on the last loaded photo.
                HashMap<String, Object> map = mPhotoList.get(mPhotoList.size() - 1);
                return new GetPhotosLoader(getActivity(), mUserId, getTrendId(),(String) map.get("id"),  0,(Integer) map.get("photoType"));
            case GET_PHOTO_INDEX_LOADER:
                loader = new GetPhotoIndexLoader(getActivity(), mUserId, getTrendId(), mPhotoId, mPhotoType);
                break;
            case GET_PHOTOS_LOADER:
                return new GetPhotosLoader(getActivity(), mUserId, getTrendId(), mPhotoId, 2, mPhotoType);
            case GET_UNLOCK_PRICE_LOADER:
                loader = new BaseAsyncTaskLoader<HashMap<String, Object>>(getActivity()) {
                    @Override
                    public HashMap<String, Object> loadData() {
                        // 获取照片解锁价格
                        return ProfileDataApi.fetchUnlockPhotoPrice(getContext());
                    }
                };
                break;
        }
        return loader;
    }

    /**
     * When showing all photos, the trend filter is replaced by an empty string in every request.
     */
    public String getTrendId() {
        return mShouldShowAllPhotos ? "" : mTrendId;
    }

    /**
     * Handles every map loader result. Every branch first unboxes "code", so each loader is
     * expected to return a map with an Integer code.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> data) {
        int resultCode = (Integer) data.get("code");
        switch (loader.getId()) {
            case PRAISE_IMAGE_LOADER:
                praiseLayout.setEnabled(true);
                if (resultCode == 1) {
                    String id = HashMapUtils.getString(data, "id", "");
                    int position = findPositionByPhotoId(id);
                    int praiseCount = HashMapUtils.getInt(data, "praiseCount", 0);
                    HashMap<String, Object> map = mPhotoList.get(position);
                    // The new count is the count sent with the request plus one, not a value read
                    // back from the server.
                    map.put("praiseCount", praiseCount + 1);
                    map.put("praised", "true");

                    if (position == mViewPager.getCurrentItem()) {
                        updatePraise(position + mFirstIndex);
                    }
                    SFBridgeManager.send(1115,id, mTrendId);

                    Object praiseObj = data.get("praise");
                    if (praiseObj != null && praiseObj instanceof JSONPraise) {
                        JSONPraise jsonPraise = (JSONPraise) praiseObj;
                        if (jsonPraise.prompts != null && jsonPraise.prompts.size() > 0) {
                            DialogUtil.showTaskCompleteDialogNoFinish(getActivity(), jsonPraise.prompts);
                        }
                    }

                    // 点赞成功提示用户上传头像
                    DialogUtil.isAvatarCheckingDialogShown(getActivity(), getString(R.string.txt_upload_avatar_praise), false);

                } else if (resultCode == 547) {
                    final CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setDialogTitleRes(R.string.avatar_setting_fragment_title);
                    dialog.setMessageRes(R.string.upload_avatar_dialog_msg);
                    dialog.setRightButton(R.string.avatar_setting_fragment_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), UploadAvatarActivity.class);
                            startActivity(intent);
                        }
                    });
                    dialog.setLeftButton(R.string.upload_avatar_dialog_negtive, null);
                    dialog.show();
                }
                break;
            case DELETE_IMAGE_LOADER:

                mProgressDialog.dismiss();
                // Code -2 returns silently; the progress dialog is already dismissed above.
                if (resultCode == -2) return;
                if (resultCode == 1) {
                    // The deleted photo is the one on screen now, not the one captured when the
                    // loader was created. The total drops by one, and the activity finishes when
                    // the list becomes empty.
                    mPhotoList.remove(mViewPager.getCurrentItem());
                    mTotalCount--;
                    getActivity().setResult(Activity.RESULT_OK);
                    if (mPhotoList.size() > 0) {
                        mAdapter.notifyDataSetChanged();
                        updatePhotoIndex(mViewPager.getCurrentItem() + mFirstIndex);
                    } else {
                        getActivity().finish();
                    }
                    CustomToast.showThrottledShortToast(getActivity(), R.string.del_image_suceeded);
                } else {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.del_image_fail);
                }
                break;

            case GET_PHOTOS_LOADER:
                ArrayList<HashMap<String, Object>>  listPhotos = (ArrayList<HashMap<String, Object>>) data.get("photos");

                // The list is replaced before the code is checked, so photos in a forbidden-code
                // response are still put into the adapter.
                if (listPhotos != null) {
                    mPhotoList.clear();
                    mPhotoList.addAll(listPhotos);
                    mAdapter.notifyDataSetChanged();
                }

                // Forbidden codes stop here with no toast and no finish.
                if (data.containsKey("code") && ForbidenUtil.isForbidenCode((Integer) data.get("code"))) {
                    break;
                }
                // Any other failure shows the server's apiErrorMessage, or the photo_not_found
                // text when there is none, and closes the screen.
                if (resultCode != 1) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    CustomToast.showThrottledShortText(activity, HashMapUtils.getString(data, "apiErrorMessage", activity.getString(R.string.photo_not_found)));
                    getActivity().finish();
                    break;
                }

                if (mPhotoList.size() == 0) {
                    getActivity().finish();
                    break;
                }

                // From here the code needs a successful first page: it sets the total and starts
                // mFirstIndex at mIndex before walking back to the chosen photo.
                mTotalCount = (Integer) data.get("totalCount");
                mFirstIndex = mIndex;

                // Each photo before the chosen one lowers mFirstIndex, or raises mIndex once
                // mFirstIndex is already 1. Example: mIndex 10 with the target at position 3 gives
                // mFirstIndex 7. mIndex 2 with the target at position 3 ends with mFirstIndex 1
                // and mIndex 4. Either way, mIndex - mFirstIndex equals the target's position.
                for (int i = 0; i < mPhotoList.size(); i++) {
                    String id = (String) mPhotoList.get(i).get("id");
                    if (TextUtils.equals(id, mPhotoId)) {
                        break;
                    }

                    if (mFirstIndex == 1){
                        mIndex += 1;
                    }else{
                        --mFirstIndex;
                    }
                }
                // If the chosen id is not in the list, the loop runs over every entry and the
                // offset equals the list size. The selection is then clamped to the last photo and
                // a not-found toast is shown.
                if (mIndex - mFirstIndex >= mPhotoList.size()) {
                    mIndex = mFirstIndex + mPhotoList.size() - 1;
                    CustomToast.showThrottledShortToast(getActivity(), R.string.photo_not_found);
                }

                mAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(mIndex - mFirstIndex, false);
                // the next line is needed in the case index is 0
                if (mIndex - mFirstIndex == 0) {
                    showOrHideChatLayout(0);
                }
                updatePhotoIndex(mIndex);
                updatePraise(mIndex);
                break;
            case GET_LEFT_PHOTOS_LOADER:
                isLoadingLeft = false;
                ArrayList<HashMap<String, Object>> leftPhotoList = (ArrayList<HashMap<String, Object>>) data.get("photos");
                // Only code 1 applies. Prepending shifts every position, so mFirstIndex drops by
                // the number added and the current item moves forward by the same amount, keeping
                // the same photo on screen.
                if (data.containsKey("code") && ((Integer) data.get("code")) == 1) {
                    mTotalCount = (Integer) data.get("totalCount");
                    if (leftPhotoList != null) {
                        mPhotoList.addAll(0, leftPhotoList);
                        mFirstIndex -= leftPhotoList.size();
                        int index = mViewPager.getCurrentItem();
                        mAdapter.notifyDataSetChanged();
                        mViewPager.setCurrentItem(index + leftPhotoList.size(), false);
                    }
                }
                break;
            case GET_RIGHT_PHOTOS_LOADER:
                isLoadingRight = false;
                ArrayList<HashMap<String, Object>>  rightPhotoList = (ArrayList<HashMap<String, Object>>) data.get("photos");
                // An empty successful right page sets the total to the last loaded global index,
                // which makes the right-load condition in onPageSelected false from then on.
                if (data.containsKey("code") && ((Integer) data.get("code")) == 1) {
                    mTotalCount = (Integer) data.get("totalCount");
                    if (rightPhotoList != null) {
                        mPhotoList.addAll(rightPhotoList);
                        if (rightPhotoList.isEmpty()) {
                            mTotalCount = mFirstIndex + mPhotoList.size() - 1;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case GET_PHOTO_INDEX_LOADER:

                // Forbidden codes stop with no toast and no finish; other failures show the error
                // text and close the screen.
                if (data.containsKey("code") && ForbidenUtil.isForbidenCode((Integer) data.get("code"))) {
                    break;
                }

                if (data.containsKey("code") && ((Integer) data.get("code")) == 1) {
                    // Only a successful index starts the photo-list load, so GET_PHOTOS_LOADER
                    // always runs with mIndex set.
                    mIndex = (Integer) data.get("index");
                    startMapLoader(GET_PHOTOS_LOADER, null);
                } else {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    CustomToast.showThrottledShortText(activity, HashMapUtils.getString(data, "apiErrorMessage", activity.getString(R.string.photo_not_found)));
                    activity.finish();
                }
                break;
            case GET_UNLOCK_PRICE_LOADER:
                // After the price arrives, the pages and the praise controls are redrawn; the
                // adapter uses the price in ways this code does not show.
                if (resultCode == 1) {
                    mAdapter.notifyDataSetChanged();
                    updatePraise(mViewPager.getCurrentItem() + mFirstIndex);
                }
                break;
        }

    }

    /**
     * Sends the praise request for the current photo through Retrofit with RxJava: the request
     * runs on the io scheduler and results come back on the main thread. Only a photo whose
     * "praised" flag is not "true" sends a request, and the praise button stays disabled until
     * success or error.
     */
    private void praiseImage() {
        HashMap<String, Object> data = mPhotoList.get(mViewPager.getCurrentItem());
        int photoType = HashMapUtils.getInt(data, "photoType", 0);
        AnchorUtil.report(getActivity(), "praise", photoType == 0 ? "praise_pic" : "praise_secretpic");
        // Only a photo whose "praised" value is not the string "true" sends a request. "praised" is
        // stored as a String, not a Boolean.
        if (!Boolean.parseBoolean(Utils.getStringValue(data, "praised"))) {
            final String id = Utils.getStringValue(data, "id");
            final int praiseCount = Utils.getIntValue(data, "praiseCount");
            HashMap<String, String> map = new HashMap<>();
            // Photo type 0 or 2 sends type "1"; any other type sends "3".
            map.put("type", "2".equals(String.valueOf(photoType)) || photoType == 0 ? "1" : "3");
            map.put("pid", id);
            HTRetrofitApi.getService().praiseUser(map)
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .compose(SchedulerProvider.<JSONPraise>ioToMainTransformer())
                    .subscribe(new SingleObserver<JSONPraise>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The subscription is handed to addDisposable so it can be disposed
                            // together with the fragment's other work.
                            addDisposable(d);
                        }

                        @Override
                        public void onSuccess(JSONPraise jsonPraise) {
                            praiseLayout.setEnabled(true);

                                if (jsonPraise.isSuccess()) {
                                    // The photo is found again by id because loads in between may
                                    // have shifted its position. The count stored is the captured
                                    // count plus one.
                                    int position = findPositionByPhotoId(id);
                                    HashMap<String, Object> map = mPhotoList.get(position);
                                    map.put("praiseCount", praiseCount + 1);
                                    map.put("praised", "true");

                                    if (position == mViewPager.getCurrentItem()) {
                                        updatePraise(position + mFirstIndex);
                                    }
                                    SFBridgeManager.send(1115,id, mTrendId);

                                    if (jsonPraise.prompts != null && jsonPraise.prompts.size() > 0) {
                                        DialogUtil.showTaskCompleteDialogNoFinish(getActivity(), jsonPraise.prompts);
                                    }

                                    // 点赞成功提示用户上传头像
                                    DialogUtil.isAvatarCheckingDialogShown(getActivity(), getString(R.string.txt_upload_avatar_praise), false);

                                }  else if (Integer.valueOf(jsonPraise.code)== 547) {
                                    final CustomDialog dialog = new CustomDialog(getActivity());
                                    dialog.setDialogTitleRes(R.string.avatar_setting_fragment_title);
                                    dialog.setMessageRes(R.string.upload_avatar_dialog_msg);
                                    dialog.setRightButton(R.string.avatar_setting_fragment_title, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getActivity(), UploadAvatarActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                    dialog.setLeftButton(R.string.upload_avatar_dialog_negtive, null);
                                    dialog.show();
                                } else {
                                    CustomToast.showShortText(jsonPraise.apiErrorMessage);
                                }


                        }

                        @Override
                        public void onError(Throwable e) {
                            // On error the button is enabled again so the user can retry.
                            praiseLayout.setEnabled(true);
                            CustomToast.showShortText("点赞失败");
                        }
                    });
        }
    }

    /**
     * When opened from the photos list, "more" just goes back; otherwise it launches that list for
     * this user.
     */
    private void morePhoto() {
        if (mFromProfilePhotos) {
            onBackClick();
        } else {
            ProfilePhotosFragment.launch(getContext(), mUserId, mUserName, mGender, mInvalidAvatarMsgReject, null);
        }
    }

    /**
     * Takes a global index and subtracts mFirstIndex to get the list position; positions past the
     * list end update nothing. A missing "praiseCount" counts as 0. Example: global 12 with
     * mFirstIndex 10 reads list entry 2.
     */
    private void updatePraise(int position) {
        if (mIsPersonal) {
            myPraiseLayout.setVisibility(View.VISIBLE);
            praiseLayout.setVisibility(View.GONE);
            if (position - mFirstIndex < mPhotoList.size()) {
                HashMap<String, Object> post = mPhotoList.get(position - mFirstIndex);
                Integer praiseCount = (Integer) post.get("praiseCount");
                if (praiseCount == null) {
                    praiseCount = 0;
                }
                if (praiseCount > 0) {
                    myPraiseIcon.setImageResource(R.drawable.image_viewer_my_praised_icon);
                } else {
                    myPraiseIcon.setImageResource(R.drawable.image_viewer_my_praise_icon);
                }
                myPraiseText.setText(String.valueOf(praiseCount));
            }
        } else {
            if (position - mFirstIndex < mPhotoList.size()) {
                myPraiseLayout.setVisibility(View.GONE);
                praiseLayout.setVisibility(View.VISIBLE);
                HashMap<String, Object> data = mPhotoList.get(position- mFirstIndex);
                // Locked photos hide the praise button. Unlocked ones show the count and disable
                // the button when "praised" is the string "true".
                boolean unlocked = HashMapUtils.getBoolean(data, "unlocked", true);
                if (unlocked) {
                    Integer praiseCount = (Integer) data.get("praiseCount");
                    int count;
                    if (praiseCount != null) {
                        count = praiseCount;
                    } else {
                        count = 0;
                    }

                    if (Boolean.parseBoolean((String) data.get("praised"))) {
                        praiseIcon.setImageResource(R.drawable.image_viewer_praised_icon);
                        praiseLayout.setEnabled(false);
                    } else {
                        praiseIcon.setImageResource(R.drawable.image_viewer_praise_icon);
                        praiseLayout.setEnabled(true);
                    }
                    praiseText.setText(getString(R.string.image_viewer_praise_count, count));
                } else {
                    praiseLayout.setVisibility(View.GONE);
                }
            }
        }


    }

    /**
     * Forces the soft keyboard open; the keyboard callback then opens the edit panel.
     */
    private void showInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * States 1, 3 and 2 show the sending, success and failure toasts. Each toast first cancels the
     * one before it, and other states are ignored.
     */
    @Override
    public void onMessageStateChanged(String chatId, int state) {

        switch (state) {
            case 1:
                cancelLastToast();
                messageSendToast = CustomToast.showThrottledShortToast(getActivity(), R.string.index_message_sending);
                break;
            case 3:
                cancelLastToast();
                messageSendToast = CustomToast.showThrottledShortToast(getActivity(), R.string.index_message_send_success);
                break;
            case 2:
                cancelLastToast();
                messageSendToast = CustomToast.showThrottledShortToast(getActivity(), R.string.index_message_send_fail);
                break;
        }
    }

    private void cancelLastToast() {
        if (messageSendToast != null) {
            messageSendToast.cancel();
        }
    }

    /**
     * Takes a list position, not a global index, and needs a valid one. Only visitors see the chat
     * button, and only on unlocked photos.
     */
    private void showOrHideChatLayout(int index) {
        HashMap<String, Object> data = mPhotoList.get(index);
        boolean unlocked = HashMapUtils.getBoolean(data, "unlocked", true);

        if (!mIsPersonal) {
            if (unlocked) {
                chatLayout.setVisibility(View.VISIBLE);
            } else {
                chatLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setDownLoadResult(Object result) {

    }

    /**
     * Asks for confirmation first. Confirming sets RESULT_OK, shows the progress dialog and starts
     * the delete loader, which reads the current page when it is created.
     */
    private void deleteCurrentPhoto() {
        final CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setDialogTitleRes(R.string.del_image_title);
        dialog.setMessageRes(R.string.del_image_tips);
        dialog.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().setResult(Activity.RESULT_OK);
                mProgressDialog.show();
                startMapLoader(DELETE_IMAGE_LOADER, null);
            }
        });
        dialog.setLeftButton(R.string.cancel, null);
        dialog.show();
    }

    private void showProgressDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Collapses to one line when the flag is true and expands to up to 50 lines otherwise, then
     * flips the flag for the next tap.
     */
    private void showOrHideContentText() {
        if (textShowMore) {
            iconShowHide.setImageResource(R.drawable.image_viewer_up_icon);
            mContextText.setMaxLines(1);
        } else {
            iconShowHide.setImageResource(R.drawable.image_viewer_down_icon);
            mContextText.setMaxLines(50);
        }
        textShowMore = !textShowMore;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the task dialog only when both the request code and the result code are 2139 and
        // the "msg" extra is not empty.
        if (requestCode == 2139 && resultCode == 2139) {
            String tip = data.getStringExtra("msg");
            if (!TextUtils.isEmpty(tip)) {
                ProfileTaskHelper.showTaskCompleteDialog(getActivity(), tip, true);
            }
        }
    }

    /**
     * Takes a global 1-based index, lifting values of 0 or below to 1. Example: index 3 with total
     * 12 shows "3/12". The text is hidden when the total is 1 or less.
     */
    public void updatePhotoIndex(int index) {
        if (index <= 0) {
            index = 1;
        }
        if (mTotalCount <= 1) {
            mImageIndexText.setVisibility(View.GONE);
        } else {
            mImageIndexText.setVisibility(View.VISIBLE);
        }
        mImageIndexText.setText(index + "/" + mTotalCount);

        // The caption comes from list position index - mFirstIndex. An empty caption hides the
        // caption and its arrow, and the caption always starts collapsed to one line.
        HashMap<String, Object> data = mPhotoList.get(index - mFirstIndex);
        String content = Utils.getStringValue(data, "content");
        if (TextUtils.isEmpty(content)) {
            iconShowHide.setVisibility(View.INVISIBLE);
            mContextText.setVisibility(View.INVISIBLE);
        } else {
            iconShowHide.setVisibility(View.VISIBLE);
            mContextText.setVisibility(View.VISIBLE);
        }
        mContextText.setMaxLines(1);
        mContextText.setTag("undexpanded");
        final SpannableStringBuilder pc = TextSpanEngine.getInstance(getActivity()).toSpannableForView(content, mContextText);
        mContextText.setText(pc);
        // "More" shows only in show-all mode when the total is above 7 for the owner or above 8
        // for a visitor.
        moreTv.setVisibility(mShouldShowAllPhotos && mTotalCount > (mIsPersonal ? 7 : 8) ? View.VISIBLE : View.GONE);
    }

    /**
     * Saving needs the storage-write permission and runs only when the request returns true.
     */
    private void downloadImageAfterPermission() {
        PermissionUtil.requestFragmentPermissions(this, new Action.Action0<Boolean>() {
            @Override
            public void invoke(Boolean result) {
                if (result) {
                    downloadImage();
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Saves the bitmap already shown on the current page rather than downloading it again. Any
     * exception, such as a drawable that is not a BitmapDrawable, ends in the failure toast.
     */
    private void downloadImage() {
        try {
            ImageViewPagerAdapter custom = (ImageViewPagerAdapter) mAdapter;
            View v = custom.getCurrentView();
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) v.findViewById(R.id.imageview)).getDrawable();
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // The file is named after the current time in milliseconds, so two saves only collide
            // within the same millisecond.
            String filePath = new File(Constant.imageSaveDirPath, System.currentTimeMillis() + ".jpg")
                    .getAbsolutePath();
            ImgUtils.saveBitmap(bitmap, filePath);

            // 通知系统相册刷新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.parse("file://" + filePath);
            intent.setData(uri);
            getActivity().sendBroadcast(intent);

            CustomToast.showThrottledShortToast(this.getActivity(), R.string.save_image_suceeded);
        } catch (Exception e) {
            L.logError(e);
            CustomToast.showThrottledShortToast(this.getActivity(), R.string.save_image_failed);
            L.logError(e);
        }
    }

    /**
     * Loads the full image for the page, then removes the blur, mask and gift overlays. When
     * animate is true they fade from opaque to clear over 1000 ms, and the index, praise and chat
     * controls refresh when the fade ends.
     */
    private void startUnlockAnimation(final int position, boolean animate) {
        String url = (String) mPhotoList.get(position).get("url");
        int[] resolution = ImgUtils.getTargetResolution(mViewPager.getContext());

        // Pages are found by the tag "positon" plus their position. A page whose view does not
        // exist is skipped.
        View view = mViewPager.findViewWithTag("positon" + position);
        if (view == null) {
            return;
        }

        final PhotoView photoView = (PhotoView) view.findViewById(R.id.imageview);
        final ImageView blurredView = (ImageView) view.findViewById(R.id.blured_imageview);
        NetworkImageFetcher.displayImageWithFlag(url, photoView, 0, resolution[0], resolution[1], false);

        final View maskView = view.findViewById(R.id.imagemask);
        final View giftView = view.findViewById(R.id.send_gift);

        if (animate) {
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(1000);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    blurredView.setVisibility(View.GONE);
                    maskView.setVisibility(View.GONE);
                    giftView.setVisibility(View.GONE);
                    updatePhotoIndex(position + mFirstIndex);
                    updatePraise(position + mFirstIndex);
                    showOrHideChatLayout(position);
                }
            });
            blurredView.startAnimation(animation);
            maskView.startAnimation(animation);
            giftView.startAnimation(animation);
        } else {
            blurredView.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
            giftView.setVisibility(View.GONE);
        }
    }

    /**
     * A position of -1 means the current page. The photo id goes into the bundle that the unlock
     * loader reads.
     */
    @Override
    public void unlockImage(int position) {
        Bundle bundle = new Bundle();
        if (position == -1) {
            position = mViewPager.getCurrentItem();
        }
        bundle.putString("id", Utils.getStringValue(mPhotoList.get(position), "id"));
        showLoading(true);

        Loader<JSONUnlockPhoto> loader;
        // Which branch runs depends on whether a loader with that id
        // already exists, and both pass the new bundle.
        if (getLoaderManager().getLoader(UNLOCK_PHOTO_LOADER) == null) {
            loader = getLoaderManager().initLoader(UNLOCK_PHOTO_LOADER, bundle, mUnlockImageCallbacks);
        } else {
            loader = getLoaderManager().restartLoader(UNLOCK_PHOTO_LOADER, bundle, mUnlockImageCallbacks);
        }

        if (loader != null) {
            loader.forceLoad();
        }
    }

    /**
     * Acts only on a non-empty result that carries this screen's unlock tag and has isSuccess
     * true. It then asks the server to unlock the photo again and marks it unlocked locally at
     * once.
     */
    public void onPayResult(Bundle data) {
        if (data != null && !data.isEmpty()) {
            if (CHARGE_COIN_PHOTO_UNLOCK.equals(data.getString("buyfrom"))
                    && data.getBoolean("isSuccess", false)) {
                String dealId = data.getString("dealId");
                unlockImage(dealId);
                markImageUnlock(dealId);
            }
        }
    }

    /**
     * Looks up the photo that was paid for by deal id. An unknown deal or a photo that is no
     * longer loaded does nothing.
     */
    public void unlockImage(String dealId) {
        String photoId = mDealPhotoMap.get(dealId);
        int position = findPositionByPhotoId(photoId);
        if (position == -1) {
            return;
        }
        unlockImage(position);
    }

    /**
     * Marks the paid photo unlocked, adds it to the returned ids and redraws the pages and the
     * praise button without waiting for the server.
     */
    public void markImageUnlock(String dealId) {
        String photoId = mDealPhotoMap.get(dealId);
        int position = findPositionByPhotoId(photoId);
        if (position == -1) {
            return;
        }

        mUnlockedPhotos.add(photoId);
        updateActivityResult();

        mPhotoList.get(position).put("unlocked", true);
        mAdapter.notifyDataSetChanged();
        updatePraise(mViewPager.getCurrentItem() + mFirstIndex);
    }

    /**
     * The owner's branch ignores the action code: which 1 deletes and any other value saves.
     * Visitors save on ACTION_DOWNLOAD or start a message about the current photo on
     * ACTION_MESSAGE when no edit is in progress.
     */
    @Override
    public void onActionClick(int action, int which) {
        if (mIsPersonal) {
            if (which == 1) {
                deleteCurrentPhoto();
            } else {
                downloadImageAfterPermission();
            }
        } else if (action == ACTION_DOWNLOAD) {
            downloadImageAfterPermission();
        } else if (action == ACTION_MESSAGE && !mMessageSender.isEditingState()) {
            String id = Utils.getStringValue(mPhotoList.get(mViewPager.getCurrentItem()), "id");
            mMessageSender.enterEditMode();
            MessageSender.MessageInfo info = mMessageSender.getMessageInfo();
            info.conversationId = mUserId;
            info.photoId = id;
            info.senderId = mUserName;
            showInputMethod();
        }
    }

    /**
     * The result is set only once something has been unlocked, and the same list object is sent
     * each time.
     */
    private void updateActivityResult() {
        if (!mUnlockedPhotos.isEmpty()) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra(UNLOCKED_PHOTOS, mUnlockedPhotos);
            L.log("test","put to data");
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
    }

    /**
     * Linear search by "id" that returns the first match, or -1 when nothing matches or the list
     * is null or empty. A null photoId matches an entry whose id is also null.
     */
    private int findPositionByPhotoId(String photoId) {
        if (mPhotoList == null || mPhotoList.isEmpty()) {
            return -1;
        }

        int position = -1;
        for (int i = 0; i < mPhotoList.size(); i++) {
            String id = (String) mPhotoList.get(i).get("id");
            if (TextUtils.equals(id, photoId)) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Runs on the UI thread via post. Showing clears the panel's bottom margin, enters edit mode
     * and shows the panel.
     */
    @Override
    public void inputShow(final boolean show) {
        imageRoot.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    keyboardShow = true;
                    ((ViewGroup.MarginLayoutParams) editView.getLayoutParams()).bottomMargin = 0;

                    mMessageSender.enterEditMode();
                    editView.setVisibility(View.VISIBLE);
                } else {
                    keyboardShow = false;
                    // Collapsing waits 550 ms and is skipped while the expression panel is
                    // visible, so switching from the keyboard to expressions keeps the edit panel
                    // open.
                    imageRoot.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!mMessageSender.isExpressionVisible()) {
                                mMessageSender.hideKeyboardAndCollapse();
                            }
                        }
                    }, 550); // 延迟隐藏
                }
            }

        });
    }


    /**
     * In the expression state, the panel's bottom margin equals the navigation bar height so the
     * panel sits above the bar; inputShow(true) sets the margin back to 0.
     */
    @Override
    public void onSenderStateChanged(MessageSender.Stateable now) {
        if (now instanceof MessageSender.StateExpression) {
            int navBarHeight = NavigationBarUtil.getNavigationBarHeight();
            ((ViewGroup.MarginLayoutParams) editView.getLayoutParams()).bottomMargin = navBarHeight;
        }
    }
}

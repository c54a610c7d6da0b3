/*
 * Runs a swipeable card deck of recommended users, where the viewer likes or passes on each card
 * by dragging it or tapping the two buttons below. Pages of up to 20 users come from
 * getEncounterList and pass through handleEncounterList into addUsers, which appends them to
 * mUserList; CardSlidePanel reads that list through the adapter and calls back into
 * cardSwitchListener. A vanished card goes through operationLikePerson and getEncounterMask to
 * handleEncounterPerson, which branches to the like path (possibly a mutual-like dialog) or to
 * unlike error handling. showState and mCurrentState decide whether load results replace the whole
 * screen or only show a toast. Voice-intro playback is stopped whenever the page is paused, hidden
 * or dragged far enough.
 */
package com.netease.huatian.module.feature;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.file.ImgUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONEncounterResult;
import com.netease.huatian.jsonbean.JSONFeatureSearchResult;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.head.HeadHintView;
import com.netease.huatian.module.head.HeadStatusMonitor;
import com.netease.huatian.module.index.RecommendLog;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.module.voice.introduction.VoiceIntroductionPlayManager;
import com.netease.huatian.module.voice.introduction.view.VoiceItemView;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.service.imageloader.ImageWrapperListener;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.cardview.CardAdapter;
import com.netease.huatian.view.cardview.CardItemView;
import com.netease.huatian.view.cardview.CardSlidePanel;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 约会
 */

public class MeetingFragment extends BaseLoaderFragment{
    /**
     * Overlay that looperTagView fills with a one-time hint and clears when it is tapped.
     */
    private ViewGroup mContainerView;
    /**
     * Last value passed to showState. Load callbacks compare it with CURRENT_STATE_NORMAL to
     * choose between switching the whole screen and showing a toast over the cards. It is 0,
     * matching no state, until onViewCreated sets it.
     */
    private int mCurrentState;
    private View mFeatureLikeRelative;
    private RelativeLayout mEmptyLayout;
    private TextView mEmptyText;
    /**
     * Backing list for the card adapter. Pages are appended to it, and onCardVanish may insert a
     * duplicate entry to put back a card that was refused.
     */
    private List<JSONUser> mUserList = new ArrayList<>();
    private CardSlidePanel mSlidePanel;
    /**
     * Set from the response's hasMore, with null read as true. It gates the prefetch in
     * onCardVanish and the choice of continuing versus restarting in the empty-view click.
     */
    private boolean mHasMore;
    /**
     * The infos of the latest page, passed to RecommendLog with each batch of users added.
     */
    private JSONFeatureSearchResult.InfoList infoList;
    private Button mLikeButton;
    private Button mUnlikeButton;
    private RelativeLayout mLikeButtonLayout;
    /**
     * Fragment root, whose background setBlurBackground swaps for a blurred avatar and the
     * empty-view click resets to white.
     */
    private View mParentRootView;
    private CardSlidePanel.CardSwitchListener cardSwitchListener;
    /**
     * Index of the card most recently passed to onShow with a non-null view. followProfile checks
     * it to find the user now on screen.
     */
    private int mShowingIndex;
    /**
     * Set just before vanishOnBtnClick so onCardVanish runs its handler at once instead of after
     * the button-scale animation. onCardVanish clears it when it reads it.
     */
    private boolean mIsVanishButtonClick;
    /**
     * Voice view that the guide overlay is aligned to, set by onShow or by binding the card at
     * position 0.
     */
    private VoiceItemView mVoiceItemView;
    private HeadHintView headHintView;

    /**
     * Index into AnchorUtil.vipGuideEvents and the source passed to reportVipGuide from the VIP
     * dialog.
     */
    private static final int ENCOUNTER_LIKE = 7;

    /**
     * Posts to the UI thread, so it may be called from any thread. If the window token is no
     * longer valid, show() throws BadTokenException; the exception is logged and a toast is shown
     * in place of the dialog. The right button starts the avatar upload screen through
     * setProfileAvatar.
     */
    private void UploadAvatarDialog(final Context context, final Fragment targetFragment) {
        ThreadHelp.runOnUiThread(new Runnable(){

			@Override
			public void run() {
		        try {
		            CustomDialog dialog = new CustomDialog(context);
		            dialog.setDialogTitleRes(R.string.avatar_setting_fragment_title);
		            dialog.setMessageRes(R.string.upload_avatar_dialog_msg);
		            dialog.setRightButton(R.string.avatar_setting_fragment_title,
		                    new DialogInterface.OnClickListener() {

		                        @Override
		                        public void onClick(DialogInterface dialog,
		                                int which) {
		                            setProfileAvatar(context, targetFragment);
		                        }
		                    });
		            dialog.setLeftButton(R.string.upload_avatar_dialog_negtive, null);
		            dialog.show();
		        } catch (WindowManager.BadTokenException e) {
		            L.error(e);
		            CustomToast.showThrottledShortToast(context,R.string.avatar_invalid_msg);
		        }
				
			}
        	
        });
    }

    // 上传头像请求码
    private static final int REQUEST_UPLOAD_AVATAR = 8;

    /**
     * Returns true when at least one user was added. On the first fill it also installs the
     * adapter; later pages rely on the caller's notifyDataSetChanged. Later pages are
     * de-duplicated against the current last user: only the users after that user's last position
     * in the page are appended. Example: list ends with "c", page is [b, c, d, e], so lastIndex is
     * 2 and d and e are appended. If "c" is absent, the whole page is appended; if "c" is the
     * page's last entry, nothing is added and false is returned.
     */
    private boolean addUsers(ArrayList<JSONUser> encounterList) {
        if (mUserList.isEmpty()) {
            mUserList.addAll(encounterList);
            RecommendLog.logEncounterLoad(infoList, encounterList);
            // Logs a show for the first card here only when the first page holds two or more
            // users; onShow logs the cards shown later.
            if (encounterList.size() >1 ) {
                RecommendLog.logEncounterShow(encounterList.get(0));
            }
            // Every adapter method reads mUserList directly, so users appended later become
            // visible after notifyDataSetChanged without a new adapter.
            mSlidePanel.setAdapter(new CardAdapter() {
                @Override
                public int getCount() {
                    return mUserList.size();
                }

                @Override
                public Object getItem(int index) {
                    return mUserList.get(index);
                }

                @Override
                public int getLayoutId() {
                    return R.layout.card_item;
                }

                @Override
                public void bindView(View cardView, int index) {
                    // A card view carries its ViewHolder in its tag, so the findViewById lookups
                    // in the ViewHolder constructor run once per recycled view.
                    Object tag = cardView.getTag();
                    ViewHolder viewHolder;
                    if (tag != null) {
                        viewHolder = (ViewHolder) tag;
                    } else {
                        viewHolder = new ViewHolder(cardView);
                        cardView.setTag(viewHolder);
                    }
                    viewHolder.bindUser(mUserList.get(index), index);
                }

                @Override
                public Rect obtainDraggableArea(View backView) {
                    View contentLayout = backView.findViewById(R.id.card_item_content);
                    View cardLayout = backView.findViewById(R.id.card_layout);
                    int padding = cardLayout.getPaddingLeft() + contentLayout.getPaddingLeft();
                    int left = backView.getLeft() + padding;
                    padding = cardLayout.getPaddingRight() + contentLayout.getPaddingRight();
                    int right = backView.getRight() - padding;
                    padding = cardLayout.getPaddingTop() + contentLayout.getPaddingTop();
                    int top = backView.getTop() + padding;
                    padding = cardLayout.getPaddingBottom() + contentLayout.getPaddingBottom();
                    int bottom = backView.getBottom() - padding;
                    return new Rect(left, top, right, bottom);
                }
            });
            return true;
        } else {
            String lastId = mUserList.get(mUserList.size() -1).id;
            int lastIndex = 0;
            // The loop does not break, so when the last id occurs more than once in the page, the
            // latest match sets lastIndex.
            for (int i=0;i<encounterList.size();i++) {
                JSONUser user = encounterList.get(i);
                if (TextUtils.equals(user.id,lastId)) {
                    lastIndex =i +1;
                }
            }
            // lastIndex equal to the page size means the page holds nothing after the known last
            // user, and the method falls through to return false.
            if (lastIndex != encounterList.size()) {
                List<JSONUser> subList = encounterList.subList(lastIndex,encounterList.size());
                mUserList.addAll(subList);
                RecommendLog.logEncounterLoad(infoList, subList);
                return true;
            }
        }

        return false;
    }

    /**
     * Sends an automatic message of the given type to the user. Network errors are dropped
     * silently. On a failed response a toast appears only when the code is neither "564" nor "565"
     * and the server sent an error message. handleLikeEachOther calls it with type "3".
     */
    private void encounterLikeOther(String strId, String type) {
        HTFeatureRetroApi.getService().sendAutoMessage(type, strId)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<JSONBase>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the subscription through the base class's addDisposable, tying
                        // it to the fragment's disposables.
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(JSONBase jsonBase) {
                        if (!JSONBase.isSuccess(jsonBase) && !TextUtils.equals(jsonBase.code, "564") &&!TextUtils.equals(jsonBase.code, "565")) {
                            if (!TextUtils.isEmpty(jsonBase.apiErrorMessage)) {
                                CustomToast.showThrottledShortText(getActivity(), jsonBase.apiErrorMessage);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Requests a page of size "20" starting at offset and delivers the response to
     * handleEncounterList on the main thread. isFirst is true for the initial load and for a
     * reload from an empty list; it makes failures show the error screen rather than a toast.
     */
    private void getEncounterList(final boolean isFirst, int offset) {
        HTFeatureRetroApi.getService().getEncounterList(offset, "20")
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<JSONFeatureSearchResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                    @Override
                    public void onSuccess(JSONFeatureSearchResult jsonFeatureSearchResult) {
                        handleEncounterList(isFirst, jsonFeatureSearchResult);
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.error(e);
                        // While cards are on screen (state NORMAL), a failed fetch only toasts so
                        // the deck stays usable. On any other state it switches to the error
                        // screen, whose tap retries.
                        if (mCurrentState != CURRENT_STATE_NORMAL) {
                            showState(CURRENT_STATE_ERROR);
                        } else {
                            CustomToast.showThrottledShortToast(getActivity(), R.string.load_failed);
                        }
                    }
                });
    }


    /**
     * Reports a like ("2") or pass ("1") for a user at a given position. The second parameter
     * receives the user's id from operationLikePerson. The response is handed to
     * handleEncounterPerson together with the user and the action type.
     */
    private void getEncounterMask(final String type, final String userType, int currentPos, final JSONUser user) {
        HTFeatureRetroApi.getService().encounter(type, userType, currentPos)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<JSONEncounterResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(JSONEncounterResult result) {
                        // A null body is replaced by an empty result so the user and type can
                        // still be attached and the failure branches of the handlers still run.
                        if (result == null) {
                            result = new JSONEncounterResult();
                        }
                        result.user = user;
                        result.type = type;
                        result.userId = userType;
                        handleEncounterPerson(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        CustomToast.showThrottledShortToast(getActivity(), R.string.load_failed);
                        L.error(e);
                    }
                });
    }

    /**
     * Stores infos and hasMore first, so they are current even when the response is a failure. On
     * success it appends users, shows the first-entry hint once, and updates the screen state only
     * if cards were not already showing. The isFirst field, not the isFirstLoad parameter, gates
     * the hint. Failures show the error screen on the first load; otherwise they show a toast when
     * there is something to say.
     */
    private void handleEncounterList(boolean isFirstLoad, JSONBase jsonBase) {
        if (jsonBase != null && jsonBase instanceof JSONFeatureSearchResult) {
            JSONFeatureSearchResult result = (JSONFeatureSearchResult) jsonBase;
            infoList = result.infos;
            // A response without hasMore is treated as having more pages, so paging continues.
            mHasMore = result.hasMore == null ? true : result.hasMore;
            if (!mHasMore) {
                AnchorUtil.report(getActivity(),"switch_tag","finish");
            }
            if (result.isSuccess()) {
                if (result.getUserList() != null && !result.getUserList().isEmpty()) {
                    addUsers(result.getUserList());
                }

                boolean isEmpty = (mUserList.size() == 0);
                if(isFirst){
                    looperTagView();
                    isFirst=false;
                }
                // showState(EMPTY) sets the default empty text first, so the server's message must
                // be written after it to take effect.
                if (mCurrentState != CURRENT_STATE_NORMAL) {
                    showState(isEmpty ? CURRENT_STATE_EMPTY : CURRENT_STATE_NORMAL);
                    if(isEmpty&&!TextUtils.isEmpty(result.message)){
                        mEmptyText.setText(result.message);
                    }
                }
                // The adapter exists only after addUsers has filled the list once, so notifying is
                // skipped while the list is empty.
                if (!isEmpty) {
                    mSlidePanel.getAdapter().notifyDataSetChanged();
                }
            } else if (isFirstLoad) {
                showState(CURRENT_STATE_ERROR);
            } else if (!TextUtils.isEmpty(result.apiErrorMessage)) {
                CustomToast.showThrottledShortText(getActivity(), result.apiErrorMessage);
            }
        } else if (isFirstLoad) {
            showState(CURRENT_STATE_ERROR);
        } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
        }
    }

    /**
     * Dispatches on the action type stored by getEncounterMask: "2" is the like path and "1" is
     * the pass path, matching the types set in operationLikePerson.
     */
    private void handleEncounterPerson(JSONBase jsonBase) {
        if (jsonBase != null && jsonBase instanceof JSONEncounterResult) {
            JSONEncounterResult result = (JSONEncounterResult) jsonBase;
            if (TextUtils.equals("2", result.type)) {
                handleLikeMutual(getActivity(), result.user, result);
            } else if (TextUtils.equals("1", result.type)) {
                handleUnlikeResult(result);

            }
        }
    }

    /**
     * Shows a full-screen, non-cancelable dialog with both avatars over a blurred copy of
     * bitmapBg, which is the other user's avatar fetched in handleLikeMutual. Each of the three
     * exits (send letter, dismiss text, back key) dismisses the dialog and then calls
     * handleLikeResult, so the like's task or avatar prompts appear after the dialog closes. It
     * also sends the type "3" auto message as soon as the dialog is shown.
     */
    private void handleLikeEachOther(final Context context, final JSONUser user, final JSONEncounterResult result, Bitmap bitmapBg) {
        final Dialog dialog = new Dialog(context, R.style.feature_like_full_dialog);
        View likeMutualView = View.inflate(context, R.layout.feature_like_mutual, null);
        ImageView myAvatar = (ImageView) likeMutualView.findViewById(R.id.myavatar);
        ImageView otherAvatar = (ImageView) likeMutualView.findViewById(R.id.otheravatar);
        TextView likeMutual = (TextView) likeMutualView.findViewById(R.id.likemutual);
        Button sendLetter = (Button) likeMutualView.findViewById(R.id.send_letter);
        TextView lostLetter = (TextView) likeMutualView.findViewById(R.id.lost_letter);
        ImageView bluriamge = (ImageView) likeMutualView.findViewById(R.id.feature_blur_image);
        // The blur image is sized to the full screen width and height from getPhotoWidthSize and
        // getPhotoHeightSize.
        ViewGroup.LayoutParams layoutParams = bluriamge.getLayoutParams();
        layoutParams.width = getPhotoWidthSize(getActivity());
        layoutParams.height = getPhotoHeightSize(getActivity());
        bluriamge.setLayoutParams(layoutParams);
        Bitmap blurBitmap = ImgUtil.fastBlur(bitmapBg, Utils.dipToPx(getActivity(), 6), -1, 30);
        bluriamge.setBackgroundDrawable(new BitmapDrawable(blurBitmap));

        sendLetter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageFragment.getPostCard(user.id, user.nickName).navigate(getContext());
                AnchorUtil.report(context, "lovebothchat", "lovebothchat");
                dialog.dismiss();
                handleLikeResult(result);
            }
        });
        lostLetter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handleLikeResult(result);
            }
        });


        // My avatar is 90 dp and the other avatar is 150 dp. Each avatar uses the round
        // placeholder of its own gender, so the two are opposite.
        int myAvatarSize = Utils.dipToPx(context, 90);
        int otherAvatarSize = Utils.dipToPx(context, 150);
        String myAvatarUrl = UserPageInfoUtils.getAvatar();
        int gender = GenderUtils.getGender();
        int fillback = gender == 2 ? R.drawable.round_avatar_woman : R.drawable.round_avatar_man;

        NetworkImageFetcher.displayImageWithFlag(myAvatarUrl, myAvatar,
                fillback, myAvatarSize, myAvatarSize,
                true);

        fillback = gender == 2 ? R.drawable.round_avatar_man : R.drawable.round_avatar_woman;
        NetworkImageFetcher.displayImageWithFlag(user.avatar, otherAvatar,
                fillback, otherAvatarSize, otherAvatarSize, true);


        // One Animation instance is attached to both avatars, so they scale together.
        Animation mMyActionOut = AnimationUtils.loadAnimation(context, R.anim.scale_out_big);
        myAvatar.setAnimation(mMyActionOut);
        otherAvatar.setAnimation(mMyActionOut);
        dialog.setContentView(likeMutualView);
        // Back is not a plain cancel here; the key listener handles KEYCODE_BACK so that
        // handleLikeResult still runs.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dialog.dismiss();
                        handleLikeResult(result);
                        return true;
                    default:
                        return false;

                }
            }
        });
        dialog.show();
        AnchorUtil.report(context, "loveboth", "loveboth");
        encounterLikeOther(user.id, "3");
    }

    /**
     * Uses the mutual dialog only when the server reports followEachOther and the user is known.
     * The other user's avatar is fetched off the main thread at the card picture size, with a
     * fallback resource. A null bitmap is turned into FileNotFoundException, so a failed load
     * skips the dialog and goes straight to handleLikeResult. Either way handleLikeResult runs
     * exactly once per like response.
     */
    private void handleLikeMutual(final Context context, final JSONUser user, final JSONEncounterResult result) {
        if (result.followEachOther && user != null ) {
            Single.create(new SingleOnSubscribe<Bitmap>() {
                @Override
                public void subscribe(SingleEmitter<Bitmap> e) throws Exception {
                    Builder onloadingbuilder = ImageLoaderApi.Default.fromContext(getContext());
                    onloadingbuilder.setUrl(user.avatar);
                    onloadingbuilder.setSize(mPicWidth,mPicHeight);
                    onloadingbuilder.setFallbackResId(R.drawable.default_profile_photo);

                        Bitmap bmp = onloadingbuilder.fetchBitmap();
                        if (bmp != null)
                            e.onSuccess(bmp);
                        else
                            e.onError(new FileNotFoundException());

                }
            })
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn(SchedulerProvider.getMainScheduler())
                    .subscribe(new SingleObserver<Bitmap>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onSuccess(Bitmap bmp) {
                            handleLikeEachOther(context, user, result, bmp);
                        }

                        @Override
                        public void onError(Throwable e) {
                            L.debug(TAG, e.getMessage());
                            handleLikeResult(result);
                        }
                    });

        } else {
            handleLikeResult(result);
        }
    }

    /**
     * On success, task prompts take priority over the single task description dialog, and the
     * avatar upload check runs after either one. On failure, code 565 is silent, 547 opens the
     * avatar upload dialog, and other codes give an offline toast or the server's message.
     */
    private void handleLikeResult(JSONEncounterResult result) {
        if (result.isSuccess()) {
            boolean hasFinshTask = !TextUtils.isEmpty(result.taskFinishDesc);
            if (result.prompts != null && result.prompts.size() > 0) {
                DialogUtil.showTaskCompleteDialogNoFinish(getActivity(), result.prompts);
            } else if (hasFinshTask) {
                ProfileTaskHelper.showTaskDialog(getActivity(), result.taskFinishDesc);
            }
            ResultParser.isAvatarUploadAllowed(getActivity(), R.string.no_avatar_like);
        } else if (!String.valueOf(565).equals(result.code)) {
            if (String.valueOf(547).equals(result.code)) {
                UploadAvatarDialog(getActivity(), this);
            } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
            } else if (!TextUtils.isEmpty(result.apiErrorMessage)) {
                CustomToast.showThrottledShortText(getActivity(), result.apiErrorMessage);
            }
        }
    }

    /**
     * Only failures are handled. Codes "423" and "424" open the VIP dialog as open (0) or upgrade
     * (1); 565 is silent; other failures toast the offline notice or the server's message.
     */
    private void handleUnlikeResult(JSONEncounterResult result) {
        if (!result.isSuccess()) {
            if ("423".equals(result.code)) {
                popupOpenOrUpgradeVipDialog(0,result.apiErrorMessage);
            }  else if ("424".equals(result.code)) {
                popupOpenOrUpgradeVipDialog(1,result.apiErrorMessage);
            } else if (!String.valueOf(565).equals(result.code)) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
                } else if (!TextUtils.isEmpty(result.apiErrorMessage)) {
                    CustomToast.showThrottledShortText(getActivity(), result.apiErrorMessage);
                }
            }
        }
    }

    /**
     * Preference key for the first-entry hint; 0 means not yet shown.
     */
    private final String FIRST_ENTER_FEATURE_RESULT = "first_enter_feature_result";
    /**
     * Shows the hint overlay only while the stored flag is 0 and writes 1 straight away. The hint
     * therefore appears on one entry only, even if it is never dismissed. Tapping the
     * half-transparent container restores transparency, removes the hint and hides the container.
     */
    private void looperTagView() {
        int isFirst = PrefHelper.getInt2(FIRST_ENTER_FEATURE_RESULT, 0);
        if (isFirst == 0) {
            TextView textView = (TextView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.feature_mon, null);
            mContainerView.setVisibility(View.VISIBLE);
            mContainerView.setBackgroundColor(getActivity().getResources().getColor(R.color.half_transparent));
            mContainerView.addView(textView);
            mContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContainerView.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
                    mContainerView.removeAllViews();
                    mContainerView.setVisibility(View.GONE);
                }
            });
            PrefHelper.putInt2(FIRST_ENTER_FEATURE_RESULT, 1);
        }
    }

    /**
     * Toasts the pass failure first, then offers the VIP screen. type 0 titles the dialog "open
     * VIP" and 1 "upgrade VIP"; the same string labels the confirm button. An empty server message
     * is replaced by a default text. Confirming reports the guide event and opens
     * VipMemberProductFragment with vipfrom and buyfrom arguments.
     */
    private void popupOpenOrUpgradeVipDialog(int type,String message) {
        CustomToast.showThrottledShortToast(getActivity(), R.string.feature_unlike_faile);
        CustomDialog dialog = new CustomDialog(getActivity());
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.vip_follow_upgrade);
        }
        int titleId = 0;
        switch (type) {
            case 0:
                titleId = R.string.open_vip;
                break;
            case 1:
                titleId = R.string.upgrade_vip;
                break;
            default:
                break;
        }
        dialog.setDialogTitleRes(titleId);
        dialog.setMessage(message);
        dialog.setLeftButton(R.string.cancel, null);
        dialog.setRightButton(titleId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnchorUtil.reportVipGuide(getActivity(), ENCOUNTER_LIKE);
                Bundle args = new Bundle();
                args.putString("vipfrom", AnchorUtil.vipGuideEvents[ENCOUNTER_LIKE]);
                args.putString("buyfrom", "svip_unlike_count");
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                        VipMemberProductFragment.class.getName(),
                        "VipMemberProductFragment", args,
                        null, BaseFragmentActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // Only builds and wires the views; the first data request starts in onViewCreated.
        View contentView = inflater.inflate(R.layout.meeting_fragment, null);
        initViews(contentView);
        return contentView;
    }

    @Override
    public String getFragmentTitle() {
        return AppUtil.getApplication().getString(R.string.people_meeting);
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        // Returning null leaves the fragment without a custom action bar view.
        return null;
    }

    /**
     * 获取相片高度
     *
     * @param context
     * @return
     */
    public int getPhotoHeightSize(Context context) {
        // Full screen height, used with getPhotoWidthSize to size the blur layer in the
        // mutual-like dialog.
        return SystemUtils.getScreenHeight();
    }

    /**
     * 获取相片宽度
     *
     * @param context
     * @return
     */
    public int getPhotoWidthSize(Context context) {
        return SystemUtils.getScreenWidthSafe(context);
    }

    /**
     * True from onCardVanish until the next onShow. It blocks button scaling in onDragging and
     * profile clicks on a card that is leaving.
     */
    private boolean mIsVanishing = false;
    /**
     * Set by followProfile when the fragment is not resumed; onResume clears it and swipes the
     * card as a like.
     */
    private boolean mChangePeopleInRusume = false;
    @Override
    public void initViews(View contentView) {
        // The picture size must be read before any card is bound, because ViewHolder and the
        // button layout margin use mPicWidth and mPicHeight.
        RectF rect = FeatureImageView.getMettingPhotoWHSize();
        mPicWidth = (int) rect.width();
        mPicHeight = (int) rect.height();
        mSlidePanel = (CardSlidePanel) contentView.findViewById(R.id.image_slide_panel);
        mParentRootView = contentView;

        mFeatureLikeRelative = contentView.findViewById(R.id.feature_like_top_relative);
        mEmptyLayout = (RelativeLayout) contentView.findViewById(R.id.feature_empty_view);
        mEmptyText = (TextView) contentView.findViewById(R.id.feature_empty_text);
        mContainerView = (ViewGroup) contentView.findViewById(R.id.float_view_container);
        mLoadingView = (ProgressBar) contentView.findViewById(R.id.loading_spinner);

        mLikeButtonLayout = (RelativeLayout) contentView.findViewById(R.id.like_btn_layout);
        mLikeButton = (Button) contentView.findViewById(R.id.like_btn);
        mUnlikeButton = (Button) contentView.findViewById(R.id.unlike_btn);

        cardSwitchListener = new CardSlidePanel.CardSwitchListener() {
            // Holds the last scale computed in onDragging, despite its name. Starting at
            // Integer.MAX_VALUE makes the first comparison unequal, so the first drag frame
            // applies its scale.
            float lastAlpha = Integer.MAX_VALUE;
            @Override
            public void onCardBind(int index, CardItemView cardView) {
                ImageView imageView = (ImageView) cardView.findViewById(R.id.card_image_view);
                cardView.setAlpha(1.0f);
                cardView.findViewById(R.id.like).setAlpha(0);
                cardView.findViewById(R.id.unlike).setAlpha(0);
                Builder builder = ImageLoaderApi.Default.fromContext(getContext());
                builder.setUrl(mUserList.get(index).avatar);
                builder.setFallbackResId(R.drawable.default_profile_photo);
                builder.setSize(imageView.getLayoutParams().width, imageView.getLayoutParams().height);
                builder.into(imageView);
            }

            @Override
            public void onShow(int index, CardItemView cardView) {
                mIsVanishing = false;
                ViewCompat.setScaleX(mLikeButton,1);
                ViewCompat.setScaleY(mLikeButton,1);
                ViewCompat.setScaleX(mUnlikeButton,1);
                ViewCompat.setScaleY(mUnlikeButton,1);
                if (cardView == null) {
                    return;
                } else {
                    // Guards the list lookup, because the index reported by the panel may be past
                    // the end of mUserList.
                    if (index < mUserList.size() && !TextUtils.isEmpty(mUserList.get(index).voiceIntroUrl)) {
                        mVoiceItemView = (VoiceItemView) cardView.findViewById(R.id.viv_voice);
                        checkShowIntroVoiceDialog();
                    }
                }
                mShowingIndex = index;
                ImageView imageView = (ImageView) cardView.findViewById(R.id.card_image_view);
                Builder builder = ImageLoaderApi.Default.fromContext(getContext());
                builder.setUrl(mUserList.get(index).avatar);
                builder.setFallbackResId(R.drawable.default_profile_photo);
                builder.setSize(imageView.getLayoutParams().width, imageView.getLayoutParams().height);
                builder.loadInto(mParentRootView, new ImageLoaderApi.DefaultOnLoadCallback() {

                    @Override
                    public void onLoadSuccess(String key, Bitmap loadedBitmap) {
                        setBlurBackground(loadedBitmap);
                    }
                });
                cardView.findViewById(R.id.like).setAlpha(0);
                cardView.findViewById(R.id.unlike).setAlpha(0);

                if (mShowingIndex < mUserList.size()) {
                    RecommendLog.logEncounterShow(mUserList.get(mShowingIndex));
                }
            }

            @Override
            public void onCardVanish(final int index, final int type) {
                mIsVanishing = true;
                AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (Utils.isActivityUnusable(getActivity())) {
                            return;
                        }
                        // A like refused because the avatar tip was shown inserts a second copy of
                        // the same user at index and restores the card. The deck length is
                        // unchanged and no request is sent.
                        if (type == 1 && DialogUtil.isAvatarCheckingTipShown(getActivity(),getString(R.string.txt_need_upload_avatar))) {
                            mUserList.add(index,mUserList.get(index));
                            mSlidePanel.getAdapter().notifyDataSetChanged();
                            mSlidePanel.restoreCard();
                            return;
                        }
                        if (index >= mUserList.size()) {
                            showState(CURRENT_STATE_EMPTY);
                            return;
                        }
                        JSONUser info = mUserList.get(index);
                        operationLikePerson(type, info);

                        // Prefetches once fewer than six cards remain after the vanished one. The
                        // offset is the number of remaining cards. Example: 20 users, index 14: 14
                        // > 13, so offset = 20 - 14 - 1 = 5. Overlapping pages are trimmed by
                        // addUsers.
                        if (mHasMore && index > (mUserList.size() - 7)) {
                            int offset = (mUserList.size() -index) - 1;
                            if (offset <= 0) {
                                offset = 0;
                            }
                            getEncounterList(false, offset);
                        }
                    }

                };

                // A button-triggered vanish runs the handler immediately with a null animator. A
                // drag-triggered vanish first animates both button scales back to 1 over 300 ms
                // and runs the handler when that animation starts.
                if (mIsVanishButtonClick) {
                    mIsVanishButtonClick = false;
                    listenerAdapter.onAnimationStart(null);
                } else {
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(
                            ObjectAnimator.ofFloat(mLikeButton, "scaleX", ViewCompat.getScaleX(mLikeButton), 1.0f).setDuration(300),
                            ObjectAnimator.ofFloat(mLikeButton, "scaleY", ViewCompat.getScaleY(mLikeButton), 1.0f).setDuration(300),
                            ObjectAnimator.ofFloat(mUnlikeButton, "scaleX", ViewCompat.getScaleX(mUnlikeButton), 1.0f).setDuration(300),
                            ObjectAnimator.ofFloat(mUnlikeButton, "scaleY", ViewCompat.getScaleY(mUnlikeButton), 1.0f).setDuration(300));
                    animatorSet.addListener(listenerAdapter);
                    animatorSet.start();
                }
            }

            //正在滑动
            @Override
            public void onDragging(View cardView, int degree) {
                float s = Math.abs(degree) * 0.2f;
                float scale = s <= 1? 0.2f * s + 1.0f : 1.2f;
                if (degree > 0) {
                    cardView.findViewById(R.id.like).setAlpha(s);
                    cardView.findViewById(R.id.unlike).setAlpha(0);

                    // Scale is not applied while a card is vanishing, so the reset animation in
                    // onCardVanish is not overwritten, and it is not applied when the value is
                    // unchanged since the last frame.
                    if (!mIsVanishing && !NumberUtils.isFloatEqual(lastAlpha,scale)) {
                        ViewCompat.setScaleX(mLikeButton,scale);
                        ViewCompat.setScaleY(mLikeButton,scale);
                        ViewCompat.setScaleX(mUnlikeButton,1);
                        ViewCompat.setScaleY(mUnlikeButton,1);
                    }

                } else {
                    cardView.findViewById(R.id.like).setAlpha(0);
                    cardView.findViewById(R.id.unlike).setAlpha(s);

                    if (!mIsVanishing && !NumberUtils.isFloatEqual(lastAlpha,scale)) {
                        ViewCompat.setScaleX(mUnlikeButton,scale);
                        ViewCompat.setScaleY(mUnlikeButton,scale);
                        ViewCompat.setScaleX(mLikeButton,1);
                        ViewCompat.setScaleY(mLikeButton,1);
                    }

                }
                lastAlpha = scale;

                L.debug("TAG", "degree = " + degree);
                // Only an exact degree of ±40 stops voice playback; values that skip past 40
                // between frames do not.
                if (degree == 40 || degree == -40) {
                    VoiceIntroductionPlayManager.getInstance().stop();
                }
            }

            @Override
            public void onCardEmpty() {
                showState(CURRENT_STATE_EMPTY);
            }
        };

        mSlidePanel.setCardSwitchListener(cardSwitchListener);

        // Shared by both buttons. A down within 700 ms of the last accepted down is consumed and
        // marks a fast tap, so the matching up or cancel is consumed too and no card vanishes.
        // Otherwise down grows the button to 1.2 over 300 ms. Up or cancel shrinks it back, first
        // growing it to 1.2 in 100 ms if it has not reached that. Only ACTION_UP vanishes a card.
        // Returning false lets the button's own handling continue.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            long lastDownTime;
            boolean isFastTap = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // lastDownTime is not refreshed on a fast tap, so the 700 ms window is
                    // measured from the last accepted press.
                    if (System.currentTimeMillis() - lastDownTime < 700) {
                        isFastTap = true;
                        return true;
                    }
                    isFastTap = false;
                    lastDownTime = System.currentTimeMillis();
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(
                            ObjectAnimator.ofFloat(v, "scaleX", 1, 1.2f).setDuration(300),
                            ObjectAnimator.ofFloat(v, "scaleY", 1, 1.2f).setDuration(300)
                            );
                    animatorSet.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (isFastTap) {
                        return true;
                    }
                    if (NumberUtils.isFloatEqual(ViewCompat.getScaleX(v), 1.2f)) {
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(
                                ObjectAnimator.ofFloat(v, "scaleX", 1.2f, 1).setDuration(300),
                                ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 1).setDuration(300)
                        );
                        animatorSet.start();

                    } else{
                        AnimatorSet animatorSet1 = new AnimatorSet();
                        animatorSet1.playTogether(
                                ObjectAnimator.ofFloat(v, "scaleX", ViewCompat.getScaleX(v), 1.2f).setDuration(100),
                                ObjectAnimator.ofFloat(v, "scaleY", ViewCompat.getScaleY(v), 1.2f).setDuration(100)
                        );
                        AnimatorSet animatorSet2 = new AnimatorSet();
                        animatorSet2.playTogether(
                                ObjectAnimator.ofFloat(v, "scaleX", 1.2f, 1).setDuration(300),
                                ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 1).setDuration(300)
                        );
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playSequentially(animatorSet1,animatorSet2);
                        animatorSet.start();
                    }

                    // The pass button vanishes with 0 and any other view with 1. A like is refused
                    // without vanishing while the avatar tip is shown, and the flag is not set in
                    // that case.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (v == mUnlikeButton) {
                            // 标记消失是点击按钮造成的
                            mIsVanishButtonClick = true;
                            mSlidePanel.vanishOnBtnClick(0);
                        } else {
                            if (DialogUtil.isAvatarCheckingTipShown(getActivity(),getString(R.string.txt_need_upload_avatar))) {
                                return false;
                            }
                            // 标记消失是点击按钮造成的
                            mIsVanishButtonClick = true;
                            mSlidePanel.vanishOnBtnClick(1);
                        }
                    }
                }
                return false;
            }
        };
        mLikeButton.setOnTouchListener(onTouchListener);
        mUnlikeButton.setOnTouchListener(onTouchListener);

        // Places the button row by a top margin of the card picture height plus 174 dp.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLikeButtonLayout.getLayoutParams();
        layoutParams.topMargin = DpAndPxUtils.dpToPx(87 * 2) + mPicHeight;

        headHintView = (HeadHintView) contentView.findViewById(R.id.head_hint_view);
        headHintView.setHintText(R.string.head_hint_text_meeting);

        // Tapping the empty or error view removes the blurred background, shows the loader, and
        // refetches. With known users and more pages, it continues from offset size - 1, clamped
        // at 0, so a single cached user gives offset 0. Otherwise it restarts as a first load from
        // offset 0.
        mEmptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParentRootView.setBackgroundColor(0xFFFFFFFF);
                showState(CURRENT_STATE_NOTHING);
                if (mHasMore && mUserList.size() >0) {
                    int offset = mUserList.size() - 1;
                    if (offset <= 0) {
                        offset = 0;
                    }
                    getEncounterList(false, offset);
                } else {
                    getEncounterList(true, 0);
                }
            }
        });

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showState(CURRENT_STATE_NOTHING);
        getEncounterList(true, 0);

        HeadStatusMonitor.getInstance().register(headHintView);
    }

    /**
     * Negative screen-state codes for showState; CLICK and ERROR produce the same layout.
     */
    private static final int CURRENT_STATE_NORMAL = -1;
    private static final int CURRENT_STATE_NOTHING = -2;
    private static final int CURRENT_STATE_EMPTY = -3;
    private static final int CURRENT_STATE_CLICK = -4;
    private static final int CURRENT_STATE_ERROR = -5;
    /**
     * 根据状态显示界面
     * @param state
     */
    private void showState(int state) {
        mCurrentState = state;
        switch (state) {
            case CURRENT_STATE_NORMAL:
                mSlidePanel.setVisibility(View.VISIBLE);
                mLikeButtonLayout.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);
                mFeatureLikeRelative.setVisibility(View.GONE);
                break;
            case CURRENT_STATE_NOTHING:
                mSlidePanel.setVisibility(View.GONE);
                mLikeButtonLayout.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
                mFeatureLikeRelative.setVisibility(View.GONE);
                break;
            case CURRENT_STATE_EMPTY:
                mSlidePanel.setVisibility(View.GONE);
                mLikeButtonLayout.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                mEmptyText.setText(R.string.feature_empty);
                mFeatureLikeRelative.setVisibility(View.VISIBLE);
                mFeatureLikeRelative.setBackgroundColor(getResources().getColor(R.color.red_color));
                break;
            case CURRENT_STATE_CLICK:
                mSlidePanel.setVisibility(View.GONE);
                mLikeButtonLayout.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                mEmptyText.setText(R.string.base_loading_failed_click);
                mFeatureLikeRelative.setVisibility(View.GONE);
                break;
            case CURRENT_STATE_ERROR:
                mSlidePanel.setVisibility(View.GONE);
                mLikeButtonLayout.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                mEmptyText.setText(R.string.base_loading_failed_click);
                mFeatureLikeRelative.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 上传头像
     * @param context
     * @param targetFragmet
     */
    final void setProfileAvatar(Context context, Fragment targetFragmet) {
        Intent intent = new Intent(getActivity(), UploadAvatarActivity.class);
        startActivityForResult(intent,REQUEST_UPLOAD_AVATAR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.info(this, "onActivityResult() requestCode: " + requestCode
                + " result: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == REQUEST_UPLOAD_AVATAR
                && resultCode == 2139) {
            if (data != null) {
                String msg = data.getStringExtra("msg");
                if (!TextUtils.isEmpty(msg)) {
                        ProfileTaskHelper.showTaskCompleteDialog(getActivity(), msg, true);
                }
            }
        }
    }

    /**
     * direction 0 reports a pass and keeps type "1"; direction 1 reports a follow and uses type
     * "2"; any other direction sends type "1" without reporting. A null user or a user without
     * itemInfo sends no request; the position comes from RecommendLog.getPosition on that map.
     */
    public void operationLikePerson(int direction, JSONUser user) {
        if (null == user) return;

        String type = "1";
        if (direction == 0) {
            AnchorUtil.reportUninterest(getActivity(), 2);
            RecommendLog.logEncounterUserAction(user,"dislike");
        } else if (direction == 1) {
            AnchorUtil.reportFollow(getActivity(), 0);
            type = "2";
            RecommendLog.logEncounterUserAction(user,"like");
        }
        Map info = user.itemInfo;
        if (null == info) return;
        getEncounterMask(type, user.id, RecommendLog.getPosition(info), user);
    }

    /**
     * Blurs the bitmap on the io scheduler and sets it as the root background on the main thread.
     * A null bitmap completes the Maybe empty, so the background stays unchanged. The subscription
     * is registered with addDisposable. onShow and the position-0 bind both call it.
     */
    private void setBlurBackground(final Bitmap bitmap) {
        addDisposable(Maybe.create(new MaybeOnSubscribe<BitmapDrawable>() {
            @Override
            public void subscribe(MaybeEmitter<BitmapDrawable> e) throws Exception {
                if (bitmap != null) {
                    BitmapDrawable resultDrawable = new BitmapDrawable(MeetingFragment.this.getResources(),
                            ImgUtil.fastBlur(bitmap, DpAndPxUtils.dpToPx(6),-1, 30));
                    e.onSuccess(resultDrawable);
                }
                e.onComplete();
            }
        })
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new Consumer<BitmapDrawable>() {
                    @Override
                    public void accept(BitmapDrawable drawable) throws Exception {
                        mParentRootView.setBackground(drawable);
                    }
                })
        );
    }

    /**
     * Card picture size from initViews. ViewHolder sizes its avatar and bottom bar from these, and
     * handleLikeMutual fetches the avatar at this size.
     */
    private int mPicWidth = 0;
    private int mPicHeight = 0;
    /**
     * Caches one card's views. At construction it sizes the avatar and bottom bar to the picture
     * size and reads the viewer's gender once, which picks the avatar fallback.
     */
    class ViewHolder {
        View rootView;
        ImageView avatarImage;
        LinearLayout bottomLayout;
        View likeView;
        View unlikeView;
        TextView usernameText;
        View svipIcon;
        View creditIcon;
        TextView ageText;
        TextView heightText;
        TextView degreeText;
        TextView incomeText;
        int gender;
        VoiceItemView voiceItemView;
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            avatarImage = (ImageView) rootView.findViewById(R.id.card_image_view);
            bottomLayout = (LinearLayout) rootView.findViewById(R.id.card_bottom_layout);
            likeView = rootView.findViewById(R.id.like);
            unlikeView = rootView.findViewById(R.id.unlike);
            usernameText = (TextView) rootView.findViewById(R.id.card_username);
            svipIcon = rootView.findViewById(R.id.card_svip);
            creditIcon = rootView.findViewById(R.id.card_credit);
            ageText = (TextView) rootView.findViewById(R.id.card_age);
            heightText = (TextView) rootView.findViewById(R.id.card_height);
            degreeText = (TextView) rootView.findViewById(R.id.card_degree);
            incomeText = (TextView) rootView.findViewById(R.id.card_income);

            // These listeners return false, so touches on the badges are not consumed and reach
            // the views underneath.
            likeView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    return false;
                }
            });
            unlikeView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    return false;
                }
            });

            avatarImage.getLayoutParams().width = mPicWidth;
            avatarImage.getLayoutParams().height = mPicHeight;

            bottomLayout.getLayoutParams().width = mPicWidth;

            gender = GenderUtils.getGender();

            voiceItemView = (VoiceItemView) rootView.findViewById(R.id.viv_voice);
        }

        /**
         * Fills one card. vipType 8 shows the svip icon and 7 the vip icon. The credit icon
         * appears only when creditLevel is non-empty, with the image chosen by creditLevelEn being
         * "high" or "middle". The card at position 0 also sets the blurred page background and may
         * trigger the voice guide.
         */
        public void bindUser(final JSONUser user, final int position) {
            likeView.setAlpha(0);
            unlikeView.setAlpha(0);
            usernameText.setText(user.nickName);

            if (user.vipType == 7 || user.vipType == 8) {
                svipIcon.setVisibility(View.VISIBLE);
                svipIcon.setBackgroundResource(user.vipType == 8 ? R.drawable.svip_icon : R.drawable.vip_icon);
            } else {
            	svipIcon.setVisibility(View.GONE);
            }
            
            if(!TextUtils.isEmpty(user.creditLevel)){
            	if (user.creditLevelEn.toLowerCase(Locale.ROOT).equals("high")) {
                	creditIcon.setBackgroundResource(R.drawable.home_highcredit);
                	creditIcon.setVisibility(View.VISIBLE);
                } else if(user.creditLevelEn.toLowerCase(Locale.ROOT).equals("middle")){
                	creditIcon.setBackgroundResource(R.drawable.home_midcredit);
                	creditIcon.setVisibility(View.VISIBLE);
                } else {
                	creditIcon.setVisibility(View.GONE);
                }
            }else{
            	creditIcon.setVisibility(View.GONE);
            }
            
            ageText.setText(user.age + "岁");
            heightText.setText(user.height + "cm");
            degreeText.setText(user.getEducation(degreeText.getContext()));
            incomeText.setText(ProfileMapUtils.getIncomeRangeText(incomeText.getContext(), user.salary));
            Builder builder = ImageLoaderApi.Default.fromContext(getContext());
            builder.setUrl(user.avatar);
            // Viewer gender 1 falls back to the female icon; any other value falls back to the
            // male icon.
            builder.setFallbackResId(gender == 1 ? R.drawable.feature_female_icon : R.drawable.feature_male_icon);
            builder.setSize(avatarImage.getLayoutParams().width, avatarImage.getLayoutParams().height);
            builder.setListener(new ImageWrapperListener() {


                @Override
                protected void onLoadingComplete(String url, View view, Bitmap bitmap, Drawable drawable) {
                    super.onLoadingComplete(url, view, bitmap, drawable);
                    if (position == 0) {
                        setBlurBackground(bitmap);
                    }
                }
            });
            builder.into(avatarImage);
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The drag is released before any check, so a tap never leaves a card
                    // half-dragged, even when the click is then ignored.
                    mSlidePanel.releaseDrag();
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    
                    FragmentActivity context = getActivity();
                    // No profile opens while a card is vanishing or the avatar tip is shown.
                    // isMale is true unless the viewer's gender is 1.
                    if (context != null && !mIsVanishing) {
                        if (DialogUtil.isAvatarCheckingTipShown(getActivity(),getString(R.string.txt_need_upload_avatar))) {
                            return;
                        }
                        JSONUser user2 = user;
                        if (null == user2) return;
                        RecommendLog.logEncounterUserAction(user2, "visit");
                        int localgender = GenderUtils.getGender();
                        Bundle args = new Bundle();
                        args.putInt("from", 3);
                        args.putString("user_id", user.id);
                        args.putString("user_name", user.nickName);
                        args.putBoolean("com.netease.huatian.isMale", localgender != 1);
                        args.putString("from_index", "feature_search");
                        args.putString("source", "meeting");
                        Intent intent = SingleFragmentHelper.createIntentByName(context,
                                NewProfileFragment.class.getName(),
                                "NewProfileFragment", args,
                                null, BaseFragmentActivity.class);
                        startActivityForResult(intent, 7);
                    }
                }
            });

            if (user.selectedTag != null) {
                // Fills label_tv0 to label_tv7 by resource name, so at most eight tags are shown.
                // Example: three tags show label_tv0 to label_tv2 and leave label_tv3 to label_tv7
                // invisible.
                for (int i = 0; i < 8; i++) {
                    TextView tagView = (TextView) bottomLayout.findViewById(getResources().getIdentifier("label_tv" + i, "id", bottomLayout.getContext().getPackageName()));
                    if (i < user.selectedTag.size()) {
                        tagView.setVisibility(View.VISIBLE);
                        tagView.setText(user.selectedTag.get(i));
                    } else {
                        tagView.setVisibility(View.INVISIBLE);
                    }
                }
                int tagSize = user.selectedTag.size();
                // With no tags, row 0 keeps its space as INVISIBLE. Row 1 is shown only for five or
                // more tags.
                if (tagSize == 0) {
                    bottomLayout.findViewById(R.id.label_layout_0).setVisibility(View.INVISIBLE);
                    bottomLayout.findViewById(R.id.label_layout_1).setVisibility(View.GONE);
                } else if (tagSize < 5) {
                    bottomLayout.findViewById(R.id.label_layout_0).setVisibility(View.VISIBLE);
                    bottomLayout.findViewById(R.id.label_layout_1).setVisibility(View.GONE);
                } else {
                    bottomLayout.findViewById(R.id.label_layout_0).setVisibility(View.VISIBLE);
                    bottomLayout.findViewById(R.id.label_layout_1).setVisibility(View.VISIBLE);
                }
            } else {
                bottomLayout.findViewById(R.id.label_layout_0).setVisibility(View.INVISIBLE);
                bottomLayout.findViewById(R.id.label_layout_1).setVisibility(View.GONE);
            }

            // The voice view toggles playback through the shared play manager: playing starts this
            // user's intro on this view, and otherwise playback stops.
            if (TextUtils.isEmpty(user.voiceIntroUrl)) {
                voiceItemView.setVisibility(View.GONE);
            } else {
                voiceItemView.setVisibility(View.VISIBLE);
                voiceItemView.setOnClick(new VoiceItemView.OnClick() {
                    @Override
                    public void onItemClick(VoiceItemView view, boolean isPlaying) {
                        if (isPlaying) {
                            VoiceIntroductionPlayManager.getInstance().playWithItem(user.voiceIntroUrl, voiceItemView);
                        } else {
                            VoiceIntroductionPlayManager.getInstance().stop();
                        }
                    }
                });
                // Only the top card's voice view is used for the guide.
                if (position == 0) {
                    mVoiceItemView = voiceItemView;
                    checkShowIntroVoiceDialog();
                }
            }
        }
    }

    /**
     * The guide preference defaults to true until the guide is dismissed. The call is posted to
     * the voice view, so showIntroVoiceGuideView runs after layout and reads a valid screen
     * position.
     */
    public void checkShowIntroVoiceDialog() {
        boolean isNeedShowVoiceGuide = PrefHelper.getBoolean2("show_voice_guide_meeting",true);
        if (isNeedShowVoiceGuide && mVoiceItemView != null) {
            mVoiceItemView.post(new Runnable() {
                @Override
                public void run() {
                    showIntroVoiceGuideView();
                }
            });
        }
    }

    /**
     * Adds a full-size guide over the fragment root and aligns its image with mVoiceItemView. The
     * top margin is the view's screen y minus the status bar height; the right margin is the
     * screen width minus the view's x and width. Example: width 1080, x 900, view width 120 gives
     * 60. Tapping the guide removes it and stores false.
     */
    public void showIntroVoiceGuideView() {
        View rootView = getView();
        if (rootView != null) {
            final View guideView = View.inflate(getContext(), R.layout.view_meet_voice_guide_dialog, null);
            ImageView iv_guide = (ImageView) guideView.findViewById(R.id.iv_guide);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) iv_guide.getLayoutParams();
            int[] location = new int[2];
            mVoiceItemView.getLocationOnScreen(location);
            layoutParams.topMargin = location[1] - StatusBarCompat.getStatusBarHeight(AppUtil.getApplication());
            int screenWidth = DpAndPxUtils.getScreenWidth();
            layoutParams.rightMargin = screenWidth - location[0] - mVoiceItemView.getWidth();
            iv_guide.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            final ViewGroup parentView = (ViewGroup) rootView;
            parentView.addView(guideView, params);
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentView.removeView(guideView);
                    PrefHelper.putBoolean3("show_voice_guide_meeting",false);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any voice intro so playback does not continue after the page leaves the
        // foreground.
        VoiceIntroductionPlayManager.getInstance().stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Performs a like swipe deferred by followProfile, delayed 500 ms. The null check is
        // repeated inside the Runnable because it runs later.
        if (mChangePeopleInRusume) {
            mChangePeopleInRusume = false;
            if (mSlidePanel != null) {
                mSlidePanel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSlidePanel != null) {
                            mSlidePanel.vanishOnBtnClick(1);
                        }
                    }
                }, 500);
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Unregisters before the superclass tears down the view, pairing the register call in
        // onViewCreated.
        HeadStatusMonitor.getInstance().unregister(headHintView);
        super.onDestroyView();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stops voice playback when a containing pager hides this page.
        if (!isVisibleToUser) {
            VoiceIntroductionPlayManager.getInstance().stop();
        }
    }

    /**
     * Stops voice playback when the containing screen reports this fragment as hidden.
     */
    public void onFindFragmentHidden() {
        VoiceIntroductionPlayManager.getInstance().stop();
    }

    /**
     * True until the first successful page, when handleEncounterList shows the first-entry hint
     * and clears it.
     */
    private boolean isFirst=true;
    /**
     * 当前展示的用户是该用户时，滑到下一张
     * @param otherId
     */
    public void followProfile(final String otherId) {
        if (mUserList != null && mShowingIndex < mUserList.size() && otherId.equals(mUserList.get(mShowingIndex).id)) {
            if (isResumed()) {
                if (mSlidePanel != null) {
                    mSlidePanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mSlidePanel != null) {
                                mSlidePanel.vanishOnBtnClick(1);
                            }
                        }
                    }, 500);
                }
            } else {
                mChangePeopleInRusume = true;
            }
        }
    }

}

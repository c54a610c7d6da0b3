/*
 * Shows a pull-to-refresh, paged list of video trends fetched from the video trend API, with a
 * publish button, an optional banner header, an empty view and an error view. Each load runs
 * through requestDataFromNetSync, which builds the page request. onLoadFinished then drops trends
 * already on screen, and handleSuccessResult updates paging, the banner and which view is visible.
 * Three id sets are shared by these steps and the adapter: every id shown, the ids of the newest
 * page, and the ids from that page whose rows were bound. The last set is sent back as skimmed ids
 * on the next request and reported when the fragment is destroyed. Praise, message and avatar
 * events come back through the MessageSender listeners and the two onPraise methods.
 */
package com.netease.huatian.module.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.image.ImageDisplayerParamsBean;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.BaseOnTouchListener;
import com.netease.huatian.base.view.CreditSelectPopWindow;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.URLEncodedUtils;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONBaseTrend;
import com.netease.huatian.jsonbean.JSONConversationList;
import com.netease.huatian.jsonbean.JSONTagTrendList;
import com.netease.huatian.jsonbean.JSONTrendIndexBase;
import com.netease.huatian.jsonbean.RecommendTagsWithPhoto;
import com.netease.huatian.module.index.RecommendAdapter;
import com.netease.huatian.module.index.RecommendUserViewHolder;
import com.netease.huatian.module.main.redpoint.RedPointHelper;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.profile.ProfileItem;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.profile.ProfileUtils;
import com.netease.huatian.module.profile.callback.CallBack;
import com.netease.huatian.module.profile.credit.CreditFragment;
import com.netease.huatian.module.profile.credit.CreditType;
import com.netease.huatian.module.profile.credit.CreditUtil;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.view.DynamicItemView;
import com.netease.huatian.module.profile.view.DynamicMediaManager;
import com.netease.huatian.module.profile.view.DynamicScrollListener;
import com.netease.huatian.module.profile.view.MultiImageView;
import com.netease.huatian.module.profile.vm.DynamicItemViewModel;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.publish.PublishContentFragment;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 视频动态
 */
public class VideoTrendFragment extends BaseListFragment<JSONTagTrendList.TagTrend>
        implements MessageSender.MessageSendingStateListener, MessageSender.AvatarListener {

    /**
     * Action id that onActionClick maps to showing the filter pop-up window.
     */
    private static final int ACTION_BAR_SELECT = 0;
    private static final String NEED_TO_LOCATE_TREND = "need_to_locate_trend";
    public static final String TREND_ORIGIN_CONTENT = "trend_origin_content";

    /**
     * Holds the last successful response; handleSuccessResult reads its data, timestamp, banner
     * and recommended tags from here.
     */
    private JSONTagTrendList mDateList;
    private FrameLayout mErrorLayout;
    private TextView mErrorTv;
    private View mRoot;

    /**
     * Reset to 0 by onRefresh and by every type-0 request, and replaced by the timestamp of each
     * successful response.
     */
    private long mTimestamp;
    /**
     * 话题标签
     */
    public final static String TREND_TAG = "trend_tag";
    private static final String TREND_TARGET_ID = "trend_target_id";
    private CreditSelectPopWindow creditSelectPopWindow;
    /**
     * True from onResume until onStop; both onPraise methods return at once while it is true, and
     * onResume redraws the list when it sets it.
     */
    private boolean mIsShowing;
    // 页面上总的trend id集合
    private Set<String> mTotalTrendIds = new HashSet<>();
    // 当前页面最新数据的trend id集合
    private Set<String> mCurrentPageTrendIds = new HashSet<>();
    // 已展示过的trend id集合
    private Set<String> mHistoryPageTrendIds = new HashSet<>();
    /**
     * Empty-state view; the button inside it opens the video publish page, and showNoTrendView and
     * showErrorView toggle it.
     */
    private ViewGroup mNoTrendLayout;
    /**
     * Page number of the newest loaded page: a type-0 request resets it to 1, a successful
     * response overwrites it from pageinfo.pageNo, and load-more asks for mCurrentPage + 1.
     */
    private int mCurrentPage = 1;
    /**
     * Reply panel that MessageSender shows and hides; onBackClick checks it before leaving the
     * page.
     */
    private View mEditLayoutView;
    private MessageSender mMessageSender;
    /**
     * Stays null when the base class provides no scroll helper, so every use checks it first.
     */
    private DynamicScrollListener mDynamicScrollListener;
    /**
     * Banner header added to the list by showAdView; null whenever no banner is attached.
     */
    private LinearLayout mAdLayout;
    /**
     * The three filter flags are written only by the filter pop-up's interceptor, and each
     * accepted change reloads the list through refreshData.
     */
    private boolean mIsHighCredit = false;
    private boolean mOnlySameCity = false;
    private boolean mOnlyOppositeSex = false;
    private boolean mIsFirstLoad = true;
    /**
     * Both flags are recomputed from every successful response; hasRecommendTag makes the empty
     * view leave room for the recommended-tag layout.
     */
    private boolean hasRecommendTag = false;
    private boolean needRefreshTag = false;
    /**
     * Written by requestDataFromNetSync when a load starts and by onLoadFinished when it ends;
     * volatile makes each write visible to the other method, and a load-more is skipped while it
     * is false.
     */
    private volatile boolean mLoadFinished = true;

    /**
     * MessageSender.AvatarListener callback; it asks the user through a dialog before opening the
     * avatar upload page.
     */
    @Override
    public void SetProfileAvatar() {
        UploadAvatarDialog(getActivity(), this);
    }

    /**
     * Right button opens the upload page; the left button has no listener and only closes the
     * dialog.
     */
    private void UploadAvatarDialog(final Context context, final Fragment fragment) {
        try {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setDialogTitleRes(R.string.avatar_setting_fragment_title);
            dialog.setMessageRes(R.string.upload_avatar_dialog_msg);
            dialog.setRightButton(R.string.avatar_setting_fragment_title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setProfileAvatar(context, fragment);
                }
            });
            dialog.setLeftButton(R.string.upload_avatar_dialog_negtive, null);
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            CustomToast.showThrottledLongToast(context, R.string.avatar_invalid_msg);
            L.error(e);
        }
    }

    //跳到上传头像页面
    private void setProfileAvatar(Context context, Fragment fragment) {
        // Request code 12 is the one onActivityResult checks before showing the task-complete
        // dialog.
        Intent intent = new Intent(getActivity(), UploadAvatarActivity.class);
        startActivityForResult(intent, 12);
    }

    /**
     * Screen width minus two 7dp gaps, four 4dp gaps and a 50dp tip, split in three; if those
     * convert to 21, 12 and 150 px, a 1080 px screen gives (1080 - 42 - 48 - 150) / 3 = 280 px.
     */
    private int getRecAdHeight(Context context) {
        int screenWidth = SystemUtils.getScreenWidthSafe(context);
        final float hSpaceDp = 7F;
        final float vSpaceDp = 4F;
        final float tipHeightDp = 50F;
        return (screenWidth - Utils.dipToPx(context, hSpaceDp) * 2 - Utils.dipToPx(context, vSpaceDp) * 4 -
            Utils.dipToPx(context, tipHeightDp)) / 3;
    }

    /**
     * Builds an intent that opens this fragment inside BaseFragmentActivity, with the tag placed
     * in the arguments under TREND_TAG.
     */
    public static Intent getStartIntent(Context context, String tag) {
        Bundle args = new Bundle();
        args.putString(TREND_TAG, tag);
        return SingleFragmentHelper.createIntentByName(context, VideoTrendFragment.class.getName(), "TagTrendFragment", args, null, BaseFragmentActivity.class);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // The reply panel starts hidden; MessageSender is then given the panel together with the
        // list.
        mEditLayoutView = rootView.findViewById(R.id.edit_panel);
        mEditLayoutView.setVisibility(View.GONE);
        mMessageSender = MessageSender.create(getActivity(), false);
        mMessageSender.setIgnoreFailure(false);
        mMessageSender.setLayoutView(mEditLayoutView, mListView);
        // While the input method pop-up is showing, the floating publish button is hidden; it is
        // shown again when the pop-up closes.
        mMessageSender.setImmPopupListener(new MessageSender.OnIMMPopupListener() {
            @Override
            public void onPopupChanged(boolean showOrHide, boolean changeFromIme) {
                if (showOrHide) {
                    rootView.findViewById(R.id.publish_dynamic_iv).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.publish_dynamic_iv).setVisibility(View.VISIBLE);
                }
            }
        });
        mMessageSender.setMessageStateListener(this);
        mMessageSender.setAvatarListener(this);

        // Page size used by the base list model for every load.
        mDataSetModel.pageSize = 20;

        mListAdapter = new TagTrendAdapter();
        mListView.setAdapter(mListAdapter);

        // The empty view's text and button are set here; the button starts video publishing with
        // request code 10, the same as the floating publish button.
        mNoTrendLayout = (ViewGroup) rootView.findViewById(R.id.empty_view);
        ((TextView) mNoTrendLayout.findViewById(R.id.empty_tv)).setText(R.string.txt_no_trend);
        ((Button) mNoTrendLayout.findViewById(R.id.upload_photo_btn)).setText(R.string.txt_send_a_trend);
        mNoTrendLayout.findViewById(R.id.upload_photo_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PublishContentFragment.toPublishFragmentForResult(VideoTrendFragment.this, 10, PublishContentFragment.PublishType.PUBLISH_VIDEO);
            }
        });
        mErrorLayout = (FrameLayout) rootView.findViewById(R.id.error_layout);
        mErrorTv = (TextView) mErrorLayout.findViewById(R.id.error_tv);

        ImageView mPublishIv = (ImageView) rootView.findViewById(R.id.publish_dynamic_iv);
        mPublishIv.setImageResource(R.drawable.publish_dynamic_video);
        mPublishIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishContentFragment.toPublishFragmentForResult(VideoTrendFragment.this, 10, PublishContentFragment.PublishType.PUBLISH_VIDEO);
            }
        });

        // Touches on the list are passed to the base touch listener first, then used to hide the
        // keyboard.
        final BaseOnTouchListener baseTouchListener = getBaseOnTouchListener();

        mListView.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture flag: the keyboard is hidden once on the first down or move of a
            // gesture, and the flag is re-armed on up or cancel so the next gesture hides it
            // again.
            boolean keyboardDismissPending = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                baseTouchListener.onTouch(v, event);
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (keyboardDismissPending) {
                        KeyBoardUtil.hideKeyBoard(getActivity());
                        keyboardDismissPending = false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    keyboardDismissPending = true;
                }
                // Returning false leaves the event to the list, so scrolling and item clicks keep
                // working.
                return false;
            }
        });

        // The media scroll listener is set up only when the base class has a scroll helper; it is
        // not limited to Wi-Fi and follows this fragment's lifecycle.
        if (mOnScrollHelper != null) {
            DynamicScrollListener listener = new DynamicScrollListener(new DynamicMediaManager());
            listener.setWifiOnly(false);
            this.mDynamicScrollListener = listener;
            mOnScrollHelper.setScrollListener(listener);
            mDynamicScrollListener.bindLifecycle(this);
        }
    }

    /**
     * Starts over from nothing: a new empty data model, no banner header, a new adapter over that
     * model, and a hidden list until loader 0 reports back and handleSuccessResult shows it again.
     */
    private void refreshData() {
        mDataSetModel = new DataSetModel<>();
        showAdView(null);
        mListAdapter = new TagTrendAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setVisibility(View.GONE);
        onRefresh(0);
    }

    /**
     * Toggles the filter pop-up: it shows an existing hidden window, dismisses a showing one, and
     * creates and shows the window on first use.
     */
    private void showMessageSettingPopWindow() {

        View actionSelfDefinedView = getActionBarHelper().getActionBarView();
        if (creditSelectPopWindow != null && !creditSelectPopWindow.isShowing()) {
            creditSelectPopWindow.show(actionSelfDefinedView, 0, 0);
        } else if (creditSelectPopWindow != null && creditSelectPopWindow.isShowing()) {
            creditSelectPopWindow.dismiss();
        } else if (creditSelectPopWindow == null) {
            creditSelectPopWindow = new CreditSelectPopWindow(getActivity(), this, new CreditSelectPopWindow.ICreditWillChangeIntercepter() {
                @Override
                public boolean onCreditWillChange(int id, boolean checked) {
                    // The interceptor decides whether a filter checkbox may change; returning
                    // false refuses the change.
                    final CreditType creditType = CreditUtil.toCreditType(UserInfoManager.getManager().getUserPageInfo().credit);
                    final int vipType = VipUtils.getVipType();
                    final boolean isMeVIP = vipType != 0 && vipType != 7;
                    final boolean isMeHighCredit = creditType == CreditType.HIGH;
                    // Turning a filter on needs VIP or high credit; a vipType of 0 or 7 counts as
                    // non-VIP here, and such a user gets the upgrade dialog. Turning a filter off
                    // is always accepted.
                    if (checked && !isMeVIP && !isMeHighCredit) {
                        showOtherCreditGreetSuc();
                        return false;
                    }
                    if (id == R.id.high_credit_container ) {
                        mIsHighCredit = checked;

                    } else if (id == R.id.same_city_container ) {
                        mOnlySameCity = checked;

                    } else if (id == R.id.opposite_sex_container) {
                        mOnlyOppositeSex = checked;
                    }
                    // Every accepted change reloads the list from page 1.
                    refreshData();
                    return true;
                }
            });
            creditSelectPopWindow.show(actionSelfDefinedView, 0, 0);
            creditSelectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }

    }

    /**
     * show vip open hint
     */
    private void showOtherCreditGreetSuc() {
        // Upgrade prompt: the left button opens the credit page and the right button, shown in
        // bold, opens the VIP product page.
        final CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setMessageRes(R.string.txt_tag_trend_credit_upgrade_tips);
        dialog.setLeftButton(R.string.upgrade_credit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity().getApplicationContext(),
                        CreditFragment.class.getName(), "CreditFragment", null, null, BaseFragmentActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // The bold style spans the whole label, from 0 to its length.
        SpannableString forCode = new SpannableString(getActivity().getString(R.string.go_to_become_vip));
        forCode.setSpan(new StyleSpan(Typeface.BOLD), 0, forCode.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        dialog.setRightButtonText(forCode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putString("buyfrom","svip_only_highcredit");
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity().getApplicationContext(),
                        VipMemberProductFragment.class.getName(), "VipMemberProductFragment", null, null, BaseFragmentActivity.class);
                getActivity().startActivity(intent);
            }
        });
        dialog.show();
    }


    /**
     * Adapter over mDataSetModel.dataSet; refreshData and videoTrendSendSuccess replace or
     * re-attach it, so it always reads the fragment's current model.
     */
    private class TagTrendAdapter extends BaseAdapter {

        private ImageDisplayerParamsBean defaultImageParams = new ImageDisplayerParamsBean();

        private int mawidthForTwoItem = Utils.dipToPx(AppUtil.getApplication(), 2);
        private ImageDisplayerParamsBean leftImageParams = new ImageDisplayerParamsBean();
        private ImageDisplayerParamsBean rightImageParams = new ImageDisplayerParamsBean();
        private int mCornerInPx = Utils.dipToPx(AppUtil.getApplication(), 2);

        TagTrendAdapter() {
        }

        @Override
        public int getCount() {
            // Row count comes straight from the fragment's data set; header and footer views are
            // added to the list separately.
            return mDataSetModel.dataSet.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the trend; callers read mDataSetModel.dataSet
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);
            if (type == 0) {// video trend
                // Each position indexes the data set directly, since the adapter has no separate
                // recommended-tag row.
                final int trueIndex = position;
                // A recycled row reuses the holder from the view's tag; a new row inflates the
                // video item layout and styles its dynamic view for video trends.
                RecommendUserViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_home_recommand_video_item, null);
                    holder = new RecommendUserViewHolder(convertView, 2, 1);
                    holder.dynamicItemView.setVideoTrendStyle(true);
                    holder.setNameMaxLength(15);
                } else {
                    holder = (RecommendUserViewHolder) convertView.getTag();
                }
                // The first BOTH_MATCH value of the current user is passed to the holder, or the
                // string "false" when there is no value.
                String[] recommendFroms = ProfileUtils.getFieldValues(ProfileItem.BOTH_MATCH,
                        UserInfoManager.getManager().getUserPageInfo());
                String recommendFrom = "false";
                if (recommendFroms != null && recommendFroms.length >= 1) {
                    recommendFrom = recommendFroms[0];
                }
                holder.setRecommendFrom(recommendFrom);
                // A new view model is made on every bind, tied to this fragment and the shared
                // MessageSender.
                final DynamicItemViewModel viewModel = new DynamicItemViewModel(VideoTrendFragment.this, mMessageSender);
                holder.dynamicItemView.setDynamicItemViewModel(viewModel);
                final JSONTagTrendList.TagTrend trendItem = mDataSetModel.dataSet.get(trueIndex);

                // A row counts as skimmed only when its trend id came in with the newest page;
                // those ids are sent as skimmedTrendIds on the next request. The lock matches the
                // one in requestDataFromNetSync.
                if (null != trendItem && null != trendItem.trend && mCurrentPageTrendIds.contains(trendItem.trend.id)) {
                    synchronized (mHistoryPageTrendIds) {
                        mHistoryPageTrendIds.add(trendItem.trend.id);
                    }
                }

                // Item clicks and unlike/report are given empty listeners, so they do nothing on
                // this page.
                holder.bind(trueIndex, null, trendItem, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new RecommendAdapter.UnlikeAndReportListener() {
                    @Override
                    public void unlikeAndReportProcess(JSONTrendIndexBase jsonTagTrend) {

                    }
                });

                // The author id is read from the data set at the position the view reports; when
                // the praise call completes the whole list is redrawn.
                holder.setPraiseListener(new DynamicItemView.OnPraiseViewClickedListener() {
                    @Override
                    public void onPraiseClick(final View v, JSONBaseTrend trend, int position) {
                        viewModel.praiseTrend(trend, mDataSetModel.dataSet.get(position).user.id, v, new CallBack() {
                            @Override
                            public void onComplete() {

                                notifyDataSetChanged();
                            }
                        });
                        AnchorUtil.report(v.getContext(), "praise", "TAG_TREND");
                    }
                });
                // Every recipient field is read from the data set at the position the view
                // reports, with "ShouYeDongtai" as the send source.
                holder.setSendMessageListener(new DynamicItemView.OnSendMessageViewClickedListener() {
                    @Override
                    public void onSendMessageClick(JSONBaseTrend trend, int position) {
                        viewModel.sendMessage(position, trend.id, mDataSetModel.dataSet.get(position).user.id, mDataSetModel.dataSet.get(position).user.name,
                                mDataSetModel.dataSet.get(position).user.sex, mDataSetModel.dataSet.get(position).user.invalidAvatarMsgReject, "ShouYeDongtai");
                        AnchorUtil.report(AppUtil.getApplication(), "chat", "TAG_TREND");
                    }
                });
                // When the trend has no user, the name, id and avatar passed on are empty strings.
                holder.setQAListener(new DynamicItemView.OnQAViewClickedListener() {
                    @Override
                    public void onQAClick(View v, JSONBaseTrend trend, int position) {
                        viewModel.openQa(position, trend, trendItem.user != null ? trendItem.user.name : "", trendItem.user != null ? trendItem.user.id : "", trendItem.user != null ? trendItem.user.avatar : "");
                    }
                });
                // Same fallback as the Q&A listener: empty strings when the trend has no user.
                holder.setSealTestListener(new DynamicItemView.OnSealTestClickedListener() {
                    @Override
                    public void onSealTestClick(View v, JSONBaseTrend trend, int position) {
                        viewModel.openTrendEntry(position, trend, trendItem.user != null ? trendItem.user.name : "", trendItem.user != null ? trendItem.user.id : "", trendItem.user != null ? trendItem.user.avatar : "");
                    }
                });

                // Image clicks open a preview with the tapped image, its url and index, and the
                // row's trend.
                holder.dynamicItemView.setOnMultiImageViewClickedListener(new MultiImageView.OnMultiImageViewClickedListener() {
                    @Override
                    public void onImageClicked(int position, ImageView imageView, String url) {
                        viewModel.showPhotoPreview(imageView, url, position, trendItem);
                    }
                });
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row is type 0, so getView always takes the video trend branch.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    /**
     * After a successful load the scroll listener checks the list again, so it sees the rows that
     * were just added.
     */
    @Override
    protected void onLoadDataFinish(boolean success, RawData<JSONTagTrendList.TagTrend> result) {
        super.onLoadDataFinish(success, result);
        if (this.mDynamicScrollListener != null && success) {
            this.mDynamicScrollListener.scheduleScrollCheck(this.mListView);
        }
    }

    /**
     * Enables pull-down refresh; onDownRefreshFinish only stops the spinner because this returns
     * true.
     */
    @Override
    protected boolean isDownRefreshable() {
        return true;
    }

    @Override
    public void setActionBar() {
        getActionBarHelper().setTitle("视频动态");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in mRoot and its views are wired by initViews before it is
        // returned.
        mRoot = inflater.inflate(R.layout.tag_trend_list_fragment_layout, null);
        initViews(mRoot);
        return mRoot;
    }

    /**
     * While the reply panel is neither in input state nor in default state, back collapses it and
     * hides the keyboard instead of leaving the page.
     */
    @Override
    public void onBackClick() {
        L.trace(this, "onBackClick");
        if (mEditLayoutView != null && mMessageSender != null &&
                !mMessageSender.isInputState() && !mMessageSender.isDefaultState()) {
            mMessageSender.hideKeyboardAndCollapse();
            return;
        }
        super.onBackClick();
    }

    /**
     * Filters and records the new page before the base handling runs, then shows the result or an
     * error, and in every case stops the refresh spinner and allows the next load.
     */
    @Override
    public void onLoadFinished(Loader<RawData<JSONTagTrendList.TagTrend>> loader, RawData<JSONTagTrendList.TagTrend> result) {
        if (loader == null) return;
        // Success needs a non-null JSONTagTrendList whose isSuccess is true; null, any other type
        // or a failed response takes the error path.
        boolean success = result != null && (result instanceof JSONTagTrendList) && ((JSONTagTrendList) result).isSuccess();
        // The completion toast appears only for loader 0 while the pull-to-refresh spinner is
        // still showing.
        if (loader.getId() == 0 && success && mPullToRefreshLayout.isRefreshing()) {
            CustomToast.showThrottledShortToast(getActivity(), R.string.txt_refrensh_compelete);
        }
        if (success) {
            final JSONTagTrendList resultList;
            // The per-page sets start empty for every successful page, so the skimmed ids sent
            // with a request cover only rows bound from the page before it.
            mCurrentPageTrendIds.clear();
            synchronized (mHistoryPageTrendIds) {
                mHistoryPageTrendIds.clear();
            }
            // The set of ids already on screen is cleared on loader 0 and once it holds more than
            // 200 ids, so it cannot grow without limit over long scrolling.
            if (loader.getId() == 0 || mTotalTrendIds.size() > 200) {
                mTotalTrendIds.clear();
            }
            // Removes repeats in place: with {a, b} already on screen and a page [b, c, c], b is
            // dropped, c is added to both sets, and the second c is dropped. Items with no trend
            // or no id are kept and not tracked.
            if (null != (resultList = (JSONTagTrendList) result) && null != resultList.getData() && !resultList.getData().isEmpty()) {
                Iterator<JSONTagTrendList.TagTrend> it = resultList.getData().iterator();
                while (it.hasNext()) {
                    JSONTagTrendList.TagTrend next = it.next();
                    if (null != next.trend && null != next.trend.id) {
                        if (mTotalTrendIds.contains(next.trend.id)) {
                            it.remove();
                        } else {
                            mTotalTrendIds.add(next.trend.id);
                            mCurrentPageTrendIds.add(next.trend.id);
                        }
                    }
                }
            }
        }
        // The base handling runs only after repeats have been removed from the result's data list.
        super.onLoadFinished(loader, result);
        if (success) {
            handleSuccessResult(loader, (JSONTagTrendList) result, true);
        } else if (loader.getId() == 0) {
            if (result != null && result instanceof JSONBase) {
                String errorCode = ((JSONBase) result).code;
                if (String.valueOf(3401).equals(errorCode)) {
                    showErrorView(getString(R.string.txt_tag_illegal));
                } else if (!TextUtils.isEmpty(((JSONBase) result).apiErrorMessage)) {
                    showErrorView(((JSONBase) result).apiErrorMessage);
                } else {
                    if (mDataSetModel != null && mDataSetModel.dataSet != null && mDataSetModel.dataSet.size() > 0) {
                        L.debug(VideoTrendFragment.class.getCanonicalName(), "page has data, do nothing");
                    } else {
                        showErrorView(getString(R.string.net_err));
                    }
                }

            } else {
                if (mDataSetModel != null && mDataSetModel.dataSet != null && mDataSetModel.dataSet.size() > 0) {
                    L.debug(VideoTrendFragment.class.getCanonicalName(), "page has data, do nothing");
                } else {
                    showErrorView(getString(R.string.net_err));
                }
            }
        }
        // Runs on success and failure alike, so the spinner always stops and the next load-more is
        // not blocked.
        onDownRefreshFinish();
        mLoadFinished = true;
    }

    private void onDownRefreshFinish() {
        if (isDownRefreshable()) {
            // Stops the pull-to-refresh spinner.
            mPullToRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Applies a successful page: stores it, caches avatar data, updates the banner, chooses
     * between the list and the empty view, and updates paging and the footer.
     */
    private void handleSuccessResult(Loader<RawData<JSONTagTrendList.TagTrend>> loader, JSONTagTrendList rawData, boolean refresh) {
        this.mDateList = rawData;
        if (mDateList == null) return;
        // When the response sets newFlag, the new-count badges are reloaded in the background.
        if (mDateList.newFlag) {
            RedPointHelper.asyncLoadNewCounts();
        }
        if(this.mDateList!=null){
            ArrayList<JSONTagTrendList.TagTrend> infos = this.mDateList.infos;
            if (infos != null) {
                // Each trend author's avatar, avatar box and sex are cached by user id for head
                // views elsewhere.
                for (JSONTagTrendList.TagTrend i : infos) {
                    if (i.user != null) {
                        HeadViewBean bean = new HeadViewBean(i.user.avatar, i.user.avatarBox,i.user.sex);
                        HeadDataMonitorHelper.getInstance().putHeadViewBean(i.user.id,bean);
                    }
                }
            }

            ArrayList<RecommendTagsWithPhoto> recommendTagWithPhotos = this.mDateList.recommendTagWithPhotos;
            // A missing or empty recommended-tag list sets both flags to false.
            hasRecommendTag = (recommendTagWithPhotos != null && !recommendTagWithPhotos.isEmpty());
            needRefreshTag = hasRecommendTag;
        }
        // Redraws with the data that the base handling has already merged.
        mListAdapter.notifyDataSetChanged();
        //广告位置
        if (this.mDateList != null && this.mDateList.tagInfo != null) {
            String imgUrl = this.mDateList.tagInfo.bannerUrl;
            if (!TextUtils.isEmpty(imgUrl)) {
                if (mCurrentPage == 1) {
                    showAdView(imgUrl);
                }
            } else {
                if (mCurrentPage == 1) {
                    showAdView(null);
                }
            }
        } else {
            if (mCurrentPage == 1) {
                showAdView(null);
            }
        }
        // On the first successful load only, a non-empty saved add-trend text is shown as a hint
        // on the action bar. It is posted to the list and skipped if the action bar helper is gone
        // by then.
        if (mIsFirstLoad) {
            mIsFirstLoad = false;
            final String addTrendText = PrefHelper.getString2("pref_key_add_trend_text", "");
            if (!TextUtils.isEmpty(addTrendText)) {
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActionBarHelper() != null) {
                            DialogUtil.showWelfareHint(getActionBarHelper().getActionBarView(), addTrendText);
                        }
                    }
                });
            }
        }
        // Only loader 0 decides between the list and the empty view; a load-more with no items
        // leaves the current rows on screen.
        if (loader.getId() == 0) {
            mListView.setVisibility(View.VISIBLE);
            if (mDateList.getData() == null || mDateList.getData().size() == 0) {
                showNoTrendView(true);
            } else {
                showNoTrendView(false);
            }
        }
        // mDateList is non-null here because of the early return above.
        mTimestamp = mDateList.timestamp;
        // The only caller passes true, so a response that has pageinfo with a pageNo always sets
        // the current page.
        if (refresh) {
            JSONConversationList.JSONPageInfo pageinfo = rawData.pageinfo;
            if (pageinfo != null && pageinfo.pageNo != null) {
                this.mCurrentPage = pageinfo.pageNo;
            }
        }
        // Any non-empty page keeps load-more enabled; an empty page turns it off and updates the
        // footer.
        if (mDateList.getData() != null && !mDateList.getData().isEmpty()) {
            this.mDataSetModel.hasMore = true;
            if (mOnScrollHelper != null) {
                mOnScrollHelper.setCanLoadMore(this.mDataSetModel.hasMore);
            }
            updateFooter();
        } else {
            this.mDataSetModel.hasMore = false;
            updateFooter();
        }
    }

    // show ad view if the banner url is not empty, otherwise remove it
    private void showAdView(String url) {
        // An empty or null url removes the header and clears mAdLayout, so the next banner builds
        // a new one.
        if (TextUtils.isEmpty(url)) {
            if (mAdLayout != null) {
                mListView.removeHeaderView(mAdLayout);
                mAdLayout = null;
            }
            return;
        }
        // An existing header reuses its first child image; otherwise a header is inflated, added
        // to the list, and given a new image as child 0, with a minimum height from
        // getRecAdHeight.
        ImageView imageView = null;
        if (mAdLayout != null) {
            imageView = (ImageView) mAdLayout.getChildAt(0);
        } else {
            mAdLayout = (LinearLayout) LayoutInflater
                .from(getActivity())
                .inflate(R.layout.tag_trend_ad_layout, null);
            imageView = new ImageView(getActivity());
            imageView.setMinimumHeight(getRecAdHeight(getActivity()));
            mListView.addHeaderView(mAdLayout);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mAdLayout.addView(imageView, 0, layoutParams);
        }
        Builder builder = ImageLoaderApi.Default.fromContext(this.getContext());
        builder.setUrl(url);
        final ImageView imageView1 = imageView;
        // The image is hidden while it loads and shown only on success; on failure it stays
        // hidden.
        builder.loadInto(imageView1, new ImageLoaderApi.OnLoadCallback() {
            @Override
            public void onLoadStart(String url) {
                imageView1.setVisibility(View.GONE);
            }
            @Override
            public void onLoadSuccess(String url, Bitmap bitmap) {
                DisplayMetrics dm = new DisplayMetrics();
                // The callback can arrive after the activity is no longer usable; it then returns
                // without touching views.
                if (Utils.isActivityUnusable(getActivity())) {
                    return;
                }
                if (imageView1.getVisibility() != View.VISIBLE) {
                    imageView1.setVisibility(View.VISIBLE);
                }
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                // Scales the bitmap to the screen width and keeps its aspect ratio: a 1080 px
                // screen and a 720 x 240 bitmap give rate 1.5 and a height of 360 px.
                float rate = screenWidth / (float) bitmap.getWidth();
                float height = rate * bitmap.getHeight();
                // The placeholder minimum height is cleared so the computed height is used as-is.
                imageView1.setMinimumHeight(0);
                ViewGroup.LayoutParams layoutParams = imageView1.getLayoutParams();
                layoutParams.width = screenWidth;
                layoutParams.height = (int) height;
                imageView1.setLayoutParams(layoutParams);
                imageView1.setImageBitmap(bitmap);
            }
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }
        });
    }

    private void showErrorView(String errorMsg) {
        // Hides both the list and the empty view so only the error text is visible.
        mNoTrendLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        mErrorTv.setText(errorMsg);
    }

    private void showNoTrendView(boolean showNoTrendView) {
        // The list stays visible in both cases; only the empty view, footer, banner and error view
        // change.
        mListView.setVisibility(View.VISIBLE);
        if (showNoTrendView) {
            mNoTrendLayout.setVisibility(View.VISIBLE);
            if (hasRecommendTag) {
                // With recommended tags present, the empty view's top margin is set to the
                // measured height of the recommended-tag layout, measured unconstrained, so the
                // two do not overlap.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mNoTrendLayout.getLayoutParams();
                View tagTrendLayout = LayoutInflater.from(mListView.getContext()).inflate(R.layout.module_home_recommend_tag, null);
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                tagTrendLayout.measure(spec, spec);
                layoutParams.topMargin = tagTrendLayout.getMeasuredHeight();
            }
            // An empty page has no footer and no banner; mAdLayout is cleared so a later banner
            // builds a new header.
            mListView.removeFooterView(mMoreView);
            if (mAdLayout != null) {
                mListView.removeHeaderView(mAdLayout);
                mAdLayout = null;
            }
            mErrorLayout.setVisibility(View.GONE);
        } else {
            mNoTrendLayout.setVisibility(View.GONE);
            // The load-more footer is added back only when the list has no footer at all, so it is
            // never added twice.
            if (mListView.getFooterViewsCount() < 1) {
                mListView.addFooterView(mMoreView);
            }
            mErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Synchronized, so at most one request is built and sent at a time; it returns the parsed page
     * or null.
     */
    @Override
    public synchronized RawData<JSONTagTrendList.TagTrend> requestDataFromNetSync(DataSetModel<JSONTagTrendList.TagTrend> dataSetModel, int loaderType) {
        // 上一次加载未完成时不再加载更多
        if (loaderType == 1 && !mLoadFinished) {
            return null;
        }
        // Marked unfinished until onLoadFinished runs, which blocks overlapping load-more calls.
        mLoadFinished = false;
        int page = 1;
        // Type 0 starts over at page 1 with timestamp 0; any other type asks for the page after
        // mCurrentPage, e.g. page 3 when mCurrentPage is 2.
        if (loaderType == 0) {
            mCurrentPage = 1;
            mTimestamp = 0;
        } else {
            page = mCurrentPage + 1;
        }
        List nameValuePairs = new ArrayList();
        nameValuePairs.add(new BasicNameValuePair("access_token", Utils.getCurrentAccountName(getActivity())));
        nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(page)));
        // Skimmed ids are read under the same lock that getView and onLoadFinished use, and are
        // sent only when the set is non-empty.
        synchronized (mHistoryPageTrendIds) {
            if (!mHistoryPageTrendIds.isEmpty()) {
                nameValuePairs.add(new BasicNameValuePair("skimmedTrendIds", VideoPlayHistoryManager.getInstance().join(mHistoryPageTrendIds)));
            }
        }

        // Parameters are form-encoded as UTF-8 and appended after "?" to the video trend URL.
        StringBuilder uri = new StringBuilder(ApiUrls.VIDEO_TREND_URL).append("?").append(URLEncodedUtils.format(nameValuePairs, "utf-8"));
        String response = HttpUtils.httpGetLegacy(getActivity(), null, uri.toString());
        // An empty response returns null, which onLoadFinished treats as a failure.
        if (!TextUtils.isEmpty(response)) {
            return GsonUtil.fromJson(response, JSONTagTrendList.class);
        }
        return null;
    }

    /**
     * Adds a newly published trend to the data set, rebuilds the list and scrolls it to the top;
     * nothing happens when the adapter or trend is null.
     */
    public void videoTrendSendSuccess(JSONTrendIndexBase trendBase) {
        if (mListAdapter != null && trendBase != null) {
            JSONTagTrendList.TagTrend tagTrend = new JSONTagTrendList.TagTrend();
            tagTrend.user = trendBase.user;
            tagTrend.trend = trendBase.trend;
            mDataSetModel.addData(tagTrend, true);
            mListAdapter.notifyDataSetChanged();
            mListView.setAdapter(mListAdapter);
            // The selection is posted so it runs after the list has handled the adapter being set
            // again.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(0);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Listeners and the adapter are detached and the list reference dropped before the base
        // class finishes destroying.
        if (mListView != null) {
            mListView.setOnScrollListener(null);
            mListView.setOnTouchListener(null);
            mListView.setAdapter(null);
            mListView = null;
        }
        if (mMessageSender != null) {
            mMessageSender.setImmPopupListener(null);
            mMessageSender.setAvatarListener(null);
        }
        // Ids bound from the last page that no later request sent are reported to the play history
        // manager.
        if (!mHistoryPageTrendIds.isEmpty()) {
            VideoPlayHistoryManager.getInstance().reportPlayedVideos(mHistoryPageTrendIds);
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh(int id) {
        // Clears the timestamp before the base refresh starts a new load.
        mTimestamp = 0;
        super.onRefresh(id);
    }

    public void onPhotoPraiseSuccess(String trendId, String praiseTrendId) {
        // Only praiseTrendId is used; it is counted with status true, so isPraise is not changed.
        onPraise(praiseTrendId, true);
    }

    @Override
    public void onMessageStateChanged(String sendFrom, int state) {
        // States 1, 2 and 3 show the sending, failed and sent toasts; any other state is ignored.
        switch (state) {
            case 1:
                CustomToast.showThrottledShortToast(getActivity(), R.string.index_message_sending);
                break;
            case 2:
                CustomToast.showThrottledShortToast(getActivity(), R.string.index_message_send_fail);
                break;
            case 3:
                CustomToast.showThrottledShortToast(getActivity(), R.string.index_message_send_success);
                break;
            default:
                break;
        }
    }

    public void onPraise(String trendId) {
        // Skips the update while the fragment is showing. Otherwise every item whose trend id
        // matches is marked praised and its count increased; trendId must not be null here.
        if (mIsShowing) return;
        if (mDataSetModel == null || mDataSetModel.dataSet == null ||
                mDataSetModel.dataSet.size() <= 0) return;
        for (int i = 0; i < mDataSetModel.dataSet.size(); i++) {
            JSONTagTrendList.TagTrend model = mDataSetModel.dataSet.get(i);
            if (model.trend != null && trendId.equals(model.trend.id)) {
                model.trend.isPraise = true;
                model.trend.praiseCount++;
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Set before the redraw, so changes made by onPraise while the page was stopped appear on
        // return.
        mIsShowing = true;
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // From now until onResume, both onPraise methods update the data set.
        mIsShowing = false;
        super.onStop();
    }

    @Override
    public void onActionClick(int actionId, int textRes) {
        // Only ACTION_BAR_SELECT is handled; other action ids are ignored.
        if (actionId == ACTION_BAR_SELECT) {
            showMessageSettingPopWindow();
        }
    }

    /**
     * @param trendId 被点赞的动态id
     */
    public void onPraise(String trendId, boolean status) {
        // Returns at once while the fragment is showing, the same as the one-argument onPraise.
        if (mIsShowing) return;
        // A null id becomes an empty string so the equals call cannot throw.
        if (trendId == null) {
            trendId = "";
        }
        if (mDataSetModel == null || mDataSetModel.dataSet == null ||
                mDataSetModel.dataSet.size() <= 0) return;
        for (int i = 0; i < mDataSetModel.dataSet.size(); i++) {
            JSONTagTrendList.TagTrend model = mDataSetModel.dataSet.get(i);
            if (model.trend != null && trendId.equals(model.trend.id)) {
                // isPraise is set only when status is false; the count goes up for every matching
                // item either way.
                if (!status) {
                    model.trend.isPraise = true;
                }
                model.trend.praiseCount++;
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result from the avatar upload page started with request code 12: result code
        // 2139 with a non-empty "msg" extra shows the task-complete dialog.
        if (requestCode == 12 && resultCode == 2139) {
            if (data != null) {
                String msg = data.getStringExtra("msg");
                if (!TextUtils.isEmpty(msg)) {
                    ProfileTaskHelper.showTaskCompleteDialog(getActivity(), msg, true);
                }
            }
        }

    }
}

/*
 * Shows one user's trend posts as a paged, pull-to-refresh list, and for the viewer's own list
 * adds a publish entry point. requestDataFromNetSync fetches each page by a creation-time cursor,
 * and onLoadFinished moves that cursor forward. onLoadFinished also fills the profile footer once
 * a short last page arrives and scrolls to a trend named by the launch arguments. onGetView builds
 * each row once, wiring its clicks to a per-row DynamicItemViewModel, and rebinds recycled rows.
 * Scroll-state changes hide a floating publish button while scrolling and show it again shortly
 * after the list goes idle.
 */
package com.netease.huatian.module.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.ViewUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.jsonbean.JSONBaseTrend;
import com.netease.huatian.jsonbean.JSONTrendList;
import com.netease.huatian.jsonbean.JSONTrendList.JSONDynamicTrendInfo;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.jsonbean.VideoInfo;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.profile.callback.CallBack;
import com.netease.huatian.module.profile.view.DynamicItemView;
import com.netease.huatian.module.profile.view.DynamicItemViewProvider;
import com.netease.huatian.module.profile.view.MultiImageView;
import com.netease.huatian.module.profile.vm.DynamicItemViewModel;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.publish.PublishContentFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;
import java.util.List;

@RouteNode
public class ProfileDynamicFragment extends BaseDynamicFragment<JSONDynamicTrendInfo> implements MessageSender.MessageSendingStateListener, MessageSender.AvatarListener {
    /**
     * Read from the arguments in onCreate. isMyList is true only when userId equals the session
     * token, and it gates the publish button, the action icon and the empty-text wording.
     */
    protected String userId;
    protected String userName;
    protected int userGender;
    protected boolean isMyList;
    protected boolean mInvalidAvatarMsgReject;


    /**
     * Action code used by both setActionBar, which adds the icon, and onActionClick, which handles
     * it.
     */
    private static final int ACTIONBAR_PIC = 1;

    /**
     * These animations and the button are created only in initViews for the viewer's own list, so
     * they stay null for other users; onScrollStateChanged checks the button for null before using
     * it.
     */
    private Animation mShowAction;
    private Animation mHiddenAction;
    private Button floatingActionBtn;
    /**
     * One-shot scroll targets taken from the arguments; getFoundTrendIndex clears them after the
     * first load so later pages never scroll again.
     */
    private String mPraiseContent;
    private String mPraisePics;
    private String mFindTrendId;
    /**
     * Inflated in initViews before super.initViews, so it already exists during the base setup;
     * addFooterHook attaches it as a non-selectable list footer.
     */
    private View mDynamicFooterView;
    /**
     * Set by setDynamicFooter to whether any of company, school or constellation was shown.
     */
    boolean mFooterItemsVisible;

    /**
     * The visibility check keeps repeated idle posts from restarting the show animation when the
     * button is already visible.
     */
    private Runnable fabVisibleRunnable = new Runnable() {
        @Override
        public void run() {
            if (floatingActionBtn.getVisibility() != View.VISIBLE) {
                floatingActionBtn.startAnimation(mShowAction);
                floatingActionBtn.setVisibility(View.VISIBLE);
            }

        }
    };

    @Override
    protected int getItemLayoutResId() {
        return R.layout.profile_dynamic_new_item;
    }

    /**
     * Stored as the row's tag so a recycled convertView gives back its DynamicItemView without
     * another findViewById.
     */
    public static class DynamicHolder implements DynamicItemViewProvider {
        DynamicItemView dynamicItemView;

        @Override
        public DynamicItemView getItemView() {
            return dynamicItemView;
        }
    }

    /**
     * Counterpart of fabVisibleRunnable; INVISIBLE keeps the button's layout space, so the show
     * animation starts from the same spot.
     */
    private Runnable fabInvisibleRunnable = new Runnable() {
        @Override
        public void run() {
            if (floatingActionBtn.getVisibility() != View.INVISIBLE) {
                floatingActionBtn.startAnimation(mHiddenAction);
                floatingActionBtn.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The keys set here match those read in onCreate; trend_id, praise_content and praise_pics are
     * not set, so no scroll target is searched for.
     */
    public static Intent buildProfileDynamicIntent(Context context, String userId, String userName, int userGender, boolean invalidAvatarMsgReject) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("user_invalid_avatar_msg_reject", invalidAvatarMsgReject);
        arguments.putString("user_id", userId);
        arguments.putString("user_name", userName);
        arguments.putInt("user_gender", userGender);
        return SingleFragmentHelper.createIntent(context, ProfileDynamicFragment.class, arguments, null, BaseFragmentActivity.class);
    }

    @Override
    public void onLoadFinished(Loader<RawData<JSONDynamicTrendInfo>> loader, RawData<JSONDynamicTrendInfo> data) {
        // Success needs a JSONTrendList whose isSuccess holds; the refresh-complete toast is shown
        // only for loader 0 while a pull refresh is running.
        boolean success = data != null && (data instanceof JSONTrendList) && ((JSONTrendList) data).isSuccess();
        if (loader.getId() == 0 && success) {
            if (mPullToRefreshLayout.isRefreshing()) {
                CustomToast.showThrottledShortToast(getActivity(), R.string.txt_refrensh_compelete);
            }
        }
        // The cursor below reads mDataSetModel.dataSet, so the base class handles this page first.
        super.onLoadFinished(loader, data);
        // Run on every load; it returns -1 for null data and clears the search fields, so only the
        // first load can yield a target.
        int foundPosition = getFoundTrendIndex((JSONTrendList)data);
        if (data != null && "1".equals(((JSONTrendList) data).code) && data.getData() != null) {
            // A page shorter than pageSize is the last one, so the profile footer is filled; for
            // example, with pageSize 20, a page of 7 items triggers it.
            if (data.getData().size() < mDataSetModel.pageSize) {
                setDynamicFooter(((JSONTrendList) data).user);
            }
            if (!data.getData().isEmpty()) {
                // The last loaded item's createdTime becomes the cursor sent in the next request.
                mCursorTime = mDataSetModel.dataSet.get(mDataSetModel.dataSet.size() - 1).createdTime;
            }

            // 分享动态成功提示
            String addTrendText = PrefHelper.getString2("pref_key_add_trend_text",
                    "");
            // The welfare hint is skipped when the fragment was opened from my welfare; otherwise
            // any saved add-trend text shows it and clears the first-add-today flag.
            boolean fromMyWelfare = getArguments() != null ? getArguments().getBoolean(
                    "params_from_my_welfare") : false;
            if (!TextUtils.isEmpty(addTrendText) && !fromMyWelfare) {
                PrefHelper.putBoolean3("pref_key_first_add_trend_today", false);
                if (getActionBarHelper() != null) {
                    DialogUtil.showWelfareHint(getActionBarHelper().getAnchorView(), addTrendText);
                }
            }
        }
        // The index counts rows in this response's trends. The scroll is posted 500 ms later so
        // the list has taken the new rows first.
        if (foundPosition != -1) {
            final int position = foundPosition;
            mListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mListView.smoothScrollToPosition(position);
                }
            }, 500);
        }

    }

    /**
     * Finds the row to scroll to, first by exact trend id and then by matching praise content and
     * pictures; a praise match overwrites an id match, and -1 means no match.
     */
    protected int getFoundTrendIndex(JSONTrendList data) {
        int foundPosition = -1;
        if (data == null || data.trends == null) {
            return foundPosition;
        }
        if (!TextUtils.isEmpty(mFindTrendId)) {
            for(int i = 0; i< data.trends.size(); i++) {
                if (data.trends.get(i).id.equals(mFindTrendId)) {
                    foundPosition = i;
                    break;
                }
            }
        }
        mFindTrendId = null;
        // 点赞跳转
        if (!TextUtils.isEmpty(mPraiseContent) || !TextUtils.isEmpty(mPraisePics)) {
            for (int i = 0; data.trends != null && i < data.trends.size(); i++) {
                boolean startsWith = false;
                boolean equal = true;
                // 文字比较
                if (TextUtils.isEmpty(mPraiseContent)
                        && TextUtils.isEmpty(data.trends.get(i).content)) {
                    startsWith = true;
                } else if (!TextUtils.isEmpty(mPraiseContent)
                        && !TextUtils.isEmpty(data.trends.get(i).content)) {
                    // 删除字符串末尾的...
                    if (mPraiseContent.endsWith("...") && mPraiseContent.length() > 3) {
                        mPraiseContent = mPraiseContent.substring(0, mPraiseContent.length() - 3);
                    }
                    startsWith = data.trends.get(i).content.equals(mPraiseContent)
                            || data.trends.get(i).content.contains(mPraiseContent);
                } else {
                    startsWith = false;
                }

                // Pictures match when neither side has any (and the text matched), or when both
                // have pictures and the JSON list from mPraisePics has the same count and the same
                // URLs in order; any other case is a mismatch.
                if (startsWith && TextUtils.isEmpty(mPraisePics)
                        && (data.trends.get(i).photoList == null || data.trends.get(i).photoList.size() == 0)) {
                    equal = true;
                } else if (!TextUtils.isEmpty(mPraisePics)
                        && data.trends.get(i).photoList != null
                        && data.trends.get(i).photoList.size() > 0) {
                    // 图片比较
                    List<String> picUrls = GsonUtil.fromJsonStringList(mPraisePics);
                    int praisePicCount = picUrls == null ? 0 : picUrls.size();
                    if (praisePicCount != data.trends.get(i).photoList.size()) {
                        equal = false;
                    } else {
                        for (int j = 0; j < data.trends.get(i).photoList.size(); j++) {
                            // The counts already agree here, so the bounds check only covers a
                            // null list, and a null entry compares as an empty string.
                            String pic = picUrls == null || j >= picUrls.size() ? null : picUrls
                                    .get(j);
                            if (pic == null) {
                                pic = "";
                            }
                            equal =  equal && pic.equals(data.trends.get(i).photoList.get(j).url);
                        }
                    }
                } else {
                    equal = false;
                }

                // the last matching trend wins
                if (startsWith && equal) {
                    foundPosition = i;
                }
            }
        }
        // Cleared so the next page load does not search again.
        mPraiseContent = null;
        mPraisePics = null;
        return foundPosition;
    }

    @Override
    public void initViews(View view) {
        mDynamicFooterView = View.inflate(getActivity(), R.layout.profile_dynamic_footer_layout,
                null);
        super.initViews(view);
        mEmptyView = View.inflate(getActivity(), R.layout.simple_empty, null);
        // Empty text uses "您" for the viewer's own list; otherwise gender 1 picks the "his" string
        // and any other value the "her" string.
        String who;
        if (isMyList) {
            who = "您";
        } else {
            if (userGender == 1) {
                who = getString(R.string.his_string);
            } else {
                who = getString(R.string.her_string);
            }
        }
        ((TextView) mEmptyView.findViewById(R.id.empty_text)).setText(String.format(getString(R.string.profile_empty_dating), who));
        mEmptyView.setVisibility(View.GONE);

        ViewParent parent = mPullToRefreshLayout.getParent();
        // The button is added only when the list sits in a RelativeLayout. It is pinned to the
        // bottom-right with 8 dp and 23 dp margins and opens the publish screen with request code
        // 10, like the action icon.
        if (isMyList && parent instanceof RelativeLayout) {
            mShowAction = AnimationUtils.loadAnimation(getContext(), R.anim.scroll_show_fab);
            mHiddenAction = AnimationUtils.loadAnimation(getContext(), R.anim.scroll_hide_fab);

            RelativeLayout parentRl = ((RelativeLayout) parent);
            floatingActionBtn = new Button(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = DpAndPxUtils.dpToPx(8);
            lp.bottomMargin = DpAndPxUtils.dpToPx(23);
            floatingActionBtn.setBackgroundResource(R.drawable.publish_dynamic_icon);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            parentRl.addView(floatingActionBtn, lp);
            floatingActionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublishContentFragment.toPublishFragmentForResult(ProfileDynamicFragment.this, 10);
                }
            });

            // If setActionBar already added the picture icon, it is hidden so the floating button
            // is the only publish entry.
            View rightView = getActionBarHelper().getActionView(ACTIONBAR_PIC);
            if (rightView != null) {
                rightView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActionClick(int code, int resId) {
        // Only ACTIONBAR_PIC is handled; other codes do nothing.
        switch (code) {
            case ACTIONBAR_PIC:
                PublishContentFragment.toPublishFragmentForResult(this, 10);
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must exist and carry a non-null user_id, because userId.equals is called on
        // it.
        mFindTrendId = getArguments().getString("trend_id");
        mPraiseContent = getArguments().getString("praise_content");
        mPraisePics = getArguments().getString("praise_pics");
        userId = getArguments().getString("user_id");
        userName = getArguments().getString("user_name");
        userGender = getArguments().getInt("user_gender");
        isMyList = userId.equals(Utils.getSessionToken(getActivity()));
        mInvalidAvatarMsgReject = getArguments().getBoolean("user_invalid_avatar_msg_reject");

        AnchorUtil.onEvent("my_trend_enter");
    }

    /**
     * A new row is inflated once and given its own view model and click listeners. A recycled row
     * keeps both, and every call rebinds the row to the item at position.
     */
    @Override
    protected View onGetView(final int position, View convertView, ViewGroup parent) {
        DynamicItemView dynamicItemView = null;
        if (convertView == null) {
            convertView = View.inflate(getActivity(), getItemLayoutResId(), null);
            dynamicItemView = (DynamicItemView) convertView.findViewById(R.id.dynamicView);
            final DynamicItemViewModel viewModel = new DynamicItemViewModel(this, mMessageSender);
            final DynamicItemView boundView = dynamicItemView;

            dynamicItemView.setOnMultiImageViewClickedListener(new MultiImageView.OnMultiImageViewClickedListener() {
                @Override
                public void onImageClicked(int index, ImageView view, String url) {
                    // The trend is read from the bound view at click time, so a recycled row shows
                    // the trend it currently displays.
                    viewModel.showTrendPhotos(getActivity(), index, (JSONDynamicTrendInfo) boundView.getData(), userId, userName, userGender, mInvalidAvatarMsgReject);
                }
            });
            dynamicItemView.setOnVideoClickListener(new DynamicItemView.OnVideoClickedListener() {
                @Override
                public void onVideoClick(View view, JSONBaseTrend trend, VideoInfo videoInfo) {
                    viewModel.showVideoPreview(view.getContext(), trend.id, userId, videoInfo.videoId, userName, userGender, mInvalidAvatarMsgReject);
                }
            });
            dynamicItemView.setOnPraiseViewClickedListener(new DynamicItemView.OnPraiseViewClickedListener() {
                @Override
                public void onPraiseClick(View v, JSONBaseTrend trend, int position) {
                    // The trend comes from the data set by the callback's position rather than the
                    // callback's trend argument; the list is redrawn when the praise completes.
                    viewModel.praiseTrend(getBaseTrend(position), userId, v, new CallBack() {
                        @Override
                        public void onComplete() {
                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                    AnchorUtil.report(v.getContext(), "praise", "praise_trend_userpage");
                }
            });

            dynamicItemView.setOnDeleteMessageViewClickedListener(new DynamicItemView.OnDeleteMessageViewClickedListener() {
                @Override
                public void onDeleteClick(JSONBaseTrend trend, final int position) {
                    hideKeyBoard();
                    // The item is captured before the delete starts, so the later removal targets
                    // that object even if rows have shifted.
                    final JSONDynamicTrendInfo info = mDataSetModel.dataSet.get(position);
                    viewModel.deleteTrend(trend, position, new CallBack() {
                        @Override
                        public void onComplete() {
                            // If the item is already gone, for example after a refresh, no result
                            // is set and nothing is redrawn.
                            if (!mDataSetModel.dataSet.remove(info)) {
                                return;
                            }
                            setActivityResult();
                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            dynamicItemView.setOnSendMessageViewClickedListener(new DynamicItemView.OnSendMessageViewClickedListener() {
                @Override
                public void onSendMessageClick(JSONBaseTrend trend, int position) {
                    viewModel.sendMessage(position, trend.id, userId, userName, userGender, mInvalidAvatarMsgReject, "GeRenDongtai");
                    AnchorUtil.report(getActivity(), "chat", "我的动态");
                }
            });

            dynamicItemView.setOnQAViewClickedListener(new DynamicItemView.OnQAViewClickedListener() {
                @Override
                public void onQAClick(View v, JSONBaseTrend trend, int position) {
                    viewModel.openQa(position, trend, userName, userId, null);
                }
            });
            dynamicItemView.setOnSealTestClickedListener(new DynamicItemView.OnSealTestClickedListener() {
                @Override
                public void onSealTestClick(View v, JSONBaseTrend trend, int position) {
                    viewModel.openTrendEntry(position, trend, userName, userId, null);
                }
            });
            dynamicItemView.setOnPanelClickListener(new DynamicItemView.OnPanelClickedListener() {
                @Override
                public void onPanelClick() {
                    viewModel.resendMessages();
                }
            });

            DynamicHolder holder = new DynamicHolder();
            holder.dynamicItemView = dynamicItemView;
            convertView.setTag(holder);
        } else {
            dynamicItemView = ((DynamicHolder) convertView.getTag()).dynamicItemView;
        }
        dynamicItemView.bind(mDataSetModel.dataSet.get(position), 2, position, isMyList, true, null);
        return convertView;
    }


    /**
     * The footer is hidden before reloading and shown again only once the new data reaches a short
     * last page.
     */
    @Override
    public void onRefresh(int type) {
        dynamicFootReset();
        super.onRefresh(type);
    }

    private void dynamicFootReset() {
        View contentLayout = mDynamicFooterView.findViewById(R.id.content_layout);
        ViewUtils.setVisibility(contentLayout, View.GONE);
    }

    /**
     * Each of company, school and constellation gets its row only when non-empty. The
     * constellation must be an integer string for Integer.parseInt, and the footer's content shows
     * if any row is shown. The user object must be non-null.
     */
    private void setDynamicFooter(JSONUser JSONUser) {
        boolean visible = false;
        String company = JSONUser.company;
        if (!TextUtils.isEmpty(company)) {
            visible = true;
            View view = mDynamicFooterView.findViewById(R.id.dynamic_work_layout);
            view.setVisibility(View.VISIBLE);
            ((TextView) mDynamicFooterView.findViewById(R.id.dynamic_work_text)).setText(String
                    .format(getString(R.string.company_text), company));
        } else {
            View view = mDynamicFooterView.findViewById(R.id.dynamic_work_layout);
            view.setVisibility(View.GONE);
        }

        String school = JSONUser.school;
        if (!TextUtils.isEmpty(school)) {
            visible = true;
            View view = mDynamicFooterView.findViewById((R.id.dynamic_school_layout));
            view.setVisibility(View.VISIBLE);
            ((TextView) mDynamicFooterView.findViewById(R.id.dynamic_school_text)).setText(String
                    .format(getString(R.string.school_text), school));
        } else {
            View view = mDynamicFooterView.findViewById(R.id.dynamic_school_layout);
            view.setVisibility(View.GONE);
        }

        String constellation = JSONUser.constellation;
        if (!TextUtils.isEmpty(constellation)) {
            visible = true;
            View view = mDynamicFooterView.findViewById(R.id.dynamic_birth_layout);
            view.setVisibility(View.VISIBLE);
            ((TextView) mDynamicFooterView.findViewById(R.id.dynamic_birth_text)).setText(String
                    .format(getString(R.string.birth_text),
                            ProfileMapUtils.getConstellationText(getActivity(), Integer.parseInt(constellation))));
        } else {
            View view = mDynamicFooterView.findViewById(R.id.dynamic_birth_layout);
            view.setVisibility(View.GONE);
        }

        mFooterItemsVisible = visible;
        View contentLayout = mDynamicFooterView.findViewById(R.id.content_layout);

        if (visible) {
            ViewUtils.setVisibility(contentLayout, View.VISIBLE);
            // With no list rows, the more view is refreshed so the footer content is laid out
            // alone.
            if (mListAdapter.getCount() == 0)
                updateMoreView();
        } else {
            ViewUtils.setVisibility(contentLayout, View.GONE);
        }
    }

    @Override
    protected void onScrollStateChanged(AbsListView absListView, int scrollState) {
        super.onScrollStateChanged(absListView, scrollState);
        if (floatingActionBtn == null) {
            return;
        }
        // When idle, the button is shown 50 ms later. Once scrolling starts again, that pending
        // show is removed before hiding, so it cannot appear mid-scroll.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            floatingActionBtn.postDelayed(fabVisibleRunnable, 50);

        } else {
            floatingActionBtn.removeCallbacks(fabVisibleRunnable);
            floatingActionBtn.post(fabInvisibleRunnable);
        }

    }

    @Override
    protected JSONDynamicTrendInfo getBaseTrend(int position) {
        return mDataSetModel.dataSet.get(position);
    }

    /**
     * Paging is driven by mCursorTime rather than nextPage. The result is null for an empty body,
     * a parse failure or an unsuccessful response.
     */
    @Override
    public RawData<JSONDynamicTrendInfo> requestDataFromNetSync(DataSetModel<JSONDynamicTrendInfo> arr, int nextPage) {
        List params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(getActivity())));
        params.add(new BasicNameValuePair("size", ""+mDataSetModel.pageSize));
        params.add(new BasicNameValuePair("cursor", "" + mCursorTime));
        params.add(new BasicNameValuePair("userId", "" + userId));
        String str = HttpUtils.postFormLegacy(getActivity(), ApiUrls.TREND_LIST, params);
        if (!TextUtils.isEmpty(str)) {
            JSONTrendList response = GsonUtil.fromJson(str, JSONTrendList.class);
            if (response != null && response.isSuccess()) {
                return response;
            }
        }
        return null;
    }

    @Override
    public void setActionBar() {
        // A missing name becomes the "me" string for the current user and an empty string
        // otherwise, so the title format never gets null.
        if (userName == null) {
            if (Utils.isCurrentUser(userId)) {
                userName = ResUtil.getString(R.string.me_string);
            } else {
                userName = "";
            }
        }
        String title = String.format(getString(R.string.dynamic_dating_title), userName);
        // The picture icon is added only for the viewer's own list when no floating button exists
        // yet.
        if (floatingActionBtn == null && isMyList) {
            getActionBarHelper().addActionIcon(ACTIONBAR_PIC, null, R.drawable.dynamic_pic_icon);
        }
        getActionBarHelper().setTitle(title);
    }

    @Override
    public void addFooterHook() {
        // The false argument makes the footer non-selectable.
        mListView.addFooterView(mDynamicFooterView, null, false);
    }
}

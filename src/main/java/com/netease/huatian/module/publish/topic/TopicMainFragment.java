/*
 * Hosts a three-tab ViewPager of topics: recommended topics, topic sections and the topics the
 * user took part in. When the adapter reports that a page was created, the page first shows the
 * cached list held in TopicMainData and then starts that page's loader; onLoadFinished merges each
 * result back into the same TopicMainData and pushes it into the adapter. TopicMainData is written
 * out on a background thread in onDestroy and read back in onCreate, while the banner list is
 * saved with object streams in onDestroyView and restored in onCreate. Local broadcasts mark the
 * recommended and involved pages stale so onResume reloads them, and two in-flight flags keep
 * paging requests from overlapping.
 */
package com.netease.huatian.module.publish.topic;

import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONDateHomeList;
import com.netease.huatian.jsonbean.JSONInvolvedTopics;
import com.netease.huatian.jsonbean.JSONSerializeHelper;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.jsonbean.JSONTopicList;
import com.netease.huatian.jsonbean.JSONTopicSection;
import com.netease.huatian.jsonbean.JSONTopicSectionList;
import com.netease.huatian.module.index.DatingSaveBean;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.CreditLimitedUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.ViewPageIndicator.TabPageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicMainFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<JSONBase> {
    private static final boolean SHOW_PUBLISH_BUTTON = false;
    /**
     * 发帖
     */
    private static final int ACTION_PUBLISH = 2;
    /**
     * 提醒action
     */
    private static final int ACTION_REMINDER = 1;
    //show tab
    public static final int PAGE_RECOMMEND_TOPIC = 0;
    /**
     * Page constants are pager positions; onPageCreated, onLoadMore, mHasMoreMap and the anchor
     * reporting in initViews all compare against them.
     */
    public static final int PAGE_SECTION = 1;
    public static final int PAGE_INVOLVED_TOPIC = 2;
    public static final int PAGE_COUNT = 3;
    //loaders
    public static final int LOADER_RECOMMEND = 0;
    /**
     * Loader ids are passed to LoaderManager and read back with loader.getId() in onLoadFinished;
     * they are a separate numbering from the page constants.
     */
    public static final int LOADER_NEW_TOPIC_MORE = 1;
    public static final int LOADER_INVOLVED_TOPIC = 2;
    public static final int LOADER_SECTION = 4;
    public static final int LOADER_SECTION_MORE = 5;
    public static final String TOPIC_COUNT_STRING = "topic_count";

    private ViewPager mViewPager;
    private TopicPageAdapter mPagerAdapter;
    private TabPageIndicator mPageIndicator;
    /**
     * In-flight guards for paging: set in onLoadMore before the loader starts and cleared in
     * onLoadFinished, so a second scroll to the bottom does not start the same page again.
     */
    private boolean isLoadingSectionMore = false;
    private boolean isLoadingNewestMore = false;

    private PublishTopicButton mPublishButton;
    private TextView mReminderCount;
    private TopicMainData mData;
    /**
     * Keyed by page index, not loader id; every entry starts false in onCreate, so load-more does
     * nothing until a load result has set the page's flag.
     */
    private SparseBooleanArray mHasMoreMap;
    /**
     * Set by the broadcast receiver and cleared only when the matching load succeeds, so a failed
     * reload is tried again on the next onResume.
     */
    private boolean isRecommendChanged = false;
    private boolean isInvolvedChanged = false;

    private DatingSaveBean mSaveBean = new DatingSaveBean();
    private ArrayList<JSONDateHomeList.JSONBanner> mBanners;

    //错误数据
    private String mExtraCode;
    /**
     * mExtraCode and this message hold "-1" and an empty string until a section response supplies
     * its own values; onActionClick passes both to the credit check before allowing a publish.
     */
    private String mExtraApiErrorMessage;

    /**
     * Registered in onCreate and unregistered in onDestroy; a topic change marks both the
     * recommended and involved pages stale, while a comment change marks only the involved page.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.debug("test", "onReceive:" + action);
            if ("com.netease.huatian.action.topic_change".equals(action)) {
                isRecommendChanged = true;
                isInvolvedChanged = true;
            } else if ("com.netease.huatian.action.topic_comment_change".equals(action)) {
                isInvolvedChanged = true;
            }
        }
    };

    /**
     * Callbacks from the pager adapter that route refresh, paging and page-creation events to the
     * matching loader.
     */
    private TopicPageAdapter.TopicPageAdapterListener mTopicPageAdapterListener = new TopicPageAdapter.TopicPageAdapterListener() {
        @Override
        public void onScrollStateChanged2(int state, boolean shouldShow) {
            if(mPublishButton==null) return;
            // The first argument is compared with the current pager position, so only the visible
            // page can toggle the publish button.
            if(mViewPager.getCurrentItem() == state){
                mPublishButton.setEnabledAnimated(shouldShow);
            }
        }

        @Override
        public void onPullRefresh(int pageIndex, int pullProgress) {
            ProgressBar progressBar = mActionBarHelper.getProgressBar();
            // -1: refreshing, -2: done, otherwise the pull progress
            if (pullProgress == -1) {
                mActionBarHelper.setTitle(ResUtil.getString(R.string.down_refreshing));
                mActionBarHelper.setLogoVisible(true);
                // A finished pull (-1) restarts the full loader of the pulled page; the refreshing
                // title stays until onLoadFinished clears it.
                switch (pageIndex) {
                    case PAGE_RECOMMEND_TOPIC:
                        startLoader(LOADER_RECOMMEND, null);
                        break;
                    case PAGE_INVOLVED_TOPIC:
                        startLoader(LOADER_INVOLVED_TOPIC, null);
                        break;
                    case PAGE_SECTION:
                        startLoader(LOADER_SECTION, null);
                        break;
                }
                // The progress bar is hidden and reset once refreshing starts, since the title now
                // shows the refreshing state instead of the pull amount.
                if (mActionBarHelper != null && progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }
            } else if (pullProgress == -2) {
                // -2 means the pull was released without refreshing, so the title and bar are
                // cleared; any other value is the pull progress, shown on the bar under the pull
                // hint.
                if (mActionBarHelper != null) {
                    mActionBarHelper.setTitle("");
                    if(progressBar!=null){
                        progressBar.setVisibility(View.GONE);
                        progressBar.setProgress(0);
                    }
                }
            } else {
                if (mActionBarHelper != null) {
                    mActionBarHelper.setTitle(getString(R.string.down_refresh));
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(pullProgress);
                    }
                }
            }
        }

        @Override
        public void onTitleClick(String action) {
            // "mine_more" opens the topic list with list_type 2; "discussed_more" opens the
            // involved-topic list, passing the session token as "user_id".
            if ("mine_more".equals(action)) {
                Bundle bundle = new Bundle();
                bundle.putInt("list_type", 2);
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), TopicListFragment.class.getName(), "TopicListFragment", bundle, null, BaseFragmentActivity.class);
                startActivity(intent);
            } else if ("discussed_more".equals(action)) {
                Bundle bundle = new Bundle();
                bundle.putString("user_id", Utils.getSessionToken(getActivity()));
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), InvolvedTopicFragment.class.getName(), "InvolvedTopicFragment", bundle, null, BaseFragmentActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public void onLoadMore(int pageIndex) {
            // The section page pages with its own loader and flag; every other page index uses the
            // newest-topic paging loader. Both need the page's has-more flag true and no request
            // of that kind in flight.
            if (pageIndex == PAGE_SECTION) {
                if(mHasMoreMap.get(pageIndex) && !isLoadingSectionMore) {
                    isLoadingSectionMore = true;
                    startLoader(LOADER_SECTION_MORE, null);
                }
            } else {
                if (mHasMoreMap.get(pageIndex) && !isLoadingNewestMore) {
                    isLoadingNewestMore = true;
                    startLoader(LOADER_NEW_TOPIC_MORE, null);
                }
            }

        }

        @Override
        public void onPageCreated(int pageIndex) {
            // Shows the cached list right away (restored from disk in onCreate or kept from
            // earlier loads), then fetches fresh data for the same page.
            switch (pageIndex) {
                case PAGE_RECOMMEND_TOPIC:
                    mPagerAdapter.setPageData(PAGE_RECOMMEND_TOPIC, mData.mRecommendTopics, true);
                    startLoader(LOADER_RECOMMEND, null);
                    break;
                case PAGE_INVOLVED_TOPIC:
                    mPagerAdapter.setPageData(PAGE_INVOLVED_TOPIC, mData.mInvolvedTopics, true);
                    startLoader(LOADER_INVOLVED_TOPIC, null);
                    break;
                case PAGE_SECTION:
                    mPagerAdapter.setPageData(PAGE_SECTION, mData.mSections, true);
                    startLoader(LOADER_SECTION, null);
                    break;
            }
        }
    };



    /**
     * In-memory and on-disk state for all three pages; it is created or read from file once in
     * onCreate and written out in onDestroy.
     */
    private static class TopicMainData implements Serializable {

        /**
         * A fixed serialVersionUID lets a cache written earlier still deserialize as long as the
         * field layout stays compatible.
         */
        private static final long serialVersionUID = -3504201862108156791L;

        // 推荐话题数据
        private ArrayList<JSONTopicItem> mRecommendTopics;

        // 讨论的话题数据
        private ArrayList<JSONInvolvedTopics> mInvolvedTopics;

        //节mod
        private ArrayList<JSONTopicSection> mSections;
        /**
         * Paging cursor returned by the last section response and sent with the next section page
         * request.
         */
        private String mSectionOffset;


        //得到最后一个的时间
        private long getRecommendLastDiscussTime(int rel){
            long timestamp = 0;
            // Only rel == 0 is handled; any other value returns 0. The list is walked from its end
            // to find the last non-null item, e.g. times [500, 300, null] give 300, which becomes
            // the start value for the next page.
            boolean isNewest = rel==0;
            if(isNewest){
                for(int i=mRecommendTopics.size()-1;i>=0;i--){
                    if(mRecommendTopics.get(i)!=null){
                        timestamp = mRecommendTopics.get(i).lastDiscussTime;
                        break;
                    }
                }
            }
            return timestamp;
        }

        private String getSectionOffset(){
            // An empty or null offset is replaced by "0" and stored, so the first request and
            // later calls see the same value.
            if (TextUtils.isEmpty(mSectionOffset)) {
                mSectionOffset = "0";
            }
            return mSectionOffset;
        }
    }

    /**
     * Builds a two-entry overflow menu; the entry order fixes itemPosition in onActionClick, 0 for
     * topic and 1 for vote.
     */
    private void addPublishAction() {
        List<Map<String, Object>> menuItems = new ArrayList<>();
        {
            Map<String, Object> item = new HashMap<>();
            item.put("title", R.string.topic);
            menuItems.add(item);
        }
        {
            Map<String, Object> item = new HashMap<>();
            item.put("title", R.string.vote);
            menuItems.add(item);
        }
        if (getActionBarHelper() != null) {
            getActionBarHelper().createOverflowMenu(ACTION_PUBLISH,
                    "",
                    R.drawable.publish_topic_access,
                    menuItems);
        }
    }

    private void resetExtraValue() {
        // Restores the defaults used before any section response arrives; called at both creation
        // and destruction.
        mExtraCode = "-1";
        mExtraApiErrorMessage = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A "topic_id" argument opens the topic detail screen with the same arguments, and
        // "open_topic_reply" opens the reply list; setup below still runs in either case.
        if(getArguments() != null){
            if(getArguments().containsKey("topic_id")){
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),TopicDetailFragment.class.getName(),"TopicDetailFragment",getArguments(),null,BaseFragmentActivity.class);
                getActivity().startActivity(intent);
            }
            if (getArguments().getBoolean("open_topic_reply",false)){
                toAllReplyList();
            }
        }
        // All three has-more flags start false so no paging request can fire before the first load
        // of a page.
        mHasMoreMap = new SparseBooleanArray();
        mHasMoreMap.put(PAGE_RECOMMEND_TOPIC, false);
        mHasMoreMap.put(PAGE_INVOLVED_TOPIC, false);
        mHasMoreMap.put(PAGE_SECTION, false);
        // Must run before any page is created, since onPageCreated reads the lists in mData.
        restoreSavedData();
        IntentFilter filter = new IntentFilter("com.netease.huatian.action.topic_change");
        filter.addAction("com.netease.huatian.action.topic_comment_change");
        // The filter covers both actions that onReceive distinguishes.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filter);

        //恢复缓存数据
        restoreOfflineActivity();
        // Set last so any stale error values are replaced with the defaults.
        resetExtraValue();
    }


    private void toAllReplyList() {
        // Does nothing when the fragment is detached, since no Context is available to start the
        // activity.
        final Context activity = getActivity();
        if (activity != null) {

            Bundle data = new Bundle();
            final Intent intent = SingleFragmentHelper.createIntentByName(activity,
                    AllReplyListFragment.class.getName(), "AllReplyListFragment",
                    data, null, BaseFragmentActivity.class);
            activity.startActivity(intent);
        }
    }



    /**
     * Banner cache path: the class name plus "activity" inside the "fragment" file-stream
     * directory, kept apart from the path built by getSavedFileName.
     */
    public String getActivityFileName() {
        L.debug("cache", "getSavedFileName:" + getClass().getName());
        File dir = getActivity().getFileStreamPath("fragment");
        String name = getClass().getName() + "activity";
        File file = new File(dir, name);
        return file.getAbsolutePath();
    }


    /**
     * Same directory as getActivityFileName but uses the bare class name.
     */
    protected String getSavedFileName() {
        L.debug("cache", "getSavedFileName:" + getClass().getName());
        File dir = getActivity().getFileStreamPath("fragment");
        String name = getClass().getName();
        File file = new File(dir, name);
        return file.getAbsolutePath();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBarHelper.setBackTextRes(R.string.topic);
        getActionBarHelper().setLeftIconVisible(true);
        addPublishAction();

        // The reminder badge view is created once per view and updated by the red-point observer
        // below.
        View reminder = View.inflate(getActivity(), R.layout.topic_reminder_action, null);
        mActionBarHelper.addActionView(ACTION_REMINDER, reminder);
        mReminderCount = (TextView) reminder.findViewById(R.id.reminder_count);
        mReminderCount.setTextColor(Color.WHITE);

        // Observing with the fragment as lifecycle owner ties updates to the fragment's lifecycle.
        RedPointManager.getInstance().getLiveData(RedPointActualType.TOPIC).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer count) {
                // A null count counts as 0, so the badge is hidden until a positive count arrives.
                if (count == null) {
                    count = 0;
                }
                if (count == 0) {
                    mReminderCount.setVisibility(View.GONE);
                } else {
                    mReminderCount.setVisibility(View.VISIBLE);
                    mReminderCount.setText(String.valueOf(count));
                }
            }
        });
    }



    @Override
    public void onActionClick(int actionId, int itemPosition) {
        // Opening the reply list also clears the topic red point, which in turn hides the badge
        // through the observer.
        if (actionId == ACTION_REMINDER) {
            AnchorUtil.report(getActivity(), "topic", "topic_reminder");
            toAllReplyList();
            RedPointManager.getInstance().clear(RedPointActualType.TOPIC);
        } else if (actionId == ACTION_PUBLISH){
            // Publishing stops here when the credit check fails, using the code and message taken
            // from the latest section response.
            if (!CreditLimitedUtil.checkCreditLimited(getActivity(), mExtraApiErrorMessage, mExtraCode)) {
                return;
            }
            if (itemPosition == 0) {//发帖
                AnchorUtil.report(this.getActivity(),"topic","topic_post_bar");
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), PublishTopicFragment.class.getName(), "PublishTopicFragment", null, null, BaseFragmentActivity.class);
                startActivity(intent);
            } else if (itemPosition == 1) {//投票
                AnchorUtil.report(this.getActivity(),"vote","add_main");
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), PublishVoteFragment.class.getName(), "PublishVoteFragment", null, null, BaseFragmentActivity.class);
                startActivity(intent);
            }
        } else {
            super.onActionClick(actionId, itemPosition);
        }
    }


    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
        // Returns null when detached; startLoader then skips forceLoad.
        final Context activity = getActivity();
        if (activity == null) {
            return null;
        }
        Loader<JSONBase> loader = null;
        switch (id) {
            case LOADER_RECOMMEND:
                loader = new BaseAsyncTaskLoader<JSONBase>(activity) {
                    @Override
                    public JSONBase loadData() {
                        // A full reload sends the largest long value as the start, whereas paging
                        // sends the discuss time of the last loaded item.
                        String start = String.valueOf(Long.MAX_VALUE);
                        return TopicApis.getTopicList(activity, start);
                    }
                };
                break;
            case LOADER_NEW_TOPIC_MORE:
                loader = new BaseAsyncTaskLoader<JSONBase>(activity) {
                    @Override
                    public JSONBase loadData() {
                        // Read when the load runs, so it uses the list as it stands at that
                        // moment.
                        String start = "" + mData.getRecommendLastDiscussTime(0);
                        return TopicApis.getTopicList(activity, start);
                    }
                };
                break;
            case LOADER_INVOLVED_TOPIC:
                loader = new BaseAsyncTaskLoader<JSONBase>(activity) {
                    @Override
                    public JSONBase loadData() {
                        String uid = Utils.getSessionToken(activity);
                        return TopicApis.getInvolvedTopics(activity, uid);
                    }
                };
                break;
            case LOADER_SECTION:
            case LOADER_SECTION_MORE:
                // Computed each time the loader is created; startLoader's restartLoader recreates
                // it, so a later page picks up the offset stored by the previous response.
                final String offset = id == LOADER_SECTION ? "0" : mData.getSectionOffset();
                loader = new BaseAsyncTaskLoader<JSONBase>(activity) {
                    @Override
                    public JSONBase loadData() {
                        return TopicApis.getTopicSections(activity, offset);
                    }
                };
                break;
            default:
                break;
        }
        return loader;
    }


    public void startLoader(int id, Bundle args) {
        Loader loader = null;
        // Reuses the LoaderManager slot: init on first use, restart afterwards so every call
        // fetches again.
        if (getLoaderManager().getLoader(id) == null) {
            loader = getLoaderManager().initLoader(id, args, this);
        } else {
            loader = getLoaderManager().restartLoader(id, args, this);
        }
        // forceLoad is needed to start the fetch here; a null loader (detached fragment) is
        // skipped.
        if (loader != null) {
            loader.forceLoad();
        }
    }

    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {
        final int id = loader.getId();
        // Every completion, successful or not, clears the "refreshing" title set during a pull
        // refresh.
        mActionBarHelper.setTitle("");
        mActionBarHelper.setLogoVisible(false);
        // Paging flags are cleared before the success check so a failed page request does not
        // block later load-more calls.
        if (id == LOADER_NEW_TOPIC_MORE) {
            isLoadingNewestMore = false;
        } else if (id == LOADER_SECTION_MORE) {
            isLoadingSectionMore = false;
        }
        // Failed or null results leave the cached data and the has-more flags as they were.
        if (data != null && data.isSuccess()) {
            switch (id) {
                case LOADER_INVOLVED_TOPIC:
                    isInvolvedChanged = false;
                    // The involved-topic response is a single object, so it is wrapped in a
                    // one-element list for the adapter.
                    JSONInvolvedTopics involvedTopics = (JSONInvolvedTopics) data;
                    ArrayList<JSONInvolvedTopics> list = new ArrayList<>();
                    list.add(involvedTopics);
                    mData.mInvolvedTopics = list;
                    mPagerAdapter.setPageData(PAGE_INVOLVED_TOPIC, mData.mInvolvedTopics, false);
                    break;
                case LOADER_NEW_TOPIC_MORE:
                    isLoadingNewestMore = false;
                    JSONTopicList topicList = (JSONTopicList) data;
                    // Appends the new page to the existing list, or adopts it when nothing was
                    // loaded yet.
                    if (mData.mRecommendTopics != null) {
                        if (topicList.dataList != null) {
                            mData.mRecommendTopics.addAll(topicList.dataList);
                        }
                    } else {
                        mData.mRecommendTopics = topicList.dataList;
                    }
                    // Paging continues until a page comes back empty: 20 new items keep it true, 0
                    // items set it false.
                    boolean hasMore = topicList.dataList != null && !topicList.dataList.isEmpty();
                    mHasMoreMap.put(PAGE_RECOMMEND_TOPIC, hasMore);
                    mPagerAdapter.updatePage(PAGE_RECOMMEND_TOPIC, mData.mRecommendTopics, false, hasMore);
                    // Each recommended response replaces the banners, which are saved with object
                    // streams in onDestroyView.
                    mBanners = topicList.banners;
                    mPagerAdapter.setBanners(mBanners);
                    break;
                case LOADER_RECOMMEND:
                    isRecommendChanged = false;
                    JSONTopicList recommendList = (JSONTopicList) data;
                    mData.mRecommendTopics = recommendList.dataList;
                    hasMore = recommendList.dataList != null && !recommendList.dataList.isEmpty();
                    mHasMoreMap.put(PAGE_RECOMMEND_TOPIC, hasMore);
                    mPagerAdapter.updatePage(PAGE_RECOMMEND_TOPIC,
                            mData.mRecommendTopics,
                            false, hasMore);
                    mBanners = recommendList.banners;
                    mPagerAdapter.setBanners(mBanners);
                    break;
                case LOADER_SECTION_MORE:
                case LOADER_SECTION:
                    // A full section reload empties the list first so the results that follow
                    // replace it rather than append to it.
                    if(id == LOADER_SECTION){
                        if(mData.mSections!=null){
                            mData.mSections.clear();
                        }
                    }
                    isLoadingSectionMore = false;
                    // Any other response type is logged and ignored, leaving the page as it was.
                    if(!(data instanceof JSONTopicSectionList)){
                        L.info(TAG,"method->onLoaderFinish,LOADER_SECTION or LOADER_SECTION_MORE arg1'type is not "+"JSONTopicSectionList");
                        break;
                    }
                    JSONTopicSectionList sectionList = (JSONTopicSectionList) data;
                    // Error values from the section response are stored for the publish credit
                    // check.
                    mExtraApiErrorMessage = sectionList.getExtraApiErrorMessage();
                    mExtraCode = sectionList.getExtraCode();
                    // The response offset becomes the cursor for the next LOADER_SECTION_MORE
                    // request.
                    mData.mSectionOffset = sectionList.offset;
                    ArrayList<JSONTopicSection> sectionArrayList = sectionList.dataList;
                    // A full page is taken to mean more may follow: 30 items set has-more true, 12
                    // or null set it false.
                    mHasMoreMap.put(PAGE_SECTION, sectionArrayList != null && sectionArrayList.size() == 30);
                    if (sectionArrayList != null) {
                        if (mData.mSections == null) {
                            mData.mSections = new ArrayList<>();
                        }
                        mData.mSections.addAll(sectionArrayList);
                    }
                    // The adapter gets the merged list together with the has-more flag just
                    // stored.
                    mPagerAdapter.updatePage(PAGE_SECTION, mData.mSections, false, mHasMoreMap.get(PAGE_SECTION));
                    break;

                    default:
                        break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONBase> loader) {
    }

    @Override
    public void initViews(View contentView) {
        mViewPager = (ViewPager) contentView.findViewById(R.id.pager);
        // The adapter survives onDestroyView and is only dropped in onDestroy, so a recreated view
        // reuses it and its pages.
        if (mPagerAdapter == null) {
            mPagerAdapter = new TopicPageAdapter(mTopicPageAdapterListener, getActivity());
        }
        // Banners restored in onCreate are handed over before the adapter is attached.
        mPagerAdapter.setBanners(mBanners);
        mViewPager.setAdapter(mPagerAdapter);
        mPageIndicator = (TabPageIndicator) contentView.findViewById(R.id.page_indicator);
        mPageIndicator.setViewPager(mViewPager);
        mPageIndicator.setBackgroundColor(0xfffafafa);
        //report
        AnchorUtil.report(this.getActivity(),"topic","page_recomend");
        // An idle pager enables the publish button and any drag or settle disables it; each tab
        // selection reports its own anchor.
        mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if(mPublishButton!=null){
                    mPublishButton.setEnabledAnimated(state == ViewPager.SCROLL_STATE_IDLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                String anchor;
                if(position==PAGE_SECTION){
                    anchor = "page_section";
                }else if(position==PAGE_INVOLVED_TOPIC){
                    anchor = "page_involve";
                }else {
                    anchor = "page_recomend";
                }
                AnchorUtil.report(getActivity(), "topic", anchor);
            }
        });
        // The section tab is shown first, without a scroll animation.
        mViewPager.setCurrentItem(PAGE_SECTION, false);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fateFragmentView = inflater.inflate(R.layout.fate_fragment_layout,
                container,
                false);
        // Views are wired here, so mViewPager exists only between this call and onDestroyView.
        initViews(fateFragmentView);
        return fateFragmentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saved before the adapter is cleared, while mData still holds the latest merged lists.
        saveData();
        if (mPagerAdapter != null) {
            mPagerAdapter.clearPageViews();
            mPagerAdapter = null;
        }
        // Unregistered in onDestroy to match the registration in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        resetExtraValue();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ad view's auto-play before the views are removed.
        if (mPagerAdapter != null && mPagerAdapter.getAdView() != null) {
            mPagerAdapter.getAdView().stopAutoPlay();
        }
        // The banner cache is written as the view goes away; the pager references are then
        // dropped, so setCurrentPage and isTopicColumnPage need a live view.
        mViewPager.removeAllViews();
        saveOfflineActivity();
        mViewPager = null;
        mPageIndicator = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mActionBarHelper != null){
            mActionBarHelper.setTitle("");
            mActionBarHelper.setLogoVisible(false);
        }
        // Only pages flagged stale by a broadcast are reloaded here; other pages keep their data.
        if(isRecommendChanged){
            startLoader(LOADER_RECOMMEND,null);
        }
        if(isInvolvedChanged){
            startLoader(LOADER_INVOLVED_TOPIC,null);
        }
    }

    @Override
    public void onRefresh(int pageIndex) {
    }

    /**
     * Needs a live view, since mViewPager is null after onDestroyView.
     */
    public void setCurrentPage(int page) {
        mViewPager.setCurrentItem(page);
    }


    public boolean isTopicColumnPage(){
        return mViewPager.getCurrentItem() == PAGE_SECTION;
    }


    protected void saveData() {
        if(mData!=null){
            // The current object is captured in a final local so the background write uses it even
            // if mData is replaced later.
            final TopicMainData data = mData;
            ThreadHelp.execute(new Runnable() {
                @Override
                public void run() {
                    JSONSerializeHelper.writeToFile(data);
                }
            });
        }
    }

    protected void restoreSavedData(){
        // Falls back to an empty TopicMainData when nothing can be read, so later code always has
        // an mData instance to use.
        mData = JSONSerializeHelper.readFromFile(TopicMainData.class);
        if (mData == null) {
            mData = new TopicMainData();
        }
    }


    protected void saveOfflineActivity() {
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(getActivityFileName()));
            // A null bean is replaced first, so a failed restore cannot block saving the current
            // banners.
            if (mSaveBean == null) {
                mSaveBean = new DatingSaveBean();
            }
            mSaveBean.beanBanners = mBanners;
            oos.writeObject(mSaveBean);
        } catch (IOException e) {
            L.error(e);
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                L.error(e);
            }
        }
    }

    protected void restoreOfflineActivity() {
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(getActivityFileName()));
            mSaveBean = (DatingSaveBean) ois.readObject();
            // Any failure, such as a missing file or an unreadable object, is caught below and
            // logged, and mBanners keeps its earlier value.
            mBanners = new ArrayList<>(mSaveBean.beanBanners);
        } catch (Exception e) {
            L.error(e);
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                L.error(e);
            }
        }
    }

}

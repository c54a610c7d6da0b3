/*
 * Shows one kind of topic list (latest, involved, or one discussion section), chosen by the
 * "topic_index" argument, and loads it page by page. The type decides which adapter getListAdapter
 * builds, whether addHeadViewHook adds a section header, and which TopicApis call doRequest makes.
 * requestDataFromNetSync turns the "load_id_key" argument into a refresh or load-more request, and
 * doRequest sends each response out through SFBridgeManager with the loader id. The three-argument
 * onLoadFinished takes a load id, error code and data, fills the shared TopicModule cache,
 * refreshes the header and adapter, and ends the refresh or load-more state. The type's ordinal
 * serves as both the loader id and the TopicModule cache key for section lists.
 */
package com.netease.huatian.module.publish.topic.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.base.NumberFormatUtil;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONInvolvedTopics;
import com.netease.huatian.jsonbean.JSONSectionTopicList;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.jsonbean.JSONTopicList;
import com.netease.huatian.jsonbean.JSONTopicSection;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.module.publish.topic.InvolvedTopicFragment;
import com.netease.huatian.module.publish.topic.SectionTopicListAdapter;
import com.netease.huatian.module.publish.topic.TopicApis;
import com.netease.huatian.module.publish.topic.TopicListFragment;
import com.netease.huatian.module.publish.topic.TopicPageAdapter;
import com.netease.huatian.module.publish.topic.adapter.InvolvedTopicAdapter2;
import com.netease.huatian.module.publish.topic.adapter.LatestTopicAdapter;
import com.netease.huatian.module.publish.topic.mode.TopicModule;
import com.netease.huatian.module.square.SquareWrapAdapter;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;

/**
 * The loaded data is typed as JSONBase because its concrete class depends on the topic type:
 * JSONTopicList, JSONInvolvedTopics or JSONSectionTopicList, cast back in onLoadFinished.
 */
public class FragmentTopicList extends BaseFragmentTopicList<JSONBase> {

    /**
     * Built on the first getListAdapter call and reused afterwards; the topic type comes from the
     * arguments, so one instance never needs a second adapter.
     */
    private BaseAdapter mTopicAdapter;
    /**
     * Tags matched in the MY_TOPIC adapter's onTitleClick; each one opens a different full list.
     */
    public static final String MINE_MORE_TAG = "mine_more";
    public static final String DISCUSSED_MORE_TAG = "discussed_more";

    /**
     * sectionId is sent as a string to getSectionTopicList; it is -1 for the two types that use
     * other endpoints. The ordinal is used as the loader id and as the section-cache key, so
     * reordering the constants changes both.
     */
    public enum TopicType {
        LATEST_TOPIC(-1), MY_TOPIC(-1),
        EMOTIONAL_TOPIC(1), FRIEND_TOPIC(17), FREE_TALK(3), LOVE_EACH(4), LOVE_TAKE_PHOTO(10), FOOD(2),
        MAKE_PICTURE(9), PET_ZOOM(8), FEEDBACK(14);
        public final int sectionId;

        TopicType(int sectionId) {
            this.sectionId = sectionId;
        }
    }

    // indexed by the "topic_index" argument
    private final TopicType[] mTopicTypes = {TopicType.LATEST_TOPIC, TopicType.MY_TOPIC,
            TopicType.EMOTIONAL_TOPIC,TopicType.FRIEND_TOPIC, TopicType.FREE_TALK, TopicType.LOVE_EACH,
            TopicType.LOVE_TAKE_PHOTO, TopicType.FOOD, TopicType.MAKE_PICTURE,
            TopicType.PET_ZOOM, TopicType.FEEDBACK};

    /**
     * Set only for section types by addHeadViewHook; it stays null for LATEST_TOPIC and MY_TOPIC,
     * which never touch it.
     */
    private View mHeadView;
    @Override
    protected BaseAdapter getListAdapter() {
        // Lazy creation means the adapter matches the topic type read from the arguments at first
        // use.
        if(mTopicAdapter == null) {
            TopicType type = getTopicType();
            final String name;
            switch (type) {
                case LATEST_TOPIC:
                    name = "latestTopic";
                    // Clicking a topic module in the latest list forwards its groupId as bridge
                    // message 1012 instead of navigating here.
                    LatestTopicAdapter adapter = new LatestTopicAdapter(name);
                    adapter.setTopicModuleClickListener(new SquareWrapAdapter.OnTopicModuleClick() {
                        @Override
                        public void onTopicClick(String groupId) {
                            SFBridgeManager.send(1012, groupId);
                        }
                    });
                    mTopicAdapter = adapter;
                    break;
                case MY_TOPIC:
                    // Only onTitleClick does anything; the page, refresh, load-more and scroll
                    // callbacks are left empty.
                    mTopicAdapter = new InvolvedTopicAdapter2(getActivity(), new TopicPageAdapter.TopicPageAdapterListener() {
                        @Override
                        public void onPageCreated(int position) {

                        }

                        @Override
                        public void onPullRefresh(int position, int distance) {

                        }

                        @Override
                        public void onLoadMore(int position) {

                        }

                        @Override
                        public void onTitleClick(String tag) {
                            // "mine_more" opens TopicListFragment with list_type 2;
                            // "discussed_more" opens InvolvedTopicFragment for the session token's
                            // user. Any other tag is ignored.
                            if (MINE_MORE_TAG.equals(tag)) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("list_type", 2);
                                Intent intent = SingleFragmentHelper.createIntentByName(
                                        getActivity(), TopicListFragment.class.getName(),
                                        "TopicListFragment", bundle, null,
                                        BaseFragmentActivity.class);
                               startActivity(intent);
                            } else if (DISCUSSED_MORE_TAG.equals(tag)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("user_id", Utils.getSessionToken(getActivity()));
                                Intent intent = SingleFragmentHelper.createIntentByName(
                                        getActivity(), InvolvedTopicFragment.class.getName(),
                                        "InvolvedTopicFragment", bundle, null,
                                        BaseFragmentActivity.class);
                               startActivity(intent);
                            }
                        }

                        @Override
                        public void onScrollStateChanged2(int state, boolean isHeaderViewVisible) {

                        }
                    }, "");
                    break;
                case LOVE_EACH:
                case LOVE_TAKE_PHOTO:
                case FOOD:
                case MAKE_PICTURE:
                case PET_ZOOM:
                case FEEDBACK:
                case EMOTIONAL_TOPIC:
                case FRIEND_TOPIC:
                case FREE_TALK:
                    // All nine section types share one adapter class with the same name; they
                    // differ only in the items set later from the section cache.
                    name = "friend";
                    mTopicAdapter = new SectionTopicListAdapter(name);
                    break;
                // Every constant is listed above, so for the current enum this branch is not
                // reached and the adapter would stay null.
                default:
                    break;
            }
        }
        return mTopicAdapter;
    }

    @Override
    public void addHeadViewHook(ListView listView) {
        super.addHeadViewHook(listView);
        TopicType type = getTopicType();
        L.info(TAG, "addHeadViewHook topicType:" + type.name());
        switch (type) {
            case LATEST_TOPIC:
                break;
            case LOVE_EACH:
            case LOVE_TAKE_PHOTO:
            case FOOD:
            case MAKE_PICTURE:
            case PET_ZOOM:
            case FEEDBACK:
            case EMOTIONAL_TOPIC:
            case FRIEND_TOPIC:
            case FREE_TALK:
                // The header starts hidden and becomes visible only once updateHeader gets a
                // non-null section.
                mHeadView = View.inflate(getActivity(), R.layout.topic_section_header, null);
                listView.addHeaderView(mHeadView);
                mHeadView.setVisibility(View.GONE);
                break;
            case MY_TOPIC:
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLoaderId() {
        // For example LATEST_TOPIC gives 0 and FEEDBACK gives 10, so each type gets its own
        // loader, and onLoadFinished drops results whose id does not match.
        return getTopicType().ordinal();
    }

    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle arg) {
        L.info(TAG, "onCreateLoader type: " + getTopicType().name() +
                " loadId: " + id);
        return super.onCreateLoader(id, arg);
    }

    @Override
    public void onLoadFinished(final Loader<JSONBase> loader, JSONBase result) {}

    @Override
    public void onLoaderReset(Loader<JSONBase> loader) {
        L.info(TAG, "onLoaderReset type: " + getTopicType().name() +
                " loadId: " + loader.getId());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Without arguments, or without "topic_index", the index is 0, which is LATEST_TOPIC. An index
     * outside 0 to 10 throws ArrayIndexOutOfBoundsException.
     */
    private TopicType getTopicType() {
        int index = 0;
        Bundle bundle = getArguments();
        if(bundle != null) {
            index = bundle.getInt("topic_index", index);
        }
        return mTopicTypes[index];
    }

    /**
     * A null header means nothing to update, and a null section hides the header. The essence row
     * is shown only when essenceTopicSize is above zero, e.g. 3 shows it and 0 hides it.
     */
    private void updateHeader(View header, final JSONTopicSection section, int essenceTopicSize) {
        if(header == null) {
            return;
        }
        if(section == null) {
            header.setVisibility(View.GONE);
            return;
        }
        header.setVisibility(View.VISIBLE);
        Context context = header.getContext();
        View valuable_topic_fl = header.findViewById(R.id.valuable_topic_fl);
        if(essenceTopicSize <= 0) {
            valuable_topic_fl.setVisibility(View.GONE);
        } else {
            valuable_topic_fl.setVisibility(View.VISIBLE);
        }
        valuable_topic_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getActivity();
                if(context != null) {
                    AnchorUtil.report(context, "topic", "topic_essence_click");
                    Bundle bundle = new Bundle();
                    // list_type 4 together with section_id asks TopicListFragment for this
                    // section's essence topics.
                    bundle.putInt("list_type", 4);
                    bundle.putString("section_id",
                            String.format("%s", section.sectionId));
                    Intent intent = SingleFragmentHelper.createIntentByName(
                            context, TopicListFragment.class.getName(),
                            "TopicListFragment", bundle, null,
                            BaseFragmentActivity.class);
                    // Starting an activity from an Application context needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    if(context instanceof Application) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
        });
        ImageView headIv = (ImageView)header.findViewById(R.id.section_img);
        TextView tv1 = (TextView)header.findViewById(R.id.section_info1);
        TextView tv3 = (TextView)header.findViewById(R.id.section_info3);
        NetworkImageFetcher.displayImageWithFlag(section.photoUrl, headIv
                , R.drawable.defalt_logo_round, Utils.dipToPx(context, 50.0F), Utils.dipToPx(context, 50.0F), true);
        String wjz = NumberFormatUtil.formatNumber(section.totalUserCount);
        String tjz = NumberFormatUtil.formatNumber(section.topicCount);
        // Both formatted counts are inserted into the section_info1 string and then colored with
        // the same span color.
        String info1 = context.getString(R.string.section_info1, tjz, wjz);
        SpannableString spannableString = new SpannableString(info1);
        int start = info1.indexOf(tjz);
        int end = tjz.length() + start;
        int s =  0xFFFF7063;
        spannableString.setSpan(new ForegroundColorSpan(s),start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The second search starts where the first match ends, so if both counts format the same,
        // e.g. "12" and "12", the second span covers the later occurrence.
        start = info1.indexOf(wjz, end);
        end = wjz.length() + start;
        spannableString.setSpan(new ForegroundColorSpan(s),start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv1.setText(spannableString);
        StringBuilder sb = new StringBuilder();
        if(section.managers != null) {
            final String divider = context.getString(R.string.name_divider);
            for(JSONUser u : section.managers) {
                sb.append(u.nickName);
                sb.append(divider);
            }
            if(sb.length() > 0) {
                sb.deleteCharAt(sb.length()- 1);
            }
        }
        // Only the section summary reaches the third info line.
        tv3.setText(context.getString(R.string.section_info3, section.summary));
    }

    /**
     * A load id different from this fragment's loader id belongs to another topic type and is
     * ignored.
     */
    public void onLoadFinished(int loadId, int error, JSONBase data) {
        if(loadId != getLoaderId()) {
            return;
        }
        L.info(TAG, "onLoadFinished type: " + getTopicType().name() +
                " loadId: " + loadId);
        final TopicType type = getTopicType();
        // On success the cached data for this type is cleared before the response is added, and
        // bridge message 1008 is sent. On error the cache is left as it is and the response is
        // added on top.
        if(error == 0) {
            switch (type) {
                case LATEST_TOPIC:
                    TopicModule.getInstance().clearTopicList();
                    break;
                case MY_TOPIC:
                    TopicModule.getInstance().clearInvolvedTopics();
                    break;
                case LOVE_EACH:
                case LOVE_TAKE_PHOTO:
                case FOOD:
                case MAKE_PICTURE:
                case PET_ZOOM:
                case FEEDBACK:
                case EMOTIONAL_TOPIC:
                case FRIEND_TOPIC:
                case FREE_TALK:
                    TopicModule.getInstance().clearSectionTopics(type.ordinal());
                    break;
            }
            SFBridgeManager.send(1008);
        }
        // hasData tells endRefreshOrLoadMore whether more pages may follow.
        boolean hasData = false;
        switch (type) {
            case LATEST_TOPIC:
                // Casting assumes the LATEST_TOPIC request returned a JSONTopicList; json.dataList
                // is read without a null check on json itself.
                JSONTopicList json = (JSONTopicList)data;
                TopicModule.getInstance().addTopicList(json);
                if(json.dataList != null
                        && json.dataList.size() > 0) {
                    hasData = true;
                }
                endRefreshOrLoadMore(hasData);
                break;
            case MY_TOPIC:
                TopicModule.getInstance().addInvolvedTopics((JSONInvolvedTopics)data);
                endRefreshOrLoadMore(false);
                // The involved list always ends with false and hides the more view, so it never
                // pages.
                getMoreView().setVisibility(View.GONE);
                break;
            case LOVE_EACH:
            case LOVE_TAKE_PHOTO:
            case FOOD:
            case MAKE_PICTURE:
            case PET_ZOOM:
            case FEEDBACK:
            case EMOTIONAL_TOPIC:
            case FRIEND_TOPIC:
            case FREE_TALK:
                JSONSectionTopicList jsonSectionTopicList = (JSONSectionTopicList)data;
                TopicModule.getInstance().addSectionTopics(type.ordinal(), jsonSectionTopicList);
                // The header is refreshed only after a successful load, from the cached list, not
                // from the raw response; after an error it keeps its previous state.
                if(error == 0) {
                    JSONSectionTopicList cachedList = TopicModule.getInstance().getSectionTopics(type.ordinal());
                    if(cachedList != null && cachedList.section != null) {
                        updateHeader(mHeadView, cachedList.section, cachedList.essenceTopicSize);
                    }  else {
                        mHeadView.setVisibility(View.GONE);
                    }
                }
                // Adapter items are rebuilt from the whole cached list, top topics first. For
                // example 2 top and 5 other topics give 7 items with the 2 top ones first.
                BaseAdapter adapter = getListAdapter();
                if(adapter instanceof SectionTopicListAdapter) {
                    SectionTopicListAdapter sectionTopicListAdapter = (SectionTopicListAdapter)adapter;
                    JSONSectionTopicList cachedList = TopicModule.getInstance().getSectionTopics(type.ordinal());
                    if(cachedList != null) {
                        ArrayList<JSONTopicItem> list = new ArrayList<JSONTopicItem>();
                        list.addAll(cachedList.topTopics);
                        list.addAll(cachedList.notTopTopics);
                        sectionTopicListAdapter.setItems(list);
                    }
                }
                // more pages only if this response itself carried items
                if(jsonSectionTopicList != null && jsonSectionTopicList.getData() != null
                        && jsonSectionTopicList.getData().size() > 0) {
                    hasData = true;
                }
                endRefreshOrLoadMore(hasData);
                break;
        }
    }

    @Override
    public void setActionBar() {

    }

    /**
     * "load_id_key" of 0 means refresh and 1 means load more. Any other value is logged and gives
     * null, and no request or bridge message is sent.
     */
    @Override
    public JSONBase requestDataFromNetSync(int loadId, Bundle arg) {
        getTopicType();
        int millis = arg.getInt("load_id_key");
        if (millis == 1) {
            return doRequest(false);

        } else if (millis == 0) {
            return doRequest(true);
        }
        else {
            L.error(TAG, "requestDataFromNetSync loadId is wrong，loadId: " + loadId);
            return null;
        }
    }

    /**
     * With no activity attached it returns null before any request and sends no bridge message.
     */
    private JSONBase doRequest(boolean isRefresh) {
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return null;
        }
        final TopicType type = getTopicType();
        L.info(TAG, "getFollowers type: " + getTopicType().name() +
                " refresh: " + isRefresh);
        JSONBase jsonBase = null;
        // A refresh sends "-1" as the cursor; a load more sends the last discussion time cached in
        // TopicModule for this type, so pages follow on from the data already cached.
        String lastDiscussTime = "-1";
        if(!isRefresh) {
            lastDiscussTime = TopicModule.getInstance().getLastDiscussTime(type);
        }
        switch (type) {
            case LOVE_EACH:
                case LOVE_TAKE_PHOTO:
                case FOOD:
                case MAKE_PICTURE:
                case PET_ZOOM:
                case FEEDBACK:
                case EMOTIONAL_TOPIC:
                case FRIEND_TOPIC:
                case FREE_TALK:
                    jsonBase = TopicApis.getSectionTopicList(activity, lastDiscussTime, "" + type.sectionId);
                    break;
                case LATEST_TOPIC:
                    jsonBase = TopicApis.getTopicList(activity, lastDiscussTime);
                    break;
                case MY_TOPIC:
                    jsonBase = TopicApis.getInvolvedTopicsPage(activity, Utils.getSessionToken(activity), lastDiscussTime);
                    break;
        }
        // The bridge message carries the loader id, 0 for refresh or 1 for load more, and the
        // response, which may be null if the API call returned nothing.
        SFBridgeManager.send(1010, getLoaderId(), isRefresh ? 0 : 1, jsonBase);
        return jsonBase;
    }

    @Override
    protected boolean isDownRefreshable() {
        return true;
    }
}

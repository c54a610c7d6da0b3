/*
 * Drives a pull-to-refresh, load-more topic list whose data comes from a TopicListPresenter, which
 * answers through onTopicsAppended, onTopicListError and onTopicSectionLoaded. handleArguments
 * fills the mode and ids, and setupToolbar and onFragmentViewCreated build the toolbar, adapter
 * and mode-specific extras from them. onFragmentViewCreated then starts the first load. Further
 * pages are requested with a time cursor read from the adapter's last item. A local broadcast
 * receiver and onResume together reload the first page after topics change elsewhere. Deleting a
 * topic and loading publish-credit info are done here directly, not through the presenter.
 */
package com.netease.huatian.module.publish.topic;

import android.app.Application;
import com.netease.huatian.common.utils.app.AppUtil;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.util.BaseSingleObserver;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONSquareCount;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.jsonbean.JSONTopicList;
import com.netease.huatian.jsonbean.JSONTopicSection;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.module.profile.view.TopicFabUtil;
import com.netease.huatian.module.publish.topic.adapter.NewSectionTopicListAdapter;
import com.netease.huatian.module.publish.topic.adapter.NewTopicListAdapter;
import com.netease.huatian.module.publish.topic.contract.TopicListContract;
import com.netease.huatian.module.publish.topic.presenter.TopicListPresenter;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.widget.FabHelper;
import com.netease.huatian.widget.base.DefaultDataHandler;
import com.netease.huatian.widget.fragment.RecyclerRefreshFragment;
import com.netease.huatian.widget.recyclerview.ListAdapter;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.net.SocketTimeoutException;
import java.util.List;

/**
 * Hosts three list modes chosen by "list_type": 2 lists one user's topics, 3 lists one section's
 * topics with a header and publish buttons, and 4 lists a section's essence topics. Any other
 * value closes the fragment in onFragmentViewCreated.
 */
public class TopicListFragment extends RecyclerRefreshFragment implements TopicListContract.View, NewSectionTopicListAdapter.Callback {
    private int essenceCount = 0;
    /**
     * Created in onFragmentViewCreated, so loadTopics and loadMore must not run before that point.
     */
    private TopicListContract.Presenter presenter;
    /**
     * When no user_id argument is given, handleArguments puts the session token here, and mode 2
     * then loads topics for that id.
     */
    private String userId, userName;
    /**
     * Decides the mode-2 toolbar name, whether rows are deletable and whether the publish fab is
     * added.
     */
    private boolean isSelf;
    private int listType;
    private String sectionId;
    /**
     * Set by onTopicSectionLoaded; updateHeader needs both this and headerView, and it is called
     * after each of them is set, so either can arrive first.
     */
    private JSONTopicSection sectionInfo;
    /**
     * Only inflated in mode 3; stays null in the other modes, so updateHeader does nothing there.
     */
    private View headerView;
    /**
     * Besides holding rows, its last item supplies the paging cursor for loadMore.
     */
    private ListAdapter adapter;
    private boolean needRefresh = false;
    private String sectionName;

    /**
     * These three buttons exist only in mode 3, where setupFloatingButtons creates them.
     */
    private PublishTopicButton publishButton = null;
    private PublishTopicButton topicButton = null;
    private PublishTopicButton voteButton = null;

    /**
     * Only sets a flag: a topic or comment change seen here makes the next onResume reload the
     * first page. onTopicsAppended clears the flag.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.netease.huatian.action.topic_change".equals(action) || "com.netease.huatian.action.topic_comment_change".equals(action)) {
                needRefresh = true;
            }
        }
    };

    /**
     * Filled by loadCredit and handed to the publish dialog; creditCode keeps "-1" until a load
     * succeeds, and the fab click uses that value as its cue to retry.
     */
    private String creditErrorMessage = "";
    private String creditCode = "-1";

    @Override
    protected void handleArguments(@NonNull Bundle args) {
        super.handleArguments(args);
        this.listType = args.getInt("list_type");
        this.sectionId = args.getString("section_id");
        this.sectionName = args.getString("section_name");
        this.userId = args.getString("user_id");
        this.userName = args.getString("user_name");

        // A missing user id falls back to the session token before isCurrentUser is evaluated, so
        // isSelf is computed for whichever id is actually used.
        if (userId == null) {
            userId = Utils.getSessionToken(getActivity());
        }
        isSelf = Utils.isCurrentUser(userId);
    }


    /**
     * Builds the mode-3 publish controls in the given container: topic and vote start GONE and the
     * publish button toggles them. Each hidden button slides in from an offset equal to its extra
     * margin, so the vote button starts 83dp right and 60dp down of its resting place and the
     * topic button 10dp right and 95dp down.
     */
    private void setupFloatingButtons(FrameLayout tempLayout) {
        Context context = tempLayout.getContext();
        topicButton = new PublishTopicButton(context);
        topicButton.addToLayout(tempLayout);
        topicButton.setVisibility(View.GONE);
        topicButton.setImageResource(R.drawable.publish_topic_normal);

        voteButton = new PublishTopicButton(context);
        voteButton.addToLayout(tempLayout);
        voteButton.setVisibility(View.GONE);
        voteButton.setImageResource(R.drawable.publish_vote_normal);

        // Base 14dp margin shared by both child buttons; the extra amounts added to it below must
        // match the distances passed to the show and hide animations, or a button would jump at
        // the end of its slide.
        final int dipToPx = Utils.dipToPx(context, 14);

        final FrameLayout.LayoutParams topicLayoutParams = (FrameLayout.LayoutParams)topicButton.getLayoutParams();
        topicLayoutParams.rightMargin = dipToPx + Utils.dipToPx(getActivity(),10);
        topicLayoutParams.bottomMargin = dipToPx + Utils.dipToPx(getActivity(), 95);

        final FrameLayout.LayoutParams voteLayoutParams = (FrameLayout.LayoutParams)voteButton.getLayoutParams();
        voteLayoutParams.rightMargin = dipToPx + Utils.dipToPx(getActivity(), 83);
        voteLayoutParams.bottomMargin = dipToPx + Utils.dipToPx(getActivity(), 60);

        publishButton = new PublishTopicButton(context);
        publishButton.addToLayout(tempLayout);
        publishButton.setImageResource(R.drawable.publis_button_normal);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The vote button's visibility serves as the open/closed state for the pair; both
                // buttons are always animated together, so the topic button is assumed to match.
                if (voteButton.getVisibility() == View.GONE) {
                    voteButton.startAnimation(createShowAnimation(voteButton, Utils.dipToPx(getActivity(), 60), Utils.dipToPx(getActivity(), 83)));
                    topicButton.startAnimation(createShowAnimation(topicButton, Utils.dipToPx(getActivity(), 95), Utils.dipToPx(getActivity(), 10)));

                    // The publish icon switches to a cancel icon while the pair is shown and back
                    // when it is hidden.
                    publishButton.setImageResource(R.drawable.publish_button_cancel_normal);
                } else {
                    voteButton.startAnimation(createHideAnimation(voteButton, Utils.dipToPx(getActivity(), 60), Utils.dipToPx(getActivity(), 83)));
                    topicButton.startAnimation(createHideAnimation(topicButton, Utils.dipToPx(getActivity(), 95), Utils.dipToPx(getActivity(), 10)));

                    publishButton.setImageResource(R.drawable.publis_button_normal);
                }
            }
        });

        topicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnchorUtil.report(view.getContext(), "topic", "topic_post");
                Bundle bundle = new Bundle();
                // The publish screens receive the section under camelCase keys, unlike this
                // fragment's own snake_case argument keys.
                bundle.putString("sectionId", sectionId);
                bundle.putString("sectionName", sectionName);
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), PublishTopicFragment.class.getName(), "PublishTopicFragment", bundle, null, BaseFragmentActivity.class);
                startActivity(intent);
            }
        });

        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnchorUtil.report(getActivity(), "vote", "add_topic_list");
                Bundle bundle = new Bundle();
                bundle.putString("sectionId", sectionId);
                bundle.putString("sectionName", sectionName);
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), PublishVoteFragment.class.getName(), "PublishVoteFragment", bundle, null, BaseFragmentActivity.class);
                startActivity(intent);
            }
        });

        // All three buttons are disabled, with animation, while the list moves and enabled again
        // once scrolling reaches SCROLL_STATE_IDLE.
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                publishButton.setEnabledAnimated(newState == RecyclerView.SCROLL_STATE_IDLE);
                topicButton.setEnabledAnimated(newState == RecyclerView.SCROLL_STATE_IDLE);
                voteButton.setEnabledAnimated(newState == RecyclerView.SCROLL_STATE_IDLE);
            }
        });
    }

    /**
     * Fills the caller's bundle, or a new one when null, and returns it. section_name is written
     * only when non-empty, so handleArguments otherwise reads null for it.
     */
    public static final Bundle putListArguments(Bundle args, String sectionId,
                                                String sectionName, int listType) {
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("list_type", listType);
        args.putString("section_id", sectionId);
        if (StringUtils.isNotEmpty(sectionName)) {
            args.putString("section_name", sectionName);
        }
        return args;
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // Mode 3 titles the bar with the section name and adds an essence button; mode 2 shows
        // "me" for the current user, otherwise userName; mode 4 formats essenceCount into the
        // title.
        switch (listType) {
            case 3:
                getToolbar().setTitle(sectionName);
                final Button createEssenceButton = createEssenceButton();
                createEssenceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Context context = getActivity();
                        if (context != null) {
                            AnchorUtil.report(context, "topic", "topic_essence_click");
                            Bundle args = new Bundle();
                            // Opens this same fragment in mode 4 for the current section; no
                            // section_name is passed, so that screen titles itself from the
                            // essence string.
                            args.putInt("list_type", 4);
                            args.putString("section_id", sectionId);
                            Intent intent = SingleFragmentHelper.createIntentByName(context, TopicListFragment.class.getName(), "TopicListFragment", args, null, BaseFragmentActivity.class);
                            // Starting an activity from a non-Activity context requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            if (context instanceof Application) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }
                    }
                });

                Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                        Toolbar.LayoutParams.WRAP_CONTENT, Gravity.END);
                getToolbar().addView(createEssenceButton, params);
                break;
            case 2:
                String name = isSelf ? getString(R.string.me_string) : userName;
                getToolbar().setTitle(String.format(getString(R.string.my_topics), name));
                break;
            case 4:
                getToolbar().setTitle(getString(R.string.essence_title, essenceCount));
            default:
                break;
        }
    }

    /**
     * Text-only toolbar button: transparent background, 12dp padding on every side and 13sp text.
     */
    private Button createEssenceButton() {
        Button go = new Button(getContext());
        go.setBackgroundColor(0);
        int padding = DpAndPxUtils.dpToPx(12);
        go.setPadding(padding, padding, padding, padding);
        go.setTextColor(ResUtil.getColor(R.color.actionbar_button));
        go.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        go.setText(R.string.essence_action);
        return go;
    }

    /**
     * Requests the next page with a cursor taken from the last loaded row: last discuss time in
     * modes 3 and 4, topic time in mode 2. Any other listType does nothing.
     */
    private void loadMore() {
        switch (listType) {
            case 3:
                presenter.loadSectionTopics(false, sectionId, getLastDiscussTime());
                break;
            case 4: {
                presenter.loadTopicList(false, sectionId, getLastDiscussTime());
                break;
            }
            case 2:
                presenter.loadUserTopics(false, userId, "1", getLastTopicTime());
                break;
        }
    }

    /**
     * Requests the first page with an empty cursor. Only reload (first load and retry) shows the
     * full loading state; refresh and the onResume reload keep the current rows on screen.
     */
    private void loadTopics(boolean reload) {
        if (reload) {
            showLoading();
        }

        switch (listType) {
            case 3:
                presenter.loadSectionTopics(true, sectionId, "");
                break;
            case 2:
                presenter.loadUserTopics(true, userId, "1", "");
                break;
            case 4: {
                presenter.loadTopicList(true,sectionId,"");
                break;
            }
        }
    }

    @Override
    public void onStateViewFound(View view, int viewState) {
        super.onStateViewFound(view, viewState);
        // -3 is the empty-data state
        if (viewState == -3) {
            TextView contentText = (TextView) findView(R.id.widget_text_content);
            // Mode 2 shows no_publish_hint, mode 4 no_essence_hint and every other mode net_err;
            // e.g. an empty mode-3 section shows net_err.
            contentText.setText(listType != 2 ? listType != 4 ? R.string.net_err : R.string.no_essence_hint : R.string.no_publish_hint);
        }
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // super.onLoadMore runs first, then the mode-specific next-page request.
        loadMore();
    }

    @NonNull
    private Animation createShowAnimation(final View v, final float fromY, final float fromX) {
        Animation anim = new TranslateAnimation(fromX, 0, fromY, 0);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        return anim;
    }

    /**
     * Cursor for modes 3 and 4: "-1" for an empty list or when the last item is not a
     * JSONTopicItem, otherwise its lastDiscussTime as text, e.g. 12345 gives "12345".
     */
    private String getLastDiscussTime() {
        if(adapter.getData().isEmpty()) {
            return "-1";
        }else {
            Object item = adapter.getLastItem();
            if(item instanceof JSONTopicItem) {
                return item instanceof JSONTopicItem ? "" + ((JSONTopicItem)item).lastDiscussTime : "-1";
            }else {
                return "-1";
            }
        }
    }

    /**
     * Cursor for mode 2, where rows are TopicListData wrappers: the wrapped item's time as text,
     * or "-1" for an empty list, a non-wrapper last item or a wrapper without an item.
     */
    private String getLastTopicTime() {
        if (adapter.getData().isEmpty()) {
            return "-1";
        } else {
            Object item = adapter.getLastItem();
            if (item instanceof NewTopicListAdapter.TopicListData) {
                JSONTopicItem jsonTopicItem = ((NewTopicListAdapter.TopicListData) item).item;
                return jsonTopicItem == null ? "-1" : item instanceof NewTopicListAdapter.TopicListData ? "" + jsonTopicItem.time : "-1";
            } else {
                return "-1";
            }
        }
    }


    @Override
    public void onTopicSectionLoaded(JSONTopicSection section) {
        sectionInfo = section;
        updateHeader();
        if(section.sectionName != null) {
            getToolbar().setTitle(section.sectionName);
        }
    }

    @NonNull
    private Animation createHideAnimation(final View v, final float toY, final float toX) {
        Animation anim = new TranslateAnimation(0, toX, 0, toY);
        anim.setDuration(300);
        anim.setFillAfter(false);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }
        });
        return anim;
    }

    /**
     * Fires an async request for credit info. Only a non-null success result updates the fields; a
     * failure leaves creditCode at "-1", so the next fab tap tries again.
     */
    private void loadCredit() {
        NetApi<JSONSquareCount> api = new NetApi<JSONSquareCount>() {
            @Override
            protected void onSuccess(JSONSquareCount result) {
                if (result != null) {
                    creditCode = result.getExtraCode();
                    creditErrorMessage = result.getExtraApiErrorMessage();
                }
            }
        };
        api.setUrl(ApiUrls.SQUARE_COUNT);
        api.get();
        Net.executeAsync(api);
    }

    private void updateHeader() {
        // Runs only once both the header view (mode 3) and the section data exist; called from
        // both sides, so it fills the header whenever the second one arrives.
        if(headerView != null && sectionInfo != null) {
            Context ctx = headerView.getContext();
            ImageView header = (ImageView)headerView.findViewById(R.id.section_img);
            TextView info1 = (TextView)headerView.findViewById(R.id.section_info1);
            TextView info3 = (TextView)headerView.findViewById(R.id.section_info3);

            // Section image is fetched at 50dp by 50dp with a default logo as placeholder.
            NetworkImageFetcher.displayImageWithFlag(sectionInfo.photoUrl, header, R.drawable.defalt_logo_round, Utils.dipToPx(ctx,50),Utils.dipToPx(ctx,50), true);

            String count1 = String.valueOf(HTUtils.formatNumber(sectionInfo.totalUserCount));
            String count2 = String.valueOf(HTUtils.formatNumber(sectionInfo.topicCount));
            String info1Msg1 = ctx.getString(R.string.section_info1, count2, count1);
            SpannableString spannableString = new SpannableString(info1Msg1);
            // Each number is located in the formatted text so that only the digits are colored.
            // The second search starts after the first number, so equal counts, e.g. "12" and
            // "12", color two separate occurrences rather than the same one twice.
            int index = info1Msg1.indexOf(count2);

            spannableString.setSpan(new ForegroundColorSpan(0xffff7063), index, index + count2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            index = info1Msg1.indexOf(count1, index + count2.length());
            spannableString.setSpan(new ForegroundColorSpan(0xffff7063), index, index + count1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            info1.setText(spannableString);

            StringBuilder sb = new StringBuilder();
            if(sectionInfo.managers != null) {
                String nameDivider = ctx.getString(R.string.name_divider);
                for(JSONUser user:sectionInfo.managers) {
                    sb.append(user.nickName).append(nameDivider);
                }

                if(sb.length() > 0) {
                    sb.deleteCharAt(sb.length()-1);
                }
            }
            // The section summary is formatted into the third info line.
            info3.setText(ctx.getString(R.string.section_info3, sectionInfo.summary));
        }
    }

    @Override
    public void onTopicDelete(final Object data, final JSONTopicItem topicItem) {
        Single.create(new SingleOnSubscribe<JSONBase>() {
            @Override
            public void subscribe(SingleEmitter<JSONBase> emitter) throws Exception {
                if (getActivity() == null) {
                    emitter.onError(new Exception(""));
                    return;
                }
                JSONBase base = TopicApis.deleteTopic(getActivity(), topicItem.id);
                if (base != null) {
                    emitter.onSuccess(base);
                } else {
                    emitter.onError(new SocketTimeoutException());
                }
            }
        }).subscribeOn(SchedulerProvider.getIoScheduler()).observeOn(SchedulerProvider.getMainScheduler()).subscribe(new BaseSingleObserver<JSONBase>(this) {
            @Override
            public void onSuccess(JSONBase base) {
                super.onSuccess(base);
                // On success the topic_change broadcast also reaches this fragment's own receiver
                // and sets needRefresh, so the next onResume reloads the first page. The row is
                // removed at once, and the empty state is shown if it was the last one.
                if (base.isSuccess()) {
                    CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.dynamic_delete_succeeded);
                    Intent intent = new Intent();
                    intent.setAction("com.netease.huatian.action.topic_change");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    adapter.removeItem(data);
                    if (adapter.isDataEmpty()) {
                        showEmpty();
                    }
                } else {
                    // A response the server marks as failed shows its error message, and the list
                    // is left unchanged.
                    ToastUtils.showBaseErrorToast(base);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtils.showThrowableToast(e);
            }
        });
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Retry is the only caller besides the first load that passes reload=true and so shows the
        // loading state.
        loadTopics(true);
    }

    @Override
    public void onTopicsAppended(boolean isRefresh, List list) {
        this.needRefresh = false;
        loadData2(isRefresh, list);
        onTaskResult(isRefresh, 1);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onFragmentViewCreated, so the receiver does not outlive
        // the fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(changeReceiver);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Pull-to-refresh reloads the first page without the full loading state.
        loadTopics(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after a topic or comment change broadcast; onTopicsAppended clears the flag
        // once fresh data arrives.
        if (needRefresh) {
            loadTopics(false);
        }
    }

    @Override
    public void onTopicListError(boolean isRefresh, Throwable e) {
        onTaskResult(isRefresh, 2);
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        IntentFilter filter = new IntentFilter("com.netease.huatian.action.topic_change");
        filter.addAction("com.netease.huatian.action.topic_comment_change");
        // Registered here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(changeReceiver, filter);
        findView(getStateViewContainerId()).setBackgroundColor(Color.parseColor("#fefdfb"));
        getRecyclerView().setBackgroundColor(Color.WHITE);
        // Enables load-more so onLoadMore can request further pages.
        getRefreshLayout().setLoadEnable(true);
        // The presenter must exist before any loadTopics call below.
        presenter = new TopicListPresenter(this);
        switch (listType) {
            case 2: {
                // NewTopicListAdapter is typed as its parent so the setSelf and setCallback calls
                // apply. The callback routes deletes to onTopicDelete.
                NewSectionTopicListAdapter topicAdapter = new NewTopicListAdapter(getContext(), null, "topic_from_involved");
                adapter = topicAdapter;
                topicAdapter.setDeletable(isSelf);
                topicAdapter.setCallback(this);
                setAdapter(adapter);
                setDataHandler(new DefaultDataHandler<>(adapter, 10));
                loadTopics(true);
                // The publish fab is only for the user's own topic list, and only when the root is
                // a CoordinatorLayout; credit info is fetched ahead of the first tap.
                if (isSelf) {
                    View rootContent = findView(R.id.widget_root_content);
                    if (rootContent instanceof CoordinatorLayout) {
                        loadCredit();
                        FabHelper helper = new FabHelper();
                        helper.addFab(getContext(), (CoordinatorLayout) rootContent, getRecyclerView());
                        helper.getFabButton().setBackgroundResource(R.drawable.square_action_btn_bg);
                        helper.getFabButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog opens at once with the current values and does not
                                // wait for the retry to finish.
                                if ("-1".equals(creditCode)) {
                                    loadCredit();
                                }
                                new TopicFabUtil().showPublishDialog(getActivity(), creditCode, creditErrorMessage);
                            }
                        });
                    }
                }
                break;
            }
            case 3:
                adapter = new NewSectionTopicListAdapter(getContext(), "topic_from_section");
                // The header is added before setAdapter and filled by updateHeader if the section
                // data is already present; otherwise onTopicSectionLoaded fills it later.
                headerView = View.inflate(getActivity(), R.layout.topic_section_header, null);
                adapter.addHeaderView(headerView);
                // The publish buttons are placed in the state view container, which this cast
                // requires to be a FrameLayout.
                setupFloatingButtons((FrameLayout) findView(getStateViewContainerId()));
                getRecyclerView().setBackgroundColor(Color.WHITE);
                setAdapter(adapter);
                setDataHandler(new DefaultDataHandler<>(adapter, 10));
                updateHeader();
                loadTopics(true);
                break;
            case 4:
                getRecyclerView().setBackgroundColor(Color.WHITE);
                setAdapter(adapter = new NewSectionTopicListAdapter(getContext(), "topic_from_essence"));
                setDataHandler(new DefaultDataHandler<>(adapter, 10));
                loadTopics(true);
                break;
            default:
                // Any unknown list type closes the hosting activity.
                finishActivity();
                break;
        }
    }

    @Override
    public void onTopicListLoaded(JSONTopicList list) {
    }
}

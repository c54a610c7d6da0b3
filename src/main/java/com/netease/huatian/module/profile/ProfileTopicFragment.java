/*
 * Shows one user's own topics and the topics they took part in, with a per-user file cache in
 * front of the network. When the view is created, the cached TopicMainData for userId is read and
 * drawn at once, and then a refresh asks the presenter for fresh data. The presenter answers
 * through showInvolvedTopics or showEmptyState, and the data is written back to the cache in
 * onDestroyView. A local broadcast only marks topics as changed; the reload happens on the next
 * onResume. Deleting, the praise/reply callbacks and publishing are wired up only when the viewed
 * user is the session owner.
 */
package com.netease.huatian.module.profile;

import android.app.Activity;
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
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.util.BaseSingleObserver;
import com.netease.huatian.base.view.CustomPopWindow;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONInvolvedTopics;
import com.netease.huatian.jsonbean.JSONInvovledTopicList;
import com.netease.huatian.jsonbean.JSONSerializeHelper;
import com.netease.huatian.jsonbean.JSONTopicComment;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.module.profile.contract.ProfileTopicContract;
import com.netease.huatian.module.profile.presenter.ProfileTopicPresenter;
import com.netease.huatian.module.profile.view.TopicFabUtil;
import com.netease.huatian.module.publish.topic.InvolvedTopicFragment;
import com.netease.huatian.module.publish.topic.PublishTopicFragment;
import com.netease.huatian.module.publish.topic.PublishVoteFragment;
import com.netease.huatian.module.publish.topic.TopicApis;
import com.netease.huatian.module.publish.topic.TopicListFragment;
import com.netease.huatian.module.publish.topic.TopicPageAdapter;
import com.netease.huatian.module.publish.topic.adapter.NewInvolvedTopicAdapter;
import com.netease.huatian.module.publish.topic.adapter.NewSectionTopicListAdapter;
import com.netease.huatian.module.publish.topic.adapter.NewTopicMergeAdapter;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.CreditLimitedUtil;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.widget.FabHelper;
import com.netease.huatian.widget.fragment.RecyclerRefreshFragment;
import com.netease.router.annotation.RouteNode;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.Serializable;
import java.net.SocketTimeoutException;

@RouteNode
public class ProfileTopicFragment extends RecyclerRefreshFragment<Object>
        implements ProfileTopicContract.View, NewSectionTopicListAdapter.Callback, NewInvolvedTopicAdapter.PraiseOrReplyListener {

    /**
     * Built on the first tap of the toolbar publish icon and reused on later taps.
     */
    private CustomPopWindow popWindow;

    /**
     * The cached payload, stored per user through JSONSerializeHelper. The fixed serialVersionUID
     * keeps older cache files readable while the fields stay compatible.
     */
    private static class TopicMainData implements Serializable {
        private static final long serialVersionUID = -3504201862108156791L;
        private JSONInvolvedTopics mInvolvedTopics;
    }

    /**
     * userId serves both as the request parameter and as the cache file key.
     */
    private String userId = "";
    private String userName = "";
    private boolean isMine;
    private int gender;
    /**
     * Set by changeReceiver and cleared in onResume, so several broadcasts in a row cause only one
     * reload.
     */
    private boolean topicChanged = false;
    /**
     * These come from the latest load and are passed to the credit-limit checks before publishing.
     * When the view is created or destroyed they are reset to "-1" and "".
     */
    private String extraCode;
    private String extraErrorMessage;
    private ProfileTopicContract.Presenter presenter;
    private NewTopicMergeAdapter mergeAdapter;
    private TopicMainData topicData;

    /**
     * The bundle keys here must match the ones read in handleArguments.
     */
    public static Intent createIntent(Context context, String userId, String userName, int gender) {
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putString("user_name", userName);
        args.putInt("user_gender", gender);

        return SingleFragmentHelper.createIntent(context, ProfileTopicFragment.class, args, null,
                BaseFragmentActivity.class);
    }

    @Override
    protected void handleArguments(@NonNull Bundle arguments) {
        super.handleArguments(arguments);

        userId = arguments.getString("user_id");
        userName = arguments.getString("user_name");
        // The viewer counts as the owner when the session token equals userId. isMine then enables
        // the delete, publish and callback wiring.
        isMine = Utils.getSessionToken().equals(userId);
        gender = arguments.getInt("user_gender");
    }

    @Override
    public void onStateViewFound(View view, int viewState) {
        super.onStateViewFound(view, viewState);

        //配置空页提示文字
        if (viewState == -3) {
            TextView emptyTip = (TextView) findView(R.id.widget_text_content);
            // The subject word is "您" for the owner. Otherwise gender 1 picks the his string and
            // any other value, such as 2, picks the her string.
            String faceWord = isMine ? "您" : gender == 1 ? getString(R.string.his_string) : getString(R.string.her_string);
            emptyTip.setText(String.format(getString(R.string.profile_empty_topic), faceWord));
        }
    }

    /**
     * Owner only. Uses a floating button when the root is a CoordinatorLayout, and otherwise falls
     * back to the toolbar icon with its popup.
     */
    private void setupFab() {
        if (isMine) {
            View content = findView(R.id.widget_root_content);
            if (content instanceof CoordinatorLayout) {
                FabHelper fabHelper = new FabHelper();
                fabHelper.addFab(getContext(), (CoordinatorLayout) content, getRecyclerView());
                fabHelper.getFabButton().setBackgroundResource(R.drawable.square_action_btn_bg);
                fabHelper.getFabButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new TopicFabUtil().showPublishDialog(getActivity(), extraCode, extraErrorMessage);
                    }
                });
            } else {
                addPublishAction();
            }
        }
    }

    /**
     * Registered in onFragmentViewCreated and unregistered in onDestroy. It only records the
     * change, so no load starts while the fragment is in the background.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.netease.huatian.action.topic_change".equals(action)
                    || "com.netease.huatian.action.topic_comment_change".equals(action)
                    ) {
                topicChanged = true;
            }
        }
    };
    private TopicPageAdapter.TopicPageAdapterListener pageListener
            = new TopicPageAdapter.TopicPageAdapterListener() {
        @Override
        public void onPageCreated(int sectionIndex) {

        }

        @Override
        public void onPullRefresh(int sectionIndex, int completeCode) {

        }

        @Override
        public void onLoadMore(int sectionIndex) {

        }

        @Override
        public void onScrollStateChanged2(int dx, boolean isPullUp) {

        }

        // "mine_more" opens the full topic list with list_type 2, "discussed_more" opens the
        // involved-topic list, and any other id is ignored.
        @Override
        public void onTitleClick(String id) {
            if ("mine_more".equals(id)) {
                Bundle args = new Bundle();
                args.putInt("list_type", 2);
                args.putString("user_id", userId);
                args.putString("user_name", userName);

                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                        TopicListFragment.class.getName(), "TopicListFragment", args, null, BaseFragmentActivity.class);
                ProfileTopicFragment.this.startActivity(intent);
            } else if ("discussed_more".equals(id)) {
                Bundle args = new Bundle();
                args.putString("user_id", userId);
                args.putString("user_name", userName);

                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                        InvolvedTopicFragment.class.getName(), "InvolvedTopicFragment", args, null, BaseFragmentActivity.class);
                ProfileTopicFragment.this.startActivity(intent);
            }
        }
    };

    /**
     * Runs the delete on the IO scheduler and delivers the result on the main thread. On success
     * it shows a toast and reloads through setRefreshing2 plus onLoadMore; a server-side failure
     * shows the response's error toast instead.
     */
    @Override
    public void onTopicDelete(Object tag, final JSONTopicItem source) {
        Single.create(new SingleOnSubscribe<JSONBase>() {
            @Override
            public void subscribe(SingleEmitter<JSONBase> emitter) throws Exception {
                // This check runs on the IO thread. A detached fragment ends the call with an
                // error that has an empty message.
                if (getActivity() == null) {
                    emitter.onError(new Exception(""));
                    return;
                }

                JSONBase result = TopicApis.deleteTopic(getActivity(), source.id);
                if (result != null) {
                    emitter.onSuccess(result);
                } else {
                    // A null response is reported as a SocketTimeoutException, so the error toast
                    // treats it as a network failure.
                    emitter.onError(new SocketTimeoutException());
                }
            }
        }).subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONBase>(this) {
                    @Override
                    public void onSuccess(JSONBase result) {
                        super.onSuccess(result);

                        if (result.isSuccess()) {
                            CustomToast.showShortToast(R.string.dynamic_delete_succeeded);

                            //更新当前列表
                            ProfileTopicFragment.this.setRefreshing2(true);
                            ProfileTopicFragment.this.onLoadMore();
                        } else {
                            ToastUtils.showBaseErrorToast(result);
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
    public void onReply(JSONTopicComment tag, String msg) {

    }

    /**
     * Follows the same flow as onTopicDelete, but deletes the comment by source.comment.id, so
     * source.comment must be non-null.
     */
    @Override
    public void onDelete(final JSONInvovledTopicList.JSONInvolvedItem source) {
        Single.create(new SingleOnSubscribe<JSONBase>() {
            @Override
            public void subscribe(SingleEmitter<JSONBase> emitter) throws Exception {
                if (getActivity() == null) {
                    emitter.onError(new Exception(""));
                    return;
                }

                JSONBase result = TopicApis.deleteComment(getActivity(), source.comment.id);
                if (result != null) {
                   emitter.onSuccess(result);
                } else {
                    emitter.onError(new SocketTimeoutException());
                }
            }
        }).subscribeOn(SchedulerProvider.getIoScheduler())
            .observeOn(SchedulerProvider.getMainScheduler())
            .subscribe(new BaseSingleObserver<JSONBase>(this) {
                @Override
                public void onSuccess(JSONBase result) {
                    super.onSuccess(result);

                    if (result.isSuccess()) {
                        CustomToast.showShortToast(R.string.dynamic_delete_succeeded);

                        //更新当前列表
                        ProfileTopicFragment.this.setRefreshing2(true);
                        ProfileTopicFragment.this.onLoadMore();
                    } else {
                        ToastUtils.showBaseErrorToast(result);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    ToastUtils.showThrowableToast(e);
                }
            });
    }

    /**
     * Shows the loading view again before asking the presenter, which answers through
     * showInvolvedTopics or showEmptyState.
     */
    @Override
    public void onRetry() {
        showLoading();
        loadData();
    }

    /**
     * Redraws from the topicData already held, with no network request.
     */
    public void onDataChanged() {
        refreshTopics(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches both startActivityForResult calls in addPublishAction. Only a
        // RESULT_OK publish reloads and sets the activity result.
        if(requestCode == 10 && resultCode == Activity.RESULT_OK) {
            loadData();
            setActivityResult();
        }
    }

    @Override
    public void onPraise(JSONInvovledTopicList.JSONInvolvedItem source) {

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(changeReceiver);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Saves before resetting so the latest topics are cached for the next visit. The reset
        // clears the credit values from this view's lifetime.
        saveData();
        resetExtraValue();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before loading, so a broadcast that arrives during the load sets it
        // again for the next resume.
        if (topicChanged) {
            topicChanged = false;
            loadData();

            setActivityResult();
        }
    }

    @Override
    public void showInvolvedTopics(JSONInvolvedTopics involvedTopics) {
        // Keeps the credit values for the publish checks.
        extraCode = involvedTopics.getExtraCode();
        extraErrorMessage = involvedTopics.getExtraApiErrorMessage();

        // Storing the data in topicData is what lets saveData persist it.
        topicData.mInvolvedTopics = involvedTopics;

        refreshTopics(true);
    }

    /**
     * A failed load keeps topics already shown, from the cache or an earlier load; with nothing
     * shown yet the empty page replaces the loading view.
     */
    @Override
    public void showEmptyState() {
        if (mergeAdapter.isDataEmpty()) {
            showEmpty();
        }
    }

    /**
     * saveData only decides whether an empty result shows the empty page. The cache render passes
     * false, so an empty cache leaves the loading view up until the network answers.
     */
    private void refreshTopics(boolean saveData) {
        mergeAdapter.setTopics(topicData.mInvolvedTopics);

        //根据返回结果切换空页面&内容页面
        if (mergeAdapter.isDataEmpty()) {
            if (saveData) {
                showEmpty();
            }
        } else {
            showContent();
        }

        setTaskComplete(true);

        setLoadEnable2(false);
    }

    private void addPublishAction() {
        ImageView menu = new ImageView(getContext());
        menu.setImageResource(R.drawable.publish_topic_center);
        // Adds a 50 by 50 dp icon at the end of the toolbar.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(DpAndPxUtils.dpToPx(50f), DpAndPxUtils.dpToPx(50f), Gravity.END);
        getToolbar().addView(menu, params);

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWindow == null) {
                    CustomPopWindow.PopupWindowBuilder builder = new CustomPopWindow.PopupWindowBuilder(getContext());
                    builder.size(DpAndPxUtils.dpToPx(150f), ViewGroup.LayoutParams.WRAP_CONTENT);
                    builder.setView(R.layout.view_pop_profile_topic);
                    popWindow = builder.create();

                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shared listener checks the credit limit with the stored values
                            // first; if the check returns false, neither the topic nor the vote
                            // screen opens.
                            if (!CreditLimitedUtil.checkCreditLimited(getActivity(), extraErrorMessage, extraCode)) {
                                return;
                            }

                            switch (v.getId()) {
                                case R.id.tv_topic:
                                    AnchorUtil.report(getActivity(), "topic", "topic_post_profile");

                                    Intent intentTopic = SingleFragmentHelper.createIntentByName(getActivity(),
                                            PublishTopicFragment.class.getName(), "PublishTopicFragment", null, null, BaseFragmentActivity.class);
                                    startActivityForResult(intentTopic, 10);
                                    popWindow.dismiss();
                                    break;
                                case R.id.tv_vote:
                                    AnchorUtil.report(getActivity(), "vote", "add_vote_profile_topic");

                                    Intent intentVote = SingleFragmentHelper.createIntentByName(getActivity(),
                                            PublishVoteFragment.class.getName(), "PublishVoteFragment", null, null, BaseFragmentActivity.class);
                                    startActivityForResult(intentVote, 10);
                                    popWindow.dismiss();
                                    break;
                            }
                        }
                    };
                    View view = popWindow.getPopupWindow().getContentView();
                    view.findViewById(R.id.tv_topic).setOnClickListener(listener);
                    view.findViewById(R.id.tv_vote).setOnClickListener(listener);
                }

                // This lines the popup's right edge up with the toolbar's. For example, a 1080 px
                // toolbar with a 450 px content view gives an offset of 630 px, and the -6 dp
                // lifts the popup slightly over the toolbar.
                int offset = getToolbar().getWidth() - popWindow.getPopupWindow().getContentView().getWidth();
                popWindow.showAsDropDown(getToolbar(), offset, -DpAndPxUtils.dpToPx(6f));
            }
        });
    }

    private void loadData() {
        presenter.loadInvolvedTopics(getActivity(), userId);
    }

    private void resetExtraValue() {
        extraCode = "-1";
        extraErrorMessage = "";
    }

    /**
     * Falls back to an empty holder, so topicData is never null after this and refreshTopics can
     * use it directly.
     */
    protected void restoreSavedData() {
        showLoading();

        topicData = JSONSerializeHelper.readFromFile(TopicMainData.class, userId);
        if(topicData == null) {
            topicData = new TopicMainData();
        }
    }

    /**
     * The null check covers a view destroyed before restoreSavedData ran.
     */
    protected void saveData() {
        if(topicData != null) {
            JSONSerializeHelper.writeToFile(topicData, userId);
        }
    }

    @Override
    public int getLayoutResId() {
        return super.getLayoutResId();
    }

    /**
     * Sets result 3002 on the host activity whenever topics were reloaded after a broadcast or a
     * successful publish.
     */
    public void setActivityResult(){
        if(getActivity()!=null){
            getActivity().setResult(3002);
        }
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);

        final IntentFilter filter = new IntentFilter("com.netease.huatian.action.topic_change");
        filter.addAction("com.netease.huatian.action.topic_comment_change");

        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(changeReceiver, filter);

        //调整状态提示View的背景
        View stateView = findView(getStateViewContainerId());
        // Sets a warm off-white background behind the loading, empty and error views.
        stateView.setBackgroundColor(Color.parseColor("#fefdfb"));

        //调整列表背景颜色为白色
        getRecyclerView().setBackgroundColor(Color.WHITE);

        // Order matters here: the cache is read before the adapter is built, and the adapter must
        // exist before refreshTopics(false) draws the cached topics. Only after that does
        // startRefresh begin the network load.
        restoreSavedData();
        resetExtraValue();

        presenter = new ProfileTopicPresenter(this);
        if (isMine) {
            getToolbar().setTitle(ResUtil.getString(R.string.profile_topic_title_mine));
        } else {
            getToolbar().setTitle(getString(R.string.profile_topic_title_other, userName));
        }

        mergeAdapter = new NewTopicMergeAdapter(getContext(),
                pageListener, "topic_from_profile", userId, gender);
        // The delete and praise/reply callbacks are attached only for the owner, so other viewers
        // never trigger onTopicDelete or onDelete.
        if (isMine) {
            mergeAdapter.getTopicAdapter().setDeletable(isMine);
            mergeAdapter.getTopicAdapter().setCallback(this);
            mergeAdapter.getInvolvedAdapter().setPraiseOrReplyListener(this);
        }
        setupFab();
        setAdapter(mergeAdapter);

        //刷新页面
        refreshTopics(false);
        //加载数据
        startRefresh();

        //打点计数
        AnchorUtil.onEvent("my_topic_enter");
    }
}

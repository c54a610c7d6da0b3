/*
 * Shows the key tab as one flat list that mixes String section titles with use-key and obtain-key
 * beans. loadKeys builds this list in a fixed order: for each non-empty group, its title and then
 * its items. CoinAdapter gives String entries their own divider view type. Taps on an item's
 * action button either open its link, refreshing when the opened screen returns, or claim a
 * completed task's reward through receiveReward, which refreshes on success. The public static
 * keyCount is read by both onItemClick and ItemHolder.bindUseKeys, so a use-key button's look and
 * its click follow the same count.
 */
package com.netease.huatian.module.profile.riches;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.ShapeUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.WelfareAwardResult;
import com.netease.huatian.module.profile.riches.bean.JSONKey;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.base.DefaultDataHandler;
import com.netease.huatian.widget.base.TaskState;
import com.netease.huatian.widget.fragment.RecyclerRefreshFragment;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * Typed on Object because the list holds String titles as well as two bean types.
 */
public class KeyTabFragment extends RecyclerRefreshFragment<Object> {

    /**
     * Static, so one value serves every instance and every holder. At 0 or below, use-key buttons
     * are drawn gray and clicks on them do nothing.
     */
    public static int keyCount;
    /**
     * Converted from 12dp to pixels once, when the class is initialized. It is used for the gray
     * rounded button background.
     */
    private static final int cornerRadius = DpAndPxUtils.dpToPx(12.0F);
    /**
     * Created in onFragmentViewCreated. onItemClick reads items from it by position.
     */
    private CoinAdapter adapter;

    @Override
    public void onRefresh() {
        loadKeys(true);
    }

    /**
     * Fetches the key data and flattens it into the list passed to loadData2. The refresh flag
     * goes unchanged to loadData2 and onTaskResult.
     */
    private void loadKeys(final boolean refresh) {
        HTRetrofitApi.getService().getAssetsKey()
                .compose(SchedulerProvider.<JSONKey>ioToMainTransformer())
                .subscribe(new SingleObserver<JSONKey>() {
                    public void onSubscribe(Disposable d) {
                        // Registers the subscription with the base class through addDisposable.
                        addDisposable(d);
                    }

                    public void onError(Throwable e) {
                        // Both callbacks do nothing when the activity is unusable by the time the
                        // response arrives.
                        if (Utils.isActivityUnusable(getActivity())) {
                            return;
                        }
                        onTaskResult(refresh, TaskState.classifyError(e));
                    }

                    public void onSuccess(JSONKey result) {
                        if (Utils.isActivityUnusable(getActivity())) {
                            return;
                        }
                        // A null or unsuccessful result returns early. It leaves the current list
                        // unchanged and reports a failed task state.
                        if (result == null || !result.isSuccess()) {
                            onTaskResult(refresh, TaskState.FAIL);
                            return;
                        }

                        // Each group is added only if it is non-null and non-empty, with its title
                        // first. With two use items and no obtain items, the list is ["钥匙可用于", u1,
                        // u2]. With both groups empty, the list is empty and is still passed to
                        // loadData2.
                        ArrayList<Object> list = new ArrayList<>();
                        if (result.getUserKeysItems() != null && !result.getUserKeysItems().isEmpty()) {
                            list.add("钥匙可用于");
                            list.addAll(result.getUserKeysItems());
                        }
                        if (result.getObtainKeysItems() != null && !result.getObtainKeysItems().isEmpty()) {
                            list.add("获取钥匙");
                            list.addAll(result.getObtainKeysItems());
                        }
                        loadData2(refresh, list);
                        // Reports state 1, then turns pull-to-refresh off. Later reloads come from
                        // onRefresh, which is called by onLazyLoad, by a navigation result or by a
                        // claimed reward.
                        onTaskResult(refresh, 1);
                        setRefreshEnable2(false);
                        // 通知其他页面钥匙数据已更新
                        SFBridgeManager.send(1102, result);
                    }
                });
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public void onLazyLoad() {
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        loadKeys(false);
    }

    /**
     * Only a click whose view id is tv_goto can set an action, so a click on the rest of the row
     * does nothing. A use item opens its link only when keyCount is above 0. An obtain item opens
     * its link if its task is unstarted, claims the reward and returns if the task is completed,
     * and does nothing in any other state.
     */
    @Override
    public void onItemClick(View v, int position) {

        if (ClickUtil.isFastClick()) {
            return;
        }
        Object data = adapter.getItem(position);
        final int id = v.getId();
        String action = "";
        if (id == R.id.tv_goto) {
            if (data instanceof JSONKey.UseKeysItemsBean && keyCount > 0) {
                action = ((JSONKey.UseKeysItemsBean) data).getLink();
            } else if (data instanceof JSONKey.ObtainKeysItemsBean) {
                JSONKey.ObtainKeysItemsBean item = (JSONKey.ObtainKeysItemsBean) data;
                if (item.isTaskUnStart()) {
                    action = item.getLink();
                } else if (item.isTaskCompleted()) {
                    receiveReward(item.getType());
                    return;
                }
            }
        }

        if (StringUtils.isNotEmpty(action)) {
            Postcard router = Router.build(action);
            router.setFrom("welfare");
            // The callback refreshes on any result, whatever the request code or intent, so the
            // list picks up changes made on the opened screen.
            router.navigateForResult(getContext(), new ResultAction() {
                @Override
                public void onResult(int requestCode, Intent data) {
                    onRefresh();
                }
            });
        }
    }

    /**
     * Claims the reward for the task type of a completed obtain item. Success reloads the list
     * through onRefresh. An unsuccessful result shows its apiErrorMessage, and a null result or a
     * request error shows the net_err toast.
     */
    private void receiveReward(int type) {
        HTRetrofitApi.getService().getWelfareAward(type)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<WelfareAwardResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(WelfareAwardResult result) {
                        if (result != null && result.isSuccess()) {
                            onRefresh();
                        } else if (result != null) {
                            CustomToast.showShortText(result.apiErrorMessage);
                        } else {
                            CustomToast.showShortToast(R.string.net_err);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CustomToast.showShortToast(R.string.net_err);
                    }
                });

    }

    /**
     * Gives the list a white background and wires the adapter and data handler, before showing the
     * loading view and turning load-more off.
     */
    @Override public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);

        getRecyclerView().setBackgroundColor(Color.WHITE);
        adapter = new CoinAdapter(getContext());
        setAdapterWithListeners(adapter, true);
        setDataHandler(new DefaultDataHandler<Object>(adapter, 20));
        showLoading();
        setLoadEnable2(false);
    }

    @Override
    public int getLoadingLayoutRes() {
        return R.layout.state_loading_top;
    }



    @Override
    public int getNoNetworkLayoutRes() {
        return R.layout.state_no_network_top;
    }

    @Override
    public int getEmptyLayoutRes() {
        return R.layout.state_empty_top;
    }

    @Override
    public int getErrorLayoutRes() {
        return R.layout.state_no_network_top;
    }

    /**
     * A separate class from CoinTabFragment.CoinAdapter, despite the shared name. It renders
     * String entries as dividers, and both key bean types with one shared item layout.
     */
    public static class CoinAdapter extends ListAdapter<Object> {
        // 字符串条目作为分组标题
        int dividerViewType = 101;

        public CoinAdapter(Context context) {
            super(context);
        }

        @Override
        public int getBasicItemType(int position) {
            Object data = getItem(position);
            if (data instanceof String) {
                return dividerViewType;
            }
            return super.getBasicItemType(position);
        }

        @Override
        public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            // Builds a divider holder for dividerViewType and a list_item_my_key holder for every
            // other type.
            if (viewType == dividerViewType) {
                return new DividerHolder(parent.getContext());
            }
            return new ItemHolder(inflateItemView(R.layout.list_item_my_key, parent));
        }

        /**
         * Public so that CoinTabFragment can use it as its header. The layout is inflated with no
         * parent, so layout params are set here to full width and wrapped height.
         */
        public static class DividerHolder extends ItemViewHolder<Object> {
            TextView titleView;
            public DividerHolder(Context context) {
                super(LayoutInflater.from(context).inflate(R.layout.item_riches_divider, null));
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                titleView = (TextView) findView(R.id.tv_title);
            }
            @Override

            public void bindView(Context c, Object item, int position) {
                // Shows item.toString(), which for the String titles is the title itself. A null
                // item leaves the old text.
                if (item != null) {
                    titleView.setText(item.toString());
                }
            }
        }

        /**
         * Shared by all holders and built on first use by getKeyIcon.
         */
        static Drawable keyIcon;

        static Drawable getKeyIcon() {
            if (keyIcon == null) {
                keyIcon = ResUtil.getDrawable(R.drawable.icon_welfare_key);
                // Bounds are set to the intrinsic size because setCompoundDrawables draws only
                // drawables that already have bounds.
                keyIcon.setBounds(0, 0, keyIcon.getIntrinsicWidth(), keyIcon.getIntrinsicHeight());
            }
            return keyIcon;
        }

        static class ItemHolder extends ItemViewHolder<Object> {
            ImageView iconView;
            TextView actionText;
            TextView coinText;
            TextView actionButton;

            public ItemHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.item_img);
                actionText = (TextView) itemView.findViewById(R.id.tv_action);
                coinText = (TextView) itemView.findViewById(R.id.tv_coin);
                actionButton = (TextView) itemView.findViewById(R.id.tv_goto);
                // Registers the action button through bindClickListener. onItemClick then tells
                // button clicks apart by the tv_goto id.
                bindClickListener(actionButton);
            }

            @Override
            public void bindView(Context context, Object item, int pos) {
                // Entries of any other type leave the view unchanged.
                if (item instanceof JSONKey.UseKeysItemsBean) {
                    bindUseKeys(context, (JSONKey.UseKeysItemsBean) item);
                } else if (item instanceof JSONKey.ObtainKeysItemsBean) {
                    bindObtainKeys(context, (JSONKey.ObtainKeysItemsBean) item);
                }
            }

            /**
             * Loads the icon without checking whether the URL is empty. The count is shown in the
             * fixed color #FE855A with the key icon, so a count of 3 shows "3把钥匙". The button
             * follows the task state: unstarted and completed tasks use bg_riches_btn, and
             * finished tasks use the gray rounded shape. A task in none of these states keeps
             * whatever the recycled holder showed before.
             */
            void bindObtainKeys(Context context, JSONKey.ObtainKeysItemsBean item) {
                {
                    Builder builder = ImageLoaderApi.Default.fromContext(context);
                    builder.setUrl(item.getImageUrl());
                    builder.into(iconView);
                }

                actionText.setText(item.getName());
                coinText.setText(String.valueOf(item.getCount()) + "把钥匙");
                coinText.setTextColor(Color.parseColor("#FE855A"));
                coinText.setCompoundDrawables(getKeyIcon(), null, null, null);

                // Horizontal padding is set to 10dp, while the button's existing top and bottom
                // padding are kept.
                int padding = DpAndPxUtils.dpToPx(10.0F);
                actionButton.setPadding(padding, actionButton.getPaddingTop(), padding, actionButton.getPaddingBottom());

                if (item.isTaskUnStart()) {
                    actionButton.setBackgroundResource(R.drawable.bg_riches_btn);
                    actionButton.setText("去完成");
                    actionButton.setTextColor(ResUtil.getColor(R.color.white));
                } else if (item.isTaskCompleted()) {
                    actionButton.setBackgroundResource(R.drawable.bg_riches_btn);
                    actionButton.setTextColor(ResUtil.getColor(R.color.white));
                    actionButton.setText("可领取");
                } else if (item.isTaskFinished()) {
                    actionButton.setBackground(ShapeUtil.createRounded(0xFFD7D7D7, cornerRadius));
                    actionButton.setText("已领取");
                    actionButton.setTextColor(ResUtil.getColor(R.color.white));
                }
            }

            void bindUseKeys(Context context, JSONKey.UseKeysItemsBean item) {
                {
                    Builder builder = ImageLoaderApi.Default.fromContext(context);
                    builder.setUrl(item.getImageUrl());
                    builder.into(iconView);
                }
                // The button looks active only while keyCount is above 0, which matches the check
                // in onItemClick.
                if (keyCount > 0) {
                    actionButton.setBackgroundResource(R.drawable.bg_riches_btn);
                } else {
                    actionButton.setBackground(ShapeUtil.createRounded(0xFFD7D7D7, cornerRadius));
                }
                int padding = DpAndPxUtils.dpToPx(10.0F);
                actionButton.setPadding(padding, actionButton.getPaddingTop(), padding, actionButton.getPaddingBottom());

                actionText.setText(item.getName());
                coinText.setText(item.getDesc());
                coinText.setTextColor(ResUtil.getColor(R.color.tertiary_text_light));
                // The text color and compound drawable are reset because the same holder may have
                // shown an obtain item, with its colored count and key icon.
                coinText.setCompoundDrawables(null, null, null, null);
                // An empty action name falls back to the default "去使用" label.
                actionButton.setText(StringUtils.isEmpty(item.getActionName()) ? "去使用" : item.getActionName());
                actionButton.setTextColor(ResUtil.getColor(R.color.white));
            }
        }
    }
}

/*
 * Shows the user's coin asset items as a two-column grid under a full-width header row, where
 * tapping an item follows its action URL. onLazyLoad, onRefresh and a successful onPayResult all
 * call loadCoins(true), and onLoadMore calls loadCoins(false). Each result goes into the base
 * class through loadData2 and onTaskResult, and is also sent out through SFBridgeManager.
 * onFragmentViewCreated builds the adapter, the header and the data handler, so it has to run
 * before any load result or click uses adapter. The header row is built from KeyTabFragment's
 * DividerHolder.
 */
package com.netease.huatian.module.profile.riches;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.module.profile.riches.bean.JSONCoin;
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

/**
 * Items are JSONCoin.AssetItemsBean. The header from addHeaderDivider is added to the adapter
 * separately, and the grid's span lookup treats position 0 as that header.
 */
public class CoinTabFragment extends RecyclerRefreshFragment<JSONCoin.AssetItemsBean> {
    private View rootView;
    /**
     * Null until onFragmentViewCreated creates it. addHeaderDivider and onItemClick both read it.
     */
    private CoinAdapter adapter;

    @Override
    public boolean needsBridge() {
        return true;
    }

    /**
     * Fetches the whole asset list in one request. The refresh flag goes unchanged to loadData2
     * and onTaskResult, so the base class receives it on both success and error.
     */
    private void loadCoins(final boolean refresh) {
        HTRetrofitApi.getService().getHuataianAssets()
                .compose(SchedulerProvider.<JSONCoin>ioToMainTransformer())
                .subscribe(new SingleObserver<JSONCoin>() {
                    public void onSubscribe(Disposable d) {
                        // Registers the subscription with the base class through addDisposable.
                        addDisposable(d);
                    }

                    public void onError(Throwable e) {
                        // If the activity is unusable by the time the response arrives, both
                        // callbacks return without touching the list or the state views.
                        if (Utils.isActivityUnusable(getActivity())) {
                            return;
                        }
                        // TaskState.classifyError turns the throwable into the state value passed
                        // to onTaskResult.
                        onTaskResult(refresh, TaskState.classifyError(e));
                    }

                    public void onSuccess(JSONCoin result) {
                        if (Utils.isActivityUnusable(getActivity())) {
                            return;
                        }
                        loadData2(refresh, result.getAssetItems());
                        onTaskResult(refresh, 1);
                        // After a success, pull-to-refresh is turned off. Later reloads come only
                        // from onRefresh callers such as onLazyLoad and onPayResult.
                        setRefreshEnable2(false);

                        // 通知其他页面花田币数据已更新
                        SFBridgeManager.send(1101, result);
                    }
                });
    }
    /**
     * Item view of the header divider, set once in addHeaderDivider.
     */
    View headerView;
    /**
     * Reuses KeyTabFragment's DividerHolder to make a full-width title row, binds the title string
     * to it at position 0, and adds its itemView as the adapter header. It needs adapter to exist,
     * so onFragmentViewCreated calls it only after creating the adapter.
     */
    private void addHeaderDivider() {
        KeyTabFragment.CoinAdapter.DividerHolder holder = new KeyTabFragment.CoinAdapter.DividerHolder(getContext());
        headerView = holder.itemView;
        holder.bindView(getContext(), "花田币可用于", 0);
        adapter.addHeaderView(headerView);

    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public void onLoadMore() {
        loadCoins(false);
    }

    /**
     * Fast repeated clicks are dropped by ClickUtil.isFastClick. The instanceof check lets only
     * asset beans through, and a bean with an empty action URL does nothing. Otherwise the URL is
     * routed with "welfare" as its source.
     */
    @Override
    public void onItemClick(View v, int position) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        Object data = adapter.getItem(position);
        if (data instanceof JSONCoin.AssetItemsBean) {
            JSONCoin.AssetItemsBean item = (JSONCoin.AssetItemsBean) data;
            if (StringUtils.isNotEmpty(item.getActionUrl())) {
                Postcard router = Router.build(item.getActionUrl());
                router.setFrom("welfare");
                router.navigate(getContext());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * The first load goes through onRefresh, so it is a refresh load, loadCoins(true).
     */
    @Override
    public void onLazyLoad() {
        onRefresh();
    }

    /**
     * Reloads only when state is true. The action string is not checked.
     */
    public void onPayResult(boolean state, String action) {
        if (state) onRefresh();
    }

    @Override public void onRefresh() {
        loadCoins(true);
    }

    /**
     * Sets the grid layout before creating the adapter and adds the header before the data
     * handler. Then it shows the loading view and turns load-more off with setLoadEnable2(false).
     */
    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header at position 0 spans both columns. Every other position takes one of
                // the two columns.
                return position == 0 ? 2 : 1;
            }
        });
        getRecyclerView().setLayoutManager(gridLayoutManager);
        // 48dp of bottom padding with clipToPadding off lets the last row scroll clear of the
        // bottom edge, while content still draws inside the padding area.
        getRecyclerView().setPadding(0, 0, 0, DpAndPxUtils.dpToPx(48.0F));
        getRecyclerView().setClipToPadding(false);
        adapter = new CoinAdapter(getContext());
        setAdapterWithListeners(adapter, true);

        addHeaderDivider();
        setDataHandler(new DefaultDataHandler<JSONCoin.AssetItemsBean>(adapter, 20));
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

    /**
     * The error state reuses the no-network layout.
     */
    @Override
    public int getErrorLayoutRes() {
        return R.layout.state_no_network_top;
    }



    /**
     * Has a single data view type, and each item is inflated from list_item_my_coin.
     */
    public static class CoinAdapter extends ListAdapter<JSONCoin.AssetItemsBean> {
        public CoinAdapter(Context context) {
            super(context);
        }

        @Override
        public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(inflateItemView(R.layout.list_item_my_coin, parent));
        }

        /**
         * Looks up the icon, name and count views once, at construction, so bindView only sets
         * their content.
         */
        static class ItemHolder extends ItemViewHolder<JSONCoin.AssetItemsBean> {
            ImageView iconView;
            TextView actionText;
            TextView coinText;

            public ItemHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.item_img);
                actionText = (TextView) itemView.findViewById(R.id.tv_action);
                coinText = (TextView) itemView.findViewById(R.id.tv_coin);
            }

            @Override
            public void bindView(Context context, JSONCoin.AssetItemsBean item, int position) {
                if (item == null) {
                    return;
                }
                // The icon is loaded only when there is a URL. Otherwise iconView is cleared.
                if (!StringUtils.isEmpty(item.getImageUrl())) {
                    Builder builder = ImageLoaderApi.Default.fromContext(context);
                    builder.setUrl(item.getImageUrl());
                    builder.into(iconView);
                } else {
                    iconView.setImageDrawable(null);
                }
                actionText.setText(item.getName());
                coinText.setText(formatCount(item.getCount()));
            }

            /**
             * Returns the count as a span in which a trailing "起" character gets a 16dp absolute
             * size and color333333. For "100起", which has length 4, both spans cover index 3 to 4,
             * so only the last character changes. A count without that ending is returned
             * unstyled, and a null or empty count gives an empty span.
             */
            Spannable formatCount(String count) {
                if (StringUtils.isEmpty(count)) {
                    return new SpannableString("");
                }
                SpannableString spannableString = new SpannableString(count);
                // 如果结尾是“起”
                if (count.endsWith("起")) {
                    AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DpAndPxUtils.dpToPx(16.0F));
                    int end = count.length();
                    spannableString.setSpan(sizeSpan, end - 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(ResUtil.getColor(R.color.color333333)), end - 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return spannableString;
            }
        }
    }
}

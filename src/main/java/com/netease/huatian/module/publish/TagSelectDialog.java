/*
 * Bottom sheet that lets the user pick a trend tag. The list always begins with a custom-label
 * entry, followed by the server's recommended tags wrapped in '#'. The replace button reloads the
 * list, sending the timestamp from the previous reply. Choosing an entry sends its text, and
 * whether it was the custom entry, through SFBridgeManager and then closes the sheet. Only one
 * request runs at a time, and it is cancelled when the view is destroyed.
 */
package com.netease.huatian.module.publish;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONTrendTag;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.view.widget.FlowLayoutManager;
import com.netease.huatian.widget.listener.OnItemClickListener;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class TagSelectDialog extends BottomSheetDialogFragment {
    /**
     * Filled in place by refreshData, which then notifies the adapter; position 0 is always the
     * custom entry.
     */
    private List<String> tags = new ArrayList<>();
    /**
     * Sent with each request and replaced by the timestamp in each successful reply.
     */
    private long timestamp;
    private ListAdapter<String> adapter;
    /**
     * Subscription of the running request, or null when none is running.
     */
    private Disposable disposable;

    /**
     * Stores the starting timestamp in the arguments, where onCreateView reads it back.
     */
    public static TagSelectDialog newInstance(long timestamp) {

        TagSelectDialog dialog = new TagSelectDialog();
        Bundle arg = new Bundle();
        arg.putLong("timestamp", timestamp);
        dialog.setArguments(arg);
        return dialog;
    }

    /**
     * Cancels any running request, then fetches tags on the IO scheduler and handles the reply on
     * the main thread. A failed reply shows the server's error toast and a network error shows a
     * toast; both leave the current list as it is.
     */
    private void refreshData() {
        disposeRequest();
        HTRetrofitApi.getService().getRecommendTrendTags(17, timestamp).subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler()).subscribe(new SingleObserver<JSONTrendTag>() {
            @Override
            public void onSuccess(JSONTrendTag value) {
                if (value.isSuccess()) {
                    tags.clear();
                    tags.add(getString(R.string.custome_label));
                    timestamp = value.getTimestamp();
                    // A missing tag list still leaves the custom entry in place.
                    if (value.getTagList() != null) {
                        for (JSONTrendTag.Tag tag : value.getTagList()) {
                            tags.add("#" + tag.getName() + "#");
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showBaseErrorToast(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                CustomToast.showToastImmediately(getActivity(), R.string.net_err);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Kept so disposeRequest can cancel this request.
                disposable = d;
            }
        });
    }

    private void disposeRequest() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments, timestamp keeps its current value.
        if (getArguments() != null) {
            timestamp = getArguments().getLong("timestamp", 0);
        }
        View view = inflater.inflate(R.layout.dialog_tag_select, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        view.findViewById(R.id.tv_replace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        layoutManager.setSpacing(6);

        recyclerView.setLayoutManager(layoutManager);
        // The adapter must exist before refreshData runs, because onSuccess calls
        // notifyDataSetChanged on it.
        adapter = new TagSelectAdapter(getContext());
        adapter.setDataList(tags);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String label = tags.get(position);
                // The second argument is true only for the custom entry at position 0.
                SFBridgeManager.send(1110, label, position == 0);
                dismiss();
            }
        });
        refreshData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here stops a late reply from reaching this dialog once its view is gone.
        disposeRequest();
    }

    private static class TagSelectAdapter extends ListAdapter<String> {
        public TagSelectAdapter(Context context) {
            super(context);
        }

        @Override
        public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {

            return new LabelHolder(inflateItemView(R.layout.label_item, parent));
        }
    }

    private static class LabelHolder extends ItemViewHolder<String> {
        TextView label;

        public LabelHolder(View view) {
            super(view);
            label = (TextView) findView(R.id.label_tv);
            // Gives the item 10 dp of top and bottom padding and keeps its horizontal padding.
            int padding = DpAndPxUtils.dpToPx(10.0F);
            view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), padding);
        }

        @Override
        public void bindView(Context context, String item, int position) {
            super.bindView(context, item, position);
            label.setText(TextSpanEngine.getInstance(context).toSpannable(item));
            // Position 0 gets the custom background and text colour; every other position shares
            // the normal style.
            label.setBackgroundResource(position == 0 ? R.drawable.label_round_custom_bg : R.drawable.label_round_bg);
            label.setTextColor(ResourcesCompat.getColor(ResUtil.getResources(),
                    position == 0 ? R.color.label_custom_txt : R.color.label_txt, null));
        }
    }
}

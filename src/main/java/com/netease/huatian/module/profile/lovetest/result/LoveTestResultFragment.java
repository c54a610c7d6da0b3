/*
 * Screen that lists a user's love test results in a refreshable list, with the loading done by
 * LoveTestResultPresenter. On refresh, onRefresh removes the footer and asks the presenter to
 * load. showResults then fills the adapter, turns off paging and, after a refresh with no more
 * data, adds a footer linking to further tests. Returning from that screen may show a one-time
 * hint dialog and then refreshes. On the user's own profile, each row's checkbox asks the
 * presenter to change visibility, and the row changes only when updateTabState confirms. On other
 * users' profiles the checkbox is hidden and finished tests lose their button.
 */
package com.netease.huatian.module.profile.lovetest.result;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CheckableImageView;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.base.DefaultDataHandler;
import com.netease.huatian.widget.fragment.RecyclerRefreshFragment;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;
import com.netease.router.annotation.Autowired;
import com.netease.router.annotation.RouteNode;

import java.util.List;

@RouteNode
public class LoveTestResultFragment extends RecyclerRefreshFragment<LoveTestResultListBean.Result> implements
        LoveTestResultContract.View {
    private LoveTestResultContract.Presenter presenter;
    private View footerView;
    /**
     * Fixed once in onFragmentViewCreated, before the adapter exists, so every holder reads the
     * final value.
     */
    private boolean isSelfProfile = false;

    private LoveTestResultAdapter adapter;
    @Autowired
    String userId = "";

    @Override
    public String getTitle() {
        return getString(R.string.love_test_result);
    }

    private void addFooterView() {
        // Inflated with attachToRoot false because the adapter, not the RecyclerView, decides when
        // the footer is shown.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.love_test_result_foot_item_view,
                getRecyclerView(), false);
        View view = footerView.findViewById(R.id.love_test_result_find_more_test);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoveUniversity();
            }
        });
    }

    private void openLoveUniversity() {
        // The result code and intent are ignored: any return shows the hint, if allowed, and
        // reloads the list.
        Router.build("loveUniversity").navigateForResult(getContext(), new ResultAction() {
            @Override
            public void onResult(int resultCode, Intent intent) {
                showHintDialog();
                startRefresh();
            }
        });
    }

    private void showHintDialog() {
        // The hint is skipped once the stored flag is true. By default it is shown.
        if (PrefHelper.getBoolean2("pref_key_love_test_result_dialog_never_show", false))
            return;
        final CustomDialog dialog = new CustomDialog(getContext(), R.layout.love_test_result_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        final CheckableImageView checkView = (CheckableImageView) dialog
                .findViewById(R.id.love_test_result_dialog_check);
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkView.toggle();
            }
        });
        View confirmBtn = dialog.findViewById(R.id.love_test_result_dialog_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The preference is written on every dismissal, whether by confirm, back or touching
        // outside. It stores the checkbox state, so an unchecked box writes false and the hint
        // comes back next time.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PrefHelper.putBoolean3("pref_key_love_test_result_dialog_never_show",
                        checkView.isChecked());
            }
        });
        dialog.show();
    }

    @Override
    public void showResults(boolean isRefresh, List<LoveTestResultListBean.Result> listBeans, boolean hasMore) {
        loadData2(true, listBeans);
        // The second argument is 1 for a refresh and 2 otherwise.
        onTaskResult(true, isRefresh ? 1 : 2);
        // Paging is switched off after every result, so the list never asks for another page.
        setLoadEnable2(false);
        // The footer is added only at the end of a refresh that reports no more data, and
        // onRefresh removes it first, so a second refresh does not add it twice.
        if (isRefresh && !hasMore) {
            getRefreshLayout().setFooterAttached(false);
            adapter.addFooterView(footerView);
            adapter.setLoadState(0);
        }
    }

    @Override
    public void onRefresh() {
        // Relies on both adapter and footerView existing, which is why both are created before
        // startRefresh.
        adapter.removeFooterView(footerView);
        presenter.loadResults();
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        Router.inject(this);
        // An empty id, whether absent or injected as "", means the viewer's own results, and that
        // is why isSelfProfile is computed after this swap.
        if (TextUtils.isEmpty(userId)) {
            userId = Utils.getSessionToken();
        }
        isSelfProfile = TextUtils.equals(userId, Utils.getSessionToken());
        presenter = new LoveTestResultPresenter(this, userId);
        // Must exist before startRefresh(), since onRefresh and showResults use footerView.
        addFooterView();
        adapter = new LoveTestResultAdapter(getContext());
        setAdapter(adapter);
        getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (!(view.getLayoutParams() instanceof RecyclerView.LayoutParams))
                    return;
                // Example with three rows: row 0 gets 15 dp top and 15 dp bottom, row 1 gets 15 dp
                // bottom only, and row 2, the last by the adapter's item count, gets 80 dp bottom.
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                boolean isHead = position == 0;
                boolean isEnd = position == parent.getAdapter().getItemCount() - 1;
                outRect.top = isHead ? DpAndPxUtils.dpToPx(15) : 0;
                outRect.bottom = DpAndPxUtils.dpToPx(isEnd ? 80 : 15);
            }
        });
        setDataHandler(new DefaultDataHandler<LoveTestResultListBean.Result>(adapter, 0));
        setRefreshEnable2(false);
        startRefresh();
    }

    @Override
    public void updateTabState(int type, boolean visible) {
        // Every item with a matching type is updated, and each match shows its own toast.
        for (LoveTestResultListBean.Result result : adapter.getData()) {
            if (result.type == type) {
                int format = visible ? R.string.love_test_result_show_result_format : R.string.love_test_result_hide_result_format;
                CustomToast.showShortText(getString(format, result.title));
                result.visible = visible;
                int pos = adapter.indexOfItem(result);
                // The Boolean payload routes the rebind to bindViewWithPayloads, which changes
                // only the checkbox and leaves the banner image and texts alone.
                adapter.notifyItemChanged(pos, visible);
            }
        }
    }

    private class LoveTestResultAdapter extends ListAdapter<LoveTestResultListBean.Result> {

        LoveTestResultAdapter(Context context) {
            super(context);
        }

        @Override
        public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            return new LoveTestResultHolder(inflateItemView(R.layout.love_test_result_item_view, parent));
        }

        private class LoveTestResultHolder extends ItemViewHolder<LoveTestResultListBean.Result> {
            private ImageView bannerView;
            private CheckableImageView visibleCheck;
            private TextView titleView;
            private TextView resultView;
            private TextView descriptionView;
            private TextView checkResultView;

            LoveTestResultHolder(View itemView) {
                super(itemView);
                bannerView = (ImageView) findView(R.id.love_test_result_item_banner);
                visibleCheck = (CheckableImageView) findView(R.id.love_test_result_item_visible);
                titleView = (TextView) findView(R.id.love_test_result_item_title);
                resultView = (TextView) findView(R.id.love_test_result_item_result);
                descriptionView = (TextView) findView(R.id.love_test_result_item_description);
                checkResultView = (TextView) findView(R.id.love_test_result_item_check_result);
                // Decided once per holder, not per bind. On other users' profiles the checkbox
                // stays INVISIBLE, so it still takes its space, and the button invites the viewer
                // to take the test.
                if (!isSelfProfile) {
                    visibleCheck.setVisibility(View.INVISIBLE);
                    checkResultView.setText(R.string.love_test_result_wanna_test_too);
                }
            }

            @Override
            public void bindView(final Context context, final LoveTestResultListBean.Result result, int position) {
                Builder builder = ImageLoaderApi.Default.fromContext(context);
                builder.setUrl(result.backgroundImage);
                builder.setCenterCrop(true);
                builder.setFallbackResId(R.drawable.banner_default_bg);
                builder.into(bannerView);
                // Set from the item on a full bind, so a reused holder does not keep the previous
                // row's check.
                visibleCheck.setChecked(result.visible);
                visibleCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the opposite of the current state without changing the check here;
                        // it changes only when updateTabState runs.
                        presenter.submitChoice(result.type, !visibleCheck.isChecked());
                    }
                });
                titleView.setText(result.title);
                resultView.setText(context.getString(R.string.love_test_result_result_format, result.result));
                descriptionView.setText(result.resultDesc);
                // Only on other profiles is the button hidden for completed tests. On one's own
                // profile it stays visible in every row.
                if (!isSelfProfile) {
                    checkResultView.setVisibility(result.isCompleted ? View.INVISIBLE : View.VISIBLE);
                }
                checkResultView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item's testUrl is used as the route as it is, without the
                        // profile-entrance parameter that the profile cards add.
                        Router.build(result.testUrl).navigate(context);
                    }
                });
            }

            @Override
            public void bindViewWithPayloads(Context context, LoveTestResultListBean.Result item, int position, List payloads) {
                // Only a Boolean first payload is handled. Anything else returns without a rebind,
                // so other payloads leave the row unchanged.
                if (payloads == null || payloads.isEmpty() || !(payloads.get(0) instanceof Boolean))
                    return;
                visibleCheck.setChecked((Boolean) payloads.get(0));
            }
        }
    }
}

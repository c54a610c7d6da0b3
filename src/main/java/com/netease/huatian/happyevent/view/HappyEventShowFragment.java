/*
 * Shows a two-column staggered grid of happy-event cards, with a header above it and a load-more
 * footer below it; the presenter owns the item list. onViewCreated creates the presenter, builds
 * the views in initViews, attaches the presenter and asks it to refresh while a progress dialog
 * shows. The presenter answers through notifyUpdateAllData or notifyAddNewData, which update the
 * success counter, the footer state and the adapter. HappyEventAdapter reads items from the
 * presenter as it binds them and asks for more when binding nears the end, as long as canLoadMore
 * is set. Scrolling past the header fades in the toolbar. onDestroyView detaches the presenter and
 * stops the header animations.
 */
package com.netease.huatian.happyevent.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.adapter.CommonHeaderAdapter;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.webview.AnimateScroller;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.ShapeUtil;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.happyevent.contract.HappyEventShowContract;
import com.netease.huatian.happyevent.model.HappyEventRecommendBean;
import com.netease.huatian.happyevent.presenter.HappyEventShowPresenter;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.service.imageloader.NosImageUrlBuilder;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.router.annotation.RouteNode;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@RouteNode
public class HappyEventShowFragment extends BaseFragment implements HappyEventShowContract.IView {
    private static final String TAG = "HappyEventShowFragment";

    private static final int COLUMNS_NUM = 2;

    private HappyEventShowContract.IPresenter presenter;
    private CommonHeaderAdapter commonHeaderAdapter;
    private CustomProgressDialog customProgressDialog;

    private SVGAImageView showHappyIv;
    private SVGAVideoEntity showHappyEntity;
    private HappyEventSuccessCountLayout successCountLayout;
    private RecyclerView recyclerView;
    /**
     * Cached column width in pixels; -1 means it has not been computed yet.
     */
    private int happyEventItemWidth = -1;
    private View moreView;

    private View toolBarView;
    private View toolBarBtn;
    private View toolBarTitle;

    /**
     * Set from the presenter's hasMore flag; onBindViewHolder only requests another page while
     * this is true.
     */
    private boolean canLoadMore = false;

    /**
     * Paging starts once fewer than this many items remain after the bound position.
     */
    private static final int LOAD_MORE_LEFT_NUM = 5;
    /**
     * Height-to-width ratio of a normal card picture; the constructor of HappyEventViewHolder
     * applies it, and the recommend ratio below serves recommended cards.
     */
    private static final double NORMAL_PIC_PROPORTION = 0.8115942028985508;
    private static final double RECOMMEND_PIC_PROPORTION = 1.2173913043478262;
    private static final int DIVIDER_WIDTH_DP = 10;

    public static final int ACTIONBAR_COLOR = ResUtil.getColor(R.color.action_bar_color);
    public static final int TOOL_BAR_HEIGHT = 50;

    /**
     * Holds the views of one card and sizes its picture once, when the holder is created, because
     * each holder only ever serves one view type.
     */
    private class HappyEventViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView picView;
        private TextView maleNameView;
        private TextView femaleNameView;
        private ImageView stateLogoView;
        private TextView stateTextView;
        private TextView labelView;

        HappyEventViewHolder(View itemView, boolean isRecommend) {
            super(itemView);
            this.rootView = itemView;
            picView = (ImageView) itemView.findViewById(R.id.happy_event_show_pic);
            ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
            layoutParams.width = getHappyEventItemWidth();
            // With a width of 300px, a normal picture becomes (int)(300 * 0.8116) = 243px high and
            // a recommended one (int)(300 * 1.2174) = 365px.
            layoutParams.height = (int) (getHappyEventItemWidth() * (isRecommend ? RECOMMEND_PIC_PROPORTION : NORMAL_PIC_PROPORTION));
            maleNameView = (TextView) itemView.findViewById(R.id.happy_event_show_male_name);
            femaleNameView = (TextView) itemView.findViewById(R.id.happy_event_show_female_name);
            stateLogoView = (ImageView) itemView.findViewById(R.id.happy_event_show_state_logo);
            stateTextView = (TextView) itemView.findViewById(R.id.happy_event_show_state_text);
            labelView = (TextView) itemView.findViewById(R.id.happy_event_label);
        }

        /**
         * A null item, as passed when the presenter is gone, leaves the holder untouched.
         */
        public void bind(final HappyEventRecommendBean.HappyEventShowItem item) {
            if (item == null) {
                return;
            }

            List<HappyEventRecommendBean.HappyEventPics> events = item.coverList;
            // The thumbnail request uses the picture's own layout size, so the image fetched
            // matches the size set in the constructor; with no cover, the transparent drawable
            // clears any image left from a recycled item.
            if (events != null && !events.isEmpty()) {
                ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
                String originUrl = item.coverList.get(0).originalURL;
                NosImageUrlBuilder urlBuilder = new NosImageUrlBuilder(originUrl);
                urlBuilder.setThumbnailSize(layoutParams.width, layoutParams.height);
                urlBuilder.setAxis(5, 4);
                urlBuilder.enlarge();
                String url = urlBuilder.build();

                Builder builder = ImageLoaderApi.Default.fromContext(getContext());
                builder.setUrl(url);
                builder.setFallbackResId(R.drawable.base_transparent);
                builder.into(picView);
            } else {
                picView.setImageResource(R.drawable.base_transparent);
            }

            maleNameView.setText(item.maleNickName);
            femaleNameView.setText(item.femaleNickname);

            // The label marks the current user's own event; it is hidden otherwise, so a recycled
            // holder does not keep it.
            if (item.isMySelf) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setBackground(ShapeUtil.createRounded(ResUtil.getColor(R.color.accent_color), DpAndPxUtils.dpToPx(4.0F)));
            } else {
                labelView.setVisibility(View.GONE);
            }

            switch (item.processStatus) {
                case 1:
                    stateLogoView.setImageResource(R.drawable.happy_event_show_date);
                    stateTextView.setText(R.string.happy_event_date_text);
                    break;
                case 2:
                    stateLogoView.setImageResource(R.drawable.happy_event_show_love);
                    stateTextView.setText(R.string.happy_event_love_text);
                    break;
                case 3:
                    stateLogoView.setImageResource(R.drawable.happy_event_show_engage);
                    stateTextView.setText(R.string.happy_event_engage_text);
                    break;
                case 4:
                    stateLogoView.setImageResource(R.drawable.happy_event_show_diamond);
                    stateTextView.setText(R.string.happy_event_diamond_text);
                    break;
            }

            // The listener is set again on every bind so a recycled view opens the item it now
            // shows; own events pass the "event_source_from_mine" source to the detail page, and
            // others pass an empty one.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() == null) {
                        return;
                    }

                    if (item.isMySelf) {
                        FragmentHappyEventDetail.startFragment(getContext(), String.valueOf(item.id), "event_source_from_mine");
                    } else {
                        FragmentHappyEventDetail.startFragment(getContext(), String.valueOf(item.id), "");
                    }
                }
            });
        }
    }

    /**
     * Layout manager that logs an IndexOutOfBoundsException thrown during child layout instead of
     * letting it propagate.
     */
    private class StaggeredGridLayoutManagerWrapper extends StaggeredGridLayoutManager {
        StaggeredGridLayoutManagerWrapper(int spanCount, int orientation) {
            super(spanCount, orientation);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                L.error(e);
            }
        }
    }

    private class HappyEventAdapter extends RecyclerView.Adapter<HappyEventViewHolder> {
        private LayoutInflater inflater;

        HappyEventAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(HappyEventViewHolder holder, int position) {
            // The position indexes the presenter's list directly. With 20 items, binding position
            // 16 gives 20 - 16 = 4 < 5, so loadMoreData is called; positions 17 to 19 call it
            // again if canLoadMore is still set.
            holder.bind(presenter == null ? null : presenter.getEventItems().get(position));
            if (getItemCount() - position < LOAD_MORE_LEFT_NUM) {
                if (presenter != null && canLoadMore) {
                    presenter.loadMoreData();
                }
            }
        }

        @Override
        public HappyEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 marks a recommended item, which gets the taller picture ratio.
            return new HappyEventViewHolder(inflater.inflate(R.layout.happy_event_show_item_view, parent, false), viewType == 0);
        }

        @Override
        public int getItemCount() {
            return presenter == null ? 0 : presenter.getEventItems().size();
        }

        @Override
        public int getItemViewType(int position) {
            // recommendFlag 1 maps to type 0, and every other value maps to type 1.
            return presenter == null ? 1 : (presenter.getEventItems().get(position).recommendFlag == 1 ? 0 : 1);
        }
    }

    private void checkAndJumpToHappyEventInputFirst() {
        if (getContext() == null) {
            return;
        }

        // Opens the routed intro page and passes the user's registration time and day count, both
        // taken from the presenter.
        Postcard postcard = Router.build("lovestory/showIntroduece");
        postcard.withLong("userRegisterTime", presenter.getUserRegisterTime());
        postcard.withInt("userRegisterDays", presenter.getUserRegisterDays());
        postcard.navigate(getActivity());
    }

    /**
     * 按屏幕宽度减去分割线计算每列宽度，计算后缓存
     */
    private int getHappyEventItemWidth() {
        if (happyEventItemWidth >= 0 || getContext() == null) {
            return happyEventItemWidth;
        }

        // Subtracts three dividers (two outer edges and one between the columns) and then halves
        // the rest. For example, a 1080px screen with a 30px divider gives (1080 - 90) / 2 =
        // 495px. Returns -1 uncached while there is no context.
        int screenWidth = SystemUtils.getScreenWidth() - dp2px(DIVIDER_WIDTH_DP) * (1 + COLUMNS_NUM);
        int itemWidth = screenWidth / COLUMNS_NUM;
        return (happyEventItemWidth = itemWidth);
    }

    private void loadSvgaAnimation() {
        // Parsing runs asynchronously. The entity is kept even when the view is already gone, and
        // the view is only touched if it still exists, since onDestroyView sets showHappyIv to
        // null.
        new SVGAParser(getContext()).decodeFromAssets("happy_event_show_happy.svga", new SVGAParser.ParseCompletion() {

            @Override
            public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                showHappyEntity = videoItem;

                if (getContext() == null || showHappyIv == null) {
                    return;
                }

                SVGADrawable drawable = new SVGADrawable(showHappyEntity);
                showHappyIv.setImageDrawable(drawable);
                // Zero loops makes the SVGA player repeat the animation without end.
                showHappyIv.setLoops(0);
                showHappyIv.setCallback(new SVGACallback() {
                    @Override public void onFinished() {
                        L.log(TAG, "finish");
                    }

                    @Override public void onPause() {
                        L.log(TAG, "pause");
                    }

                    @Override public void onRepeat() {
                        L.log(TAG, "repeat");
                    }

                    @Override public void onStep(int i, double v) {
                        L.log(TAG, "step frame : " + i);
                    }
                });

                showHappyIv.startAnimation();
            }

            @Override public void onError() {
                L.log("lmr", "parse error");
            }
        });
    }

    /**
     * Opens BaseFragmentActivity hosting this fragment through SingleFragmentHelper, and does
     * nothing for a null context.
     */
    public static void startFragment(Context context) {
        if (context != null) {
            context.startActivity(
                    SingleFragmentHelper.createIntentByName(
                            context,
                            HappyEventShowFragment.class.getName(),
                            TAG,
                            null,
                            null, BaseFragmentActivity.class));
        }
    }

    @Override
    public void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManagerWrapper(COLUMNS_NUM, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE keeps items in the spans they were laid out in rather than moving them
        // to close gaps.
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(manager);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = parent.getChildAdapterPosition(view);
                // Header and footer rows get no spacing. commonHeaderAdapter is assigned further
                // down, but offsets are only asked for during layout, once the adapter has been
                // set.
                if (itemPosition < commonHeaderAdapter.getHeaderCount() || itemPosition >= commonHeaderAdapter.getItemCount() - commonHeaderAdapter.getFooterCount()) {
                    return;
                }

                if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                    final int realPosition = itemPosition - commonHeaderAdapter.getHeaderCount();
                    boolean leftColumn = params.getSpanIndex() == 0;
                    boolean rightColumn = params.getSpanIndex() == COLUMNS_NUM - 1;
                    boolean firstRow = realPosition < COLUMNS_NUM;

                    int dividerWidth = dp2px(DIVIDER_WIDTH_DP);
                    // Outer edges take a full divider and inner edges half of one. For example,
                    // with a 30px divider the left column gets 30 left and 15 right and the right
                    // column 15 left and 30 right, so the gap between the columns is also 30px.
                    // The first two data items get no top gap.
                    outRect.left = leftColumn ? dividerWidth : dividerWidth / 2;
                    outRect.right = rightColumn ? dividerWidth : dividerWidth / 2;
                    outRect.top = firstRow ? 0 : dividerWidth;
                    outRect.bottom = 0;
                }
            }
        });
        // Without an item animator, notifyItemRangeChanged redraws cards directly and the inserted
        // pages appear without animation.
        recyclerView.setItemAnimator(null);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        commonHeaderAdapter = new CommonHeaderAdapter(new HappyEventAdapter(inflater));

        // show header view
        View headerView = inflater.inflate(R.layout.happy_event_show_header_view, recyclerView, false);
        // Measuring with UNSPECIFIED specs gives the header's natural height before it is laid
        // out; the toolbar scroll threshold below needs that height.
        headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int headerHeight = headerView.getMeasuredHeight();

        showHappyIv = (SVGAImageView) headerView.findViewById(R.id.happy_event_show_head_show_happy);
        // Keeps the header animation running when the header scrolls off screen and is detached;
        // onDestroyView turns this back on before releasing the view.
        showHappyIv.setCancelAnimatorWhenDetach(false);
        showHappyIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndJumpToHappyEventInputFirst();
            }
        });

        successCountLayout = (HappyEventSuccessCountLayout) headerView.findViewById(R.id.happy_event_show_head_success_count_layout);

        // show more view
        moreView = View.inflate(getActivity(), R.layout.auto_load_more_layout, null);
        // Adds 15dp of bottom padding under the footer.
        moreView.setPadding(moreView.getPaddingLeft(), moreView.getPaddingTop(), moreView.getPaddingRight(),
                dp2px(15));
        moreView.setVisibility(View.VISIBLE);
        commonHeaderAdapter.addFooterView(moreView);

        toolBarView = rootView.findViewById(R.id.happy_event_show_toolBar);
        rootView.findViewById(R.id.happy_event_show_toolBar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        toolBarTitle = rootView.findViewById(R.id.happy_event_show_toolBar_title);
        toolBarBtn = rootView.findViewById(R.id.happy_event_show_toolBar_btn);
        toolBarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndJumpToHappyEventInputFirst();
            }
        });
        toolBarBtn.setVisibility(View.INVISIBLE);

        // The toolbar finishes fading in once the scroll reaches the header height minus the
        // toolbar height. For example, with a 600px header and a 150px toolbar the threshold is
        // 450px; a header shorter than the toolbar gives 0.
        int scrollThreshold = headerHeight - dp2px(TOOL_BAR_HEIGHT);
        scrollThreshold = scrollThreshold < 0 ? 0 : scrollThreshold;
        AnimateScroller.attachListener(recyclerView, new AnimateScroller.OnScrollProgressChangedListener() {
            @Override
            public void onProgressChanged(float progress) {
                // The toolbar button appears only at full progress, while the title appears and
                // fades in as soon as progress is above zero.
                toolBarBtn.setVisibility(NumberUtils.isFloatEqual(progress, 1.0f) ? View.VISIBLE : View.INVISIBLE);
                toolBarTitle.setVisibility(progress > 0.0f ? View.VISIBLE : View.INVISIBLE);
                toolBarTitle.setAlpha(progress);

                int alpha = Math.round(progress * 255.0f);
                // (alpha << 24) | 0xffffff keeps every colour bit and masks only the alpha. For
                // example, progress 0.5 gives alpha 128, so the mask is 0x80FFFFFF, and an opaque
                // ACTIONBAR_COLOR becomes its own colour at half alpha.
                toolBarView.setBackgroundColor(((alpha << 24) | 0xffffff) & ACTIONBAR_COLOR);
            }
        }, scrollThreshold);

        commonHeaderAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(commonHeaderAdapter);

        // Where supported, the status bar is made translucent and the toolbar is padded below it;
        // otherwise the status bar is painted black.
        if (StatusBarCompat.isSupported()) {
            StatusBarCompat.setStatusBarPadding(getActivity(), toolBarView);
            StatusBarCompat.setTranslucent(getActivity());
        } else {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.BLACK);
        }

        // The dialog is shown in onViewCreated and dismissed when the first full update arrives;
        // the user can also cancel it by touching outside it.
        customProgressDialog = new CustomProgressDialog(getContext());
        customProgressDialog.setCancelable(true);
        customProgressDialog.setCanceledOnTouchOutside(true);

        loadSvgaAnimation();
    }

    @Override
    public void notifyAddNewData(final int startPosition, final int count, boolean hasMore) {
        doStatistic();
        setCanLoadMore(hasMore);
        // Posting delays the notification until the RecyclerView's queue runs, outside the current
        // call. The presenter's positions are shifted by the header count to match the wrapping
        // adapter.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int headerCount = commonHeaderAdapter.getHeaderCount();
                commonHeaderAdapter.notifyItemRangeInserted(headerCount + startPosition, count);
            }
        });
    }

    @Override
    public void notifyUpdateAllData(int successCount, boolean hasMore) {
        customProgressDialog.dismiss();

        doStatistic();
        successCountLayout.setSuccessCount(successCount);
        setCanLoadMore(hasMore);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int headerCount = commonHeaderAdapter.getHeaderCount();
                int footerCount = commonHeaderAdapter.getFooterCount();
                int itemCount = commonHeaderAdapter.getItemCount();
                // Marks every data row as changed, leaving out the header and footer. For example,
                // 1 header, 1 footer and 22 total rows give a range starting at 1 with a count of
                // 20.
                commonHeaderAdapter.notifyItemRangeChanged(headerCount, itemCount - headerCount - footerCount);
            }
        });
    }

    /**
     * Keeps the paging flag and the footer in step: a spinner with loading text while more pages
     * exist, and the no-more text otherwise.
     */
    private void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;

        moreView.findViewById(R.id.more_loading).setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
        TextView textView = (TextView) moreView.findViewById(R.id.more_text);
        textView.setText(canLoadMore ? R.string.base_loading_more : R.string.happy_event_no_more);
    }

    private void doStatistic() {
        SimpleStatics.reportUserEvent(getActivity(), "wedding", "wedding_homepage_visit");
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.happy_event_show_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the presenter is set to null, the adapter methods fall back to zero items and null
        // binds, and onHappyEventRefresh can no longer be called safely.
        presenter.detach();
        presenter = null;

        showHappyIv.stopAnimation(true);
        showHappyIv.setCancelAnimatorWhenDetach(true);
        showHappyIv = null;

        // Cancels the counter's running digit animators.
        successCountLayout.release();
        successCountLayout = null;
    }

    public void onHappyEventRefresh() {
        presenter.refresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter must exist before the views bind against it, attach must come before
        // refresh, and the dialog is only shown once initViews has created it.
        presenter = new HappyEventShowPresenter();
        initViews(view);
        presenter.attach(this, getContext());
        presenter.refresh();
        customProgressDialog.show();
    }
}

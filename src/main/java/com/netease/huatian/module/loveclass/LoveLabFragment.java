/*
 * Shows a paged list of love tests under a full-width header image, with a custom title bar that
 * fades in as the list scrolls. initViews wires up the adapter and scroll listener, then asks the
 * presenter for page 1 and for the bought-test count. The presenter answers through
 * onLabDataComplete and onQueryBoughtTestComplete. Load-more requests the page after mPageNo,
 * which only advances when a page arrives. A positive bought count reveals a button to the results
 * page, and tapping a test opens its detail URL tagged with an entry parameter.
 */
package com.netease.huatian.module.loveclass;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.utils.UriUtils;
import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.webview.AnimateScroller;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBaseList;
import com.netease.huatian.jsonbean.JSONClassMain;
import com.netease.huatian.module.index.zuijian.LoveTestStatistics;
import com.netease.huatian.module.loveclass.contract.LoveLabContract;
import com.netease.huatian.module.loveclass.presenter.LoveLabPresenter;
import com.netease.huatian.module.loveclass.view.LoveViewSettings;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;
import java.util.List;

@RouteNode
public class LoveLabFragment extends BaseFragment implements View.OnClickListener,
        LoveLabContract.View, BaseQuickAdapter.OnItemClickListener {
    /**
     * The header height is the screen width times this ratio. On a 1080 px wide screen, 1080 ×
     * 0.744 = 803.52, rounded to 804 px.
     */
    private final float HEADER_IMG_RATIO = 0.744f;

    /**
     * Resolved from the application resources when the instance is built. The scroll listener
     * reuses its RGB with a varying alpha.
     */
    private final int ACTIONBAR_COLOR = AppUtil.getApplication().getResources().getColor(R.color.action_bar_color);
    private final int DP12 = DpAndPxUtils.dpToPx(12);

    /**
     * Items requested per page. A page that returns fewer than this ends paging.
     */
    private static final int PAGE_SIZE = 15;
    private RecyclerView mRecyclerView;
    private View mTitleView;
    private View mTitleBarLayout;
    private ImageView mBackView;
    private TextView mTvMyTest;

    private ImageView mHeaderView;
    private BaseQuickAdapter<JSONClassMain.ExamBean, BaseViewHolder> mAdapter;
    private LoveLabContract.Presenter mPresenter;

    /**
     * Number of the last page that loaded, reset to 1 on a fresh load.
     */
    private int mPageNo = 1;

    private void createAdapter() {
        mAdapter = new LoveLabAdapter();
        mAdapter.setOnItemClickListener(this);
        mAdapter.addHeaderView(mHeaderView);
        // Read after addHeaderView, which places the image in the adapter's header container and
        // so gives it layout params to resize.
        mHeaderView.getLayoutParams().height = Math.round(SystemUtils.getScreenWidthSafe(getContext()) * HEADER_IMG_RATIO);
        // A blank footer that keeps 12 dp of space below the last card.
        View footerView = new View(getContext());
        footerView.setMinimumHeight(DP12);
        mAdapter.addFooterView(footerView);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the next page. mPageNo is not moved here, so after a failed request a
                // retry asks for the same page.
                mPresenter.loadLabData(false, mPageNo + 1, PAGE_SIZE);
            }
        }, mRecyclerView);
        mAdapter.openLoadAnimation();
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceSate) {
        return inflater.inflate(R.layout.love_class_layout, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnchorUtil.onEvent("academy_test");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No base action bar is supplied. The title bar, title and back button inside
        // love_class_layout, found in initViews, take its place.
        return null;
    }

    @Override
    public void initViews(View view) {
        mPresenter = new LoveLabPresenter(this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.class_recyclerview);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mHeaderView = new ImageView(getContext());
        mHeaderView.setImageResource(R.drawable.love_lab_header);
        mHeaderView.setScaleType(ImageView.ScaleType.FIT_START);
        createAdapter();
        // The listener reads mTitleView and mTitleBarLayout, which are assigned just below. It
        // relies on no progress callback arriving before initViews finishes.
        AnimateScroller.attachWithDefault(mRecyclerView, new AnimateScroller.OnScrollProgressChangedListener() {
            @Override
            public void onProgressChanged(float progress) {
                mTitleView.setVisibility(progress > 0 ? View.VISIBLE : View.INVISIBLE);
                mTitleView.setAlpha(progress);
                int alpha = Math.round(progress * 255);
                // Keeps the action bar colour's RGB and ANDs its alpha with the scroll alpha. With
                // an opaque colour and progress 0.5, alpha is 128, giving 0x80 over the same RGB,
                // while progress 0 makes the bar fully transparent.
                mTitleBarLayout.setBackgroundColor(((alpha << 24) | 0xFFFFFF) & ACTIONBAR_COLOR);

                // The button is restyled only after onQueryBoughtTestComplete has shown it.
                if (mTvMyTest != null && mTvMyTest.getVisibility() == View.VISIBLE) {
                    // Past 62.5% of the fade the bar is mostly opaque, so the button switches to
                    // dark text with no background. Below that it keeps light text on its rounded
                    // shape.
                    boolean dark = progress > 0.625f;
                    mTvMyTest.setTextColor(getResources().getColorStateList(
                            dark ? R.color.actionbar_button_black : R.color.actionbar_button_white));
                    mTvMyTest.setBackground(dark ? null : getResources().getDrawable(R.drawable.shape_rec_solid_ff6b5f_coner_12));
                }
            }
        });

        mTitleBarLayout = view.findViewById(R.id.title_bar);
        mTitleView = view.findViewById(R.id.base_action_bar_title);
        ((TextView) (mTitleView)).setText(R.string.love_class_string_lab);

        mBackView = (ImageView) view.findViewById(R.id.btn_back);
        mBackView.setImageResource(R.drawable.base_action_bar_back_new);
        mBackView.setOnClickListener(this);

        // The my-class entry in the shared layout is hidden on this screen.
        view.findViewById(R.id.goto_my_class).setVisibility(View.GONE);
        mTvMyTest = (TextView) view.findViewById(R.id.tv_my_test);
        mLoadingView = (ProgressBar) view.findViewById(R.id.loading_spinner);

        // Where supported, the status bar becomes translucent and the title bar is padded so it
        // sits below it, over the header. Otherwise the status bar is painted opaque black.
        if (StatusBarCompat.isSupported()) {
            StatusBarCompat.setStatusBarPadding(getActivity(), mTitleBarLayout);
            StatusBarCompat.setTranslucent(getActivity());
        } else {
            StatusBarCompat.setStatusBarColor(getActivity(), 0xFF000000);
        }
        // Both requests start together. The first-page result hides the loading view, and the
        // count result only toggles the my-test button.
        showLoading(true);
        mPresenter.loadLabData(true, mPageNo, PAGE_SIZE);
        mPresenter.queryBoughtTestCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the my-test button and the back button register this listener, so the default
            // branch handles the back button.
            case R.id.tv_my_test:
                //爱情试验田结果页
                Postcard postcard = Router.build(UriUtils.buildJiaoyouUriWithPath("loveTest", "/result"));
                // The session token is passed to the results route under the userId key.
                String userId = Utils.getSessionToken();
                postcard.withString("userId", userId);
                postcard.navigate(getActivity());
                break;
            default:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        BaseQuickAdapter myAdapter = adapter;
        Object item = myAdapter.getData().get(position);
        // Items that are not ExamBean are ignored.
        if (item instanceof JSONClassMain.ExamBean) {
            JSONClassMain.ExamBean testInfo = (JSONClassMain.ExamBean) item;
            String url;
            if (LoveTestStatistics.enabled) {
                // Appends the entry parameter with & when the URL already has a query, and with ?
                // otherwise: x?id=3 becomes x?id=3&appentrance=mine. The value is mine while
                // LoveTestStatistics.enabled is set, and square otherwise.
                url = testInfo.getDetailUrl().contains("?") ? testInfo.getDetailUrl() + "&appentrance=mine" : testInfo.getDetailUrl() + "?appentrance=mine";
            } else {
                url = testInfo.getDetailUrl().contains("?") ? testInfo.getDetailUrl() + "&appentrance=square" : testInfo.getDetailUrl() + "?appentrance=square";
            }
            Router.build(url)
                    .navigate(getContext());
        }
    }

    @Override
    public void onLabDataComplete(boolean fresh, JSONBaseList<JSONClassMain.ExamBean> beanJSONBaseList, Throwable error) {
        if (error == null) {
            // A null response or null data list counts as an empty page, so the size check below
            // ends paging.
            List<JSONClassMain.ExamBean> dataList = beanJSONBaseList == null || beanJSONBaseList.getData() == null ? null : beanJSONBaseList.getData();
            if (dataList == null) {
                dataList = new ArrayList<JSONClassMain.ExamBean>();
            }

            // A fresh load replaces the list and resets the page. A load-more appends the items
            // and advances mPageNo by one.
            if (fresh) {
                mPageNo = 1;
                showLoading(false);
                mAdapter.setNewData(dataList);
            } else {
                mPageNo++;
                mAdapter.addData(dataList);
            }

            // A full page of 15 means more may follow. A shorter one, e.g. 7, ends paging with the
            // end view hidden via loadMoreEnd(true).
            if (dataList.size() >= PAGE_SIZE) {
                mAdapter.loadMoreComplete();
            } else {
                mAdapter.loadMoreEnd(true);
            }
        } else {
            // On error the list is left as is. A failed first load hides the spinner and shows a
            // throttled network-error toast, while a failed load-more is marked failed on the
            // adapter.
            if (fresh) {
                showLoading(false);
                CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
            } else {
                mAdapter.loadMoreFail();
            }
        }
    }

    @Override
    public void onQueryBoughtTestComplete(int count) {
        // Any positive count shows the button and makes it clickable. Zero or less removes it from
        // the layout.
        if (count > 0) {
            mTvMyTest.setVisibility(View.VISIBLE);
            mTvMyTest.setOnClickListener(this);
        } else {
            mTvMyTest.setVisibility(View.GONE);
        }
    }

    /**
     * Binds ExamBean items to love-lab rows, sizing them from one shared LoveLabView settings
     * object.
     */
    public static class LoveLabAdapter extends BaseQuickAdapter<JSONClassMain.ExamBean, BaseViewHolder> {

        LoveViewSettings.LoveLabView mViewSettings = new LoveViewSettings.LoveLabView();

        public LoveLabAdapter() {
            super(R.layout.fragment_layout_love_lab_item, new ArrayList<JSONClassMain.ExamBean>());
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // The layout is adjusted once per created holder rather than on each bind, since
            // reused rows keep the adjustment.
            BaseViewHolder viewHolder = super.onCreateDefViewHolder(parent, viewType);
            mViewSettings.adjustLayout(viewHolder.itemView);
            return viewHolder;
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONClassMain.ExamBean item) {
            // Cover and title images are both loaded at the card size. Only the cover has a
            // fallback drawable.
            Builder coverBuilder = ImageLoaderApi.Default.fromUrl(item.getBackgroundImage());
            coverBuilder.setFallbackResId(R.drawable.banner_default_bg);
            coverBuilder.setSize(mViewSettings.getCardWidth(), mViewSettings.getCardHeight());
            coverBuilder.into((ImageView) helper.getView(R.id.iv_cover));
            Builder titleBuilder = ImageLoaderApi.Default.fromUrl(item.getTitleImage());
            titleBuilder.setSize(mViewSettings.getCardWidth(), mViewSettings.getCardHeight());
            titleBuilder.into((ImageView) helper.getView(R.id.iv_title));
            helper.setText(R.id.tv_subject_count, ResUtil.getFormattedString(R.string.love_class_string_subject_count, item.getQuestionCount()));
            helper.setText(R.id.tv_test_count, ResUtil.getFormattedString(R.string.love_class_string_test_count, item.getParticipantCountStr()));
            // The buy-state layout's visibility follows isHasBuy through BaseQuickAdapter's
            // setGone flag.
            helper.setGone(R.id.layout_buy_state, item.isHasBuy());
        }
    }

}

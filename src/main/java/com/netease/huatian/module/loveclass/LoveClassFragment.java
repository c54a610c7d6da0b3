/*
 * Shows the course list screen: a RecyclerView with a banner header, course rows and a spacer
 * footer, under a title bar that fades in as the list scrolls. initViews builds the list, adapter
 * and scroll listener, finds the title bar views, and shows the loading spinner until the
 * presenter delivers data or an error. The presenter is attached in onResume and detached in
 * onDestroy. It drives the screen through bindBanners, updateCourseList, setMyCourseUpdate and
 * showErrorMessage. Tapping a row opens that course's web page, and onClick handles the back and
 * my-class buttons.
 */
package com.netease.huatian.module.loveclass;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.webview.AnimateScroller;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.ClassData;
import com.netease.huatian.module.loveclass.contract.LoveClassContract;
import com.netease.huatian.module.loveclass.presenter.LoveClassPresenter;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;
import com.netease.router.annotation.RouteNode;

import java.util.List;

@RouteNode
public class LoveClassFragment extends BaseFragment implements View.OnClickListener, LoveClassContract.View, BaseQuickAdapter.OnItemClickListener {
    /**
     * Only the RGB part matters in practice, because scroll progress sets the alpha when the title
     * bar background is computed.
     */
    private final int ACTIONBAR_COLOR = ResUtil.getColor(R.color.action_bar_color);
    /**
     * Size of the status icons in each row and minimum height of the footer spacer.
     */
    private final int DP12 = Utils.dipToPxSystem(12);
    private View mTitleView;
    private View mTitleBarLayout;
    private View mClassNewPoint;
    private RecyclerView mRecyclerView;
    private BaseQuickAdapter<ClassData.CourseData, BaseViewHolder> mAdapter;
    private LoveClassHeaderLayout mHeaderView;

    private LoveClassContract.Presenter mPresenter = new LoveClassPresenter();

    private void bindScrollTitle() {
        AnimateScroller.attachWithDefault(mRecyclerView, new AnimateScroller.OnScrollProgressChangedListener() {
            // Whether progress is past the threshold; tracked so styles switch only when the
            // threshold is crossed.
            private boolean lightStatus = false;

            @Override
            public void onProgressChanged(float progress) {
                // At zero progress the title is hidden; otherwise its alpha follows progress.
                mTitleView.setVisibility(progress > 0 ? View.VISIBLE : View.INVISIBLE);
                mTitleView.setAlpha(progress);
                int alpha = Math.round(255 * progress);
                // The mask keeps the color's RGB and ANDs the alpha bits; for an opaque color at
                // progress 0.5, alpha 128 gives 0x80 followed by the color's RGB.
                mTitleBarLayout.setBackgroundColor((alpha << 24 | 0xffffff) & ACTIONBAR_COLOR);
                boolean oldStatus = lightStatus;
                // 0.625 corresponds to alpha round(159.375) = 159. Past it, the status bar goes to
                // dark mode, the back icon changes, and the button text turns black for the now
                // opaque bar.
                lightStatus = progress > 0.625f;
                // Icon and color resources are swapped only on a crossing, not on every scroll
                // event.
                if (oldStatus != lightStatus) {
                    if (lightStatus) {
                        StatusBarCompat.setDarkMode(getActivity());
                    } else {
                        StatusBarCompat.setLightMode(getActivity());
                    }
                    ((ImageButton) mTitleBarLayout.findViewById(R.id.btn_back)).setImageResource(lightStatus ?
                            R.drawable.base_action_bar_back_new : R.drawable.base_action_bar_back);

                    ((TextView) mTitleBarLayout.findViewById(R.id.goto_my_class)).setTextColor(getResources()
                            .getColorStateList(lightStatus ? R.color.actionbar_button_black : R.color.actionbar_button_white));
                }
            }
        });
    }

    private void createAdapter() {
        mAdapter = new BaseQuickAdapter<ClassData.CourseData, BaseViewHolder>(R.layout.fragment_layout_love_class_item,
                mPresenter.getCourses()) {
            // Size in pixels at which cover images are requested, 88dp square.
            int itemPadding = Utils.dipToPxSystem(88);
            // These two drawables are shared by every row; bounds are set again on each bind
            // before use.
            Drawable joinIcon = getResources().getDrawable(R.drawable.icon_love_class_join);
            Drawable stateIcon = getResources().getDrawable(R.drawable.icon_love_class_state);

            private void bindStatusText(TextView tv, String str, Drawable drawable) {
                // INVISIBLE rather than GONE keeps the row layout unchanged when there is no
                // status.
                if (StringUtils.isEmpty(str)) {
                    tv.setVisibility(View.INVISIBLE);
                } else {
                    tv.setText(str);
                    drawable.setBounds(0, 0, DP12, DP12);
                    tv.setVisibility(View.VISIBLE);
                    tv.setCompoundDrawables(drawable, null, null, null);
                }
            }

            @Override
            protected void convert(BaseViewHolder baseViewHolder, ClassData.CourseData t) {
                // Without a cover URL the placeholder is set directly and no image load starts.
                if (!StringUtils.isEmpty(t.getCoverImage())) {
                    Builder builder = ImageLoaderApi.Default.fromContext(mContext);
                    builder.setUrl(t.getCoverImage());
                    builder.setSize(itemPadding, itemPadding);
                    builder.setPlaceholderId(R.drawable.default_topic_section);
                    builder.setCenterCrop(true);
                    builder.into((ImageView) baseViewHolder.getView(R.id.spu_img));
                } else {
                    baseViewHolder.setImageResource(R.id.spu_img, R.drawable.default_topic_section);
                }
                baseViewHolder.setText(R.id.spu_title, t.getTitle());
                baseViewHolder.setText(R.id.spu_content, getResources().getString(R.string.love_class_string_study_info,
                        t.getLearningPeopleCount(), t.getTotalChapter()));
                String str = null;
                Drawable drawable = null;
                // Joined status wins: userStatus 1 shows the joined text with joinIcon. Otherwise
                // a positive update count, for example 3, shows the new-items text formatted with
                // 3. Otherwise str stays null and the status is hidden.
                if (t.getUserStatus() == 1) {
                    str = getResources().getString(R.string.love_class_string_enjoined);
                    drawable = joinIcon;
                } else if (t.getUpdateCount() > 0) {
                    str = getResources().getString(R.string.love_class_string_new_add, t.getUpdateCount());
                    drawable = stateIcon;
                }
                bindStatusText((TextView) baseViewHolder.getView(R.id.spu_status), str, drawable);
            }
        };

        mAdapter.setOnItemClickListener(this);

        // The header is a banner holder that bindBanners fills later; it is null until
        // createAdapter runs.
        mHeaderView = new LoveClassHeaderLayout(getContext());
        mAdapter.addHeaderView(mHeaderView);

        View footer = new View(getContext());
        footer.setMinimumHeight(DP12);
        mAdapter.addFooterView(footer);

        // Load-more is set up only after the adapter is bound to the RecyclerView it is given.
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAdapter.setOnLoadMoreListener(mPresenter.getLoadMoreListener(), mRecyclerView);

        mAdapter.openLoadAnimation();
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.love_class_layout, container, false);
    }

    @Override
    public void bindBanners(List<ClassData.BannerData> banners) {
        if (mHeaderView != null)
            mHeaderView.setBanners(banners);
    }

    @Override
    public void initViews(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.class_recyclerview);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.love_class_background));
        createAdapter();
        bindScrollTitle();
        mTitleBarLayout = view.findViewById(R.id.title_bar);
        mTitleView = view.findViewById(R.id.base_action_bar_title);
        mClassNewPoint = view.findViewById(R.id.tip_point);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.goto_my_class).setOnClickListener(this);

        // mLoadingView is declared outside this class.
        mLoadingView = (ProgressBar) view.findViewById(R.id.loading_spinner);
        // The spinner stays until updateCourseList or showErrorMessage hides it.
        showLoading(true);

        // The title bar starts transparent over a translucent status bar, so light mode matches
        // the listener's starting lightStatus of false.
        if (StatusBarCompat.isSupported()) {
            StatusBarCompat.setTranslucent(getActivity(), mTitleBarLayout);
            StatusBarCompat.setLightMode(getActivity());
        } else {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.BLACK);
        }
    }

    public void onClassMainUnReadChange(boolean num) {
        // Does nothing until initViews has found the dot; false hides it but keeps its space.
        if (null != mClassNewPoint)
            mClassNewPoint.setVisibility(num ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.goto_my_class:
                MyClassFragment.startMyClassFragment(getContext());
                break;
        }
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No separate action bar; the title bar comes from the fragment's own layout.
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnchorUtil.onEvent("academy_lesson");
    }

    @Override
    public void onDestroy() {
        // The presenter is attached on every onResume but detached only here.
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getData().get(position);
        if (item instanceof ClassData.CourseData) {
            ClassData.CourseData grad = (ClassData.CourseData) item;
            // The course id must be numeric, since Long.parseLong throws on any other text.
            CourseSpecialWebFragment.startLoveCourse(getContext(), Long.parseLong(grad.getId()), "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.attachView(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All view setup happens here, after super, once the inflated view exists.
        initViews(view);
    }

    @Override
    public void setMyCourseUpdate(boolean hasUpdate) {
        onClassMainUnReadChange(hasUpdate);
    }

    @Override
    public void showErrorMessage(String msg) {
        showLoading(false);
        CustomToast.showShortText(msg);
    }

    @Override
    public void updateCourseList(List<ClassData.CourseData> list, boolean hasNext) {
        showLoading(false);
        if (mAdapter != null) {
            // Replaces the whole list rather than appending to it.
            mAdapter.setNewData(list);
            // With more pages, loadMoreComplete allows the next load; otherwise loadMoreEnd stops
            // further load-more requests.
            if (hasNext) {
                mAdapter.loadMoreComplete();
            } else {
                mAdapter.loadMoreEnd(true);
            }
        }
    }
}

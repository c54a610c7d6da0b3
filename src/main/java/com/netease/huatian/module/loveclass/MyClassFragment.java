/*
 * Lists the user's joined courses in a RecyclerView built in code, backed by MyClassPresenter. The
 * presenter's list is the adapter's first data, and the presenter's load-more listener asks for
 * further pages. Results come back through bindMyClasses, which replaces the rows and either
 * allows another page or ends loading. The presenter is attached once the views exist and detached
 * when they are destroyed. Tapping a row opens that course's page.
 */
package com.netease.huatian.module.loveclass;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.jsonbean.ClassData;
import com.netease.huatian.module.loveclass.contract.MyClassContract;
import com.netease.huatian.module.loveclass.presenter.MyClassPresenter;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.Utils;

import java.util.List;

/**
 * The courses the user has joined, a page at a time from MyClassPresenter; a row opens its
 * course.
 */
public class MyClassFragment extends BaseFragment implements MyClassContract.View, BaseQuickAdapter.OnItemClickListener {

    /**
     * 12 dp in pixels, worked out once; it is the size of the new-chapter icon in each row.
     */
    private final int DP12 = Utils.dipToPxSystem(12);
    private RecyclerView mRecyclerView;
    private BaseQuickAdapter<ClassData.CourseData, BaseViewHolder> mAdapter;
    /**
     * Created with the fragment but attached only in onViewCreated and detached in onDestroyView.
     */
    private MyClassContract.Presenter mPresenter = new MyClassPresenter();

    /**
     * A null context is ignored. The fragment is hosted in BaseFragmentActivity, looked up by its
     * class name.
     */
    public static void startMyClassFragment(Context context) {
        if (context != null) {
            Intent intent = SingleFragmentHelper.createIntentByName(context,
                    MyClassFragment.class.getName(), "MyClassFragment", null, null, BaseFragmentActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public String getFragmentTitle() {
        return ResUtil.getString(R.string.love_class_string_my_class);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole page is this one RecyclerView, made in code and filling its parent, with no
        // layout resource.
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return mRecyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // attachView comes after initViews so that the adapter exists when results arrive;
        // bindMyClasses drops any results while mAdapter is null.
        mPresenter.attachView(this);
    }

    @Override
    public void initViews(View view) {
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.love_class_background));
        // The adapter starts on the presenter's own list, so any courses the presenter already
        // holds show at once.
        mAdapter = new BaseQuickAdapter<ClassData.CourseData, BaseViewHolder>(R.layout.fragment_layout_love_class_item,
                mPresenter.getMyClasses()) {
            // 88 dp, used as the cover image load size.
            int coverSize = Utils.dipToPxSystem(88);
            // A single Drawable is shared by all rows; its bounds are set each time it is used.
            Drawable stateIcon = getResources().getDrawable(R.drawable.icon_love_class_state);

            @Override
            protected void convert(BaseViewHolder holder, ClassData.CourseData course) {
                // Rows whose cover URL is empty start no image load.
                if (!StringUtils.isEmpty(course.getCoverImage())) {
                    Builder builder = ImageLoaderApi.Default.fromContext(mContext);
                    builder.setUrl(course.getCoverImage());
                    // Loads the cover at 88 dp square, center-cropped, with a placeholder until it
                    // arrives.
                    builder.setSize(coverSize, coverSize);
                    builder.setPlaceholderId(R.drawable.default_topic_section);
                    builder.setCenterCrop(true);
                    builder.into((ImageView) holder.getView(R.id.spu_img));
                }
                holder.setText(R.id.spu_title, course.getTitle());
                // The study line is filled in with the number of learners and the total number of
                // chapters.
                holder.setText(R.id.spu_content, getResources().getString(R.string.love_class_string_study_info,
                        course.getLearningPeopleCount(), course.getTotalChapter()));
                // Every row here is a joined course, so only new chapters are marked.
                TextView status = holder.getView(R.id.spu_status);
                if (course.getUpdateCount() > 0) {
                    status.setText(getResources().getString(R.string.love_class_string_new_add, course.getUpdateCount()));
                    // setCompoundDrawables draws at the drawable's existing bounds, so they are
                    // set to 12 × 12 dp first.
                    stateIcon.setBounds(0, 0, DP12, DP12);
                    status.setCompoundDrawables(stateIcon, null, null, null);
                    status.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE, not GONE, so the status keeps its space in the row.
                    status.setVisibility(View.INVISIBLE);
                }
            }
        };
        mAdapter.setOnItemClickListener(this);
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The presenter's listener is called when the list is scrolled to its end, and
        // bindMyClasses reports the result.
        mAdapter.setOnLoadMoreListener(mPresenter.getLoadMoreListener(), mRecyclerView);
    }

    @Override
    public void onDestroyView() {
        mPresenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void bindMyClasses(List<ClassData.CourseData> list, boolean loadMoreEnable) {
        if (mAdapter == null) {
            return;
        }
        // setNewData replaces all the rows with list rather than appending to them.
        mAdapter.setNewData(list);
        if (loadMoreEnable) {
            // loadMoreComplete lets the next scroll to the end ask for another page.
            mAdapter.loadMoreComplete();
        } else {
            // loadMoreEnd(true) stops further loading and hides the load-more footer.
            mAdapter.loadMoreEnd(true);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getData().get(position);
        // getData() is untyped here, so each item is checked before the cast.
        if (item instanceof ClassData.CourseData) {
            ClassData.CourseData course = (ClassData.CourseData) item;
            // The course id is kept as a string and must be a decimal number, because
            // Long.parseLong throws on anything else.
            CourseSpecialWebFragment.startLoveCourse(getContext(), Long.parseLong(course.getId()), "");
        }
    }
}

/*
 * Shows a pull-to-refresh list of love-class home sections. The view tree is built in code, a
 * presenter fetches the sections, and its success callback passes them to the adapter. A refresh
 * can start from the pull gesture or from onReceiveRefresh, and both go through refreshData. The
 * success callback stops the spinner. The presenter is created in initViews, so no refresh may run
 * before the view exists.
 */
package com.netease.huatian.module.loveclass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.module.loveclass.bean.LoveHomeBean;
import com.netease.huatian.module.loveclass.contract.LoveHomeContract;
import com.netease.huatian.module.loveclass.presenter.LoveHomePresenter;
import com.netease.huatian.widget.view.pulltorefresh.PullToRefreshLayout;
import com.netease.huatian.widget.view.pulltorefresh.SwipeListener;

import java.util.ArrayList;
import java.util.List;

public class LoveHomeFragment extends BaseFragment implements LoveHomeContract.View{

    PullToRefreshLayout mPullToRefreshLayout;

    RecyclerView mRecyclerView;

    LoveHomeAdapter mAdapter;

    LoveHomeContract.Presenter mPresenter;

    /**
     * manul is true for refreshes not started by the pull gesture, so the spinner is shown here.
     * During a pull the layout already shows it, so only the load is requested.
     */
    private void refreshData(boolean manul) {
        if (manul) {
            mPullToRefreshLayout.setRefreshing(true);
        }
        mPresenter.loadHomeData();
    }

    /**
     * Does nothing for a null context. Otherwise it opens this fragment inside a
     * BaseFragmentActivity through SingleFragmentHelper, passing null for both trailing intent
     * arguments.
     */
    public static void startFragment(Context context) {
        if (context != null) {
            Intent intent = SingleFragmentHelper.createIntentByName(context,
                    LoveHomeFragment.class.getName(),"LoveHomeFragment",null,null,BaseFragmentActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public String getFragmentTitle() {
        return ResUtil.getString(R.string.love_class_string_university);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate){
        // The view tree is made in code rather than inflated: a RecyclerView that fills a
        // PullToRefreshLayout. mRecyclerView must be assigned here because initViews configures it
        // without looking it up.
        mPullToRefreshLayout = new PullToRefreshLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mRecyclerView = new RecyclerView(getContext());
        mPullToRefreshLayout.addView(mRecyclerView,layoutParams);
        return mPullToRefreshLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets this title on the action bar after the base setup. It is separate from the string
        // that getFragmentTitle returns.
        mActionBarHelper.setTitle(ResUtil.getString(R.string.love_test));
        getActionBarHelper().setBackEnabled(true);
        initViews(view);
    }

    @Override
    public void initViews(View view) {
        // Created first, because the refresh listener and refreshData call into it.
        mPresenter = new LoveHomePresenter(this);
        mRecyclerView.setBackgroundColor(Color.WHITE);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            private Paint paint = new Paint();

            // A 5 dp gap is added below every item, and onDraw paints the same height.
            private int offset = DpAndPxUtils.dpToPx(5);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = offset;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                paint.setColor(Color.parseColor("#f7f7f7"));
                int childCount = parent.getChildCount();
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                // Fills each gap with a light grey strip from a child's bottom down by offset,
                // spanning the padded width. The loop stops one short, so the last attached
                // child's gap stays unpainted.
                for (int i = 0; i < childCount - 1; i++) {
                    View child = parent.getChildAt(i);
                    c.drawRect(left, child.getBottom(), right, child.getBottom() + offset, paint);
                }
            }
        });
        mAdapter = new LoveHomeAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mPullToRefreshLayout.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(false);
            }
        });
        // Starts the spinner for the first load. onLoveHomeDataSuccess turns it off when data
        // arrives.
        mPullToRefreshLayout.setRefreshing(true);
    }

    public void onReceiveRefresh() {
        refreshData(true);
    }

    @Override
    public void onLoveHomeDataSuccess(List<LoveHomeBean.LoveHomeType> list) {
        // Replaces the whole list and redraws every row, so each success resets the list.
        mPullToRefreshLayout.setRefreshing(false);
        mAdapter.setData(list);
        mAdapter.notifyDataSetChanged();
    }
}

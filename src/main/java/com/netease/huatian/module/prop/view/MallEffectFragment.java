/*
 * Shows purchasable effects in a three-column grid where tapping a cell opens a preview.
 * MallEffectPresenter fills the grid through updateEffectData, and MallEffectCommonPresenter
 * handles previewEffect for the tapped item. Both presenters are created and started in
 * onActivityCreated, after the adapter and click listener exist, and are detached in
 * onDestroyView. Launch arguments written by startMallEffectFragment are exposed through
 * getBundle.
 */
package com.netease.huatian.module.prop.view;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONMallProp;
import com.netease.huatian.module.prop.adapter.MallEffectAdapter;
import com.netease.huatian.module.prop.contract.MallEffectCommonContract;
import com.netease.huatian.module.prop.contract.MallEffectContract;
import com.netease.huatian.module.prop.presenter.MallEffectCommonPresenter;
import com.netease.huatian.module.prop.presenter.MallEffectPresenter;

import java.io.Serializable;
import java.util.List;

/**
 * <p>desc: 特效商城</p>
 */
public class MallEffectFragment extends BaseFragment implements MallEffectContract.View{
    private static final String TAG = "MallEffectFragment";

    /**
     * Argument key under which startMallEffectFragment stores the effect list.
     */
    public static final String EFFECT_LIST = "EFFECT_LIST";

    private RecyclerView recyclerView;
    private MallEffectAdapter effectAdapter;
    private MallEffectContract.Presenter presenter;
    private MallEffectCommonContract.Presenter effectCommonPresenter;


    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prop_grid_rv, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void initViews(View view) {
        // This must run before onActivityCreated, because initEffectLayout configures this
        // RecyclerView.
        recyclerView = view.findViewById(R.id.gridView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout and listener come first because presenter callbacks such as updateEffectData
        // write into effectAdapter as soon as the presenters start.
        initEffectLayout();
        bindAction();
        presenter = new MallEffectPresenter(this);
        presenter.start();
        effectCommonPresenter = new MallEffectCommonPresenter(this);
        effectCommonPresenter.start();
    }

    private void initEffectLayout() {
        effectAdapter = new MallEffectAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(effectAdapter);
    }

    private void bindAction() {
        effectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast assumes the adapter holds only JSONMallProp items. The common presenter
                // field is read at tap time, so it must be assigned before the user can tap.
                JSONMallProp jsonMallProp = (JSONMallProp) adapter.getItem(position);
                effectCommonPresenter.previewEffect(jsonMallProp);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBarHelper().setTitle(ResUtil.getString(R.string.mall_name));
        getActionBarHelper().setLeftIconVisible(true);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here balances the presenters created in onActivityCreated. Unlike the avatar
        // screens, this screen holds no dialog that needs closing.
        presenter.detach();
        effectCommonPresenter.detach();
    }


    @Override
    public void reLoading(boolean show) {
        showLoading(show);
    }

    @Override
    public void updateEffectData(List<JSONMallProp> effectList) {
        effectAdapter.setNewData(effectList);
    }

    @Override
    public void showFailToast(String msg) {
        // Any pending spinner is cleared before the error is shown. The throttled toast limits how
        // often repeated failures appear.
        showLoading(false);
        CustomToast.showThrottledShortText(getContext(),msg);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Stores the list in the arguments and opens this fragment in BaseFragmentActivity. The
     * Serializable cast fails with ClassCastException for a list type that is not Serializable.
     */
    public static void startMallEffectFragment(@NonNull Activity activity, List<JSONMallProp> effectList) {
        Bundle extra = new Bundle();
        extra.putSerializable(EFFECT_LIST,(Serializable)effectList);
        Intent intent = SingleFragmentHelper.createIntentByName(activity, MallEffectFragment.class.getName(),"MallEffectFragment",extra, null, BaseFragmentActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public Bundle getBundle() {
        // Exposes the launch arguments to the presenters. This is null if the fragment was started
        // without a bundle.
        return getArguments();
    }
}

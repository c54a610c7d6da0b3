/*
 * Shows the charm detail screen for one user as a RecyclerView whose header is a CharmHeaderView
 * bound to a CharmHeaderBean and whose rows are charm records. Arguments built by buildBundle
 * carry the user id, avatar, sex and an optional header bean. onViewCreated finds the views first,
 * then onActivityCreated reads the arguments, decides whether the shown user is the logged-in one,
 * and either uses the passed bean or fetches it over the socket. Records and the promote button
 * appear only for the logged-in user; for others a button fetches the user's own header and opens
 * a new instance of this screen.
 */
package com.netease.huatian.charm.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.adapter.CommonHeaderAdapter;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.charm.adapter.CharmAndIntimacyAdapter;
import com.netease.huatian.charm.bean.CharmAndIntimacyBean;
import com.netease.huatian.charm.bean.CharmHeaderBean;
import com.netease.huatian.charm.bean.CharmRecordList;
import com.netease.huatian.common.log.L;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.net.socket.helper.SocketRequestHelper;

import java.util.ArrayList;
import java.util.List;

public class CharmDetailFragment extends BaseFragment implements View
        .OnClickListener{

    /**
     * Bundle keys written by buildBundle and read back in initBundleData.
     */
    public static final String USERID_KEY = "userid_key";
    public static final String CHARM_AVATAR = "charm_avatar";
    public static final String CHARM_SEX = "charm_sex";
    public static final String CHARM_BEAN = "charm_bean";
    /**
     * Sex as text, where "1" selects the male title; initBundleData overwrites it from the
     * arguments, so it can become null.
     */
    private String sex = "1";
    private String userId;
    /**
     * True only when the logged-in user's id equals the argument id; it decides the title, which
     * bottom button shows, whether today's score shows, and whether records are requested.
     */
    private boolean isMyself;
    private String avatar;
    private RecyclerView detailList;
    private CommonHeaderAdapter commoonHeaderAdapter;
    private CharmAndIntimacyAdapter detailAdapter;
    private CharmHeaderView headView;
    private View errorView;
    /**
     * Either passed in through the arguments or fetched in requestCharmHeaderData; initlist binds
     * it to the header.
     */
    private CharmHeaderBean charmHeaderBean;
    /**
     * The callbacks are created lazily once and reused by repeated requests.
     */
    private SocketMessageCallback<CharmHeaderBean> charmHeaderBeanSocketMessageCallback;
    private SocketMessageCallback<CharmRecordList> charmRecordListSocketMessageCallback;
    private TextView promote;
    private SocketMessageCallback<CharmHeaderBean> toMyDetailCharmSocketMessageCallback;
    private TextView toMyDetail;
    /**
     * Fills the given bundle or a new one. The bean is stored only when non-null, so
     * initBundleData's containsKey check tells whether the header must be fetched.
     */
    public static final Bundle buildBundle(Bundle bundle, String userId, String avatar, String
            sex, CharmHeaderBean bean) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(USERID_KEY, userId);
        bundle.putString(CHARM_AVATAR, avatar);
        bundle.putString(CHARM_SEX, sex);
        if (bean != null) {
            bundle.putSerializable(CHARM_BEAN, bean);
        }
        return bundle;
    }

    /**
     * Must run after initViews because it changes the visibility of promote and toMyDetail.
     */
    private void initBundleData() {
        Bundle bundle = getArguments();
        userId = bundle.getString(USERID_KEY);
        avatar = bundle.getString(CHARM_AVATAR);
        sex = bundle.getString(CHARM_SEX);
        // The passed bean takes the avatar and sex from the arguments; Integer.valueOf needs sex
        // to be numeric text such as "1".
        if (bundle.containsKey(CHARM_BEAN)) {
            charmHeaderBean = (CharmHeaderBean) bundle.getSerializable(CHARM_BEAN);
            charmHeaderBean.setAvatar(avatar);
            charmHeaderBean.setSex(Integer.valueOf(sex));
        }
        // With no user page info loaded, the screen is treated as another user's.
        if (UserInfoManager.getManager().getUserPageInfo() == null) {
            isMyself = false;
        }else{           // 如果自己的id，与从bundle中传递过来的ID不一样，则是他人魅力值，否则，就是自己的魅力值
            if (UserInfoManager.getManager().getUserPageInfo().userId.equals(userId)) {
                isMyself = true;
                userId = UserInfoManager.getManager().getUserPageInfo().userId;
            }else{
                isMyself = false;
            }
        }
        if (isMyself) {
            getActionBarHelper().setTitle(R.string.my_charm_detail);
            promote.setVisibility(View.VISIBLE);
        }else {
            try {
                // Example: sex "1" gives the his-charm title and "2" the her-charm title;
                // non-numeric text throws, and the exception is logged with the title and
                // toMyDetail left unchanged.
                int gender = Integer.valueOf(sex);
                int resId = gender == 1 ? R.string.his_charm : R.string.her_charm;
                getActionBarHelper().setTitle(resId);
                toMyDetail.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                L.error(e);
            }
        }

    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, after onViewCreated has already run initViews.
        initBundleData();
        // With a bean passed in, the header shows at once and no header request is made; otherwise
        // requestCharmHeaderData does the same work in its success callback.
        if (charmHeaderBean != null) {
            initlist();
            if (isMyself) {
                requestCharmListData();
            }
        }else {
            requestCharmHeaderData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_charm_detail, container, false);
    }

    public void addLisenter() {
        promote.setOnClickListener(this);
        toMyDetail.setOnClickListener(this);
    }

    @Override
    public void initViews(View view) {
        detailList = (RecyclerView) view.findViewById(R.id.charm_detail_list);
        detailList.setLayoutManager(new LinearLayoutManager(getActivity()));
        promote = (TextView) view.findViewById(R.id.ht_promote_bottom);
        toMyDetail = (TextView) view.findViewById(R.id.to_my_detail);
        headView = new CharmHeaderView(getContext());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated against the list for layout params but not attached; it becomes a footer when
        // the records are empty or their request fails.
        errorView = inflater.inflate(R.layout.error_layout, detailList, false);

        addLisenter();
    }

    /**
     * Receives fetched records. On the first call it builds the adapters with the header; later
     * calls replace the data. A null list is treated as empty, and an empty list adds the error
     * footer.
     */
    private void initProperties(List<CharmAndIntimacyBean> charmList) {
        if (charmList == null) {
            charmList = new ArrayList<>();
        }
        if (detailAdapter == null) {
            detailAdapter = new CharmAndIntimacyAdapter(charmList, getContext());
            commoonHeaderAdapter = new CommonHeaderAdapter(detailAdapter);
            commoonHeaderAdapter.addHeaderView(headView);
            detailList.setAdapter(commoonHeaderAdapter);
        } else {
            detailAdapter.setData(charmList);
        }
        if (charmList.size() == 0) {
            commoonHeaderAdapter.addFooterView(errorView);
        }
        commoonHeaderAdapter.notifyDataSetChanged();
    }
    /**
     * Builds fresh adapters around an empty list and binds the header. Records arrive later
     * through initProperties, which then takes its branch that reuses detailAdapter.
     */
    private void initlist(){
        detailAdapter = new CharmAndIntimacyAdapter(new ArrayList<CharmAndIntimacyBean>
                (),getContext());
        commoonHeaderAdapter = new CommonHeaderAdapter(detailAdapter);
        headView.bindBean(charmHeaderBean,isMyself);
        commoonHeaderAdapter.addHeaderView(headView);
        // The header is created in code without layout params, so full width and wrapped height
        // are set explicitly.
        ViewGroup.LayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        headView.setLayoutParams(params);
        detailList.setAdapter(commoonHeaderAdapter);
    }
    /**
     * 请求魅力数据*/
    private  void requestCharmData(String userId){
        try {
            if (toMyDetailCharmSocketMessageCallback == null) {
                toMyDetailCharmSocketMessageCallback = new SocketMessageCallback<CharmHeaderBean>() {
                    @Override
                    public void onFailure(int code, int result, String content) {
                        CustomToast.showThrottledShortText(getContext(), content);
                    }

                    @Override
                    public void onSuccess(CharmHeaderBean bean, int code, String content) {
                        JSONUserPageInfo userPageInfo = UserInfoManager.getManager()
                                .getUserPageInfo();
                        // The logged-in user's page info supplies the id, avatar and sex; the
                        // fetched bean travels in the new screen's arguments.
                        startActivity(userPageInfo.userId,userPageInfo.avatar,userPageInfo.sex,
                                bean,getContext());
                    }
                };
            }
            // Long.valueOf throws on a non-numeric id; the exception is logged and nothing is
            // requested.
            SocketRequestHelper.requestCharmDetail(Long.valueOf(userId),new SocketManager
                    .SocketMessageCallbackWrapper<>(toMyDetailCharmSocketMessageCallback));
        } catch (Exception e) {
            L.error(e);
        }
    }
    /**
     * 请求头部信息*/
    private void requestCharmHeaderData(){
        try {
            if (charmHeaderBeanSocketMessageCallback == null) {
                charmHeaderBeanSocketMessageCallback = new SocketMessageCallback<CharmHeaderBean>() {
                    @Override
                    public void onFailure(int code, int result, String content) {
                        CustomToast.showThrottledShortText(getContext(), content);
                    }

                    @Override
                    public void onSuccess(CharmHeaderBean bean, int code, String content) {
                        charmHeaderBean = bean;
                        initlist();
                        if (isMyself) {
                            requestCharmListData();
                        }
                    }
                };
            }
            SocketRequestHelper.requestCharmDetail(Long.valueOf(userId),new SocketManager
                    .SocketMessageCallbackWrapper<>(charmHeaderBeanSocketMessageCallback));
        } catch (Exception e) {
            L.error(e);
        }
    }
    /**
     * 请求魅力明细记录*/
    private void requestCharmListData() {
        try {
            if (charmRecordListSocketMessageCallback == null) {
                charmRecordListSocketMessageCallback = new SocketMessageCallback<CharmRecordList>() {
                    @Override
                    public void onFailure(int code,int result,String content){
                        // commoonHeaderAdapter exists here because this request is only sent after
                        // initlist has run.
                        commoonHeaderAdapter.addFooterView(errorView);
                        commoonHeaderAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(CharmRecordList data, int code, String content) {
                        initProperties(data.getRecentRecords());
                    }
                };
            }

            SocketRequestHelper.requestCharmRecords(new SocketManager
                    .SocketMessageCallbackWrapper<>(charmRecordListSocketMessageCallback));
        } catch (Exception e) {
            L.error(e);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ht_promote_bottom:
               // Opens the screen that explains how to raise charm.
               CharmTaskFragment.launch(getContext());
                break;
            case R.id.to_my_detail:   // 查看自己魅力详情
                if (UserInfoManager.getManager().getUserPageInfo() != null) {
                    // Only the logged-in user's own detail is requested; without page info the tap
                    // does nothing.
                    requestCharmData(UserInfoManager.getManager().getUserPageInfo().userId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns silently when context is null; otherwise opens this fragment in a
     * BaseFragmentActivity with arguments from buildBundle.
     */
    public static void startActivity(String userId, String avatar, String sex, CharmHeaderBean bean,
                                     Context context) {
        if (context == null) {
            return;
        }
        Intent intent = SingleFragmentHelper.createIntent(context, CharmDetailFragment.class,
                buildBundle(null, userId, avatar, sex, bean), null,
                BaseFragmentActivity.class);
        context.startActivity(intent);
    }
}

/*
 * Shows the intimacy between the current user and one related user: a header with the current
 * intimacy data, then a list of past intimacy gains. Both user ids and the related user's avatar,
 * gender and anonymity flags arrive as arguments, which onCreate reads before any request is sent.
 * Once the view exists, two socket requests run one after the other. The check reply fills the
 * header and triggers the history request, and the history reply (or an empty list on failure)
 * builds the rows. The progress dialog shown at the start is dismissed when this chain ends.
 */
package com.netease.huatian.intimacy.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.adapter.CommonHeaderAdapter;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.charm.adapter.CharmAndIntimacyAdapter;
import com.netease.huatian.charm.bean.CharmAndIntimacyBean;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.intimacy.bean.CheckIntimacyParam;
import com.netease.huatian.intimacy.bean.CheckIntimacyResponse;
import com.netease.huatian.intimacy.bean.IntimacyHistoryParam;
import com.netease.huatian.intimacy.bean.IntimacyHistoryResponse;
import com.netease.huatian.intimacy.bean.IntimacyHistoryResponseList;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.dialog.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我们的亲密值页面
 */

public class IntimacyOurFragment extends BaseFragment{

    /*
     * bundle - arguments
     * */
    private static final String MY_USER_ID = "MY_USER_ID";
    /**
     * Argument keys: getStartFragmentIntent writes them and onCreate reads them back, so both must
     * use the same constants.
     */
    private static final String RELATION_USER_ID = "RELATION_USER_ID";
    private static final String RELATION_USER_AVATAR = "RELATION_USER_AVATAR";
    private static final String RELATION_USER_IS_MALE = "RELATION_USER_IS_MALE";
    private static final String RELATION_USER_IS_ANONYMITY = "RELATION_USER_IS_ANONYMITY";

    private RecyclerView historyList;
    /**
     * historyAdapter holds the rows; commonHeaderAdapter wraps it to add headerView and, when the
     * list is empty, errorView as a footer. Both stay null until the first history reply reaches
     * initProperties.
     */
    private CharmAndIntimacyAdapter historyAdapter;
    private CommonHeaderAdapter commonHeaderAdapter;
    private View errorView;

    private String myUserId;
    private String relationUserId;
    private String relationUserAvatar;
    private boolean relationUserIsMale;
    private boolean relationUserIsAnonymity;

    /**
     * Built in code in initViews, filled by the check reply and attached as the list header on the
     * first history reply.
     */
    private IntimacyHeaderView headerView;

    private View gotoIntimacyTaskTv;

    /**
     * Shown when requestIntimacyData starts; dismissed by initProperties or by the check failure
     * path.
     */
    private CustomProgressDialog progressDialog;

    /**
     * The bundle carries both user ids plus the related user's avatar and flags, which are used
     * only to draw the header.
     */
    public static Intent getStartFragmentIntent(Context context, String myUserId, String targetUserId,
                String avatar, boolean isMale, boolean isAnonymous) {
        Bundle b = new Bundle();
        b.putString(MY_USER_ID, myUserId);
        b.putString(RELATION_USER_ID, targetUserId);
        b.putString(RELATION_USER_AVATAR, avatar);
        b.putBoolean(RELATION_USER_IS_MALE, isMale);
        b.putBoolean(RELATION_USER_IS_ANONYMITY, isAnonymous);
        return SingleFragmentHelper.createIntentByName(context, IntimacyOurFragment.class.getName(), "IntimacyOurFragment", b,
                null, BaseFragmentActivity.class);
    }

    @Override
    public void initViews(View view) {
        getActionBarHelper().setTitle(getString(R.string.intimacy_out_title));
        historyList = (RecyclerView) view.findViewById(R.id.intimacy_history_list);
        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));

        gotoIntimacyTaskTv = view.findViewById(R.id.goto_intimacy_task);
        // Opens the task page for the same pair of users, passing myUserId first to match
        // IntimacyTaskFragment's parameter order.
        gotoIntimacyTaskTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = IntimacyTaskFragment.getStartFragmentIntent(getActivity(),
                        myUserId, relationUserId);
                getActivity().startActivity(intent);
            }
        });

        headerView = new IntimacyHeaderView(getContext());
        headerView.setLayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflated against historyList for layout params but not attached, because it is added
        // later as an adapter footer.
        errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_layout,
                historyList, false);
        progressDialog = new CustomProgressDialog(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every id stays null and both flags stay false, and requests are still
        // sent with those values.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            myUserId = bundle.getString(MY_USER_ID);
            relationUserId = bundle.getString(RELATION_USER_ID);
            relationUserAvatar = bundle.getString(RELATION_USER_AVATAR);
            relationUserIsMale = bundle.getBoolean(RELATION_USER_IS_MALE);
            relationUserIsAnonymity = bundle.getBoolean(RELATION_USER_IS_ANONYMITY);
        }
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_our_intimacy, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because requestIntimacyData calls show() on the progressDialog
        // that initViews creates.
        initViews(view);
        requestIntimacyData();
    }

    /**
     * Turns history entries into list rows and binds them, creating the adapters on the first call
     * and refilling the existing list afterwards.
     */
    private void initProperties(List<IntimacyHistoryResponse> results) {
        // A null list only closes the dialog. The adapter is not created, so no header or footer
        // appears.
        if(results == null) {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }
        List<CharmAndIntimacyBean> intimacyBeans = new ArrayList<>();
        for(IntimacyHistoryResponse body:results) {
            CharmAndIntimacyBean bean = new CharmAndIntimacyBean();
            bean.setDesc(body.typeLabel);
            // Scores are shown with a leading plus, so a score of 5 becomes "+5".
            bean.setScore("+" + body.score);
            intimacyBeans.add(bean);
        }
        if(historyAdapter == null) {
            historyAdapter = new CharmAndIntimacyAdapter(intimacyBeans, getContext());
            commonHeaderAdapter = new CommonHeaderAdapter(historyAdapter);
            commonHeaderAdapter.addHeaderView(headerView);
            historyList.setAdapter(commonHeaderAdapter);
        }else {
            historyAdapter.getDataList().clear();
            historyAdapter.getDataList().addAll(intimacyBeans);
        }
        // The footer counts keep errorView from being added twice, and they remove it once rows
        // arrive.
        if(historyAdapter.getDataList() == null || historyAdapter.getDataList().size() == 0) {
            if(commonHeaderAdapter.getFooterCount() == 0) {
                commonHeaderAdapter.addFooterView(errorView);
            }
        }else {
            if(commonHeaderAdapter.getFooterCount() > 0) {
                commonHeaderAdapter.removeAllFooters();
            }
        }
        commonHeaderAdapter.notifyDataSetChanged();
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * First step of the chain. It sends the check request, and the history request is sent only
     * from that request's success callback.
     */
    private void requestIntimacyData() {
        progressDialog.show();
        CheckIntimacyParam param = new CheckIntimacyParam();
        param.userId = myUserId;
        param.relationUserId = relationUserId;
        L.log(this.TAG, "method->requestIntimacyData param: " + param);
        // Service and command ids for the check request; the history request uses the same service
        // with command 0x0003.
        SocketManager.getInstance().sendRequest((short)0x1008, (short)0x0001, param,
                new SocketManager.SocketMessageCallbackWrapper<>(checkIntimacyResponseSocketMessageCallback));
    }

    private void requestIntimacyHistoryListData() {
        IntimacyHistoryParam param = new IntimacyHistoryParam();
        param.userId = myUserId;
        param.relationUserId = relationUserId;
        SocketManager.getInstance().sendRequest((short)0x1008, (short)0x0003, param,
                new SocketManager.SocketMessageCallbackWrapper<>(intimacyHistoryResponseCallback));
    }

    /**
     * Handles the check reply. If getActivity() is reported unusable, it returns without touching
     * any view.
     */
    SocketMessageCallback<CheckIntimacyResponse> checkIntimacyResponseSocketMessageCallback = new SocketMessageCallback<CheckIntimacyResponse>() {
        @Override
        public void onSuccess(CheckIntimacyResponse result, int seqNum, String rawMessage) {
            if (Utils.isActivityUnusable(getActivity())) {
                return;
            }
            headerView.bindData(result, relationUserAvatar, relationUserIsMale, relationUserIsAnonymity);
            // The history request is sent only after a successful check, so a check failure leaves
            // the list empty.
            requestIntimacyHistoryListData();
            L.log(IntimacyOurFragment.this.TAG, "method->requestIntimacyData suc result: " + result);
        }

        @Override
        public void onFailure(int errorCode, int seqNum, String rawMessage) {
            // Logged before the activity check, so failures are recorded even after the page is
            // gone.
            L.log(IntimacyOurFragment.this.TAG, "method->requestIntimacyData failed reason: " + rawMessage);
            if (Utils.isActivityUnusable(getActivity())) {
                return;
            }
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            // Uses the application context for the toast, so it does not depend on the fragment's
            // activity.
            CustomToast.showTextImmediately(AppUtil.getApplication(), AppUtil.getApplication().getString(R.string.intimacy_get_net_error));
        }
    };

    SocketMessageCallback<IntimacyHistoryResponseList> intimacyHistoryResponseCallback = new SocketMessageCallback<IntimacyHistoryResponseList>() {
        @Override
        public void onSuccess(IntimacyHistoryResponseList result, int seqNum, String rawMessage) {
            if (Utils.isActivityUnusable(getActivity())) {
                return;
            }
            // If result.list is null, the null branch in initProperties only closes the dialog.
            initProperties(result.list);
        }

        @Override
        public void onFailure(int errorCode, int seqNum, String rawMessage) {
            if (Utils.isActivityUnusable(getActivity())) {
                return;
            }
            // A failed history request is shown as an empty list, so the error footer appears and
            // the dialog closes.
            initProperties(new ArrayList<IntimacyHistoryResponse>());
        }
    };

}

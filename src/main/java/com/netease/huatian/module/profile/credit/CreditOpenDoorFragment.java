/*
 * Runs the invitation screen for one target user, whose id comes from the "zm_id" argument.
 * Opening the view starts the LOADER_MY_ZHIMA_INVITATIONS load, and onLoadFinished uses it to show
 * the invitation count and to disable the invite button when the target user is already in the
 * list. Tapping the button starts the LOADER_ZHIMA_INVITE load. Its result either shows a toast,
 * shows a dialog that routes to ZHIMA_OPEN_URL when the code is ERROR_CODE_NOT_OPEN, or goes
 * through parseErrorCode. Both loaders are destroyed in onDestroy.
 */
package com.netease.huatian.module.profile.credit;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONMyZhimaInvitations;
import com.netease.huatian.module.profile.NewProfileLoaders;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.view.CustomDialog;

import java.util.ArrayList;

public class CreditOpenDoorFragment extends BaseJsonLoaderFragment implements View.OnClickListener {
    private Button bt_invite;
    private TextView tv_zhima_invitations;
    private LinearLayout ll_zhima_invitations;
    private ImageView iv_open_door_reward;
    /**
     * Loader ids shared by startLoader, onCreateLoader and onLoadFinished, so the two values must
     * stay distinct.
     */
    public static final int LOADER_ZHIMA_INVITE = 111;
    public static final int LOADER_MY_ZHIMA_INVITATIONS = 112;

    /**
     * Id of the user being invited, or "" when the argument is absent. It is sent by the invite
     * loader and matched against each invitation's userId.
     */
    private String mUserId;

    /**
     * Compared as a string against the raw result.code, not against the parsed int.
     */
    public static final String ERROR_CODE_NOT_OPEN = "3201";

    /**
     * Holds the list from the latest successful load with a non-zero totalCount; a zero total
     * leaves the previous value in place.
     */
    public ArrayList<JSONMyZhimaInvitations.ZhimaInvitation> invitations;

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zhima_open_door_layout, container, false);
        initViews(view);

        return view;
    }

    @Override
    public void initViews(View view) {
        mActionBarHelper.setTitle("芝麻开门活动");
        bt_invite = (Button) view.findViewById(R.id.bt_invite);
        tv_zhima_invitations = (TextView) view.findViewById(R.id.tv_zhima_invitations);
        ll_zhima_invitations = (LinearLayout) view.findViewById(R.id.ll_zhima_invitations);
        iv_open_door_reward = (ImageView) view.findViewById(R.id.iv_open_door_reward);
        // The height is 0.588 of the screen width, cast down to int, so the image keeps one aspect
        // ratio: a 1080 px screen gives (int) 635.04 = 635 px.
        int screenWidth = SystemUtils.getScreenWidthSafe((Context) getActivity());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_open_door_reward.getLayoutParams();
        layoutParams.height = (int) (screenWidth*0.588);
        iv_open_door_reward.setLayoutParams(layoutParams);
        bt_invite.setOnClickListener(this);
        // The button starts enabled with the invite text; only a later invitations result that
        // contains mUserId disables it.
        bt_invite.setEnabled(true);
        bt_invite.setText(getActivity().getResources().getString(R.string.zhima_invite));
        startLoader(LOADER_MY_ZHIMA_INVITATIONS, null);
        mUserId =  BundleUtils.getStringOrDefault(getArguments(), "zm_id", "");
    }

    @Override
    public Loader<JSONBase> onCreateLoader(int loaderId, Bundle args) {
        // Unknown ids yield a null loader.
        switch (loaderId) {
            case LOADER_ZHIMA_INVITE:
              return new NewProfileLoaders.ZhimaInviteLoader(getActivity(), mUserId);
            case LOADER_MY_ZHIMA_INVITATIONS:
                return new NewProfileLoaders.MyZhimaInvitationsLoader(getActivity());
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase result) {
        // A missing loader or result is ignored with no toast or dialog.
        if (loader==null || result == null){
            return;
        }
        final int loaderId = loader.getId();
        // Non-numeric or missing codes become 0, which parseErrorCode treats like any other
        // non-forbidden code and shows the API message.
        final int code = NumberUtils.parseInt(result.code, 0);
        switch (loaderId) {
            case LOADER_ZHIMA_INVITE:
                if (!result.isSuccess()) {
                    // The right button routes to ZHIMA_OPEN_URL tagged "from_message"; the left
                    // button has no listener and only closes the dialog.
                    if(TextUtils.equals(result.code, ERROR_CODE_NOT_OPEN)){//弹窗提示开通
                        CustomDialog customDialog = new CustomDialog(getActivity());
                        customDialog.setRightButton(R.string.zhima_denlu_message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Router.build(ApiUrls.ZHIMA_OPEN_URL).setFrom("from_message").navigate(getActivity());
                            }
                        });
                        customDialog.setLeftButton(R.string.cnac_string_repurchase_dialog_negative, null);
                        customDialog.show();
                    }else {
                        parseErrorCode(code,result.apiErrorMessage);
                    }

                    // Every failure returns here, so the success toast is shown only for a
                    // successful invite.
                    return;
                }
                CustomToast.showThrottledShortText(getActivity(), "已发送邀请");
                break;
            case LOADER_MY_ZHIMA_INVITATIONS:
                if (!result.isSuccess()) {
                    parseErrorCode(code,result.apiErrorMessage);
                    return;
                }
                JSONMyZhimaInvitations jsonMyZhimaInvitations = (JSONMyZhimaInvitations) result;
                // A zero total hides the whole block and skips the list scan, so the button keeps
                // the state set in initViews.
                if (jsonMyZhimaInvitations.totalCount == 0) {
                    ll_zhima_invitations.setVisibility(View.GONE);
                } else {
                    ll_zhima_invitations.setVisibility(View.VISIBLE);
                    String zhima_invitation = String.format(getResources().getString(R.string.my_zhima_invitations), jsonMyZhimaInvitations.totalCount);
                    tv_zhima_invitations.setText(zhima_invitation);
                    invitations = jsonMyZhimaInvitations.invitations;
                    // Stops at the first invitation whose userId equals mUserId; TextUtils.equals
                    // also treats two nulls as equal. With no match the button stays enabled.
                    for(int i=0;i<invitations.size();i++){
                        if(TextUtils.equals(invitations.get(i).userId,mUserId)){
                            bt_invite.setEnabled(false);
                            bt_invite.setText(getActivity().getResources().getString(R.string.zhima_have_invited));
                            break;
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_invite:
                AnchorUtil.report(getActivity(), "zhima_invite","立即邀请ta");
                // Each tap reports the event and starts the invite load; the button is not
                // disabled here.
                startLoader(LOADER_ZHIMA_INVITE, null);
                break;
        }
    }

    private void parseErrorCode(int code, String msg) {
        // Code 565, or any code ForbidenUtil reports as forbidden, opens the forbidden dialog.
        // That path casts the host activity to BaseFragmentActivity, so the host must be one.
        // Every other code shows msg as a throttled toast.
        if (code == 565 || ForbidenUtil.isForbidenCode(code)) {
            ForbidenUtil.showForbidenDialog((BaseFragmentActivity) getActivity());
        } else {
            CustomToast.showThrottledShortText(getActivity(), msg);
        }
    }



    @Override
    public void onDestroy() {
        // Both loaders are released so no result arrives for this fragment after destruction.
        super.onDestroy();
        destroyLoader(LOADER_ZHIMA_INVITE);
        destroyLoader(LOADER_MY_ZHIMA_INVITATIONS);
    }
}

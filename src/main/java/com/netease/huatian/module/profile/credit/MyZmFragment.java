/*
 * Displays a score passed in through arguments, laid out either as the current user's own screen
 * or as another user's, depending on whether the ZM_ID argument equals the session token.
 * initViews fills the score and field labels, sets the title, and reports a view event. It then
 * requests the session user's info. resolveUserInfo runs on both success and failure: it reveals
 * the content view and, only for a successful response, wires the certificate button. That button
 * routes by the user's check flags to identity verification, a verify URL, or this same screen
 * showing the user's own score.
 */
package com.netease.huatian.module.profile.credit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.Utils;
import com.netease.router.annotation.RouteNode;

import io.reactivex.functions.Consumer;

@RouteNode
public class MyZmFragment extends BaseJsonLoaderFragment {
    /**
     * Argument keys read here and written by callers that route to this screen; ZM_GENDER holds an
     * int, the others strings.
     */
    public final static String ZM_SCORE = "zm_score";
    public final static String ZM_NAME = "zm_name";
    public final static String ZM_ID = "zm_id";
    public final static String ZM_GENDER = "zm_gender";

    private final String PREVIOUS_TIME_KEY = "previous_time";
    /**
     * Matches a positive integer without a leading zero: "650" matches, while "0", "065" or a
     * level word do not.
     */
    private final String MATCHER = "^[1-9]\\d*$";

    private TextView mScore;
    private View contentView;
    /**
     * Set in initViews when the ZM_ID argument equals the session token.
     */
    private boolean isMe = false;



    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // Inflated without a parent, so the root's own layout params are not applied.
        View rootView = inflater.inflate(R.layout.my_zm_layout, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void initViews(View v) {
        // Without arguments there is nothing to show, so the host activity is asked to finish.
        if (getArguments() == null) {
            getActivity().finish();
        }
        contentView = v;
        mScore = (TextView) v.findViewById(R.id.score);
        String score = BundleUtils.getStringOrDefault(getArguments(), ZM_SCORE, "");
        boolean isNonNumber = false;
        // A blank or non-numeric score, such as a level word, is shown through the zmxy_xy_prefix
        // format with the separate prefix view hidden. A numeric one such as "720" is shown as is,
        // with the prefix left visible.
        if (StringUtils.isEmpty(score) || !score.trim().matches(MATCHER)) {
            isNonNumber = true;
            mScore.setText(getResources().getString(R.string.zmxy_xy_prefix, score));
            v.findViewById(R.id.score_prefix).setVisibility(View.GONE);
        } else {
            mScore.setText(score);
        }
        // The id, age and sex rows reuse one row layout, so each label is found through its row
        // and then the shared title ID.
        TextView id = (TextView) contentView.findViewById(R.id.id).findViewById(R.id.title);
        id.setText(getString(R.string.zm_verify_id));
        TextView age = (TextView) contentView.findViewById(R.id.age).findViewById(R.id.title);
        age.setText(getString(R.string.profile_age_title));
        TextView sex = (TextView) contentView.findViewById(R.id.sex).findViewById(R.id.title);
        sex.setText(getString(R.string.zm_verify_sex));
        // A missing ZM_ID defaults to an empty string for this comparison.
        boolean isFromMe = StringUtils.isEqual(BundleUtils.getStringOrDefault(getArguments(), ZM_ID, ""), Utils.getSessionToken());
        String title = null;
        if (isFromMe) {
            title = getString(R.string.me);
            isMe = true;
            AnchorUtil.report(getActivity(), "zmscore", "查看我的芝麻分");
            // Refresh is offered only on the user's own screen, and only when the score is
            // numeric.
            v.findViewById(R.id.zhi_ma_refresh_fl).setVisibility(isNonNumber ? View.GONE : View.VISIBLE);
        } else {
            v.findViewById(R.id.zhi_ma_refresh_fl).setVisibility(View.GONE);
            AnchorUtil.report(getActivity(), "zmscore", "查看他人芝麻分");
            // The title falls back to "TA" when no name is passed.
            title = BundleUtils.getStringOrDefault(getArguments(), ZM_NAME, "TA");
            contentView.findViewById(R.id.my_certificate).setVisibility(View.VISIBLE);
            TextView mInfoTitle = (TextView) contentView.findViewById(R.id.my_info_title);
            // The heading uses the his or her wording from the gender argument, which defaults to
            // 0 when absent; how 0 is classed is decided by GenderUtils.isMaleCode.
            mInfoTitle.setText(getString(R.string.zm_verify_otherinfo,
                    GenderUtils.isMaleCode(BundleUtils.getIntOrDefault(getArguments(), ZM_GENDER, 0)) ?
                            getString(R.string.his_string) : getString(R.string.her_string)));
        }
        getActionBarHelper().setTitle(getString(R.string.zm_title, title));
        // Info is requested for the session user, not for the viewed ID. Both outcomes go through
        // resolveUserInfo, so the content becomes visible either way.
        UserInfoManager.requestUserInfo(Utils.getSessionToken()).subscribe(new Consumer<JSONUserPageInfo>() {
            @Override
            public void accept(JSONUserPageInfo jsonUserPageInfo) throws Exception {
                resolveUserInfo(jsonUserPageInfo);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                resolveUserInfo(null);
            }
        });


    }

    private void resolveUserInfo(JSONBase json) {
        contentView.setVisibility(View.VISIBLE);
        // After a null or unsuccessful response, the certificate button gets no click listener.
        if (json == null || !json.isSuccess()) {
            return;
        }
        final JSONUserPageInfo userInfo = (JSONUserPageInfo) json;
        contentView.findViewById(R.id.my_certificate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnchorUtil.report(getActivity(), "auth", "wyrz_zhima");
                // Flags are compared with the strings "true" and "false". Both "false" leads to
                // identity verification. Credit "false" with ID "true" opens the verify URL tagged
                // from_profile. Every other combination, including null flags, reopens this screen
                // for the user.
                if (TextUtils.equals("false", userInfo.isCheckZmcredit)
                        && TextUtils.equals("false", userInfo.isCheckId)) {
                    Router.build("verify/identity").navigate(getActivity());
                } else if (TextUtils.equals("false", userInfo.isCheckZmcredit)
                        && TextUtils.equals("true", userInfo.isCheckId)) {
                    Postcard postcard = Router.build(ApiUrls.ZM_VERIFY_URL);
                    postcard.setFrom("from_profile");
                    postcard.navigate(getActivity());
                } else {
                    Postcard postcard = Router.build("verify", "/myzm");
                    // The level string is preferred; the raw credit value is used only when the
                    // level is empty. No gender is passed, so the target reads its default.
                    postcard.withString(ZM_SCORE, StringUtils.isEmpty(userInfo.zmcreditLevel) ? userInfo.zmcredit : userInfo.zmcreditLevel);
                    postcard.withString(ZM_NAME, userInfo.nickName);
                    postcard.withString(ZM_ID, userInfo.userId);
                    postcard.navigate(getActivity());
                }
            }
        });
    }
}

/*
 * Shows a one-screen prompt that asks the user either to upload a real avatar (type 0) or to pass
 * real-person verification (type 1), and decides when that prompt may appear. Each showing is
 * stored per user in preferences as a comma-separated list of millisecond timestamps, with one key
 * per type. The counts and last times read back from these lists drive the limits and spacing in
 * shouldShowAvatarGuide and shouldShowRealUserGuide. launchIfNeeded checks the avatar guide first
 * and opens this fragment in a BaseFragmentActivity with the chosen type; onFragmentViewCreated
 * then lays out the screen for that type, records the showing and wires the next and skip actions.
 */
package com.netease.huatian.module.welcome.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.utils.DateUtils;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.BaseElkBean;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;

public class RealUsersAuthGuideFragment extends BaseWidgetFragment {

    private TextView skipView;
    private TextView tipsView;

    private TextView bottomTitleView;
    private TextView bottomDescView1;
    private TextView bottomDescView2;
    private TextView bottomDescView3;
    private TextView nextView;

    private ImageView avatarView;

    /**
     * 0 for the avatar guide and 1 for the real-person guide; read from the "type" argument and 0
     * when the argument is absent.
     */
    private int guideType = 0;

    /**
     * Read when the fragment is constructed. The view code uses it without a null check, and
     * launchIfNeeded opens the screen only after a check that found the page info non-null.
     */
    private JSONUserPageInfo userInfo = UserInfoManager.getManager().getUserPageInfo();

    @Override
    public boolean hasToolbar() {
        return false;
    }

    /**
     * Counts the entries in the stored list; e.g. "1000,5000" gives 2 and an empty value gives 0.
     * Type 1 selects the real-person key and any other type the avatar key.
     */
    private static int getGuideCount(int type, String userId){
        String key = (type == 1 ? KEY_REAL_USER_GUIDE : KEY_UNREAL_AVATAR_GUIDE);
        String traceValue = PrefHelper.getScopedString(userId, key, "");
        if(!TextUtils.isEmpty(traceValue)){
            String[] arrays = traceValue.split(",");
            return arrays.length;
        }
        return 0;
    }

    /**
     * Returns the last stored timestamp, e.g. 5000 for "1000,5000", or 0 when the guide was never
     * shown. Callers therefore test for a positive value or a count before trusting a day gap
     * computed from it.
     */
    private static long getGuideLastTime(int type, String userId){
        String key = (type == 1 ? KEY_REAL_USER_GUIDE : KEY_UNREAL_AVATAR_GUIDE);
        String traceValue = PrefHelper.getScopedString(userId, key,"");
        if(!TextUtils.isEmpty(traceValue)){
            String[] arrays = traceValue.split(",");
            String lastTraceTime = arrays [arrays.length - 1];
            return Long.valueOf(lastTraceTime);
        }
        return 0;
    }

    public static boolean shouldShowRealUserGuide(){
        JSONUserPageInfo userInfo = UserInfoManager.getManager().getUserPageInfo();
        if(userInfo == null){
            return false;
        }

        long curTime = System.currentTimeMillis();
        long avatarLastGuideTime = getGuideLastTime(0, userInfo.userId);
        // Day gaps count whole days of 86,400,000 ms, rounded down; for a guide never shown, the
        // gap is measured from 0 and so is huge.
        long faceDays = (curTime - avatarLastGuideTime) / 86400000L;
        long realUserLastGuideTime = getGuideLastTime(1, userInfo.userId);
        long realDays = (curTime - realUserLastGuideTime) / 86400000L;
        long createDays = (curTime-userInfo.createdTime) / 86400000L;
        int realUserGuideCount = getGuideCount(1, userInfo.userId);
        // Checks run in order and the first match hides the guide; it shows only when none match.
        // Besides the commented rules, avatarFlag must parse as 1, isCheckId must not parse as
        // true and realManVerifyStatus must be 0. Example: one earlier showing 9.5 days ago gives
        // realDays 9, which fails the last check.
        if(realUserGuideCount >= 2){
            //营销提示：最多显示2次
            return false;
        } else if(avatarLastGuideTime > 0 && faceDays < 3){
            //大头像展示后3天内，不显示营销提示
            return false;
        } else if(Integer.valueOf(userInfo.avatarFlag) != 1){
            return false;
        } else if(Boolean.valueOf(userInfo.isCheckId)){
            return false;
        } else if(userInfo.realManVerifyStatus != 0){
            return false;
        } else if(createDays < 3){
            //注册时间小于3天，不展示
            return false;
        } else if(realUserGuideCount == 1 && realDays < 10){
            //第二次需要间隔10天
            return false;
        }

        return true;
    }

    /**
     * Same pattern for the avatar guide: hidden on the account's creation day, when avatarFlag is
     * 0 or 1, or when realManVerifyStatus is 1, plus the commented limits. Example: three showings
     * with the last one 10.2 days ago give faceDays 10, which passes the spacing check for the
     * fourth.
     */
    public static boolean shouldShowAvatarGuide(){
        JSONUserPageInfo userInfo = UserInfoManager.getManager().getUserPageInfo();
        if(userInfo == null){
            return false;
        }

        long curTime = System.currentTimeMillis();
        long faceLastGuideTime = getGuideLastTime(0, userInfo.userId);
        // Measured from the last avatar showing and consulted only when the count shows such a
        // showing exists.
        long faceDays = (curTime - faceLastGuideTime) / 86400000L;
        long realLastGuideTime = getGuideLastTime(1, userInfo.userId);
        long realDays = (curTime - realLastGuideTime) / 86400000L;
        int faceGuideCount = getGuideCount(0, userInfo.userId);
        if(faceGuideCount >= 4){
            //大头像营销提示：最多显示4次
            return false;
        } else if(realLastGuideTime > 0 && realDays < 3){
            //真人展示后不足3天，不显示大头像营销
            return false;
        } else if(DateUtils.isSameDay(userInfo.createdTime, curTime)){
            return false;
        } else if(Integer.valueOf(userInfo.avatarFlag) == 0 || Integer.valueOf(userInfo.avatarFlag) == 1){
            return false;
        } else if(userInfo.realManVerifyStatus == 1){
            return false;
        } else if(faceGuideCount == 1 && faceDays < 7){
            //第二次需要间隔7天
            return false;
        } else if(faceGuideCount == 2 && faceDays < 10){
            //第三次需要间隔10天
            return false;
        } else if(faceGuideCount == 3 && faceDays < 10){
            //第四次需要间隔10天
            return false;
        }
        return true;
    }

    /**
     * Returns true when a guide was opened. The avatar guide wins when both qualify, and a null
     * context opens nothing.
     */
    public static boolean launchIfNeeded(Context context) {
        if (context == null) {
            return false;
        }
        boolean rst = true;
        if(shouldShowAvatarGuide()){
            startFragment(context, 0);
        } else if(shouldShowRealUserGuide()){
            startFragment(context, 1);
        } else {
            rst =  false;
        }

        return rst;
    }

    private static final String KEY_UNREAL_AVATAR_GUIDE = "pref_key_unreal_avatar_guide";
    private static final String KEY_REAL_USER_GUIDE = "pref_key_real_user_guide";
    /**
     * Appends the current time to the user's list for the type, adding a comma only when the list
     * is not empty, so each call raises the count by one.
     */
    private static void recordGuideShown(int type, String userId){
        String key =  (type==1? KEY_REAL_USER_GUIDE : KEY_UNREAL_AVATAR_GUIDE);
        String traceValue = PrefHelper.getScopedString(userId, key, "");
        StringBuilder traceBuilder = new StringBuilder(traceValue);
        if(!TextUtils.isEmpty(traceValue)){
            traceBuilder.append(",");
        }
        traceValue = traceBuilder.append(String.valueOf(System.currentTimeMillis())).toString();
        PrefHelper.putScopedString(userId, key , traceValue);
    }

    /**
     * Passes the type as the "type" argument and starts the host activity from the given context,
     * which must therefore be able to start activities.
     */
    public static void startFragment(Context context, int type) {
        if (context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);

        Intent intent = SingleFragmentHelper.createIntentByName(context,
                RealUsersAuthGuideFragment.class.getName(),
                "RealUsersAuthGuideFragment",
                bundle, null, BaseFragmentActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored and the screen stays open.
        if (resultCode == Activity.RESULT_CANCELED)
            return;
        switch (requestCode) {
            // 2139 is the request code the next button uses for UploadAvatarActivity. Only a
            // result code of 2139 counts as an upload; its optional "msg" is shown in a
            // task-complete dialog before the screen closes.
            case 2139:
                if (resultCode == 2139) {
                    //插入审核中条目
                    String stringExtra = data.getStringExtra("msg");
                    if (!TextUtils.isEmpty(stringExtra)) {
                        ProfileTaskHelper.showTaskCompleteDialog(getActivity(), stringExtra, true);
                    }
                    if(getActivity()!=null){
                        getActivity().finish();
                    }
                }
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.user_more_authentic_guide_layout;
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The status bar is made translucent where supported and is painted black otherwise.
        if (StatusBarCompat.isSupported()) {
            StatusBarCompat.setTranslucent(getActivity(), null);
        } else {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.BLACK);
        }

        Bundle args = getArguments();
        if (args != null) {
            guideType = BundleUtils.getIntOrDefault(args, "type", 0);
        }

        // isGuideRealUser selects every type-specific view, text and drawable below. A sex value
        // parsing as 1 picks the first default avatar, and any other value picks the second.
        boolean isGuideRealUser = (guideType == 1);

        //设置默认显示的头像
        int defaultAvatarId = Integer.valueOf(userInfo.sex) == 1 ? R.drawable.base_avatar_default_bg :
                R.drawable.base_avatar_default_woman_bg;
        tipsView = (TextView) view.findViewById(R.id.tips_tv);
        bottomTitleView = (TextView) view.findViewById(R.id.bottom_title_tv);
        bottomDescView1 = (TextView) view.findViewById(R.id.bottom_desc_tv_1);
        bottomDescView2 = (TextView) view.findViewById(R.id.bottom_desc_tv_2);
        bottomDescView3 = (TextView) view.findViewById(R.id.bottom_desc_tv_3);
        nextView = (TextView) view.findViewById(R.id.next_tv);

        // Each type has its own skip button and avatar view. The unused top skip button is made
        // INVISIBLE and keeps its space, while the unused bottom button and frame are GONE.
        skipView = (TextView)view.findViewById( isGuideRealUser ?  R.id.bottom_skip_tv : R.id.top_skip_tv );
        avatarView = (ImageView)view.findViewById( isGuideRealUser ? R.id.auth_avatar_img : R.id.unreal_avatar_img);

        view.findViewById(R.id.top_skip_tv).setVisibility(isGuideRealUser ? View.INVISIBLE : View.VISIBLE);
        view.findViewById(R.id.bottom_skip_tv).setVisibility(isGuideRealUser ? View.VISIBLE : View.GONE);

        //上下不同头像的框架
        view.findViewById(R.id.unreal_avatar_fl).setVisibility(isGuideRealUser ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.auth_avatar_fl).setVisibility(isGuideRealUser ? View.VISIBLE : View.GONE);

        int topBgRes = (isGuideRealUser ? R.drawable.user_more_authentic_green_bg : R.drawable.user_more_authentic_blue_bg );
        view.findViewById(R.id.top_bg_ll).setBackground( ResUtil.getDrawable(topBgRes));

        // The avatar guide draws 88 dp with a radius equal to its size, so its picture is fully
        // round; the real-person guide uses 61 dp with 4 dp corners. The default avatar is set as
        // the fallback image.
        int avatarSize = DpAndPxUtils.dpToPx(isGuideRealUser ? 61 : 88);
        Builder builder = ImageLoaderApi.Default.fromContext(getContext());
        builder.setSize(avatarSize, avatarSize);
        builder.setCenterCrop(true);
        builder.setRoundRadius(isGuideRealUser ? DpAndPxUtils.dpToPx(4) : avatarSize);
        builder.setUrl(userInfo.avatar);
        builder.setFallbackResId(defaultAvatarId);
        builder.into(avatarView);

        String userInfoUser = userInfo.nickName;
        // Nicknames longer than 6 characters are cut to 6 plus "...", e.g. "abcdefgh" becomes
        // "abcdef...".
        if(userInfo.nickName.length() > 6){
            userInfoUser = userInfo.nickName.substring(0,6) + "...";
        }
        String bottomDesc = userInfoUser + "，" + ResUtil.getString(
                    isGuideRealUser ? R.string.id_auth_guide : R.string.unreal_avatar_guide);
        Drawable cryDrawable = ResUtil.getDrawable(R.drawable.user_more_authentic_tips_cry);

        tipsView.setText(bottomDesc);
        // The crying icon appears only in the avatar guide, padded 8 dp from the text.
        tipsView.setCompoundDrawables(isGuideRealUser? null : cryDrawable, null, null, null);
        tipsView.setCompoundDrawablePadding(isGuideRealUser ? 0 : DpAndPxUtils.dpToPx(8));
        if(isGuideRealUser){
            // Colors the first "67%" in the real-person tip with the accent color, spanning
            // exactly its three characters.
            int percentIndex = bottomDesc.indexOf("67%");
            SpannableString tips = new SpannableString(bottomDesc);
            ForegroundColorSpan textSpan = new ForegroundColorSpan(ResUtil.getColor(R.color.accent_color));

            tips.setSpan(textSpan, percentIndex,
                    percentIndex + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tipsView.setText(tips);
        }

        //配置不同类型的文案和图标
        int titleResId = isGuideRealUser ? R.string.id_auth_guide_title : R.string.unreal_avatar_guide_title;
        int tipsResId1 = isGuideRealUser ? R.string.id_auth_guide_tips_1 : R.string.unreal_avatar_guide_tips_1;
        int tipsResId2 = isGuideRealUser ? R.string.id_auth_guide_tips_2 : R.string.unreal_avatar_guide_tips_2;
        int tipsResId3 = isGuideRealUser ? R.string.id_auth_guide_tips_3 : R.string.unreal_avatar_guide_tips_3;
        int tipsResIcon = isGuideRealUser ? R.drawable.user_more_authentic_icon_green : R.drawable.user_more_authentic_icon_blue;

        bottomTitleView.setText(titleResId);
        bottomDescView1.setText(tipsResId1);
        bottomDescView1.setCompoundDrawables(ResUtil.getDrawable(tipsResIcon), null, null, null);

        bottomDescView2.setText(tipsResId2);
        bottomDescView2.setCompoundDrawables(ResUtil.getDrawable(tipsResIcon), null, null, null);

        bottomDescView3.setText(tipsResId3);
        bottomDescView3.setCompoundDrawables(ResUtil.getDrawable(tipsResIcon), null, null, null);

        int nextResId = isGuideRealUser ? R.string.id_auth_guide_next : R.string.unreal_avatar_guide_next;
        int nextBgResId =  isGuideRealUser ? R.drawable.user_more_authentic_green_button_bg : R.drawable.user_more_authentic_blue_button_bg;

        nextView.setText(nextResId);
        view.findViewById(R.id.next_rl).setBackground(ResUtil.getDrawable(nextBgResId));

        view.findViewById(R.id.next_rl).setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(getActivity() == null ){
                    return;
                }
                // Both buttons report an event tagged real_person or avatar by guide type.
                SendStatistic.reportEvent("real_user_guide_next",
                        "common",
                        ( new BaseElkBean()).setExtra(guideType == 1 ? "real_person" : "avatar"));

                // Type 0 opens avatar upload with request code 2139, handled in onActivityResult.
                // Type 1 opens real-photo verification only while realManVerifyStatus is 0 and
                // closes once a result returns; otherwise it shows a toast and closes at once.
                if(guideType == 0){
                    //去上传头像
                    Intent data = new Intent(getActivity(),
                            UploadAvatarActivity.class);
                    getActivity().startActivityForResult(data, 2139);
                } else {
                    if(userInfo.realManVerifyStatus == 0){
                        //去真人认证
                        Postcard postcard = Router.build("verify", "/realphoto");
                        postcard.setFrom("from_verify_realphoto");
                        postcard.navigateForResult(getActivity(), new ResultAction() {
                            @Override
                            public void onResult(int requestCode, Intent data) {
                                if(getActivity()!=null){
                                    getActivity().finish();
                                }
                            }
                        });
                    } else {
                        CustomToast.showShortToast(R.string.id_auth_tips);
                        if(getActivity()!=null){
                            getActivity().finish();
                        }
                    }
                }
            }
        });

        skipView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                SendStatistic.reportEvent("real_user_guide_skip",
                        "common",
                        ( new BaseElkBean()).setExtra(guideType == 1 ? "real_person" : "avatar"));
                if(getActivity()!=null){
                    getActivity().finish();
                }
            }
        });

        // Runs on each view creation, so a rebuilt view counts as another showing and feeds the
        // limits in the should-show checks.
        recordGuideShown(guideType, userInfo.userId);

        SendStatistic.reportEvent("real_user_guide_enter",
                "common",
                ( new BaseElkBean()).setExtra(isGuideRealUser ? "real_person" : "avatar"));
    }

    @Override
    public boolean  onBackPressed() {
        return false;
    }
}

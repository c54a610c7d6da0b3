/*
 * Compound view that shows a card in a conversation: both users' avatars plus up to five tags for
 * the other user (distance, credit, constellation, school, industry). The constructor inflates the
 * layout and finds each child, bindModule fills them from a JSONMessageInfoModule, and onMeasure
 * then picks a one-line or two-line background from the flow layout's height. showInGroup attaches
 * the view to a container and reveals it after a delay. Tapping an avatar opens that user's
 * profile screen.
 */
package com.netease.huatian.module.conversation.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.jsonbean.JSONMessageInfoModule;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.Utils;
import com.zhy.view.flowlayout.FlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;

public class MessageInfoModuleView extends LinearLayout implements View.OnClickListener {
    private CircleImageView myAvatar, friendAvatar;
    private TextView distanceText, schoolText, constellationText, creditText, industryText, tipsText;
    private RelativeLayout tipsLayout, contentLayout;
    private FlowLayout flowLayout;
    private boolean systemUser;
    /**
     * Height of one tag row, read from resources; a flow layout taller than this means the tags
     * wrapped.
     */
    private float oneLineHeight;
    private String friendUserId;
    private String friendName;
    /**
     * Posted by showInGroup so the view becomes visible only after the delay.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(VISIBLE);
        }
    };

    private void openProfile(String userId, String userName) {
        // Returns early when ClickUtil reports a fast click, so repeated taps do not stack profile
        // screens.
        if (ClickUtil.isFastClick()) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("user_name", userName);
        bundle.putInt("from", 4);
        bundle.putString("from_index", "sixin");
        bundle.putBoolean("is_from_messagefragment", true);
        final Intent intent = SingleFragmentHelper.createIntentByName(getContext(),
                NewProfileFragment.class.getName(),
                "NewProfileFragment",
                bundle,
                null,
                BaseFragmentActivity.class);
        getContext().startActivity(intent);
    }

    public  MessageInfoModuleView(Context context) {
        this(context, null);
    }

    public void setFriendInfo(String friendUserId, String friendName) {
        this.friendUserId = friendUserId;
        this.friendName = friendName;
    }

    /**
     * 延迟显示
     */
    public void showInGroup(ViewGroup viewGroup, boolean show) {
        if (viewGroup == null) {
            return;
        }
        if (show) {
            // Added only when it has no parent, so repeated show calls do not add it twice; if it
            // already sits in another group, it stays there.
            if (getParent() == null) {
                viewGroup.addView(this);
            }
            // Visibility flips to VISIBLE 300 ms later through showRunnable.
            postDelayed(showRunnable, 300);
        } else {
            // Cancelling the pending runnable first stops a late show from undoing this hide;
            // removeAllViews clears every child of the container, not just this view.
            removeCallbacks(showRunnable);
            viewGroup.removeAllViews();
            setVisibility(GONE);
        }
    }

    public void bindModule(JSONMessageInfoModule module) {
        // System users get neither the tips row nor the tag area, and the rest of the bind is
        // skipped.
        systemUser = module.isSystemUser == 1;
        if (systemUser) {
            tipsLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            return;
        }
        tipsLayout.setVisibility(View.VISIBLE);
        // A missing avatar URL falls back to the round default image.
        if (!TextUtils.isEmpty(module.userAvatar)) {
            ImageLoaderApi.Default.fromUrl(module.userAvatar).into(myAvatar);
        } else {
            myAvatar.setImageResource(R.drawable.defalt_logo_round);
        }
        if (!TextUtils.isEmpty(module.withUserAvatar)) {
            ImageLoaderApi.Default.fromUrl(module.withUserAvatar).into(friendAvatar);
        } else {
            friendAvatar.setImageResource(R.drawable.defalt_logo_round);
        }
        /* empty flag */
        boolean empty = true;
        // A distance of -1 hides the tag; any tag that is shown clears the empty flag.
        if (module.distance != -1) {
            distanceText.setVisibility(View.VISIBLE);
            // Dividing by 1000 gives km; below 100 the value is rounded half-up to two decimals,
            // e.g. a distanceKm of 12.345 gives "12.35", otherwise the int cast truncates, e.g.
            // 250.7 gives "250".
            double distanceKm = module.distance / 1000;
            String distanceString;
            if (distanceKm < 100) {
                distanceString = BigDecimal.valueOf(distanceKm).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            } else {
                distanceString = String.valueOf((int) distanceKm);
            }
            distanceText.setText(distanceString + "km");
            empty = false;
        } else {
            distanceText.setVisibility(View.GONE);
        }
        // A rating of 1 hides the tag; 3 shows high credit and 2 shows medium credit.
        if (module.withUserCreditRating != 1) {
            creditText.setVisibility(View.VISIBLE);
            if (module.withUserCreditRating == 3) {
                creditText.setText("高信用");
            } else if (module.withUserCreditRating == 2) {
                creditText.setText("中信用");
            }
            empty = false;
        } else {
            creditText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(module.withUserConstellation)) {
            constellationText.setVisibility(View.VISIBLE);
            constellationText.setText(module.withUserConstellation);
            empty = false;
        } else {
            constellationText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(module.withUserSchool)) {
            schoolText.setVisibility(View.VISIBLE);
            String s;
            // A school name over 8 characters keeps its first 7 plus an ellipsis, e.g. a
            // 10-character name shows 7 characters and "..."; a name of exactly 8 shows whole.
            if (module.withUserSchool.length() > 8) {
                s = module.withUserSchool.substring(0, 7) + "...";
            } else {
                s = module.withUserSchool;
            }
            schoolText.setText(s);
            empty = false;
        } else {
            schoolText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(module.withUserIndustry)) {
            industryText.setVisibility(View.VISIBLE);
            String s;
            // Industry uses the same trim with a tighter limit: a name over 6 characters keeps its
            // first 5.
            if (module.withUserIndustry.length() > 6) {
                s = module.withUserIndustry.substring(0, 5) + "...";
            } else {
                s = module.withUserIndustry;
            }
            industryText.setText(s);
            empty = false;
        } else {
            industryText.setVisibility(View.GONE);
        }
        // The tag area is hidden when none of the five tags is shown.
        if (empty) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friend_avatar:
                // Taps on the friend avatar do nothing until setFriendInfo has supplied an id.
                if (friendUserId == null) {
                    return;
                }
                openProfile(friendUserId, friendName);
                break;
            case R.id.my_avatar:
                // The own profile uses the value from Utils.getSessionToken as the user id, and
                // the nickname from UserInfoManager, or an empty string when no page info is
                // loaded.
                openProfile(Utils.getSessionToken(), UserInfoManager.getManager().getUserPageInfo() != null ? UserInfoManager.getManager().getUserPageInfo().nickName : "");
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This runs after the children are measured, so the flow layout height is known; a height
        // above one row means the tags wrapped, and the two-line background is used.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (flowLayout.getMeasuredHeight() > oneLineHeight) {
            contentLayout.setBackground(getResources().getDrawable(R.drawable.info_module_bg_two_line));
        } else {
            contentLayout.setBackground(getResources().getDrawable(R.drawable.info_module_bg_one_line));
        }
    }

    public MessageInfoModuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setTipsColor(int color) {
        tipsText.setTextColor(color);
    }

    public void setTipsColorResource(int resId) {
        tipsText.setTextColor(getResources().getColor(resId));
    }

    public MessageInfoModuleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout into this view, so each findViewById below searches its own
        // children; the other constructors chain here, so these fields are set before bindModule
        // or onMeasure uses them.
        inflate(context, R.layout.info_module_message_layout, this);
        oneLineHeight = getResources().getDimension(R.dimen.info_module_one_line_height);
        tipsLayout = (RelativeLayout) findViewById(R.id.info_tips_layout);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        myAvatar = (CircleImageView) findViewById(R.id.my_avatar);
        friendAvatar = (CircleImageView) findViewById(R.id.friend_avatar);
        contentLayout = (RelativeLayout) findViewById(R.id.info_content_layout);
        flowLayout = (FlowLayout) findViewById(R.id.flow_layout);
        distanceText = (TextView) findViewById(R.id.tv_distance);
        schoolText = (TextView) findViewById(R.id.tv_school);
        constellationText = (TextView) findViewById(R.id.tv_constellation);
        creditText = (TextView) findViewById(R.id.tv_credit);
        industryText = (TextView) findViewById(R.id.tv_industry);
        // Placeholder avatars shown until bindModule loads the real ones.
        myAvatar.setImageResource(R.drawable.info_module_avatar_default);
        friendAvatar.setImageResource(R.drawable.info_module_avatar_default);
        myAvatar.setOnClickListener(this);
        friendAvatar.setOnClickListener(this);
    }
}

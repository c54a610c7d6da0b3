/*
 * Header for the intimacy detail screen: both avatars, the level, the score, and a bar showing
 * progress to the next level. bindData fills it from a CheckIntimacyResponse plus the other user's
 * avatar URL and sex. The left avatar comes from the signed-in user's profile held by
 * UserInfoManager. An info icon opens a small explanation popup, and a link opens
 * IntimacyAllRightFragment in a new activity.
 */
package com.netease.huatian.intimacy.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.intimacy.bean.CheckIntimacyResponse;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class IntimacyHeaderView extends LinearLayout {

    private CircleImageView leftHead;
    private CircleImageView rightHead;
    private TextView levelText;
    private TextView valueText;
    private TextView levelLeftText;
    private TextView levelRightText;
    private TextView levelBottomText;
    private View checkAllRightView;
    private View explainView;
    private ProgressBar progressBar;

    private PopupWindow explainPopup;

    public IntimacyHeaderView(Context context) {
        super(context);
        initViews();
    }

    public IntimacyHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public IntimacyHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Shared by all three constructors; it inflates the layout into this view, so every lookup
     * below must come after the inflate call.
     */
    private void initViews(){
        inflate(getContext(), R.layout.item_intimacy_detail_header,this);
        leftHead = (CircleImageView) findViewById(R.id.intimacy_left_head);
        rightHead = (CircleImageView) findViewById(R.id.intimacy_right_head);
        levelText = (TextView) findViewById(R.id.intimacy_level);
        valueText = (TextView) findViewById(R.id.intimacy_value);
        levelLeftText = (TextView) findViewById(R.id.level_left);
        levelRightText = (TextView) findViewById(R.id.level_right);
        levelBottomText = (TextView) findViewById(R.id.level_bottom);

        explainView = findViewById(R.id.intimacy_explain);
        explainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each click rather than kept. The empty BitmapDrawable
                // background is what lets setOutsideTouchable close it on outside touches on older
                // platform versions.
                explainPopup = new PopupWindow(getContext());
                View view = View.inflate(getContext(), R.layout.intimacy_explanation_popup_window, null);
                explainPopup.setContentView(view);
                explainPopup.setWidth(Utils.dipToPx(getContext(),190));
                explainPopup.setHeight(Utils.dipToPx(getContext(),60));
                explainPopup.setBackgroundDrawable(new BitmapDrawable());
                explainPopup.setOutsideTouchable(true);
                // Placed 85 dp left of the icon's left edge and 2 px below it; the popup is 190 by
                // 60 dp.
                explainPopup.showAsDropDown(explainView, -Utils.dipToPx(getContext(), 85),2);
            }
        });

        checkAllRightView = findViewById(R.id.check_all_right);
        checkAllRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(IntimacyAllRightFragment.getStartFragmentIntent(getContext()));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.intimacy_detail_progress);
    }

    /**
     * @param fromHead 对方头像
     * @param isMale 对方是否为男性
     */
    public void bindData(CheckIntimacyResponse checkIntimacyResponse,String fromHead,boolean isMale,boolean isNewIntimacyHead){
        // A null response leaves every view unchanged.
        if (checkIntimacyResponse == null) {
            return;
        }

        int imageSize = Utils.dipToPx(getContext(), 70);
        JSONUserPageInfo jsonUserBaseInfo = UserInfoManager.getManager().getUserPageInfo();
        // The male default avatar is used only when the profile's sex is 1, otherwise the female
        // one. With no profile loaded, the left avatar is not set at all.
        int defaultRes = R.drawable.avatar_fate_man;
        if(jsonUserBaseInfo != null) {
            if (Integer.valueOf(UserInfoManager.getManager().getUserPageInfo().sex).intValue() != 1) {
                defaultRes = R.drawable.avatar_fate_women;
            }
            NetworkImageFetcher.displayImage(UserInfoManager.getManager().getUserPageInfo().avatar, leftHead,
                    defaultRes, imageSize, imageSize);
        }

        NetworkImageFetcher imageFetcher = new NetworkImageFetcher(getContext(),imageSize,imageSize);
        // The other user's avatar uses its own 70 dp fetcher with a placeholder chosen by isMale;
        // isNewIntimacyHead goes straight to displayWithOptions.
        int r = isMale ? R.drawable.avatar_fate_man : R.drawable.avatar_fate_women;
        imageFetcher.setPlaceholderRes(r);
        imageFetcher.displayWithOptions(fromHead,rightHead,true,isNewIntimacyHead);

        levelText.setText(getContext().getString(R.string.intimacy_our_view_level,String.valueOf(checkIntimacyResponse.level)));
        valueText.setText(getContext().getString(R.string.intimacy_our_view_value,String.valueOf(checkIntimacyResponse.score)));
        // The left end shows the current level with levelScore, and the right end shows level + 1
        // with nextLevelScore.
        levelLeftText.setText(getContext().getString(R.string.lv_formart,checkIntimacyResponse.level,checkIntimacyResponse.levelScore));
        levelRightText.setText(getContext().getString(R.string.lv_formart,checkIntimacyResponse.level+1,checkIntimacyResponse.nextLevelScore));

        // The bar runs from 0 to nextLevelScore, not from levelScore, so score 250 with
        // nextLevelScore 500 fills it halfway.
        progressBar.setMax(checkIntimacyResponse.nextLevelScore);
        progressBar.setProgress(checkIntimacyResponse.score);

        // Below level 6 a gift hint is shown; from level 6 on the bottom text is hidden.
        if (checkIntimacyResponse.level < 6) {
            levelBottomText.setText(R.string.intimacy_sweet_gift_hint);
        } else {
            levelBottomText.setVisibility(GONE);
        }
    }
}

/*
 * List header that inflates its layout into itself when constructed. bindBean then shows the
 * avatar, level, score, rank text and a progress bar measuring progress between the previous and
 * next level thresholds. Today's score is shown only for the logged-in user.
 */
package com.netease.huatian.charm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.charm.bean.CharmHeaderBean;
import com.netease.huatian.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class CharmHeaderView extends LinearLayout {
    private CircleImageView avatarImage;
    private TextView levelText;
    private TextView valueText;
    private TextView rankText;
    private TextView levelLeftText;
    private TextView levelRightText;
    private ProgressBar progressBar;
    private TextView todayScoreText;
    private LinearLayout todayScoreLayout;

    public CharmHeaderView(Context context) {
        super(context);
        init();
    }

    public CharmHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CharmHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the child views exist before bindBean runs.
     */
    private void init() {
        View.inflate(getContext(), R.layout.item_charm_detail_header,this);
        avatarImage = (CircleImageView) findViewById(R.id.charm_head);
        levelText = (TextView) findViewById(R.id.charm_level);
        valueText = (TextView) findViewById(R.id.charm_value);
        rankText = (TextView) findViewById(R.id.charm_rank);
        levelLeftText = (TextView) findViewById(R.id.level_left);
        levelRightText = (TextView) findViewById(R.id.level_right);
        progressBar = (ProgressBar) findViewById(R.id.charm_detail_progress);
        todayScoreLayout = (LinearLayout) findViewById(R.id.today_score_layout);
        todayScoreText = (TextView) findViewById(R.id.today_score);
    }

    public void bindBean(CharmHeaderBean bean,boolean isMine) {
        // A null bean leaves the header as inflated.
        if (bean == null) {
            return;
        }
        int side = Utils.dipToPx(getContext(), 100f);
        // Sex 1 uses the male placeholder and any other value the female one; the avatar loads at
        // 100dp square.
        int resId = bean.getSex() == 1 ? R.drawable.avatar_fate_man : R.drawable.avatar_fate_women;
        NetworkImageFetcher.displayImage(bean.getAvatar(), avatarImage, resId,side, side);
        levelText.setText(bean.getLevel());
        valueText.setText(getContext().getString(R.string.current_charm_value_format, bean.getScore
                ()));
        // Each label is a level name followed by its threshold, for example "name(100)".
        levelLeftText.setText(bean.getLastLevel() + "(" + bean.getLastLevelScore() + ")");
        levelRightText.setText(bean.getNextLevel() + "(" + bean.getNextLevelScore() + ")");
        rankText.setText(bean.getPercentDesc());
        // Progress is counted from the previous threshold: with last 100, next 300 and score 250,
        // max is 200 and progress 150.
        int max = bean.getNextLevelScore() - bean.getLastLevelScore();
        int current = bean.getScore() - bean.getLastLevelScore();
        progressBar.setMax(max);
        progressBar.setProgress(current);
        // INVISIBLE rather than GONE keeps the row's space for other users, so the header height
        // stays the same.
        todayScoreLayout.setVisibility(isMine ? VISIBLE : INVISIBLE);
        if (isMine) {
            todayScoreText.setText(getContext().getString(R.string.today_score_format, bean
                    .getTodayScore()));
        }
    }


}

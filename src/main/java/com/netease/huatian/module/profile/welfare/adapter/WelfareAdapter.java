/*
 * Binds welfare task rows for a BaseQuickAdapter list. Each TaskDetail fills an icon, an optional
 * reward icon, a title, an HTML reward line with highlighted values, and an action button whose
 * text and style follow the task state. Clicks on the detail icon and the button are registered as
 * child clicks, so the hosting screen handles them through the adapter's child click listener.
 */
package com.netease.huatian.module.profile.welfare.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.huatian.R;
import com.netease.huatian.jsonbean.JSONWelfareData;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;

import java.util.ArrayList;
import java.util.List;

public class WelfareAdapter extends BaseQuickAdapter<JSONWelfareData.TaskDetail, BaseViewHolder> {

    public WelfareAdapter() {
        super(R.layout.welfare_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, final JSONWelfareData.TaskDetail item) {
        helper.addOnClickListener(R.id.detail_icon);
        helper.addOnClickListener(R.id.get_btn);

        ImageView tagIcon = (ImageView) helper.getView(R.id.item_icon);

        Builder tagIconBuilder = ImageLoaderApi.Default.fromContext(mContext);
        tagIconBuilder.setUrl(item.icon);

        tagIconBuilder.into(tagIcon);

        // The reward icon is shown and loaded only when a reward icon URL is present. Otherwise it
        // is hidden, so a recycled row does not keep an earlier image visible.
        if (!TextUtils.isEmpty(item.rewardIcon)) {
            helper.setVisible(R.id.describe_icon, true);

            ImageView describeIcon = (ImageView) helper.getView(R.id.describe_icon);

            Builder describeIconBuilder = ImageLoaderApi.Default.fromContext(mContext);
            describeIconBuilder.setUrl(item.rewardIcon);

            describeIconBuilder.into(describeIcon);
        } else {
            helper.setVisible(R.id.describe_icon, false);
        }

        String describe = formatRewardCopy(item.rewardCopyFormatter, item.rewardCopyFormatString);

        helper.setText(R.id.item_title, item.name);
        helper.setText(R.id.item_describe, Html.fromHtml(describe));

        // The detail icon appears only when the task has at least one reward description entry.
        boolean isHaveDetail = item.rewardDescFormatter != null && item.rewardDescFormatter.size() > 0;
        helper.setVisible(R.id.detail_icon, isHaveDetail);

        updateButtonState(helper, item);

    }

    /**
     * Maps state 0 to "go complete" and 1 to "get reward". State 2 maps to "next day" for daily
     * tasks and "already got" otherwise, and state 3 maps to "checking". Non-daily state 2 and
     * state 3 share the grey text and background. Any other state changes nothing, so the button
     * keeps whatever the recycled view showed before.
     */
    private void updateButtonState(BaseViewHolder helper, JSONWelfareData.TaskDetail item) {
        /**
         * 任务状态：0-未完成，1-完成未领取，2-完成已领取/每日签到任务当天已完成，3-审核中
         */
        int state = item.state;

        if (state == 0) {
            //未完成
            helper.setText(R.id.get_btn, R.string.text_goto_complete);
            helper.setTextColor(R.id.get_btn, mContext.getResources().getColor(R.color.white));
            helper.setBackgroundRes(R.id.get_btn, R.drawable.welfare_undone_shape);
        } else if (state == 1) {
            //完成未领取
            helper.setText(R.id.get_btn, R.string.text_get_welfare);
            helper.setTextColor(R.id.get_btn, mContext.getResources().getColor(R.color.white));
            helper.setBackgroundRes(R.id.get_btn, R.drawable.welfare_can_get_shape);
        } else if (state == 2) {
            //完成已领取/每日签到任务当天已完成,
            if (item.dailyTask) {
                helper.setText(R.id.get_btn, R.string.text_next_day_get);
                helper.setTextColor(R.id.get_btn, mContext.getResources().getColor(R.color.white));
                helper.setBackgroundRes(R.id.get_btn, R.drawable.welfare_next_day_shape);
            } else {
                helper.setText(R.id.get_btn, R.string.text_already_got);
                helper.setTextColor(R.id.get_btn, mContext.getResources().getColor(R.color.base_text_hint_color));
                helper.setBackgroundRes(R.id.get_btn, R.drawable.welfare_already_get_shape);
            }
        } else if (state == 3) {
            //审核中
            helper.setText(R.id.get_btn, R.string.text_checking);
            helper.setTextColor(R.id.get_btn, mContext.getResources().getColor(R.color.base_text_hint_color));
            helper.setBackgroundRes(R.id.get_btn, R.drawable.welfare_already_get_shape);
        }
    }

    /**
     * Splits the value string on the literal "%$", wraps each piece in a font tag of colour
     * #FF645a, and passes the pieces as positional arguments to the formatter. For example,
     * formatter "Get %s coins and %s keys" with values "10%$2" yields "10" and "2" in that colour
     * inside the sentence, which convert then renders through Html.fromHtml.
     */
    private String formatRewardCopy(String rewardCopyFormatter, String rewardCopyFormatString) {

        String[] array = rewardCopyFormatString.split("%\\$");
        List<String> argList = new ArrayList<>();

        for (String arg : array) {
            String format = "<font color=\"#FF645a\">" + arg + "</font>";
            argList.add(format);
        }

        return String.format(rewardCopyFormatter, argList.toArray());
    }

}

/*
 * Shows an introduction page that greets the user by nickname, shows the date they registered and
 * how many days have passed, and highlights part of each line. Router.inject fills the register
 * day and time fields when the view is created, before they are used. The show button opens the
 * first input screen and the close button finishes the activity. The layout is chosen by screen
 * height, and the status bar is styled to suit whether the device supports it.
 */
package com.netease.huatian.happyevent.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.utils.AssertUtils;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.router.annotation.Autowired;
import com.netease.router.annotation.RouteNode;

import java.util.Calendar;

/**
 * 花田介绍页面展示
 */
@RouteNode
public class FragmentHappyEventShowIntroduce extends BaseWidgetFragment {

    @Autowired
    int userRegisterDays;
    @Autowired
    long userRegisterTime;

    private View titleLayout;
    private TextView titleTv, dateTv, dayTv;

    /**
     * Uses the profile nickname when page info exists and the nickname is non-empty; otherwise it
     * falls back to a fixed default name.
     */
    private String getDisplayName() {
        String name = "";
        if (UserInfoManager.getManager().getUserPageInfo() != null) {
            name = UserInfoManager.getManager().getUserPageInfo().nickName;
        }
        if (TextUtils.isEmpty(name)) {
            name = "花田君";
        }

        return name;
    }

    /**
     * 生成带颜色的文本
     */
    private SpannableStringBuilder buildColoredText(String text, int start, int end) {
        if (TextUtils.isEmpty(text)) return null;
        AssertUtils.checkWithMessage(start <= end, "startIndex should less than endIndex,startIndex: " + start + " endIndex: " + end);
        AssertUtils.checkWithMessage(end <= text.length(), "endIndex should less than length,endIndex: " + end + " length: " + text.length());

        //设置指定位置文字颜色
        ForegroundColorSpan spanColor = new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_ff8891));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(text);
        spannableStringBuilder.setSpan(spanColor, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * 处理activity结束事件
     */
    public void onActivityFinishEvent() {
        // The fragment may already be detached, which leaves getActivity() null.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onFragmentViewCreated(View container, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(container, savedInstanceState);
        // Must run before the register fields are read below; otherwise they keep their defaults
        // of 0.
        Router.inject(this);
        titleLayout = container.findViewById(R.id.happy_event_title_rl);
        container.findViewById(R.id.next_input_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) getActivity().finish();
            }
        });
        titleTv = (TextView) container.findViewById(R.id.happy_event_title_tv);
        // The prefix is three characters, so colouring from 3 to the end highlights just the name;
        // "亲爱的花田君" colours indexes 3 to 6.
        String titleStr = "亲爱的" + getDisplayName();
        titleTv.setText(buildColoredText(titleStr, 3, titleStr.length()));
        dateTv = (TextView) container.findViewById(R.id.date_tv);
        Calendar instance = Calendar.getInstance();
        // The stored value is taken as epoch milliseconds in the device's local time zone.
        instance.setTimeInMillis(userRegisterTime);

        // Calendar.MONTH 从0开始
        String dateStr = instance.get(Calendar.YEAR) + "年" + (instance.get(Calendar.MONTH) + 1) + "月" + instance.get(Calendar.DAY_OF_MONTH) + "日你来到了花田";
        // Colouring from 0 up to the index of "你" highlights the whole year-month-day part.
        dateTv.setText(buildColoredText(dateStr, 0, dateStr.indexOf("你")));
        dayTv = (TextView) container.findViewById(R.id.day_tv);
        String dayStr = "寻寻觅觅了" + userRegisterDays + "天";
        // In "寻寻觅觅了12天", "了" is at index 4 and "天" at index 7, so indexes 5 to 7 colour just "12".
        dayTv.setText(buildColoredText(dayStr, dayStr.indexOf("了") + 1, dayStr.indexOf("天")));

        container.findViewById(R.id.happy_event_show_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the input screen without finishing this one.
                FragmentHappyEventInputFirst.startFragment(getContext());
            }
        });

        // On supported devices the status bar becomes translucent and the title layout is padded
        // to stay below it; on other devices the status bar is painted black.
        if (StatusBarCompat.isSupported()) {
            StatusBarCompat.setStatusBarPadding(getActivity(), titleLayout);
            StatusBarCompat.setTranslucent(getActivity());
        } else {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.BLACK);
        }

    }

    @Override
    public int getLayoutResId() {
        // The screen height is converted to dp, and a value of 640 or more picks the full layout;
        // 639 picks the small one.
        int height = DpAndPxUtils.pxToDp(DpAndPxUtils.getScreenHeight());
        L.debug(FragmentHappyEventShowIntroduce.class.getSimpleName(), "FragmentHappyEventShowIntroduce->getLayoutResId screenHeight: " + height);
        if (height >= 640) {
            return R.layout.fragment_happy_event_show_introduce;
        }
        return R.layout.fragment_happy_event_show_introduce_small;
    }

    @Override
    public boolean needsBridge() {
        return true;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }
}

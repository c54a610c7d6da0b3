/*
 * Runs the welfare center screen: a task list under a header that holds daily sign-in, the sign
 * reminder switch and a line with the user's coins and cards. onFragmentViewCreated builds the
 * views, attaches the click listeners and creates the presenter last. onResume then asks the
 * presenter for data each time the page comes back. Results return through the
 * WelfareContract.View callbacks, which hide the loading dialog shown before a request and refresh
 * the list, header or assets line. Task buttons either ask the presenter to claim a reward or open
 * another page. Coin updates are also handed back to the host activity as its result.
 */
package com.netease.huatian.module.profile.welfare.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.Env;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.NotificationPageHelper;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.span.SpanUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONLuckyBag;
import com.netease.huatian.jsonbean.JSONLuckyDraw;
import com.netease.huatian.jsonbean.JSONWelfareData;
import com.netease.huatian.jsonbean.WelfareAwardResult;
import com.netease.huatian.module.greet.LuckyTouchTransparentFragment;
import com.netease.huatian.module.profile.welfare.MyWelfareTaskHelper;
import com.netease.huatian.module.profile.welfare.adapter.WelfareAdapter;
import com.netease.huatian.module.profile.welfare.contract.WelfareContract;
import com.netease.huatian.module.profile.welfare.presenter.WelfarePresenter;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.sns.share.AppShareHelper;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.widget.VerticalImageSpan;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.router.annotation.RouteNode;

import java.util.List;
import com.netease.huatian.common.utils.app.AppUtil;

/**
 * 福利中心首页
 */
@RouteNode
public class MyWelfareFragment extends BaseWidgetFragment implements WelfareContract.View {

    /**
     * Set to GONE on creation and only made visible once showTaskList receives the first task
     * data.
     */
    private RecyclerView recyclerView;
    private WelfareAdapter adapter;
    /**
     * Created in onFragmentViewCreated before buildHeaderView runs, because that method adds this
     * instance into the adapter's header layout.
     */
    private WelfareHeader header;
    private WelfareContract.Presenter presenter;
    /**
     * Created in buildHeaderView, so updateAssetsText can only run after the header view has been
     * built.
     */
    private TextView assetsText;

    @Override
    public String getTitle() {
        return ResUtil.getString(R.string.my_welfare_string);
    }

    /**
     * A task in state 1 is claimed through the presenter, except type 27, which always goes
     * through the switch below. Every other case picks an action by type: 6 opens the lucky-touch
     * page, 7 shares the app unless the state is 2, 8 opens the app market, and any other type
     * follows the task's link. When the link is empty, nothing happens. For example, state 1 with
     * type 27 and a non-empty link navigates to that link rather than claiming.
     */
    private void handleTaskClick(JSONWelfareData.TaskDetail taskDetail) {
        int taskState = taskDetail.state;
        if (taskState == 1 && taskDetail.type != 27) {
            showLoadingDialog(true);
            presenter.drawReward(taskDetail.type);
        } else {
            switch (taskDetail.type) {
                case 6:
                    LuckyTouchTransparentFragment.start(getContext(), 2);
                    break;
                case 7:
                    if (2 != taskState) {
                        AppShareHelper.shareApp(getActivity());
                    }
                    break;
                case 8:
                    MyWelfareTaskHelper.openAppMarket(getActivity());
                    break;
                default:
                    if (StringUtils.isNotEmpty(taskDetail.link)) {
                        Postcard postcard = Router.build(taskDetail.link);
                        postcard.setFrom("welfare");
                        postcard.navigate(getContext());
                    }
            }
        }

    }

    /**
     * The task list starts hidden, so it is shown here before the adapter's data is replaced with
     * the new tasks.
     */
    @Override
    public void showTaskList(List<JSONWelfareData.TaskDetail> taskDetails) {
        showLoadingDialog(false);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setNewData(taskDetails);
    }

    /**
     * Close confirms switching the reminder off; NeedOpenNotify is shown when the user turns the
     * reminder on while system notifications are off; SuggestedOpenNotify is the one-time prompt
     * from onSignRemindStatus.
     */
    public enum SignRemindDialogType {
        Close,
        SuggestedOpenNotify,
        NeedOpenNotify,
    }

    /**
     * Button 1 is the negative choice: only in Close does it turn the reminder off, otherwise it
     * just dismisses. Button 2 keeps the reminder in Close, and in the other two types opens the
     * system notification settings. Both buttons dismiss the dialog.
     */
    public void showSignRemindDialog(final MyWelfareFragment.SignRemindDialogType type) {
        // 弹对话框
        final Dialog remindDialog = new Dialog(getContext());
        remindDialog.setContentView(R.layout.welfare_sign_remind_dialog_layout);
        TextView welfareSignRemindMessage = remindDialog.findViewById(R.id.welfare_sign_remind_message);
        TextView welfareSignRemindButton1 = remindDialog.findViewById(R.id.welfare_sign_remind_button1);
        TextView welfareSignRemindButton2 = remindDialog.findViewById(R.id.welfare_sign_remind_button2);
        // 根据场景修改文案
        if (type == SignRemindDialogType.Close) {
            welfareSignRemindMessage.setText(R.string.welfare_sign_remind_close_tips);
            welfareSignRemindButton1.setText("关闭提醒");
            welfareSignRemindButton2.setText("保持提醒");
        } else if (type == SignRemindDialogType.NeedOpenNotify) {
            welfareSignRemindMessage.setText(R.string.welfare_sign_remind_open_notification_tips);
            welfareSignRemindButton1.setText("算了");
            welfareSignRemindButton2.setText("好的");
        } else {
            welfareSignRemindMessage.setText(R.string.welfare_sign_remind_suggested_tips);
            welfareSignRemindButton1.setText("算了");
            welfareSignRemindButton2.setText("好的");
        }
        // 处理按钮点击
        welfareSignRemindButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == SignRemindDialogType.Close) {
                    presenter.setSignRemind(false);
                }
                // 关闭弹窗
                remindDialog.dismiss();
            }
        });
        welfareSignRemindButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type != SignRemindDialogType.Close) {
                    // 引导去开通知
                    NotificationPageHelper.openNotificationSettings(getContext());
                }
                // 关闭弹窗
                remindDialog.dismiss();
            }
        });
        remindDialog.show();

    }

    /**
     * Does nothing when the fragment has no context or there are no reward lines; rewardValues may
     * be null, and RuleDialog then shows the lines as plain text.
     */
    private void showRuleDialog(List<String> rewards, List<String> rewardValues) {
        if (getContext() != null && rewards != null) {
            RuleDialog ruleDialog = new RuleDialog(getContext());
            ruleDialog.setRules(rewards, rewardValues);
            ruleDialog.show();
        }
    }

    /**
     * Hides the loading dialog first so that a failed request does not leave it on screen.
     */
    @Override
    public void showErrorMessage(String error) {
        showLoadingDialog(false);
        CustomToast.showShortText(error);
    }

    @Override
    public void showErrorRes(int strId) {
        showErrorMessage(getString(strId));
    }

    /**
     * A reward that carries an avatar box in its attach info gets the newcomer award dialog; any
     * other reward is shown from its awardTips map.
     */
    @Override
    public void showAwardResult(WelfareAwardResult awardResult) {
        showLoadingDialog(false);
        if (awardResult.attachInfo != null && awardResult.attachInfo.avatarBox != null) {
            DialogUtil.showNewComerAwardDialog(getActivity(), awardResult.attachInfo);
        } else {
            DialogUtil.showAwardDialogFromMap(awardResult.awardTips);
        }
    }

    /**
     * Puts the new coin count into the activity result under "activity_result_coin_num" with
     * RESULT_OK, so the caller receives it when this page closes. The activity check skips this
     * step when the fragment is detached, but the assets line is still updated.
     */
    @Override
    public void onCoinUpdated(int coinNum, int cardNum) {
        if (getActivity() != null){
            Intent intent = new Intent();
            intent.putExtra("activity_result_coin_num",coinNum);
            getActivity().setResult(Activity.RESULT_OK,intent);
        }
        updateAssetsText(coinNum, cardNum);
    }

    /**
     * The header's switch and tips are always refreshed. The suggestion to enable notifications
     * appears only when the reminder is on, closeTips is non-null, system notifications are off
     * and the stored flag is still empty. The flag is written before the dialog opens, so the
     * prompt appears at most once while that preference is kept.
     */
    @Override
    public void onSignRemindStatus(boolean open, String closeTips) {
        showLoadingDialog(false);
        header.updateRemindTips(open, closeTips);
        // 判断是否需要引导开启通知
        String showedSuggestedOpen = PrefHelper.getString2("pref_key_welfare_sign_remind_notify_off", "");
        if (open && closeTips != null && TextUtils.isEmpty(showedSuggestedOpen) && !Env.isNotificationEnabled(getContext())) {
            PrefHelper.putString3("pref_key_welfare_sign_remind_notify_off", "showed");
            showSignRemindDialog(SignRemindDialogType.SuggestedOpenNotify);
        }
    }

    /**
     * Wraps the header and the assets line in one vertical layout so that both scroll with the
     * list as the adapter's header. The assets line has 15dp margins on the left, top and right
     * and none below. Tapping it opens the riches page while the fragment still has a context.
     */
    private View buildHeaderView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(this.header, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding15dp = DpAndPxUtils.dpToPx(15);
        layoutParams.setMargins(padding15dp, padding15dp, padding15dp, DpAndPxUtils.dpToPx(0));
        assetsText = new TextView(getContext());
        assetsText.setGravity(Gravity.CENTER_VERTICAL);
        assetsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() != null) {
                    MyWelfareTaskHelper.openRichesPage(MyWelfareFragment.this.getActivity());
                }
            }
        });
        linearLayout.addView(assetsText, layoutParams);
        return linearLayout;
    }

    /**
     * Each icon is scaled to the text height with its aspect ratio kept: width = textHeight /
     * intrinsicHeight * intrinsicWidth. For example, a 42px text size and an icon 60px high by
     * 90px wide give a 63px wide icon. buffer is 0, so the insets add no space. Each "[icon]"
     * placeholder is drawn as its image span. The card count is left out when the VIP type is 8,
     * and the line always ends with " >".
     */
    private void updateAssetsText(int coinNum, int cardNum) {
        int textHeight = (int) (assetsText.getTextSize() * 1.0f);
        int buffer = DpAndPxUtils.dpToPx(0);

        Drawable coinIcon = ResUtil.getDrawable(R.drawable.lucky_draw_prize_2);
        int coinIconWidth = (int) ((textHeight * 1.0f / coinIcon.getIntrinsicHeight()) * coinIcon.getIntrinsicWidth());
        Drawable coinInset = new InsetDrawable(coinIcon, buffer, 0, buffer, 0);
        coinInset.setBounds(0, 0, coinIconWidth + buffer * 2, textHeight);

        Drawable cardIcon = ResUtil.getDrawable(R.drawable.lucky_draw_prize_3);
        int cardIconWidth = (int) ((textHeight * 1.0f / cardIcon.getIntrinsicHeight()) * cardIcon.getIntrinsicWidth());
        Drawable cardInset = new InsetDrawable(cardIcon, buffer, 0, buffer, 0);
        cardInset.setBounds(0, 0, cardIconWidth + buffer * 2, textHeight);

        SpanUtil.Builder builder = new SpanUtil.Builder();
        builder.append("我的资产：");
        builder.appendWithSpans("[icon]", new VerticalImageSpan(coinInset));
        builder.append(" ");
        builder.append(String.valueOf(coinNum) + "个");
        if (8 != VipUtils.getVipType()) {
            builder.append("  ");
            builder.appendWithSpans("[icon]", new VerticalImageSpan(cardInset));
            builder.append(" ");
            builder.append(String.valueOf(cardNum) + "把");
        }
        builder.append(" >");

        assetsText.setText(builder.getText());
        assetsText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * header can still be null if the fragment pauses before its view was created, hence the
     * check.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (header != null) {
            header.stopSignAnimation();
        }
    }

    /**
     * Relies on onFragmentViewCreated having already assigned presenter.
     */
    @Override
    public void onResume() {
        super.onResume();
        //每次切回到去中心都要刷新数据
        presenter.getData();
    }

    @Override
    public void updateSignState(boolean signedToday, int continueDays) {
        header.updateSignState(signedToday, continueDays);
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.my_welfare_fragment;
    }

    /**
     * Shows the loading dialog and hides the list until the first data arrives. header must exist
     * before buildHeaderView adds it to the adapter, and presenter is created last, after all the
     * listeners are attached.
     */
    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        showLoadingDialog(true);
        recyclerView = (RecyclerView) findView(R.id.welfare_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setVisibility(View.GONE);
        header = new WelfareHeader(getContext());
        adapter = new WelfareAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.addHeaderView(buildHeaderView());

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Item taps that resolve to no task are ignored; get_btn handles the task, and
                // detail_icon shows its reward rules.
                JSONWelfareData.TaskDetail taskDetail = (JSONWelfareData.TaskDetail) adapter.getItem(position);
                if (taskDetail == null) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.get_btn:
                        handleTaskClick(taskDetail);
                        break;
                    case R.id.detail_icon:
                        showRuleDialog(taskDetail.rewardDescFormatter, taskDetail.rewardDescFormatString);
                        break;
                }
            }
        });

        // Opening the lucky bag shows loading until the presenter reports the rewards through
        // showLuckyBagReward.
        header.signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingDialog(true);
                presenter.openLuckyBag();
            }
        });

        header.bottomDescView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Postcard postcard = Router.build("jiaoyou://luckyBag");
                postcard.setFrom("welfare");
                postcard.navigate(getContext());

            }
        });
        // The switch is selected only when the reminder is on and system notifications are
        // enabled, as set by updateRemindTips. Selected means a request to turn it off, which
        // first asks for confirmation. When unselected, the reminder is always requested on. If
        // system notifications are off, the NeedOpenNotify dialog is shown instead of the loading
        // dialog.
        header.remindSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.isSelected()) {
                    showSignRemindDialog(SignRemindDialogType.Close);
                } else {
                    // 判断系统是否关闭通知
                    if (!Env.isNotificationEnabled(getContext())) {
                        showSignRemindDialog(SignRemindDialogType.NeedOpenNotify);
                    } else {
                        showLoadingDialog(true);
                    }
                    presenter.setSignRemind(true);
                }
            }
        });

        // The listeners above read this field only when clicked, so assigning it after them is
        // enough.
        presenter = new WelfarePresenter(this);
    }

    /**
     * Shows the signed-reward dialog with the bag contents and the not-received tips; a null or
     * empty content list shows nothing.
     */
    @Override
    public void showLuckyBagReward(JSONLuckyDraw<JSONLuckyBag.LuckyBagContent> luckyBagRewards) {
        List<JSONLuckyBag.LuckyBagContent> contents = luckyBagRewards.getData();
        if (contents == null || contents.isEmpty()) {
            return;
        }
        showLoadingDialog(false);
        new WelfareSignedRewardDialog(getContext(), true)
                .showRewards(contents, luckyBagRewards.getNotReceivedTips());
    }
}

/*
 * Shows a popup under the anchor view that offers the daily sign-in lucky bag, and acts as the
 * welfare presenter's view so that the presenter's callbacks update the same popup. execute does
 * nothing but report "not shown" when the command manager says another dialog has already
 * appeared. Otherwise it records today, builds the popup, dims the activity window and pulses the
 * claim button. The popup closes only through dismissWindow: the overridden dismiss then detaches
 * the presenter, and the dismiss listener restores the window and hands control back to the
 * manager. The presenter callbacks write into the shared JSONLuckyBagDialog and the header, so
 * they rely on execute having created both of them first.
 */
package com.netease.huatian.module.main.command;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.Env;
import com.netease.huatian.base.view.MyPopupWindow;
import com.netease.huatian.common.utils.NotificationPageHelper;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constant.PrefKeys;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONLuckyBag;
import com.netease.huatian.jsonbean.JSONLuckyBagDialog;
import com.netease.huatian.jsonbean.JSONLuckyDraw;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.JSONWelfareData;
import com.netease.huatian.jsonbean.WelfareAwardResult;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.welfare.contract.WelfareContract;
import com.netease.huatian.module.profile.welfare.presenter.WelfarePresenter;
import com.netease.huatian.module.profile.welfare.view.MyWelfareFragment;
import com.netease.huatian.module.profile.welfare.view.WelfareHeader;
import com.netease.huatian.module.profile.welfare.view.WelfareSignedRewardDialog;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.sfmsg.SFBridgeManager;

import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LuckyBagDialogCommand implements IMainActivityCommand, WelfareContract.View {
    Activity activity;
    View anchorView;
    JSONLuckyBagDialog luckyBagDialog;

    private WelfareContract.Presenter presenter;
    private WelfareHeader header;
    private MyPopupWindow popupWindow;
    private ValueAnimator animator;
    /**
     * The overridden popup dismiss() checks this gate. While it is false, dismiss calls do
     * nothing, so dismissWindow is the only way the popup closes. Nothing in this class sets it
     * back to false.
     */
    public boolean dismissing = false;

    public LuckyBagDialogCommand(Activity activity, View anchorView, JSONLuckyBagDialog jsonLuckyBagDialog) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.luckyBagDialog = jsonLuckyBagDialog;
    }


    /**
     * Requires execute to have built popupWindow first; calling popupWindow.dismiss() directly
     * would be ignored while the gate is still false.
     */
    private void dismissWindow() {
        dismissing = true;
        popupWindow.dismiss();
    }

    @Override
    public void onCoinUpdated(int coin, int jinbean) {
        // Only the coin count goes into the cached page info, as its balance, and listeners are
        // then notified. When no page info is cached, nothing happens.
        JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
        if (userPageInfo != null) {
            userPageInfo.balance = coin;
            UserInfoManager.getManager().onUserPageInfoChanged(userPageInfo);
        }
    }

    public void setLoading(boolean isLoading) {

    }

    @Override
    public void showTaskList(List<JSONWelfareData.TaskDetail> tasks) {
        setLoading(false);
    }

    /**
     * The type picks the message and the button labels. In Close, button1 turns the reminder off
     * and button2 only closes the dialog, which keeps the reminder on. In the other two types,
     * button1 just closes the dialog and button2 opens the system notification settings.
     */
    public void showSignRemindDialog(MyWelfareFragment.SignRemindDialogType signRemindDialogType) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.welfare_sign_remind_dialog_layout);
        TextView messageView = dialog.findViewById(R.id.welfare_sign_remind_message);
        TextView button1 = dialog.findViewById(R.id.welfare_sign_remind_button1);
        TextView button2 = dialog.findViewById(R.id.welfare_sign_remind_button2);
        if (signRemindDialogType == MyWelfareFragment.SignRemindDialogType.Close) {
            messageView.setText(R.string.welfare_sign_remind_close_tips);
            button1.setText("关闭提醒");
            button2.setText("保持提醒");
        } else if (signRemindDialogType == MyWelfareFragment.SignRemindDialogType.NeedOpenNotify) {
            messageView.setText(R.string.welfare_sign_remind_open_notification_tips);
            button1.setText("算了");
            button2.setText("好的");
        } else {
            messageView.setText(R.string.welfare_sign_remind_suggested_tips);
            button1.setText("算了");
            button2.setText("好的");
        }

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signRemindDialogType == MyWelfareFragment.SignRemindDialogType.Close) {
                    presenter.setSignRemind(false);
                }
                dialog.dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signRemindDialogType != MyWelfareFragment.SignRemindDialogType.Close) {
                    NotificationPageHelper.openNotificationSettings(getActivity());
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void showErrorMessage(String tip) {
        setLoading(false);
        CustomToast.showShortText(tip);
    }

    @Override
    public void setPresenter(IPresenter presenter) {

    }

    @Override
    public void execute(@NotNull final Activity activity, @NotNull final Callback callback) {
        // A dialog has already appeared in this run of the queue, so the command finishes with
        // false, lets the manager move to its next command, and leaves the manager's shown flag as
        // it is.
        boolean hasShown = MainActivityCommandManager.getInstance().isShown();
        if (hasShown) {
            callback.onFinished(activity, false);
            return;
        }
        // Stores today's day of year (1 to 366) under a per-user key, and does so before anything
        // is displayed.
        PrefHelper.putInt2(PrefKeys.withUserSuffix("show_lucky_bag_day"), Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        // Bridge message 1116 is sent with true here and with false in the popup's dismiss
        // override, so the two bracket the popup's lifetime.
        SFBridgeManager.send(1116, true);
        // A new presenter is created on each execute, with this command as its view; it is
        // detached again when the popup is dismissed.
        presenter = new WelfarePresenter(this);
        popupWindow = new MyPopupWindow(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            public void dismiss() {
                if (dismissing) {
                    presenter.detachView();
                    SFBridgeManager.send(1116, false);
                    super.dismiss();
                }

            }
        };
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentViewLayout(R.layout.welfare_home_luck_bag_layout);
        header = popupWindow.getContentView().findViewById(R.id.welfare_header);
        header.topDescView.setText("连续签到有奖");
        header.signButton.setText("马上领");
        header.updateSignState(luckyBagDialog.isGetLuckyBag, luckyBagDialog.lastDays);
        // A reminderStatus of 1 counts as "on"; any other value shows the reminder as off.
        header.updateRemindTips(luckyBagDialog.reminderStatus == 1, null);
        header.signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The claim result comes back asynchronously through updateSignState and
                // showLuckyBagReward, or through showErrorMessage if it fails.
                setLoading(true);
                presenter.openLuckyBag(); //领取礼包
            }
        });
        header.bottomDescView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Postcard jiaoyouUri = Router.build("jiaoyou://luckyBag");
                jiaoyouUri.setFrom("welfare");
                jiaoyouUri.navigate(getActivity());
            }
        });
        header.remindSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means the reminder is currently on, so turning it off first asks for
                // confirmation through the Close dialog. Turning it on is requested at once; when
                // notifications are disabled, a prompt to enable them is shown as well.
                if (v.isSelected()) {
                    showSignRemindDialog(MyWelfareFragment.SignRemindDialogType.Close);
                } else {
                    if (!Env.isNotificationEnabled(activity)) {
                        showSignRemindDialog(MyWelfareFragment.SignRemindDialogType.NeedOpenNotify);
                    } else {
                        setLoading(true);
                    }
                    presenter.setSignRemind(true);
                }
            }
        });
        popupWindow.getContentView().findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWindow();
            }
        });
        popupWindow.showAsDropDown(anchorView);
        // The same attributes object is captured so that the dismiss listener can put alpha back
        // to 1 and clear FLAG_DIM_BEHIND, undoing the 0.7 dimming applied here.
        final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(attributes);
        // Runs after a real dismissal. It restores the window, stops the pulse if one was started,
        // and reports true so the manager runs its next command.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                attributes.alpha = 1f;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(attributes);
                if (animator != null) {
                    animator.cancel();
                }
                callback.onFinished(activity, true);
            }
        });

        final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                header.signButton.setScaleX(value);
                header.signButton.setScaleY(value);
            }
        };
        // Pulses the sign button between 100% and 95% scale, 600 ms each way, until it is
        // cancelled in updateSignState or when the popup closes; there is no pulse when the bag
        // is already claimed.
        if (!luckyBagDialog.isGetLuckyBag) {
            animator = ValueAnimator.ofFloat(1, 0.95f);
            animator.setDuration(600);
            animator.addUpdateListener(animatorUpdateListener);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
        }
    }

    @Override
    public void showErrorRes(int errorRes) {
        showErrorMessage(ResUtil.getString(errorRes));
    }


    @Override
    public void showAwardResult(WelfareAwardResult awardInfo) {
        // An award that carries an avatar box gets the newcomer award dialog; any other award
        // shows its prompts in the task-complete dialog.
        if (awardInfo.attachInfo != null && awardInfo.attachInfo.avatarBox != null) {
            DialogUtil.showNewComerAwardDialog(getActivity(), awardInfo.attachInfo);
        } else {
            DialogUtil.showTaskCompleteDialogNoFinish(getActivity(), awardInfo.prompts);
        }
    }

    @Override
    public void onSignRemindStatus(boolean reminderStatus, String signInTips) {
        setLoading(false);
        luckyBagDialog.reminderStatus = reminderStatus ? 1 : 0;
        luckyBagDialog.signInTips = signInTips;
        header.updateRemindTips(reminderStatus, signInTips);
        // The notification suggestion is shown at most once per session token. It appears only
        // when the reminder has just been turned on, signInTips is non-null, no "showed" marker is
        // stored yet, and notifications are disabled.
        String lasttime = PrefHelper.getScopedString(Utils.getSessionToken(), "pref_key_welfare_sign_remind_notify_off", "");
        if (reminderStatus && signInTips != null && TextUtils.isEmpty(lasttime) && !Env.isNotificationEnabled(getActivity())) {
            PrefHelper.putScopedString(Utils.getSessionToken(), "pref_key_welfare_sign_remind_notify_off", "showed");
            showSignRemindDialog(MyWelfareFragment.SignRemindDialogType.SuggestedOpenNotify);
        }
    }


    @Override
    public void showLuckyBagReward(JSONLuckyDraw<JSONLuckyBag.LuckyBagContent> luckyDraw) {
        List<JSONLuckyBag.LuckyBagContent> datas = luckyDraw.getData();
        // When the data is null or empty, the method returns before anything changes, so the popup
        // stays open and no reward dialog is shown.
        if (datas == null || datas.isEmpty()) return;
        setLoading(false);
        // If the reminder is off but there are sign-in tips, the popup stays open and shows those
        // tips with the reminder switched off. In every other case the popup closes. The reward
        // dialog opens either way.
        if (luckyBagDialog.reminderStatus != 1) {
            if (TextUtils.isEmpty(luckyBagDialog.signInTips)) {
                dismissWindow();
            } else {
                header.updateRemindTips(false, luckyBagDialog.signInTips);
            }
        } else {
            dismissWindow();
        }
        WelfareSignedRewardDialog welfareSignedRewardDialog = new WelfareSignedRewardDialog(getActivity(), false);
        welfareSignedRewardDialog.showRewards(datas, luckyDraw.getNotReceivedTips());

    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void updateSignState(boolean isSign, int consecutiveDays) {
        luckyBagDialog.isGetLuckyBag = isSign;
        luckyBagDialog.lastDays = consecutiveDays;
        header.updateSignState(isSign, consecutiveDays);
        if (isSign) {
            if (animator != null) {
                animator.cancel();
            }
        }
    }
}

/*
 * Drives the welfare screen over the network: each contract method sends one request on the IO
 * scheduler, handles the reply on the main scheduler and pushes the outcome to the view. getData
 * is the central refresh, loading the task list, sign-in state, coin balance and red point count,
 * and also caching the lucky bag flag and rotation tips in preferences. openLuckyBag and
 * drawReward call getData again after a successful reply, so the page reflects the change. Every
 * request reports a null reply or a thrown error as a network error, and a failed reply with its
 * API error message.
 */
package com.netease.huatian.module.profile.welfare.presenter;

import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.jsonbean.JSONLuckyBag;
import com.netease.huatian.jsonbean.JSONLuckyDraw;
import com.netease.huatian.jsonbean.JSONResult;
import com.netease.huatian.jsonbean.JSONWelfareData;
import com.netease.huatian.jsonbean.WelfareAwardResult;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.profile.welfare.contract.WelfareContract;
import com.netease.huatian.widget.mvp.RxPresenter;
import com.netease.sfmsg.SFBridgeManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Single;

public class WelfarePresenter extends RxPresenter<WelfareContract.View> implements WelfareContract.Presenter {
    public WelfarePresenter(WelfareContract.View view) {
        super(view);
    }

    @Override
    public void getData() {
        HTRetrofitApi.getService()
                .getWelfareList()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONResult<JSONWelfareData>>() {

                    // Any thrown error, such as a network or parse failure, shows only the generic
                    // net_err message.
                    @Override
                    public void handleError(WelfareContract.View view, Throwable e) {
                        getView().showErrorRes(R.string.net_err);
                    }

                    @Override
                    public void handleSuccess(WelfareContract.View view, JSONResult<JSONWelfareData> response) {
                        if (response != null && response.isSuccess()) {
                            JSONWelfareData data = response.getData();

                            getView().showTaskList(data.list);
                            getView().updateSignState(data.isGetLuckyBag, data.lastDays);

                            // A missing sign-in tip becomes an empty title. A reminderStatus of 1
                            // means the reminder is on, and any other value means off.
                            String signInTitle = TextUtils.isEmpty(data.signInTips) ? "" : data.signInTips;
                            boolean bOpenReminderStatus = data.reminderStatus == 1;
                            getView().onSignRemindStatus(bOpenReminderStatus, signInTitle);
                            getView().onCoinUpdated(data.balance, data.keyAvaliable);
                            updateRedPoint(data.notReceivedCount);

                            // The lucky bag flag is written to preferences before bridge message
                            // 1108 is sent.
                            PrefHelper.putBoolean3("get_lucky_bag", data.isGetLuckyBag);
                            SFBridgeManager.send(1108);

                            //保存未开始任务的轮播文案和图标
                            if (data.notBeginList != null) {
                                JSONArray jsonArray = new JSONArray();
                                if (data.notBeginList.size() > 0) {
                                    for (int i = 0; i < data.notBeginList.size(); i++) {
                                        JSONWelfareData.TaskDetail taskDetail = data.notBeginList.get(i);

                                        // Tasks without rotation text are skipped. A missing icon
                                        // is saved as an empty string, so each entry looks like
                                        // {"rewardRotationString":"…","rotationRewardIcon":""}
                                        // with both keys present.
                                        if (!TextUtils.isEmpty(taskDetail.rewardRotationString)) {
                                            JSONObject tempJsonObj = new JSONObject();

                                            String rotationIcon = taskDetail.rotationRewardIcon;

                                            try {
                                                tempJsonObj.put("rewardRotationString", taskDetail.rewardRotationString);
                                                tempJsonObj.put("rotationRewardIcon", rotationIcon == null ? "" : rotationIcon);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            jsonArray.put(tempJsonObj);
                                        }
                                    }

                                }
                                // The array is stored as its JSON text under one preference key,
                                // replacing the earlier value.
                                PrefHelper.putString3("pref_key_welfare_tips_data", jsonArray.toString());
                            }
                        } else if (response != null) {
                            getView().showErrorMessage(response.apiErrorMessage);
                        } else {
                            getView().showErrorRes(R.string.net_err);
                        }
                    }
                });

    }

    @Override
    public void openLuckyBag() {
        HTRetrofitApi.getService()
                .drawLuckyBag()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONLuckyDraw<JSONLuckyBag.LuckyBagContent>>() {
                    @Override
                    public void handleError(WelfareContract.View view, Throwable e) {
                        getView().showErrorRes(R.string.net_err);
                    }

                    @Override
                    public void handleSuccess(WelfareContract.View view, JSONLuckyDraw<JSONLuckyBag.LuckyBagContent> response) {
                        // On success the view first shows the reward, then getData reloads the
                        // whole page, so the task list and sign state update with it.
                        if (response != null && response.isSuccess()) {
                            getView().showLuckyBagReward(response);
                            getData();
                        } else if (response != null) {
                            getView().showErrorMessage(response.apiErrorMessage);
                        } else {
                            getView().showErrorRes(R.string.net_err);
                        }
                    }
                });
    }

    @Override
    public void drawReward(int taskId) {
        HTRetrofitApi.getService()
                .getWelfareAward(taskId)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<WelfareAwardResult>() {
                    @Override
                    public void handleError(WelfareContract.View view, Throwable e) {
                        getView().showErrorRes(R.string.net_err);
                    }

                    @Override
                    public void handleSuccess(WelfareContract.View view, WelfareAwardResult response) {
                        if (response != null && response.isSuccess()) {
                            // Shows the award and updates balance and keys right away from the
                            // reply, with the balance cast to int. It then reloads the full page
                            // with getData, which sends the balance to the view again.
                            getView().showAwardResult(response);//领取奖励成功
                            getView().onCoinUpdated((int) response.balance, response.keyAvaliable);
                            getData();
                        } else if (response != null) {
                            getView().showErrorMessage(response.apiErrorMessage);
                        } else {
                            getView().showErrorRes(R.string.net_err);
                        }
                    }
                });
    }

    @Override
    public void setSignRemind(final boolean bOpenReminderStatus) {
        //true:打开签到提醒  false:关闭签到提醒
        Single<JSONResult> remindeService = HTRetrofitApi.getService().turnOffWelfareReminder();
        // Both reminder requests are built, but only the chosen Single is subscribed below. True
        // selects turning the reminder on, false turning it off.
        Single<JSONResult> requestObservable = bOpenReminderStatus ? HTRetrofitApi.getService().turnOnWelfareReminder() : remindeService;

        requestObservable
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())//回调都在这个线程中运行
                .subscribe(new BaseSingleObserver<JSONResult>() {
                    @Override
                    public void handleError(WelfareContract.View view, Throwable e) {
                        getView().showErrorRes(R.string.net_err);
                    }

                    @Override
                    public void handleSuccess(WelfareContract.View view, JSONResult response) {
                        if (response != null && response.isSuccess()) {
                            // Null is passed as the title here, unlike getData, which always
                            // passes a non-null string.
                            getView().onSignRemindStatus(bOpenReminderStatus, null);
                        } else if (response != null) {
                            getView().showErrorMessage(response.apiErrorMessage);
                        } else {
                            getView().showErrorRes(R.string.net_err);
                        }
                    }
                });
    }

    /**
     * Sets the welfare red point count, fed from the not-received count of the last getData reply.
     * The last argument is always -1L here.
     */
    final void updateRedPoint(int count) {
        RedPointManager.getInstance().setCount(RedPointActualType.WELFARE, count, -1L);
    }
}

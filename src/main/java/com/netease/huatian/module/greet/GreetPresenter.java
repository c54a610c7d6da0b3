/*
 * Presenter for greeting features: it issues the greeting-related network requests and reports the
 * results to an attached GreetContract.View. Each request runs on the IO scheduler and delivers
 * its result on the main scheduler. The view callbacks (requestGreetDataFinish,
 * requestGreetAvatarExampleFinish, sendTextGreetFinish) receive null when a request fails. A
 * successful greeting saves the current time under "greet_success_time" and sends bridge message
 * 1081. checkGreetToday reads that same time back to decide whether to load the home greeting
 * data.
 */
package com.netease.huatian.module.greet;

import android.text.TextUtils;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONGreetBean;
import com.netease.huatian.jsonbean.JSONLuckyAvatar;
import com.netease.huatian.jsonbean.JSONLuckyTouchExample;
import com.netease.huatian.net.NetException;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.RxPresenter;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class GreetPresenter extends RxPresenter<GreetContract.View> implements IPresenter<GreetContract.View> {
    /**
     * Consumed by the first loadGreetAvatarExample call, which adds the two-second delay.
     */
    private boolean firstRequest = true;
    /**
     * Set while an avatar request is in flight; both result handlers reset it, so a failed request
     * does not block later ones.
     */
    boolean avatarRequesting = false;

    public GreetPresenter(GreetContract.View view) {
        super(view);
    }

    /**
     * 请求打招呼状态
     */
    public void requestGreetState() {
        // Only the success flag is used; failures and the response body are ignored, so the view
        // is not notified either way.
        HTRetrofitApi.getService().requestGreetState()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<JSONBase>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(JSONBase jsonBase) {
                        if (jsonBase.isSuccess()) {
                            //保存打招呼成功的时间
                            PrefHelper.putLong2("greet_success_time", Calendar.getInstance().getTimeInMillis());
                            SFBridgeManager.send(1081, Boolean.TRUE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * 若上次打招呼成功的时间不在今天，则请求首页打招呼数据
     */
    public void checkGreetToday() {
        // 0 is the default for a greeting time that was never saved; in that case nothing is
        // requested.
        long time = PrefHelper.getLong2("greet_success_time", 0);
        if (time != 0) {
            Calendar oldCalendar = Calendar.getInstance();
            oldCalendar.setTimeInMillis(time);
            Calendar currentCalendar = Calendar.getInstance();
            // Compares calendar year, month and day in the default time zone, not a 24-hour
            // window. For example, a greeting saved at 23:50 yesterday and a check at 00:10 today
            // differ in DAY_OF_MONTH, so the home data is loaded.
            boolean todayGreeted = oldCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                    && oldCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)
                    && oldCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH);
            if (!todayGreeted) {
                loadGreetData(GreetContract.RGType.Home);
            }
        }
    }

    /**
     * 提前请求打招呼文案库
     */
    public void requestGreetPreload() {
        // Fire-and-forget: subscribe() with no observer, so the response is not examined.
        HTRetrofitApi.getService().preloadGreetText(true)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe();
    }

    /**
     * 不再提示：关闭打招呼引导
     */
    public void closeGreetGuide() {
        // Same fire-and-forget pattern as the preload: the server call is made and its result is
        // not observed.
        HTRetrofitApi.getService().setGreetGuideSwitch(true)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe();
    }

    /**
     * 请求福气头像
     */
    public void loadGreetAvatarExample() {
        // A call made while another is in flight is answered at once with null, so every call gets
        // exactly one callback.
        if (avatarRequesting) {
            if (getView() != null) {
                getView().requestGreetAvatarExampleFinish(null);
            }
            return;
        }
        avatarRequesting = true;
        Single<JSONLuckyAvatar> singleJsonGreetAvatar = HTRetrofitApi.getService().getGreetExampleTarget();
        // Only the first request of this presenter goes through delay(2, SECONDS). Later ones skip it.
        if (firstRequest) {
            singleJsonGreetAvatar = singleJsonGreetAvatar.delay(2, TimeUnit.SECONDS);
            firstRequest = false;
        }
        singleJsonGreetAvatar.subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONLuckyAvatar>() {
                    @Override
                    public void handleError(GreetContract.View view, Throwable e) {
                        avatarRequesting = false;
                        view.requestGreetAvatarExampleFinish(null);
                    }

                    @Override
                    public void handleSuccess(GreetContract.View view, JSONLuckyAvatar avatar) {
                        avatarRequesting = false;
                        view.requestGreetAvatarExampleFinish(avatar);
                    }
                });
    }

    /**
     * 请求好运气和换一句的文案数据
     * @param type 见{@linkplain com.netease.huatian.module.greet.GreetContract.RGType}
     */
    public void loadGreetData(final GreetContract.RGType type) {
        int status = 0;
        int buttonStatus = 0;
        if (type == GreetContract.RGType.Home)
        {
            status = 1;
        } else if (type == GreetContract.RGType.RandomText) {
            status = 0;
            buttonStatus = 1;
        }
        HTRetrofitApi.getService().getGreetExampleOrLastContent(status == 1, buttonStatus)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONLuckyTouchExample>() {
                    @Override
                    public void handleError(GreetContract.View view, Throwable e) {
                        view.requestGreetDataFinish(type, null, null);
                    }

                    @Override
                    public void handleSuccess(GreetContract.View view, JSONLuckyTouchExample ex) {
                        // A response that arrives but reports failure becomes a NetException, so
                        // the view can show the server's message.
                        if (ex.isSuccess()) {
                            view.requestGreetDataFinish(type, ex, null);
                        } else {
                            Integer code = null;
                            try {
                                // Integer.valueOf throws NumberFormatException for null as well as
                                // for non-numeric text, so both cases leave code as null.
                                code = Integer.valueOf(ex.code);
                            } catch (NumberFormatException ignored) {
                                // 错误码不是数字时不带错误码
                            }
                            NetException NE = new NetException(code,
                                    ex.apiErrorMessage, null);
                            view.requestGreetDataFinish(type, null, NE);
                        }
                    }
                });
    }

    /**
     * 发送文本打招呼
     * @param content 打招呼的文案
     */
    public void sendTextGreet(String content, boolean isHomeGreet, int animFrom,
                              boolean isLatestCardId) {
        // Empty or null content skips the network and answers the view straight away with null,
        // the same signal as a failed send.
        if (TextUtils.isEmpty(content)) {
            if (getView() != null) {
                getView().sendTextGreetFinish(null);
            }
            return ;
        }
        // The third argument is always 1 here; the other flags are passed through unchanged from
        // the caller.
        HTRetrofitApi.getService().sendGreet(animFrom, content, 1, isHomeGreet, isLatestCardId)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONGreetBean>() {
                    @Override
                    public void handleError(GreetContract.View v, Throwable t) {
                        v.sendTextGreetFinish(null);
                    }

                    @Override
                    public void handleSuccess(GreetContract.View v, JSONGreetBean bean) {
                        if (bean.isSuccess()) {
                            //保存打招呼成功的时间
                            PrefHelper.putLong2("greet_success_time", Calendar.getInstance().getTimeInMillis());
                            SFBridgeManager.send(1081, Boolean.TRUE);
                        }
                        // The bean reaches the view whether or not it reports success, so the view
                        // decides how to handle server error codes.
                        v.sendTextGreetFinish(bean);
                    }
                });
    }

}

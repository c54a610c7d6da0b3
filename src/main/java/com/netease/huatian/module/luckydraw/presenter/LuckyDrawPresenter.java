/*
 * Loads lucky-bag data and sends the results to the view: a rolling display of recent winners, the
 * sign-in progress toward fourteen days, the prize list and bag contents. getData and drawLuckyBag
 * run their requests on the IO scheduler and deliver on the main scheduler to nested observers,
 * which call back into the presenter's package-private helpers. The draw observer reuses lastDays
 * stored by the info observer, so the progress after a draw is only right once getData has
 * succeeded. The rolling runnable reposts itself through a Handler until detachView removes it.
 */
package com.netease.huatian.module.luckydraw.presenter;

import android.os.Handler;

import com.netease.huatian.R;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.jsonbean.JSONLuckyBag;
import com.netease.huatian.jsonbean.JSONLuckyDraw;
import com.netease.huatian.jsonbean.JSONResult;
import com.netease.huatian.module.luckydraw.contract.LuckyDrawContract;
import com.netease.huatian.widget.mvp.RxPresenter;

import java.util.List;

public class LuckyDrawPresenter extends RxPresenter<LuckyDrawContract.View> implements LuckyDrawContract.Presenter {

    /**
     * Day count from the last info response; stays 0 until that response arrives.
     */
    int lastDays;
    private List<JSONLuckyBag.LuckyUser> luckyUsers;
    /**
     * Wraps with modulo, so the display cycles through the list.
     */
    private int currentIndex;
    // shows the recent lucky users one after another, every two seconds
    private Runnable rollRunnable = new Runnable() {
        @Override
        public void run() {
            getView().showWinner(luckyUsers.get(currentIndex));
            currentIndex = (currentIndex + 1) % luckyUsers.size();
            // Reposts itself, so the loop runs until detachView removes the callback.
            handler.postDelayed(this, 2000);
        }
    };
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the presenter.
     */
    private Handler handler = new Handler();

    public LuckyDrawPresenter(LuckyDrawContract.View view) {
        super(view);
    }

    @Override
    public void getData() {
        HTRetrofitApi.getService().getLuckyBagInfo().subscribeOn(SchedulerProvider.getIoScheduler()).observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new LuckyBagInfoObserver(this));
    }

    @Override
    public void drawLuckyBag() {
        HTRetrofitApi.getService().drawLuckyBag().subscribeOn(SchedulerProvider.getIoScheduler()).observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new LuckyDrawObserver(this));
    }

    @Override
    public void detachView() {
        super.detachView();
        // Stops the rolling loop so it no longer posts after the view is gone.
        handler.removeCallbacks(rollRunnable);
    }

    final void showLuckyBagContents(List<JSONLuckyBag.LuckyBagContent> contents) {
        if (contents != null) {
            getView().showDrawResult(contents);
        }
    }

    final void startRolling(final List<JSONLuckyBag.LuckyUser> users) {
        // An empty list would make the modulo step divide by zero, so rolling starts only with at
        // least one user.
        if (users == null || users.size() <= 0) {
            return;
        }

        this.luckyUsers = users;
        handler.post(rollRunnable);
    }

    final void showPrizes(List<JSONLuckyBag.Prize> prizes) {
        if (prizes != null) {
            getView().showPrizes(prizes);
        }
    }

    final void updateSignInState(boolean hasSignIndToday, int days) {
        // Clamps days to 0..14.
        int day = Math.max(days, 0);
        day = Math.min(day, 14);
        if (hasSignIndToday) {
            if (day >= 14) {
                getView().showDrawSuccess();
            } else {
                // Two stages: below 7 days the target is day 7 with value 20, from 7 to 13 the
                // target is day 14 with value 50; e.g. day 3 gives 4 days and 20, day 9 gives 5
                // days and 50.
                int grade = day < 7 ? 20 : 50;
                int remainingDays = day < 7 ? 7 - day : 14 - day;
                getView().showRemainDays(remainingDays, grade);
            }
        } else {
            getView().showAlreadyDrawDays(day);
        }
        // Runs in every branch with the clamped day.
        getView().setDrawDay(day);
    }

    static class LuckyBagInfoObserver extends RxPresenter<LuckyDrawContract.View>.BaseSingleObserver<JSONResult<JSONLuckyBag>> {
        final LuckyDrawPresenter presenter;

        LuckyBagInfoObserver(LuckyDrawPresenter presenter) {
            // A qualified superclass constructor call: BaseSingleObserver is an inner class of
            // RxPresenter, so this static nested class must supply the presenter as its enclosing
            // instance.
            presenter.super();
            this.presenter = presenter;
        }

        @Override
        public void handleSuccess(LuckyDrawContract.View view, JSONResult<JSONLuckyBag> jsonResult) {
            if (jsonResult != null && jsonResult.isSuccess()) {
                JSONLuckyBag data = jsonResult.getData();
                // Stored before the calls below so a later draw can add one day to it.
                this.presenter.lastDays = data.lastDays;
                this.presenter.startRolling(data.recentLuckyUsers);
                this.presenter.updateSignInState(data.hasSignInToday, data.lastDays);
                this.presenter.showPrizes(data.prizeList);
                this.presenter.showLuckyBagContents(data.luckyBagContentList);
            } else if (jsonResult != null) {
                this.presenter.getView().showError(jsonResult.apiErrorMessage);
            } else {
                this.presenter.getView().showErrorRes(R.string.net_err);
            }
        }

        @Override
        public void handleError(LuckyDrawContract.View view, Throwable e) {
            this.presenter.getView().showErrorRes(R.string.net_err);
        }
    }

    static class LuckyDrawObserver extends RxPresenter<LuckyDrawContract.View>.BaseSingleObserver<JSONLuckyDraw<JSONLuckyBag.LuckyBagContent>> {
        final LuckyDrawPresenter presenter;

        LuckyDrawObserver(LuckyDrawPresenter presenter) {
            presenter.super();
            this.presenter = presenter;
        }

        @Override
        public void handleSuccess(LuckyDrawContract.View view,
                                                    JSONLuckyDraw<JSONLuckyBag.LuckyBagContent> jsonResult) {
            if (jsonResult == null || !jsonResult.isSuccess()) {
                if (jsonResult != null) {
                    this.presenter.getView().showError(jsonResult.apiErrorMessage);
                } else {
                    this.presenter.getView().showErrorRes(R.string.net_err);
                }
            } else {
                List<JSONLuckyBag.LuckyBagContent> data = jsonResult.getData();
                this.presenter.showLuckyBagContents(data);
                // A successful draw counts as signing in today, so progress moves one day past the
                // stored count, still clamped to 14.
                this.presenter.updateSignInState(true, this.presenter.lastDays + 1);
            }
        }

        @Override
        public void handleError(LuckyDrawContract.View view, Throwable e) {
            this.presenter.getView().showErrorRes(R.string.net_err);
        }
    }
}

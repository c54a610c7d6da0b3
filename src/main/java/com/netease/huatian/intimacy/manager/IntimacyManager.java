/*
 * Fetches the intimacy level and score between userId and relationUserId over the socket and keeps
 * an IntimacyView in step with them. The constructor sends the check request at once. A
 * successful, non-official reply shows the view, registers for push updates, and passes the level
 * to the call module and the message bridge. Both that reply and later pushes go through
 * updateIntimacy, which stores level and score, posts delayed UI work, and fires LevelUpListener
 * when the level passes the last shown one. release() unregisters the push and drops the view,
 * listener and callbacks.
 */
package com.netease.huatian.intimacy.manager;

import android.text.TextUtils;
import android.view.View;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.intimacy.bean.CheckIntimacyParam;
import com.netease.huatian.intimacy.bean.CheckIntimacyResponse;
import com.netease.huatian.intimacy.bean.IntimacyAddPush;
import com.netease.huatian.intimacy.bean.ShowIntimacyAnimatorParam;
import com.netease.huatian.intimacy.view.IntimacyView;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.phone.PhoneFragmentModule;
import com.netease.huatian.phone.bean.IntimacyCharmValueBean;
import com.netease.huatian.phone.bean.IntimacyParamBean;
import com.netease.sfmsg.SFBridgeManager;

/**
 * 亲密度相关操作处理
 */

public class IntimacyManager {
    /**
     * Nulled by release(); callbacks and delayed runnables check it, so replies that arrive after
     * release change nothing.
     */
    private IntimacyView intimacyView;
    private String userId;
    private String relationUserId;
    private String relationName;

    private LevelUpListener levelUpListener;

    /**
     * Latest values from updateIntimacy; the delayed runnables and reportShowAnimator read these
     * fields when they run, not the values at posting time.
     */
    private int level;
    private int score;

    public interface LevelUpListener{
        public void onLevelUp(int level,String levelStr,int hasShowLevel);
    }

    /**
     * Handles the reply to the initial check; a failure shows a network-error toast and reports
     * the error code and detail.
     */
    private SocketMessageCallback<CheckIntimacyResponse> checkIntimacyCallback = new SocketMessageCallback<CheckIntimacyResponse>() {
        @Override
        public void onFailure(int cmd, int error, String detail) {
            CustomToast.showToastImmediately(AppUtil.getApplication(),R.string.intimacy_get_net_error);

            SendStatistic.reportEvent("intimacy_update_fail", "socket", new ResponseElkBean().setErrmsg(detail).setResponseCode(String.valueOf(error)));
        }

        @Override
        public void onSuccess(CheckIntimacyResponse checkIntimacyResponse, int cmd, String s) {
            // Official replies are ignored, so the view stays hidden as requestIntimacy left it; a
            // null view means release() already ran.
            if (checkIntimacyResponse.official || intimacyView == null) {
                return;
            }
            updateIntimacy(checkIntimacyResponse.level, checkIntimacyResponse.score, checkIntimacyResponse.nextLevelScore, checkIntimacyResponse.hasShowLevel);
            // 注册亲密度升级等事件
            registerPushCallback();
            //通知通话等业务 亲密度改变了
            PhoneFragmentModule.getInstance().setIntimacyParam(new IntimacyParamBean(checkIntimacyResponse.level));
            IntimacyCharmValueBean intimacyCharmValueBean = new IntimacyCharmValueBean(checkIntimacyResponse.level, 0);
            SFBridgeManager.send(1049, intimacyCharmValueBean);
        }
    };

    private SocketManager.SocketReceiveCallback<IntimacyAddPush> intimacyPushCallback = new SocketManager.SocketReceiveCallback<IntimacyAddPush>() {
        @Override
        public void onSocketEvent(short serviceId, short command, IntimacyAddPush intimacyAddPush, int reqId, String originParam) {
            // A push is applied only when its ids, turned into strings, match this manager's
            // userId and relationUserId.
            if (TextUtils.equals(userId,String.valueOf(intimacyAddPush.userId)) && TextUtils.equals(relationUserId,String.valueOf(intimacyAddPush.relationUserId))) {
                if (intimacyView != null) {
                    updateIntimacy(intimacyAddPush.level,intimacyAddPush.score,intimacyAddPush.nextLevelScore,intimacyAddPush.hasShowLevel);
                }
            }
        }
    };

    public IntimacyManager(IntimacyView intimacyView, final String userId, final String relationUserId, String relationName, LevelUpListener levelUpListener) {
        this.intimacyView = intimacyView;
        this.userId = userId;
        this.relationUserId = relationUserId;
        // Kept shortened because it is only used inside the level-up text.
        this.relationName = shortenName(relationName);
        this.levelUpListener = levelUpListener;

        // Called from the constructor, so creating the manager starts the network call.
        requestIntimacy();
    }

    private String shortenName(String name){
        if (TextUtils.isEmpty(name)){
            return "";
        }else {
            // Names longer than six characters keep their first three plus "...", so "ABCDEFG"
            // becomes "ABC..."; shorter names stay as they are, and null or empty gives "".
            return name.length() > 6 ? name.substring(0,3).concat("...") : name;
        }
    }

    private void requestIntimacy(){
        // Without a view or either id, nothing is sent and the view keeps its current visibility.
        if (intimacyView != null && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(relationUserId)) {
            // Hidden until a reply arrives, so stale numbers are not shown while the request is
            // pending.
            intimacyView.setVisibility(View.GONE);
            CheckIntimacyParam checkIntimacyParam = new CheckIntimacyParam();
            checkIntimacyParam.userId = userId;
            checkIntimacyParam.relationUserId = relationUserId;
            SocketManager.getInstance().sendRequest((short) 4104,(short) 1,checkIntimacyParam,new SocketManager.SocketMessageCallbackWrapper<>(checkIntimacyCallback));
        }
    }

    private void registerPushCallback(){
        SocketManager.getInstance().registerReceiveCallback((short) 4104,(short) 2,IntimacyAddPush.class,intimacyPushCallback);
    }

    private void unregisterPushCallback(){
        SocketManager.getInstance().unregisterReceiveCallback(intimacyPushCallback);
    }

    private void updateIntimacy(int level, int score, int nextLevelScore, final int hasShowLevel){
        if (intimacyView != null) {
            intimacyView.setVisibility(View.VISIBLE);
            boolean levelUp = false;
            this.level = level;
            this.score = score;
            // A level-up means the level is above hasShowLevel: level 4 with hasShowLevel 3
            // counts, but level 3 with hasShowLevel 3 does not.
            if (level > hasShowLevel) {
                levelUp = true;
            }

            if (levelUp && levelUpListener != null) {
                // Posted 300 ms ahead of the 350 ms view update. The listener is checked again
                // inside because release() may clear it during the delay. Nothing fires when
                // relationName is empty, since the text needs it.
                ThreadHelp.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (levelUpListener != null){
                            if (!TextUtils.isEmpty(relationName)) {
                                String levelStr = AppUtil.getApplication().getString(R.string.intimacy_level_up_text,relationName,String.valueOf(IntimacyManager.this.level));
                                levelUpListener.onLevelUp(IntimacyManager.this.level, levelStr, hasShowLevel);
                            }
                        }
                    }
                }, 300);
            }
            // Copied into a final local so the anonymous runnable can capture it.
            final boolean levelUpCopy = levelUp;
            ThreadHelp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (intimacyView != null) {
                        intimacyView.setIntimacyNumber(IntimacyManager.this.score);
                        intimacyView.setIntimacyLevel(IntimacyManager.this.level, levelUpCopy);
                    }
                }
            }, 350);
        }
    }

    /**
     * Unregisters before nulling the push callback, because unregistering needs the same instance
     * that was registered.
     */
    public void release(){
        unregisterPushCallback();
        intimacyPushCallback = null;
        if (intimacyView != null) {
            intimacyView.setVisibility(View.GONE);
            intimacyView = null;
        }
        levelUpListener = null;

        checkIntimacyCallback = null;
        levelUpAnimatorCallback = null;
    }

    /**
     * Created on the first reportShowAnimator call and reused after that.
     */
    private SocketMessageCallback<Object> levelUpAnimatorCallback;

    /**
     * Sends command 4 with this pair's ids and the current level. Only failures are handled, by a
     * statistic and a log line with the level as read at failure time.
     */
    public void reportShowAnimator() {
        ShowIntimacyAnimatorParam showIntimacyAnimatorParam = new ShowIntimacyAnimatorParam();
        showIntimacyAnimatorParam.userId = userId;
        showIntimacyAnimatorParam.relationUserId = relationUserId;
        showIntimacyAnimatorParam.level = level;
        if (levelUpAnimatorCallback == null) {
            levelUpAnimatorCallback = new SocketMessageCallback<Object>() {
                @Override
                public void onFailure(int errorCode, int serviceId, String errorBody) {
                    SendStatistic.recordStatistic("report_show_intimacy_animator_fail", "intimacy", null);
                    L.log("intimacy_lmr", "report_show_intimacy_animator_fail level" + level);
                }

                @Override
                public void onSuccess(Object o, int i, String s) {
                }
            };
        }

        SocketManager.getInstance().sendRequest((short) 4104,(short) 4,showIntimacyAnimatorParam,new SocketManager.SocketMessageCallbackWrapper<>(levelUpAnimatorCallback));
    }

}

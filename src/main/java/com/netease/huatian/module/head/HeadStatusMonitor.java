/*
 * Keeps one process-wide avatar status and applies it to every registered HeadHintView. A view is
 * shown only when three things hold: the status calls for it, hints are not suppressed, and the
 * current session's snooze time has passed. Status arrives through setStatus or
 * setStatusFromUserInfo and is pushed to all views. dismiss hides them all and stores a snooze
 * time two days ahead in preferences.
 */
package com.netease.huatian.module.head;

import android.support.annotation.UiThread;
import android.text.format.DateUtils;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HeadStatusMonitor {
    /**
     * Views stay referenced until unregister is called. Every update loops over them directly and
     * changes their visibility, so calls belong on the UI thread.
     */
    private List<HeadHintView> hintViews = new ArrayList<>();
    @HeadStatus
    private int status = 1;
    private static volatile HeadStatusMonitor instance;
    private boolean suppressed = false;

    private HeadStatusMonitor() {
    }

    public static HeadStatusMonitor getInstance() {
        if (instance == null) {
            synchronized (HeadStatusMonitor.class) {
                if (instance == null) {
                    instance = new HeadStatusMonitor();
                }
            }
        }
        return instance;
    }

    private boolean canShow(){
        return isTimeToShow() && !suppressed;
    }

    private boolean isTimeToShow(){
        // The key carries the session token, so each session has its own snooze. With no stored
        // time, the default of 0 lets hints show.
        return System.currentTimeMillis() >= PrefHelper.getLong2("pref_key_head_hint_show_time"+Utils.getSessionToken(), 0L);
    }

    public void dismiss(){
        hideAll();
        long now = System.currentTimeMillis();
        // Example: dismissed at time T, hints stay hidden until T plus 172,800,000 ms.
        PrefHelper.putLong2("pref_key_head_hint_show_time"+Utils.getSessionToken(),now+DateUtils.DAY_IN_MILLIS*2);
    }

    public void register(HeadHintView view){
        if(view!=null){
            hintViews.add(view);
            // A new view takes the current state at once rather than waiting for the next status
            // change.
            if(canShow()){
                updateView(view);
            }else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void unregister(HeadHintView view){
        hintViews.remove(view);
    }

    public void setStatus(@HeadStatus int status) {
        this.status = status;
        // While hints cannot show, the new status is still stored and the views keep their current
        // visibility.
        if(!canShow())return;
        for (HeadHintView view : hintViews) {
            updateView(view);
        }
    }

    @UiThread
    public void setStatusFromUserInfo(JSONUserPageInfo userPageInfo ){
        if(userPageInfo==null)return;
        try {
            // A null or non-numeric avatarType throws here before status is assigned, so the old
            // status stays and the error is only logged.
            int status = Integer.valueOf(userPageInfo.avatarType);
            this.status = status;
            if(!canShow())return;
            for (HeadHintView view : hintViews) {
                updateView(view);
            }
        }catch (NumberFormatException e) {
            L.error(e);
        }
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
        if(suppressed){
            hideAll();
            return;
        }
        // Reapplies the stored status, which still has to pass the snooze check in setStatus.
        setStatus(status);
    }

    private void updateView(HeadHintView headHintView){
        // 0 and 1 hide the view, 2 shows it with the re-upload label, and 3 shows it with the
        // upload-now label. Any other code leaves the view as it was.
        switch (status) {
            case 0:
            case 1:
                headHintView.setVisibility(View.GONE);
                break;
            case 2:
                headHintView.setVisibility(View.VISIBLE);
                headHintView.setUploadText(R.string.head_hint_re_upload);
                break;
            case 3:
                headHintView.setVisibility(View.VISIBLE);
                headHintView.setUploadText(R.string.head_hint_upload_now);
                break;
        }
    }

    private void hideAll(){
        for (HeadHintView view : hintViews) {
            view.setVisibility(View.GONE);
        }
    }
}

/*
 * Contract between a report screen and its presenter: the presenter submits, cancels, picks photos
 * and restores saved state, while the view hears of task start, task finish and the picked photo
 * list.
 */
package com.netease.huatian.module.conversation;

import android.app.Activity;
import android.os.Bundle;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.publish.pickphotos.ImageBean;

import java.util.List;

public interface BlackReportMvp {

    interface BlackReportView {
        void onTaskStarted();

        void onTaskFinished(JSONBase result);

        void updatePhotoPick(List<ImageBean> photoList);
    }

    interface BlackReportPresenter {
        void cancel();

        void submit();

        void pickPhoto(final Activity activity);

        void pickPhoto(final Activity activity, Bundle savedInstanceState);

        void restoreState(Bundle state);
    }
}

package com.netease.huatian.happyevent.contract;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.publish.pickphotos.ImageBean;

import java.util.List;

/**
 * The First and Second pairs are separate contracts: the first step holds the date, nickname and
 * progress of the event, the second its title, text and photos.
 */
public interface HappyEventMvp {

    interface HappyEventFirstView {
        /**
         * The meaning of taskType values is left to the implementations.
         */
        void onTaskStarted(int taskType);

        void onHappyEventCreateTaskFinish(JSONBase result);

        void onHappyEventSaveTaskFinish(JSONBase result);
    }

    interface HappyEventSecondView {
        void onTaskStarted(int taskType);

        void onTaskFinished(JSONBase result);

        void updatePhotoPick(List<ImageBean> photoList);
    }

    interface HappyEventFirstPresenter {
        /**
         * The source channel the input screen was opened from.
         */
        String getIntroText();

        void setIntroText(String introduce);

        /**
         * Loads the saved event (loader 1).
         */
        void submitCreate();

        /**
         * Saves the event (loader 2), or toasts when the network is down.
         */
        void submitSave();

        boolean hasChanges();

        boolean hasStartTime();

        boolean hasDate();

        int getProcessStatus();

        void setProcessStatus(int processStatus);

        /**
         * Year, month (0-based) and day of the start date, or of today when none is set.
         */
        int[] getDate();

        /**
         * Year, month (1-based) and day are passed as separate ints.
         */
        void setDate(int year, int month, int day);

        String getSpouseNickName();

        void setSpouseNickName(String spouseNickName);

        /**
         * The day the event was submitted, "" when it never was.
         */
        String getDateText();

        /**
         * -1 until a saved event is loaded.
         */
        int getAuditStatus();
    }

    interface HappyEventSecondPresenter {
        boolean isCanReplace();

        String getTitle();

        void setTitle(String title);

        void setSubtitle(String subtitle);

        String getDescription();

        void setDescription(String description);

        /**
         * The source channel the input screen was opened from.
         */
        String getEventIntro();

        List<ImageBean> getPhotoList();

        ImageBean getPhoto(int position);

        void removePhoto(int index);

        /**
         * Opens the photo picker; its result comes back to onPhotosPicked.
         */
        void pickPhotos(Fragment fragment);

        void onPhotosPicked(Fragment fragment, Bundle data);

        void previewPhoto(Activity activity, int position);

        void submitSave();
    }
}

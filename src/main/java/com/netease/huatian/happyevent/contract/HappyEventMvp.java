package com.netease.huatian.happyevent.contract;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.publish.pickphotos.ImageBean;

import java.util.List;

/**
 * The First and Second pairs are separate contracts. Both presenters take setStep and setTitle.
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
        int getPriority();

        String getCategory();

        String getDescription();

        int getMaxCount();

        int[] getSelectedIndexes();

        String getLocation();

        boolean isEditable();

        boolean isPublic();

        boolean isValid();

        void loadDraft();

        /**
         * Year, month and day are passed as separate ints. The month base is not fixed here.
         */
        void setDate(int mYear, int mMonth, int mDay);

        void setDescription(String text);

        void setStep(int step);

        void setTitle(String title);

        void submit();
    }

    interface HappyEventSecondPresenter {
        String getTitle();

        String getDate();

        String getLocation();

        List<ImageBean> getPhotos();

        ImageBean getPhoto(int position);

        boolean isSubmittable();

        /**
         * Only the Activity overload takes a maxCount. The Fragment overloads pass none.
         */
        void pickPhoto(final Activity activity, int maxCount);

        void pickPhoto(final Fragment fragment);

        /**
         * This overload also receives saved instance state.
         */
        void pickPhoto(final Fragment fragment, Bundle savedInstanceState);

        void clearPhotos();

        void setContent(String content);

        void setStep(int step);

        void setTitle(String title);

        void setLocation(String location);
    }
}

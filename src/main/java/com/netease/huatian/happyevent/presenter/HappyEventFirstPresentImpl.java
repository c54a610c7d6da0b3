/*
 * Drives the first step of the event form through loaders on the shared draft. Loader 1, the
 * create task, copies the server's event into the draft and records an MD5 of the draft's
 * toString. Loader 2, the save task, stores the id the server returns. Later edits are detected by
 * comparing a fresh hash with the recorded one. The date, status, intro and nickname accessors
 * read and write the draft directly.
 */
package com.netease.huatian.happyevent.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.netease.huatian.R;
import com.netease.huatian.common.crypto.MD5Utils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.happyevent.contract.HappyEventMvp;
import com.netease.huatian.happyevent.loader.HappyEventLoaderFactory;
import com.netease.huatian.happyevent.module.HappyEventInputModule;
import com.netease.huatian.jsonbean.HappyEventCreateBean;
import com.netease.huatian.jsonbean.HappyEventSaveBean;
import com.netease.huatian.jsonbean.HappyEventShowBean;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.publish.pickphotos.ImageBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *  Desc: {@link com.netease.huatian.happyevent.contract.HappyEventMvp}
 */

public class HappyEventFirstPresentImpl extends BaseLoaderPresent<JSONBase> implements HappyEventMvp.HappyEventFirstPresenter{

    private HappyEventMvp.HappyEventFirstView view;
    private HappyEventInputModule inputModule;
    // MD5 of the input state after the last load
    private String stateHash = "";
    // 喜贴审核状态
    private int auditStatus = -1;

    /**
     * Uses the same singleton draft as the second-step presenter, so edits made there also count
     * as changes here.
     */
    public HappyEventFirstPresentImpl(Context context, HappyEventMvp.HappyEventFirstView view, LoaderManager loaderManager) {
        super(context, loaderManager);
        inputModule = HappyEventInputModule.getInstance();
        this.view = view;
    }

    @Override
    protected void onTaskStarted(int loaderId) {
        view.onTaskStarted(loaderId);
    }

    public long getEventId() {
        return inputModule.getEventId();
    }

    /**
     * 表单信息已经改变
     * @return true if any changes, otherwise false
     */
    public boolean isStateChanged() {
        // Hashes the draft's current toString and compares it with the hash recorded after the
        // last create load.
        String currentInputHash = MD5Utils.md5(inputModule.toString());
        return !stateHash.equals(currentInputHash);
    }

    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
        return HappyEventLoaderFactory.createLoader(context, id, args);
    }

    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {
        // These ids match the ones passed to startLoader by submitCreate (1) and submitSave (2).
        switch (loader.getId()) {
            // create task
            case 1:
                // If data is not a create bean, the draft is left as it is, but the view is still
                // notified with that data.
                if (data instanceof HappyEventCreateBean) {
                    HappyEventCreateBean mCreateBean = (HappyEventCreateBean) data;
                    inputModule.setEventId(mCreateBean.getId());
                    inputModule.setStartTime(mCreateBean.getStartTime());
                    inputModule.setSpouseNickName(mCreateBean.getSpouseNickName());
                    inputModule.setProcessStatus(mCreateBean.getProcessStatus());
                    inputModule.setCreateTime(mCreateBean.getCreateTime());
                    // Only a needReplace value of 1 allows replacing; any other value sets false.
                    inputModule.setCanReplace(mCreateBean.getNeedReplace() == 1);
                    auditStatus = mCreateBean.getAuditStatus();

                    List<HappyEventShowBean.WeddingPicture> pictureList = mCreateBean.getPictureList();
                    // A null or empty picture list keeps the photos already in the draft.
                    if (pictureList != null && !pictureList.isEmpty()) {
                        List<ImageBean> imageBeanList = new ArrayList<>();
                        for (HappyEventShowBean.WeddingPicture picture : pictureList) {
                            ImageBean imageBean = new ImageBean();
                            // Each server picture becomes an ImageBean whose path is the picture's
                            // original URL.
                            imageBean.setPath(picture.getOriginalURL());
                            imageBeanList.add(imageBean);
                        }
                        inputModule.setPhotoList(imageBeanList);
                    }

                    inputModule.setTitle(mCreateBean.getTitle());
                    inputModule.setDescription(mCreateBean.getContent());

                    // Taken after every field is copied, so the freshly loaded state counts as
                    // unchanged.
                    stateHash = MD5Utils.md5(inputModule.toString());
                }
                if (view != null) {
                    view.onHappyEventCreateTaskFinish(data);
                }
                break;

            // save task
            case 2:
                if (data instanceof HappyEventSaveBean) {
                    HappyEventSaveBean mBeanSave = (HappyEventSaveBean) data;
                    // The returned id replaces the initial -1, so hasStartTime returns true from
                    // then on.
                    inputModule.setEventId(mBeanSave.getId());
                }
                if (view != null) {
                    view.onHappyEventSaveTaskFinish(data);
                }
                break;
        }
    }

    @Override
    public String getIntroText() {
        return inputModule.getEventIntro();
    }

    @Override
    public void submitSave() {
        // Holds true when a network is available. In that case save loader 2 starts; otherwise a
        // throttled toast shows and nothing is sent.
        boolean netWorkError = NetworkUtils.isNetworkAvailable(context);
        if (netWorkError) {
            startLoader(null, 2);
        } else {
            CustomToast.showThrottledShortToast(context, R.string.network_err);
        }
    }

    @Override
    public boolean hasChanges() {
        return isStateChanged();
    }

    @Override
    public void setProcessStatus(int processStatus) {
        inputModule.setProcessStatus(processStatus);
    }

    @Override
    public int[] getDate() {
        long startTime = inputModule.getStartTime();
        Calendar calendar = Calendar.getInstance();
        // A startTime of 0 means no date is set, so today's date is used. Calendar months are
        // zero-based, so March is returned as 2.
        if (startTime != 0) {
            Date date = new Date();
            date.setTime(startTime);
            calendar.setTime(date);
        }
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
    }

    @Override
    public void setIntroText(String introduce) {
        inputModule.setEventIntro(introduce);
    }

    @Override
    public String getSpouseNickName() {
        return inputModule.getSpouseNickName();
    }

    @Override
    public String getDateText() {
        long createTime = inputModule.getCreateTime();
        if (createTime != 0) {
            // A year field of three letters prints the full year, because SimpleDateFormat
            // shortens the year only for exactly two letters. A createTime of 0 gives an empty
            // string.
            SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(inputModule.getCreateTime());
            return format.format(calendar.getTime());
        }
        return "";
    }

    @Override
    public int getProcessStatus() {
        return inputModule.getProcessStatus();
    }

    @Override
    public void submitCreate() {
        startLoader(null, 1);
    }

    @Override
    public boolean hasStartTime() {
        // Despite the name, this only checks whether the draft has an event id other than -1.
        return getEventId() != -1;
    }

    @Override
    public void setSpouseNickName(String spouseNickName) {
        inputModule.setSpouseNickName(spouseNickName);
    }

    @Override
    public void setDate(int year, int month, int day) {
        // Expects a one-based month and subtracts 1, whereas getDate returns a zero-based month.
        // Month 3 becomes Calendar.MONTH 2, which is March. The time of day stays that of the
        // current moment.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        long time = calendar.getTime().getTime();
        inputModule.setStartTime(time);
    }

    @Override
    public int getAuditStatus() {
        return auditStatus;
    }

    @Override
    public boolean hasDate() {
        // A startTime of 0 means no date has been chosen.
        return inputModule.getStartTime() != 0;
    }
}

/*
 * Keeps the draft of an event form in one process-wide instance that both form presenters share.
 * The first-step presenter fills it from the server's create result and edits date, status and
 * nickname. The second-step presenter edits title, subtitle, description and photos. The
 * first-step presenter hashes toString to tell whether the draft changed. Values outlive any one
 * screen because the instance is never replaced.
 */
package com.netease.huatian.happyevent.module;

import com.netease.huatian.module.publish.pickphotos.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 *  Description : 发布新喜贴的实体类
 */
public class HappyEventInputModule {
    private String title;                                   //喜贴的标题
    private String description;                             //喜贴的描述
    private String subtitle;
    private ArrayList<ImageBean> photoList = new ArrayList<>();   //喜贴的照片
    private long eventId;                                   //最初为-1，保存之后为服务器返回的ID
    private String spouseNickName;                          //报名对象昵称
    private long startTime;                                 //开始时间
    private long createTime;                                //创建时间
    private int processStatus;                              //活动进度
    private String eventIntro = "";                         //活动的介绍
    private boolean canReplace;                             //是否能覆盖，根据服务器信息来

    /**
     * Created eagerly and never replaced, so fields keep their values between screens until they
     * are set again.
     */
    private static HappyEventInputModule instance = new HappyEventInputModule();

    private HappyEventInputModule() {
        this.eventId = -1;
    }

    public static HappyEventInputModule getInstance(){
        return instance;
    }

    /**
     * Resets only photos, description and title; the id, times, status, nickname, intro and
     * canReplace keep their values.
     */
    public void clear(){
        photoList.clear();
        description = "";
        title = "";
    }

    public String getEventIntro() {
        return eventIntro;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public long getEventId() {
        return eventId;
    }

    /**
     * Returns null for an index outside the list instead of throwing. For example, with 3 photos,
     * index 3 or -1 gives null.
     */
    public ImageBean getPhoto(int index) {
        return photoList.size() > index && index >= 0 ? photoList.get(index) : null;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change the draft.
     */
    public ArrayList<ImageBean> getPhotoList() {
        return photoList;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getProcessStatus() {
        return processStatus;
    }

    public String getSpouseNickName() {
        return spouseNickName;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCanReplace() {
        return canReplace;
    }

    /**
     * Returns false and leaves the list as it is when the index is out of range. On success the
     * later photos shift down by one.
     */
    public boolean removePhoto(int index) {
        if (photoList.size() > index && index >= 0) {
            photoList.remove(index);
            return true;
        } else {
            return false;
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setCanReplace(boolean canReplace) {
        this.canReplace = canReplace;
    }

    public void setEventIntro(String introduceText) {
        this.eventIntro = introduceText;
    }

    /**
     * Only the fields listed here feed the first-step presenter's change hash, so edits to
     * subtitle, createTime or eventIntro alone do not count as changes.
     */
    @Override
    public String toString() {
        return "HappyEventInputModule{" +
                "mTilte='" + title + '\'' +
                ", mDescription='" + description + '\'' +
                ", mPhotoList=" + photoList +
                ", mId=" + eventId +
                ", mSpouseNickName='" + spouseNickName + '\'' +
                ", mStartTime=" + startTime +
                ", mProcessStatus=" + processStatus +
                ", mCanReplace=" + canReplace +
                '}';
    }

    public void setCreateTime(long mCreateTime) {
        this.createTime = mCreateTime;
    }

    public void setEventId(long id) {
        this.eventId = id;
    }

    /**
     * Refills the existing list in place instead of swapping the reference, so a list obtained
     * earlier from getPhotoList shows the new content.
     */
    public void setPhotoList(List<ImageBean> photoList) {
        this.photoList.clear();
        this.photoList.addAll(photoList);
    }

    public void setProcessStatus(int processStatus) {
        this.processStatus = processStatus;
    }

    public void setSpouseNickName(String spouseNickName) {
        this.spouseNickName = spouseNickName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}

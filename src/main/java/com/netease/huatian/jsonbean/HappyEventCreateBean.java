/*
 * Holds one created happy event: title, content, nicknames of both partners, creation and start
 * times, a picture list and several integer status fields. It extends JSONBase, so the response
 * code and error message come with it. Every field is private and reached only through the plain
 * getters and setters below, which neither check nor convert values.
 */
package com.netease.huatian.jsonbean;

import java.util.List;

public class HappyEventCreateBean extends JSONBase {
    private String title;

    private long createTime;

    private String spouseNickName;

    private long startTime;

    private String content;

    /**
     * Reuses the picture type nested in HappyEventShowBean, so both beans share one picture shape.
     */
    private List<HappyEventShowBean.WeddingPicture> pictureList;

    private String nickName;

    private int id;

    private int operationStatus;

    private int auditStatus;

    private int processStatus;

    private int needReplace;

    public int getAuditStatus() {
        return auditStatus;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public int getNeedReplace() {
        return needReplace;
    }

    public String getNickName() {
        return nickName;
    }

    public int getOperationStatus() {
        return operationStatus;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in this bean.
     */
    public List<HappyEventShowBean.WeddingPicture> getPictureList() {
        return pictureList;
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

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNeedReplace(int needReplace) {
        this.needReplace = needReplace;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOperationStatus(int operationStatus) {
        this.operationStatus = operationStatus;
    }

    /**
     * Stores the given reference without copying, and null is accepted.
     */
    public void setPictureList(List<HappyEventShowBean.WeddingPicture> pictureList) {
        this.pictureList = pictureList;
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

    public void setTitle(String title) {
        this.title = title;
    }
}

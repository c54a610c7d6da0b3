/*
 * Serializable trend entry with content, praise state and timing, plus optional attachments such
 * as party, topic, hobby, Q&A, tests, location, music and voice intro. Most of the attachments are
 * typed as nested classes of JSONIndexBean.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

public class JSONBaseTrend implements Serializable {
    public String  id;
    public JSONIndexBean.JSONLoveWall view;      //动态浏览信息
    public int     praiseCount;    //被赞次数
    public boolean isPraise;       //是否已赞
    public int     contentType;    //动态内容类型
    public String  content;        //回答内容
    public JSONIndexBean.Acitivty party;         //活动信息
    public JSONIndexBean.Acitivty topic;         //话题信息
    public boolean qaTrend;        //是否问答体
    public String  qaContent;      //问答内容
    public JSONIndexBean.JSONHobby  hobby;
    public JSONIndexBean.QA qa; // 问答体
    public int photoCount; // 拥有的照片数量
    public String topicPhoto;//话题封面图
    public long createdTime;//动态创建时间时间戳
    public String prettyTime;//动态创建时间格式化
    public boolean isDeleted; //是否已经删除
    public String formatTime; //动态创建时间格式化
    public int templateId;//模板id
    public JSONLoveTestBean loveTestInfo;//爱情测试
    public JSONSealTestBean psychTestInfo;
    public JSONIndexBean.JSONLocationInfo locationInfo;
    public JSONIndexBean.MusicInfo musicInfo;
    public JSONIndexBean.JSONVoiceIntroduction voiceIntroInfo;
    public boolean isOperatorTrend;
    public boolean isLoveNotes;
    /**
     * Kept apart from isDeleted; setting one leaves the other unchanged.
     */
    public boolean idDeleted;
}

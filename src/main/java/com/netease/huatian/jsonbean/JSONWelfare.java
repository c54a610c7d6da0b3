/*
 * One welfare task entry parsed from the response. It holds the task type (new-user or daily), a
 * status code, a reward amount and a prompt text. The STATUS_ and TYPE_ constants give the numeric
 * codes used with this bean.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

/**
 * 福利模块
 * 返回的
 */
public class JSONWelfare implements Serializable {
    public static final int STATUS_NOT_RECEIVE = 0;
    public static final int STATUS_ALREADY_RECEIVE = 1;
    public static final int STATUS_HANG_UP = 2;
    /**
     * 新手任务
     */
    public static final int TYPE_NEW_USER = 1;
    /**
     * 每日任务
     */
    public static final int TYPE_DAILY = 2;

    /**
     * type: TYPE_NEW_USER 或 TYPE_DAILY
     */
    public int welfareType;

    public int welfareStatus;

    public int welfareAmount;
    /**
     * 完善信息
     */
    public String prompt;
}

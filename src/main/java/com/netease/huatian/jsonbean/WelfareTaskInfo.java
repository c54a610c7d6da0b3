/*
 * Plain public-field holder describing one welfare task and whether it is new.
 */
package com.netease.huatian.jsonbean;

public class WelfareTaskInfo {
    // 任务奖励
    public String taskWelfare;
    // 任务名称
    public String taskName;
    // 任务描述
    public String taskDescribe;
    // 任务按钮显示文案
    public String buttonText;

    public boolean isNewTask;
}

/*
 * Result of saving a chat-up question or answer, or deleting a question: the server's question id,
 * optional award tips and prompts.
 */
package com.netease.huatian.module.ask.bean;

import com.netease.huatian.jsonbean.JSONBase;

import java.util.List;
import java.util.Map;

/**
 * 新增/更新 搭讪问题数据结构
 */
public class JSONAddChatUpResult extends JSONBase {

    public Map awardTips;
    public String questionId;
    public List<String> prompts;

}

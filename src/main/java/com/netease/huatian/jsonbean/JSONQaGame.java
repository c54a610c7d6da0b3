package com.netease.huatian.jsonbean;

import java.util.ArrayList;

/**
 * 灵魂问答数据实体类
 *
 */
public class JSONQaGame extends JSONBase {

    public String id; // 灵魂问答ID 56
    public String title; // 灵魂问答题目 "您选择男朋友的原则？"
    public ArrayList<Answers> answers;

    /**
     * Inner, not static, so creating an Answers needs an enclosing JSONQaGame instance.
     */
    public class Answers{
        public String id; // 灵魂问答答案ID 185
        public String name; // 灵魂问答答案说明 "颜值为王", "体贴", "爱笑"
    }

}

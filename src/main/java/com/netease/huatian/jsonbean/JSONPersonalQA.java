/*
 * Holds one user's question-and-answer page: summary counts in qaInfo, an answer timeline and a
 * newQuestion. Only answerTimeline is exposed through RawData, with page mode 2, so qaInfo and
 * newQuestion must be read from the fields directly.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONPersonalQA extends JSONBase implements RawData<JSONPersonalQA.JSONPersonalQAItem> {
    private static final long serialVersionUID = -8005896848785866113L;

    public QaInfo qaInfo;
    public ArrayList<JSONPersonalQAItem> answerTimeline;
    public NewQuestion newQuestion;

    public static class NewQuestion {
        public String title;
        public String classId;
        public String questionId;
        public String createTime;
        public ArrayList<String> options;
    }

    public static class QaInfo {
        public int qaTotalCount;
        public int comparedMatchDegree;
        public int comparedMatchCount;
        public int comparedAnsweredCount;
        public int myAnsweredCount;
    }


    /**
     * One timeline entry; userAnswer and answerId are ints that default to 0 when never set, so 0
     * alone does not show that a value was given.
     */
    public static class JSONPersonalQAItem implements Serializable {
        private static final long serialVersionUID = 4809380433777077556L;

        public String questionId;
        public String title;
        public String category;
        public boolean reAnswerable;
        public boolean hasAnswered;//是否本人已经答过
        public String reAnswerTips;
        public int type;//0: 文字直接输入
        public int userAnswer;
        public int answerId;
        public ArrayList<String> options;

    }

    /**
     * Returns the answerTimeline reference itself, null if it was never set.
     */
    @Override
    public ArrayList<JSONPersonalQAItem> getData() {
        return answerTimeline;
    }

    @Override
    public int getPageMode() {
        return 2;
    }
}

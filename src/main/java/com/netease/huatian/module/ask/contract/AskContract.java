package com.netease.huatian.module.ask.contract;

import com.netease.huatian.jsonbean.JSONChatUp;

import java.util.List;
import java.util.Map;

/**
 * 问他Contract
 *  View and Presenter
 */
public interface AskContract {

    /**
     * The list changes one bean at a time through add, delete and update, or all at once through
     * updateChatUpList.
     */
    interface View {
        /**
         * 显示加载失败提示
         */
        void showFailToast(String error);

        /**
         * 设置可用的问他数量
         */
        void setCanAddAskCount(int addCount);

        /**
         * 当前问他列表已经达到上限
         */
        void limitAskCount();

        /**
         * 当前用户输入的问题跟之前相同
         */
        void haveNotChangeContent();

        /**
         * 任务完成
         * 返回的map可能是空
         */
        void taskComplete(Map<String, String> map);

        /**
         * 添加一个问他
         */
        void addAskItem(JSONChatUp bean);

        /**
         * 删除一个问他
         */
        void deleteAskItem(JSONChatUp bean);

        /**
         * 更新一个问他
         */
        void updateAskItem(JSONChatUp bean);

        /**
         * 更新问他列表
         *
         * @param list 问他列表
         */
        void updateChatUpList(List<JSONChatUp> list);
    }

    /**
     * attach loads the list and reports the add limit; the edits report back through View
     * callbacks. Only shouldShowGuide answers directly.
     */
    interface Presenter {
        /**
         * 绑定页面，加载问他列表
         */
        void attach();

        void detach();

        /**
         * 进入页面
         */
        void enter();

        /**
         * 添加(questionId为null)或修改问题
         */
        void saveQuestion(String questionId, String text);

        /**
         * 修改答案
         */
        void editAnswer(String questionId, String answer);

        /**
         * 删除问他
         * 1. 调用{@link View}中的{@link View#deleteAskItem(JSONChatUp)}
         */
        void removeQuestion(String questionId);

        /**
         * 是否显示引导，只在第一次返回true
         */
        boolean shouldShowGuide();
    }

}

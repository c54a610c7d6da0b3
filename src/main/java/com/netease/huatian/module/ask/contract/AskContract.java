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
     * checkAddable and the add and delete calls report back through View callbacks. Only isAddable
     * answers directly.
     */
    interface Presenter {
        /**
         * 检查是否能够添加问题
         * 1. 调用{@link View#limitAskCount()}
         */
        void checkAddable();

        /**
         * 是否能够添加问题
         */
        boolean isAddable();

        /**
         * 根据Id更新问他
         */
        void updateAsk(String chatId, String content);

        /**
         * 添加问他
         *  1. 调用{@link View}中的{@link View#taskComplete(Map)}
         */
        void addAsk(String content, String source);

        /**
         * 删除问他
         * 1. 调用{@link View}中的{@link View#deleteAskItem(JSONChatUp)}
         */
        void deleteAsk(String chatId);

        /**
         * 问他列表
         */
        void loadList();

        /**
         * 获取可添加的问他数量
         */
        void loadCanAddCount();
    }

}

package com.netease.huatian.charm.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.io.Serializable;
import java.util.List;

/**
 * 魅力帮助信息：按模块分组的提高魅力值的任务
 */
public class CharmHelpBean extends SocketBase {

    private List<CharmTaskBean> modules;

    public List<CharmTaskBean> getModules() {
        return modules;
    }

    public void setModules(List<CharmTaskBean> modules) {
        this.modules = modules;
    }

    /**
     * A module: its name, its limit text and its tasks.
     */
    public static class CharmTaskBean implements Serializable {
        private String name;
        private String limit;
        private List<CharmTaskItemBean> itemList;

        public String getName() {
            return name;
        }

        public String getLimit() {
            return limit;
        }

        public List<CharmTaskItemBean> getItemList() {
            return itemList;
        }
    }
}

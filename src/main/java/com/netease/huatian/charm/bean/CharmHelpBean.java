/*
 * A Serializable bean that holds the charm help content as a list of CharmTaskBean modules. Each
 * module carries a name, a limit text and its CharmTaskItemBean tasks. Every field is a plain
 * getter and setter with no checks, so any of the lists may be null.
 */
package com.netease.huatian.charm.bean;

import java.io.Serializable;
import java.util.List;

/**
 * How charm rises: the task modules, each with its name, its limit and its tasks.
 */
public class CharmHelpBean implements Serializable {

    private List<CharmTaskBean> modules;

    public List<CharmTaskBean> getModules() {
        return modules;
    }

    public void setModules(List<CharmTaskBean> modules) {
        this.modules = modules;
    }

    /**
     * One module. It is nested and Serializable so that the whole help bean can be serialised with
     * it.
     */
    public static class CharmTaskBean implements Serializable {
        private String name;
        private String limit;
        private List<CharmTaskItemBean> itemList;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLimit() {
            return limit;
        }

        public void setLimit(String limit) {
            this.limit = limit;
        }

        public List<CharmTaskItemBean> getItemList() {
            return itemList;
        }

        public void setItemList(List<CharmTaskItemBean> itemList) {
            this.itemList = itemList;
        }
    }
}

/*
 * Serializable holder for a list of PaperItem, reachable both as a public field and through a
 * getter and setter.
 */
package com.netease.huatian.module.conversation;

import java.io.Serializable;
import java.util.List;

public class MessagePaperList implements Serializable {

    private static final long serialVersionUID = -6247523600078150268L;

    public List<PaperItem> list;

    public List<PaperItem> getList() {
        return this.list;
    }

    public void setList(List<PaperItem> list) {
        this.list = list;
    }

}

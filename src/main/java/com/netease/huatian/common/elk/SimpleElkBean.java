package com.netease.huatian.common.elk;

/**
 * An ELK record that carries one log line as its content.
 */
public class SimpleElkBean extends BaseElkStaticBean {

    public String content;

    public void setContent(String content) {
        this.content = content;
    }
}

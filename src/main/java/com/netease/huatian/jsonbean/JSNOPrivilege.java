/*
 * Serializable holder for one privilege entry: icon, title, description, new flag, link and
 * indicator toggle.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

/**  icon：图标
 title: 标题
 desc: 描述信息
 new：可能有小红点   */
public class JSNOPrivilege implements Serializable {
    public String icon;

    public String title;

    public String desc;

    public boolean isNew;

    public String url;

    public boolean notShowIndicator;
}

package com.netease.huatian.module.welcome.bean;

import java.util.List;

/**
 * The start-up images the server lists, in showing order.
 */
public class StartUpImageList {

    public List<StartUpImageBean> list;
}

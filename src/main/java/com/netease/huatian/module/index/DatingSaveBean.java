package com.netease.huatian.module.index;

import com.netease.huatian.jsonbean.JSONDateHomeList;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a screen keeps on disk between launches so it can show its banners before they load.
 */
public class DatingSaveBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<JSONDateHomeList.JSONBanner> beanBanners;
}

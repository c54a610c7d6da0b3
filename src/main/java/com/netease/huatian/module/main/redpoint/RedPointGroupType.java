package com.netease.huatian.module.main.redpoint;

/**
 * The main screen's tabs that show a red point: each sums the counts of its actual types.
 */
public enum RedPointGroupType {
    FIND, DISCOVERY, CONVERSATION, MY
}

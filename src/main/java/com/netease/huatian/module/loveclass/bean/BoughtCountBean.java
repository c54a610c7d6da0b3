/*
 * Holds one count field, ownedExamCount, for owned exams.
 */
package com.netease.huatian.module.loveclass.bean;

import android.support.annotation.Keep;

/**
 * 已购测评的数量。
 */
@Keep
public class BoughtCountBean {
    public int ownedExamCount;
}

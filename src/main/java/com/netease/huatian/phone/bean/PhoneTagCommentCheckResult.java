/*
 * Serializable reply to the in-call tag check, holding tag strings and a duration.
 */
package com.netease.huatian.phone.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 通话中发起对用户的特点印象查询
 */
public class PhoneTagCommentCheckResult implements Serializable {

    public List<String> tags;
    public long duration;
}

/*
 * Wraps a list of history entries; the list stays null until assigned.
 */
package com.netease.huatian.intimacy.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IntimacyHistoryResponseList implements Serializable {
    public ArrayList<IntimacyHistoryResponse> list;
}

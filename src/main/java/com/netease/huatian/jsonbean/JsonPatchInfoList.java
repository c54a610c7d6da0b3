/*
 * Response that wraps a list of JsonPatchInfo in the private data field, reached through getList
 * and setList. toString prints the list's contents.
 */
package com.netease.huatian.jsonbean;

import java.util.ArrayList;

public class JsonPatchInfoList extends JSONBase{
    private ArrayList<JsonPatchInfo> data;

    public ArrayList<JsonPatchInfo> getList() {
        return data;
    }

    public void setList(ArrayList<JsonPatchInfo> list) {
        data = list;
    }

    @Override
    public String toString() {
        return "JsonPatchInfoList{" +
                "data=" + data +
                '}';
    }
}

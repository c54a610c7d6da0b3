/*
 * Photo list with two totals, a boxed totalCount and a primitive total, behind getters and setters
 * that store values as given.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONPhotoList extends JSONBase implements Serializable{

	private static final long serialVersionUID = 1737410718358176565L;
	private Integer totalCount;
    private int total;
    private ArrayList<JSONPhotoBean> photoList;


    public ArrayList<JSONPhotoBean> getPhotoList() {
        return photoList;
    }

    public int getTotal() {
        return total;
    }

    /**
     * May return null; unboxing that into an int throws NullPointerException, whereas getTotal
     * yields 0 when unset.
     */
    public Integer getTotalCount() {
        return totalCount;
    }

    public void setPhotoList(ArrayList<JSONPhotoBean> photoList) {
        this.photoList = photoList;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }
}

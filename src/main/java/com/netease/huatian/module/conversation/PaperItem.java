/*
 * Plain serializable data holder for one paper item. It holds an id, position, name and detail
 * text, string entries as both an array and a list, integer ids for the preview, tab and
 * background images, and a suffix. Every field is public, and each has a getter and setter that
 * read or write it directly, with no checks and no copying.
 */
package com.netease.huatian.module.conversation;

import java.io.Serializable;
import java.util.List;

public class PaperItem implements Serializable {

    /**
     * Fixed value, so data serialized earlier stays readable after edits that keep the fields
     * compatible. Changing it makes that older data fail to load.
     */
    private static final long serialVersionUID = 727546268823563895L;
    public String id;
    public int index;
    public String name;
    public String detail;
    /**
     * array and itemList are separate fields; setting one does not update the other.
     */
    public String[] array;

    public int previewImageId;// 贴图的图片
    public int normaTabRes;// tab未选中时的图片
    public int pressTabRes;// tab选中时的图片
    public int backgroundTabRes;// tab选中时的背景图
    public int imageId;
    public int paperItemName;
    public String suffix;// 后缀
    public List<String> itemList;

    /**
     * Returns the stored array itself, so any change the caller makes shows up in this item.
     */
    public String[] getArray() {
        return array;
    }

    public int getBackgroundTabRes() {
        return backgroundTabRes;
    }

    public String getDetail() {
        return detail;
    }

    public String getId() {
        return id;
    }

    public int getImageId() {
        return imageId;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Hands back the same list object, not a copy, and it is null until set.
     */
    public List<String> getItemList() {
        return itemList;
    }

    public String getName() {
        return name;
    }

    public int getNormaTabRes() {
        return normaTabRes;
    }

    public int getPaperItemName() {
        return paperItemName;
    }

    public int getPressTabRes() {
        return pressTabRes;
    }

    public int getPreviewImageId() {
        return previewImageId;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * Keeps the caller's array reference rather than copying it; setItemList does the same with
     * the list.
     */
    public void setArray(String[] array) {
        this.array = array;
    }

    public void setBackgroundTabRes(int backgroundTabRes) {
        this.backgroundTabRes = backgroundTabRes;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setItemList(List<String> itemList) {
        this.itemList = itemList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNormaTabRes(int normaTabRes) {
        this.normaTabRes = normaTabRes;
    }

    public void setPaperItemName(int paperItemName) {
        this.paperItemName = paperItemName;
    }

    public void setPressTabRes(int pressTabRes) {
        this.pressTabRes = pressTabRes;
    }

    public void setPreviewImageId(int previewImageId) {
        this.previewImageId = previewImageId;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}

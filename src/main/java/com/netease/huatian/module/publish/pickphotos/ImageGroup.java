/*
 * Collects the images found in one directory, along with the directory's display name and path.
 * The first image in the list serves as the group's cover, and the image count is simply the list
 * size. Groups are equal and hash by directory path alone, so collection lookups match on path
 * regardless of name or contents.
 */
package com.netease.huatian.module.publish.pickphotos;

import java.util.ArrayList;

public class ImageGroup {
    private String dirName = "";

    private String dirPath = "";

    /**
     * Starts empty and getImages returns this same list, so changes a caller makes to it change
     * the group.
     */
    private ArrayList<ImageBean> images = new ArrayList<ImageBean>();

    // 目录中的第一张图片
    public ImageBean getFirstImage() {
        // An empty group yields null rather than throwing.
        if (images.size() > 0) {
            return images.get(0);
        }
        return null;
    }

    public int getImageCount() {
        return images.size();
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public ArrayList<ImageBean> getImages() {
        return images;
    }

    public void addImage(ImageBean image) {
        // The list starts non-null; this guard only recreates it if it was set to null.
        if (images  == null) {
            images = new ArrayList<>();
        }
        images.add(image);
    }

    public void addImages(ArrayList<ImageBean> images) {
        if (this.images == null) {
            this.images = new ArrayList<>();
        }
        this.images.addAll(images);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageGroup) {
            // Directory name and images are ignored, so two groups with the same path but
            // different images are equal.
            if (dirPath.equals(((ImageGroup) o).dirPath)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return dirPath.hashCode();
    }

    @Override
    public String toString() {
        return "ImageGroup [firstImgPath=" + getFirstImage() + ", dirName=" + dirName
                + ", imageCount=" + getImageCount() + "]";
    }

}

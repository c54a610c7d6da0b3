package com.netease.androidcrashhandler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One report the app posts itself (for example a network diagnosis): form fields and at most one
 * attached file, given as its text.
 */
public class MyPostEntity {
    private final Map<String, String> params = new LinkedHashMap<>();
    private String fileText;
    private String fileName;
    private String mimeType;

    public MyPostEntity() {
    }

    /**
     * A copy of another entity's fields and file.
     */
    public MyPostEntity(MyPostEntity other) {
        if (other != null) {
            params.putAll(other.params);
            fileText = other.fileText;
            fileName = other.fileName;
            mimeType = other.mimeType;
        }
    }

    public void setParam(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public void setFile(String fileText, String fileName, String mimeType) {
        this.fileText = fileText;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getFileText() {
        return fileText;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }
}

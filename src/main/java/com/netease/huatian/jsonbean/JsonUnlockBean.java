/*
 * Response for an unlock prompt. It holds key counts, sex, lock content, a sale flag and note, a
 * free key amount, a balance and a PayUnlock payload. Most values sit behind plain getters and
 * setters.
 */
package com.netease.huatian.jsonbean;

public class JsonUnlockBean extends JSONBase {
    private int keyAvaliable;
    private int sex;
    private String lockContent;
    private int onsale;
    private String onsaleNote;
    private int freeKeyAmount;
    /**
     * Public, unlike the other numeric fields, so it is read directly rather than through an
     * accessor.
     */
    public int balance;

    public int getFreeKeyAmount() {
        return freeKeyAmount;
    }

    public int getKeyAvaliable() {
        return keyAvaliable;
    }

    public String getLockContent() {
        return lockContent;
    }

    public int getOnsale() {
        return onsale;
    }

    public String getOnsaleNote() {
        return onsaleNote;
    }

    public int getSex() {
        return sex;
    }

    public void setFreeKeyAmount(int freeKeyAmount) {
        this.freeKeyAmount = freeKeyAmount;
    }

    public void setKeyAvaliable(int keyAvaliable) {
        this.keyAvaliable = keyAvaliable;
    }

    public void setLockContent(String lockContent) {
        this.lockContent = lockContent;
    }

    public void setOnsale(int onsale) {
        this.onsale = onsale;
    }

    public void setOnsaleNote(String onsaleNote) {
        this.onsaleNote = onsaleNote;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Public field with no accessor pair, set and read directly.
     */
    public JSONMsgList.PayUnlock payUnlock;

    @Override
    public String toString() {
        // Prints only keyAvaliable, sex, onsale and onsaleNote; lockContent, freeKeyAmount,
        // balance and payUnlock do not appear in the string.
        return "JsonUnlockBean{" +
                "keyAvaliable=" + keyAvaliable +
                ", sex=" + sex +
                ", onsale=" + onsale +
                ", onsaleNote=" + onsaleNote +
                '}';
    }
}

/*
 * Holds what one head view shows: a head image URL, an avatar box, a sex code and a crown link,
 * carried as a SocketBase. Equality and hashing look only at the URL, the sex and the box's effect
 * id. Two beans that differ only in crown link, or whose different box objects share an effect id,
 * therefore count as equal. HeadDataMonitorHelper relies on this to skip storing and notifying
 * unchanged data. The crown image URL is not stored: it is derived from the box through HeadHelper
 * for a given scene.
 */
package com.netease.huatian.base.view.headview.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;
import com.netease.huatian.base.view.headview.helper.HeadHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.jsonbean.JSONUser;

public class HeadViewBean extends SocketBase {
    private String headUrl;
    private JSONUser.AvatarBox avatarBox;
    private int sex;
    private String crownLink;

    /**
     * Sex arrives as text and is parsed. Any failure, such as null or "abc", falls back to 0 and
     * is logged, while "2" gives 2.
     */
    public HeadViewBean(String headUrl, JSONUser.AvatarBox avatarBox, String sex) {
        this.headUrl = headUrl;
        this.avatarBox = avatarBox;
        try {
            this.sex = Integer.valueOf(sex);
        } catch (Exception e) {
            this.sex = 0;
            L.error(e);
        }
    }

    public HeadViewBean(String headUrl, JSONUser.AvatarBox avatarBox, int sex) {
        this.headUrl = headUrl;
        this.avatarBox = avatarBox;
        this.sex = sex;
    }

    /**
     * This form never sets avatarBox, so it stays null and counts as box id -1 in equals and
     * hashCode.
     */
    public HeadViewBean(String headUrl, String crownLink, int sex) {
        this.headUrl = headUrl;
        this.sex = sex;
        this.crownLink = crownLink;
    }

    /**
     * Reduces a box to its effect id, with -1 standing for no box. A null box therefore equals a
     * box whose effectId is -1.
     */
    private long avatarBoxId(JSONUser.AvatarBox avatarBox) {
        if (avatarBox == null) {
            return -1;
        } else {
            return avatarBox.effectId;
        }
    }

    /**
     * Compares sex, then headUrl, then box effect id. crownLink and every other box field are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HeadViewBean that = (HeadViewBean) o;

        if (sex != that.sex) return false;
        if (!StringUtils.isEqual(headUrl, that.getHeadUrl())) return false;
        if (avatarBoxId(avatarBox) != avatarBoxId(that.getAvatarBox())) return false;
        return true;
    }


    public JSONUser.AvatarBox getAvatarBox() {
        return avatarBox;
    }

    public String getCrownLink() {
        return crownLink;
    }

    /**
     * Not cached: each call resolves the box against the scene through HeadHelper.getAvatarUrl.
     */
    public String getCrownUrl(int scene) {
        return HeadHelper.getAvatarUrl(avatarBox, scene);
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getSex() {
        return sex;
    }

    /**
     * Mixes the same three fields as equals so that equal beans hash alike. The long id is folded
     * into an int by XORing its high and low halves, so a missing box (-1) contributes 0.
     */
    @Override
    public int hashCode() {
        int result = headUrl != null ? headUrl.hashCode() : 0;
        long boxId = avatarBoxId(avatarBox);
        result = 31 * result + (int) (boxId ^ (boxId >>> 32));
        result = 31 * result + sex;
        return result;
    }

    public void setAvatarBox(JSONUser.AvatarBox avatarBox) {
        this.avatarBox = avatarBox;
    }

    public void setCrownLink(String crownLink) {
        this.crownLink = crownLink;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    @Override
    public String toString() {
        return "HeadViewBean{" +
                "headUrl='" + headUrl + '\'' +
                ", avatarBox=" + avatarBox +
                ", sex=" + sex +
                ", crownLink='" + crownLink + '\'' +
                '}';
    }
}

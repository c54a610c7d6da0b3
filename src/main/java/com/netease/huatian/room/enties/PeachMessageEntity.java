package com.netease.huatian.room.enties;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * Room entity stored one row per messageId. Fields have package access so Room can read and write
 * them directly.
 */
@Entity
public class PeachMessageEntity {

    /**
     * Primary key. create() leaves it at 0, so callers assign it through setMessageId.
     */
    @PrimaryKey
    int messageId;

    /**
     * Room maps this to a NOT NULL column, so it must be set before the entity is inserted.
     */
    @NonNull
    String userId;
    String label;
    String source;
    String avatar;
    long timestamp;

    String lastMessage;
    String desc;
    String detail;
    String tag;
    String subtitle;

    int count;

    boolean read;

    String url;
    int type;

    boolean pinned;

    String image;
    
    int status;

    int retryCount;

    String payload;

    boolean muted;

    int version;

    /**
     * Fills every field except messageId, subtitle, status, retryCount, payload, muted and
     * version, which keep their defaults (0, null or false). The parameter order differs from the
     * field order: avatar comes before source and label comes last, so positional callers must
     * follow the signature.
     */
    public static PeachMessageEntity create(String userId, String avatar, String source, long timestamp, String lastMessage, String desc, String detail, String tag, int count, boolean read, String url, int type, boolean isPinned, String image, String label){
       PeachMessageEntity entity = new PeachMessageEntity();
       entity.userId = userId;
       entity.avatar = avatar;
       entity.source = source;
       entity.timestamp = timestamp;
       entity.lastMessage = lastMessage;
       entity.desc = desc;
       entity.detail = detail;
       entity.tag = tag;
       entity.count = count;
       entity.read = read;
       entity.url = url;
       entity.type = type;
       entity.pinned = isPinned;
       entity.image = image;
       entity.label = label;
       return entity;
    }

    public static Uri buildUri(String path, String messageId){
        return Uri.parse("peachMessage://"+ path + "/" + messageId);
    }

    /**
     * A null uri yields "". A non-null uri with no path segment yields whatever getLastPathSegment
     * returns for it, which is null.
     */
    public static String extractLastSegment(Uri uri){
        return uri != null ? uri.getLastPathSegment() : "";
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCount(int count) { this.count = count; }

    public void setTag(String tag) { this.tag = tag; }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStatus(int status) { this.status = status; }

    public void setPinned(boolean pinned) { this.pinned = pinned; }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setImage(String image) { this.image = image; }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setSource(String source) { this.source = source; }

    public void setAvatar(String avatar) { this.avatar = avatar; }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getUrl() {
        return url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }

    public String getTag(){ return tag; }

    public String getDesc() {
        return desc;
    }

    public String getDetail() {
        return detail;
    }

    public String getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }

    public String getLabel() {
        return label;
    }

    public String getImage() {
        return image;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getSource() {
        return source;
    }

    public String getAvatar() { return avatar; }

    public int getVersion() {
        return version;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the same field as getStatus().
     */
    public int getStatusCode() {
        return status;
    }

    public String getPayload() {
        return payload;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getMessageId() {
        return messageId;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isMuted() {
        return muted;
    }
}

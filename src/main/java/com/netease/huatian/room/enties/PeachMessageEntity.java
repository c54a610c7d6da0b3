/*
 * Room entity for the peach_messages table with generically named fields, filled by create() or
 * plain setters and read back through matching getters. The accessors near the end give those same
 * fields server-side message names: getId reads userId, setVoiceLength writes status, and so on. A
 * column can therefore be reached through two names, and a write through either name overwrites
 * the other. buildUri and extractLastSegment turn a path and message id into a peachMessage Uri
 * and back.
 */
package com.netease.huatian.room.enties;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.net.Uri;
import android.support.annotation.NonNull;

@Entity(tableName = "peach_messages")
public class PeachMessageEntity {

    /**
     * Primary key (column _id). create() leaves it at 0, and an insert of 0 gets a fresh row id.
     */
    @PrimaryKey(autoGenerate = true)
    int messageId;

    /**
     * Non-null for Room; getId and setId read and write this same field.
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
     * Copies each argument into its field, but the argument order differs from the field order
     * (avatar before source, label last), so swapping two String arguments still compiles.
     * messageId stays 0, and subtitle, status, retryCount, payload, muted and version keep their
     * Java defaults of null, 0 or false.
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

    public static String extractLastSegment(Uri uri){
        // Returns "" for a null Uri, but getLastPathSegment returns null for a Uri with no path
        // segments, so callers can get either value.
        return uri != null ? uri.getLastPathSegment() : "";
    }

    /**
     * The message id carried by a Uri from buildUri; same as extractLastSegment.
     */
    public static String parseId(Uri uri) {
        return extractLastSegment(uri);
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

    public int getStatusCode() {
        // Reads the same field as getStatus.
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

    /*
     * The data layer names the columns as the server does. Each accessor below reads or writes the
     * field that holds that column (see PeachMessageDao_Impl for the column of every field).
     */

    /** The server message id (column id). */
    public String getId() {
        // Aliases userId, so setUserId and setId overwrite each other.
        return userId;
    }

    public void setId(String id) {
        this.userId = id;
    }

    public void setSessionId(String sessionId) {
        // Writes the avatar field, replacing any avatar passed to create() or setAvatar.
        this.avatar = sessionId;
    }

    public long getCreateTime() {
        return timestamp;
    }

    public void setCreateTime(long createTime) {
        this.timestamp = createTime;
    }

    public String getPrettyTime() {
        return lastMessage;
    }

    /** True when the login user sent the message (column isFromUserLoginUser). */
    public boolean isFromMe() {
        // Reads the read field, so setRead and setFromMe change the same value.
        return read;
    }

    public void setFromMe(boolean fromMe) {
        this.read = fromMe;
    }

    /**
     * The send or read state ("send", "fail", "unread", "read"), stored in the confirmed column.
     * Not the int status, which holds the voice length.
     */
    public void setStatus(String confirmed) {
        // Java picks this overload over setStatus(int) by the String argument type. It writes url,
        // so it overwrites setUrl and the url given to create().
        this.url = confirmed;
    }

    public void setMarkRead(boolean markRead) {
        // Stored in pinned; isPinned returns it.
        this.pinned = markRead;
    }

    public void setShowTime(boolean showTime) {
        // Stored in muted; isMuted returns it.
        this.muted = showTime;
    }

    public void setMyId(String myId) {
        // Stored in image, shared with setImage and getImage.
        this.image = myId;
    }

    public void setMyAvatar(String myAvatar) {
        // Stored in label, shared with setLabel and getLabel.
        this.label = myAvatar;
    }

    public String getFriendId() {
        // Reads desc; setDesc and setFriendId write the same field.
        return desc;
    }

    public void setFriendId(String friendId) {
        this.desc = friendId;
    }

    public String getFriendName() {
        // Reads detail, shared with setDetail.
        return detail;
    }

    public void setFriendName(String friendName) {
        this.detail = friendName;
    }

    public String getFriendAvatar() {
        // Reads tag, shared with setTag.
        return tag;
    }

    public void setFriendAvatar(String friendAvatar) {
        this.tag = friendAvatar;
    }

    public void setFriendAge(int friendAge) {
        // Stored in count, so getCount returns the age.
        this.count = friendAge;
    }

    public String getRichContent() {
        // Reads source, shared with setSource.
        return source;
    }

    public void setRichContent(String richContent) {
        this.source = richContent;
    }

    public void setVoiceLength(int voiceLength) {
        // Stored in status, so getStatus and getStatusCode return the voice length.
        this.status = voiceLength;
    }

    public void setVoicePath(String voicePath) {
        // Stored in payload, so getPayload returns the path.
        this.payload = voicePath;
    }

    public int getSessionState() {
        // Reads version, shared with setVersion.
        return version;
    }

    public void setSessionState(int sessionState) {
        this.version = sessionState;
    }
}

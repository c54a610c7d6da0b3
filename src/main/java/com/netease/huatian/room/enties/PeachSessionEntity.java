/*
 * Room entity for the peach_session table, keyed by sessionId, with generically named fields and
 * plain getters and setters. The accessors after them give those fields server-side session names:
 * getFriendId reads title, getState reads priority, and so on. setContent, setMessageType,
 * setCreateTime and setSessionState just forward to another alias setter. Both names of a field
 * share storage, so a write through one name is seen through the other.
 */
package com.netease.huatian.room.enties;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "peach_session")
public class PeachSessionEntity {

  @PrimaryKey
  @NonNull String sessionId;
  String title;
  String subtitle;
  int flags;
  String tag;
  String lastMessage;
  int unreadCount;
  String avatarUrl;
  long updateTime;
  int priority;
  String draft;
  String extra;


  public String getExtra() {
    return extra;
  }

  public String getSessionId() {
    return sessionId;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public String getAvatarUrl() {
    return avatarUrl;
  }

  public String getTag() {
    return tag;
  }

  public int getPriority() {
    return priority;
  }

  public int getFlags() {
    return flags;
  }

  public int getUnreadCount() {
    return unreadCount;
  }

  public String getDraft() {
    return draft;
  }

  public String getTitle() {
    return title;
  }

  public String getLastMessage() {
    return lastMessage;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public void setUnreadCount(int unreadCount) {
    this.unreadCount = unreadCount;
  }

  public void setDraft(String draft) {
    this.draft = draft;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setLastMessage(String lastMessage) {
    this.lastMessage = lastMessage;
  }

  /*
   * The data layer names the columns as the server does. Each accessor below reads or writes the
   * field that holds that column (see PeachSessionDao_Impl for the column of every field).
   */

  /** The login user's id (column myid). */
  public String getMyId() {
    // Reads avatarUrl, so getAvatarUrl returns the same value.
    return avatarUrl;
  }

  public void setMyId(String myId) {
    this.avatarUrl = myId;
  }

  /** The other user's id (column withUserId). */
  public String getFriendId() {
    // Reads title, so getTitle returns the same value.
    return title;
  }

  public void setFriendId(String friendId) {
    this.title = friendId;
  }

  public String getFriendName() {
    // Reads lastMessage, so getLastMessage returns the friend name; the last message text is kept
    // in subtitle.
    return lastMessage;
  }

  public void setFriendName(String friendName) {
    this.lastMessage = friendName;
  }

  public String getFriendAvatar() {
    // Reads draft, so setDraft overwrites the friend avatar.
    return draft;
  }

  public void setFriendAvatar(String friendAvatar) {
    this.draft = friendAvatar;
  }

  public String getLastMessageContent() {
    return subtitle;
  }

  public void setLastMessageContent(String lastMessageContent) {
    this.subtitle = lastMessageContent;
  }

  public void setContent(String content) {
    // Same effect as setLastMessageContent: writes subtitle.
    setLastMessageContent(content);
  }

  /** The server type of the last message (column type); 1 is a voice message. */
  public int getLastMessageType() {
    // Reads flags, so getFlags returns the same value.
    return flags;
  }

  public void setLastMessageType(int lastMessageType) {
    this.flags = lastMessageType;
  }

  public void setMessageType(int messageType) {
    // Writes flags through setLastMessageType.
    setLastMessageType(messageType);
  }

  public long getLastTime() {
    return updateTime;
  }

  public void setLastTime(long lastTime) {
    this.updateTime = lastTime;
  }

  public void setCreateTime(long createTime) {
    // Writes updateTime through setLastTime.
    setLastTime(createTime);
  }

  public String getPrettyTime() {
    // Reads tag, shared with setTag.
    return tag;
  }

  public void setPrettyTime(String prettyTime) {
    this.tag = prettyTime;
  }

  /** The session state (column state); 2 is a session moved to regular messages. */
  public int getState() {
    // Reads priority, shared with setPriority.
    return priority;
  }

  public void setState(int state) {
    this.priority = state;
  }

  public void setSessionState(int sessionState) {
    // Writes priority through setState.
    setState(sessionState);
  }

  public String getBottleOwnerId() {
    // Reads extra, shared with setExtra.
    return extra;
  }

  public void setBottleOwnerId(String bottleOwnerId) {
    this.extra = bottleOwnerId;
  }
}

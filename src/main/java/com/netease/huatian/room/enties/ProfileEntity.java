package com.netease.huatian.room.enties;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * Room entity holding one profile per userId. nickname and avatar may stay null.
 * ProfileDao_Impl stores userId, mainInfo and extraInfo (both may stay null); nickname and avatar
 * are not stored.
 */
@Entity(tableName = "profile_main_extra")
public class ProfileEntity {

  /**
   * The key must be set before insert because the column is NOT NULL.
   */
  @PrimaryKey
  @NonNull String userId;
  String nickname;
  String avatar;
  String mainInfo;
  String extraInfo;

  public String getAvatar() {
    return avatar;
  }

  public String getNickname() {
    return nickname;
  }

  public String getExtraInfo() {
    return extraInfo;
  }

  public String getMainInfo() {
    return mainInfo;
  }

  public String getUserId() {
    return userId;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void setExtraInfo(String extraInfo) {
    this.extraInfo = extraInfo;
  }

  public void setMainInfo(String mainInfo) {
    this.mainInfo = mainInfo;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }
}

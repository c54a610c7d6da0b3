package com.netease.huatian.room.enties;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * Room entity holding one profile per userId. mainInfo and extraInfo may stay null.
 */
@Entity(tableName = "profile_main_extra")
public class ProfileEntity {

  /**
   * The key must be set before insert because the column is NOT NULL.
   */
  @PrimaryKey
  @NonNull String userId;
  String mainInfo;
  String extraInfo;

  public String getExtraInfo() {
    return extraInfo;
  }

  public String getMainInfo() {
    return mainInfo;
  }

  public String getUserId() {
    return userId;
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

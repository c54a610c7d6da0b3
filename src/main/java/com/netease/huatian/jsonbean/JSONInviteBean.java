/*
 * Invite-friends response holder: a count and a URL exposed through plain getters and setters on
 * top of JSONBase.
 */
package com.netease.huatian.jsonbean;

/**
 * @description: invite friend bean
 **/
public class JSONInviteBean extends JSONBase{

  private int invitedCount;
  private String url;

  public int getInvitedCount() {
    return invitedCount;
  }

  public void setInvitedCount(int invitedCount) {
    this.invitedCount = invitedCount;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}

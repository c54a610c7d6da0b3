package com.netease.huatian.jsonbean;

/**
 * @description: invite shilian get data
 **/
public class JSONInviteShilian extends JSONBase{

  /**
   * Plain public fields with no accessors. Any field that is never set stays null.
   */
  public String title;
  public String imgUrl;
  public String recommendReason;
  public String id;

}

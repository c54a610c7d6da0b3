/*
 * Plain holder types for list rows: the top three users, a loading row and a styled header.
 */
package com.netease.huatian.charm.bean;

import java.util.List;

public class CharmDailyItems {

  public static class FirstTopThreeUserItem {
    public List<CharmDailyListBean.User> users;
  }

  public static class LoadingItem {
  }

  public static class HeadItem {
    public int headStyle = 2;
  }
}

package com.netease.huatian.media.player;

/**
 * Listener of events relating to the lifecycle of a player.
 */
public interface PlayerEventListener {

  /**
   * 重试
   */
  void onRetry();


  /**
   * 视频信息
   */
  void onInfo(int what, int extra);

  /**
   * 回收播放器
   */
  void onRelease();

  /**
   * 播放状态改变时调用该方法
   *
   * @param aboutToPlay 是否自动播放
   * @param state 播放器状态
   */
  void onPlayerStateChanged(boolean aboutToPlay, int state);

  /**
   * 静音状态改变时调用
   *
   * @param isMuted         是否静音
   */
  void onMuteChanged(boolean isMuted);

  /**
   * 用于显示相关状态
   */
  void onUiStateChanged(int state);

  /**
   * 失败后调用
   */
  void onPlayerError(Exception e);


}

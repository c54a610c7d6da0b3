/*
 * Plain data holder for a first-page response: top-level fields plus trend fields inherited from
 * JSONTrendIndexBase, and a set of static nested holder types for trend photos and video,
 * question-and-answer items, voice intro, hobbies, location, photos, activities, love-wall entries
 * and music. Nearly all members are public fields with no logic; the only method hands back a list
 * as it stands.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * @description: json bean for first page api
 **/
public class JSONIndexBean extends JSONTrendIndexBase implements Serializable{

  /**
   * A fixed serialVersionUID keeps previously serialized instances readable; changing it makes
   * older serialized forms fail to load.
   */
  private static final long serialVersionUID = 5990493221632207122L;

  public String timestamp;
  /**
   * Raw, untyped Map, so callers must cast whatever values they read from it.
   */
  public Map itemInfo;
  public boolean invalidAvatarMsgReject;
  public String richContent;
  public String reason;
  public static class JSONTrendInfo extends JSONBaseTrend implements Serializable {
    public ArrayList<String> photoList;
    public ArrayList<PhotoInfo> photoInfoList;
    public VideoInfo videoInfo;

    /**
     * Returns the field itself, not a copy, so changes to the returned list show up in this
     * object; it may be null.
     */
    public ArrayList<PhotoInfo> getPhotoInfoList() {
      return photoInfoList;
    }
  }
  public static class QA implements Serializable {

    private static final long serialVersionUID = -8147097765777476260L;

    public int type;
    public int userAnswer;
    public int answerId;
    public String questionId;
    public String title;
    public ArrayList<String> options;
    public boolean hasAnswered;
    public boolean reAnswerable;
  }

  /**
   * Declares no serialVersionUID, so Java computes one from the class shape, and adding or
   * removing fields changes it.
   */
  public static class JSONVoiceIntroduction implements Serializable {
    public String avatarUrl;
    public String voiceIntroText;
    public String voiceIntroUrl;
  }

  public static class JSONHobby implements Serializable{
    public int hobbyType;
    public String detailUrl;
    public String sourceId;
    public String title;
    public String imageUrl;
    public String content;
  }

  public static class JSONLocationInfo implements Serializable{
    public String location;
    public double latitude;
    public double longitude;
  }
  public static class JSONPhotoInfo implements Serializable{

    private static final long serialVersionUID = 6853445284401986344L;

    public String id;
    public String url;
  }

  public static class Acitivty implements Serializable{

    private static final long serialVersionUID = -2526333241849564915L;

    public String title;
    public String id;
    public String mobilePhoto;
  }
  public static class JSONLoveWall implements Serializable{
    public String title;
    public String topicId;
    public String content;
  }


  public static class MusicInfo implements Serializable {
    /**
     * 歌曲Id
     */
    public long id;

    /**
     * 歌名
     */
    public String name;

    /**
     * 歌手
     */
    public String artist;

    /**
     * 专辑名
     */
    public String albumName;

    /**
     * 专辑封面
     */
    public String albumPic;

    /**
     * 播放地址
     */
    public String playUrl;

    public String token;

  }
}

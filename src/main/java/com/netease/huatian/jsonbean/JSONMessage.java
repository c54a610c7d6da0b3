/*
 * Mirrors one server chat message as public fields, most kept as plain strings, with nested types
 * for photo, picture, voice, shared trend, music, gift and position content. Some parts stay
 * loosely typed, so their shape is left to whoever reads them. Every type here declares
 * Serializable, and transient fields are left out of both Java serialization and Gson's default
 * handling.
 */
package com.netease.huatian.jsonbean;

import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.List;

/**
 * One chat message as the server sends it.
 */
public class JSONMessage implements Serializable {

    public String id;
    public String sessionId;
    public String type;
    public String createdTime;
    public String toUserId;
    public boolean isFromUserLoginUser;
    public String unread;
    public int version;
    public int unlocked;
    public String payType;
    public String richContent;
    public String newRichContent;
    public String lockContent;
    public String securityInfo;
    public String config;
    public String tip;
    public String tagCode;
    public String tagUrl;
    public String topicId;
    public String topicTitle;
    public String giftUrl;
    public String giftExtra;
    public String animImage;
    public int glamourScore;
    public int affinityScore;
    public String playUrl;
    /**
     * As a Gson JsonElement, position accepts an object, array, string or number without failing
     * the parse.
     */
    public JsonElement position;
    public MessageVoice voice;
    public PhotoMessage photoInfo;
    public PicInfo picInfo;
    public VideoInfo videoInfo;
    public List<String> photoList;
    public List<String> dmPhotoList;
    public List<String> picList;
    /**
     * As a plain Object, Gson fills qa with generic values such as maps, lists, strings, booleans
     * or numbers as Double.
     */
    public Object qa;
    public MessageTrendInfo trendInfo;
    /**
     * relatedInfo shares the MessageTrendInfo type with trendInfo, so both carry the same set of
     * fields.
     */
    public MessageTrendInfo relatedInfo;

    /**
     * Whether a stored row takes the server's createdTime; a message sent from here keeps the
     * time it was placed at (sendMessageWithApi clears it).
     */
    public transient boolean needToUpdateCreatedTime = true;

    public static class PhotoMessage implements Serializable {
        public String url;
        public String richContent;
    }

    /**
     * A picture or, with type 4, a video (played from playUrl).
     */
    public static class PicInfo implements Serializable {
        public int type;
        public String url;
        public String playUrl;
    }

    public static class MessageVoice implements Serializable {
        public String desc;
        public int length;
    }

    public static class MessageTrendInfo implements Serializable {
        public String id;
        public String content;
        public String contentType;
        public String createdTime;
        public boolean isDeleted;
        public String topicId;
        public String topicCommentId;
        public String loveViewId;
        public List<String> photoList;
        public VideoInfo videoInfo;
        public MusicInfo musicInfo;
        public Object qa;
        public String qaContent;
        public String qaTrend;
    }

    /**
     * Unlike the other nested types, its fields are private behind getters, so outside code can
     * read them but change only the token.
     */
    public static class MusicInfo implements Serializable {
        private String name;
        private String artist;
        private String albumName;
        private String albumPic;
        private String playUrl;
        /**
         * The player's token while this music plays.
         */
        private transient String token;

        public String getName() {
            return name;
        }

        public String getArtist() {
            return artist;
        }

        public String getAlbumName() {
            return albumName;
        }

        public String getAlbumPic() {
            return albumPic;
        }

        public String getPlayUrl() {
            return playUrl;
        }

        /**
         * Being transient, the token is skipped by Java serialization and by Gson, and comes back
         * as null after a round trip.
         */
        public void setToken(String token) {
            this.token = token;
        }
    }

    public static class GiftInfo implements Serializable {
        public int glamourScore;
        public int affinityScore;
    }

    /**
     * Nests a GiftEffect, so its effect address sits one level below content.
     */
    public static class GiftExtra implements Serializable {
        public String content;
        public GiftEffect giftEffect;
    }

    public static class GiftEffect implements Serializable {
        public String url;
    }

    public static class PositionMessage implements Serializable {
        /**
         * Coordinates are kept as strings, so callers parse them before doing any arithmetic.
         */
        public String address;
        public String latitude;
        public String longitude;
    }
}

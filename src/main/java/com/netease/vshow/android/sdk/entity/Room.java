/*
 * Holds one live room's details as received: identity, owner, capacity, chat level, stream counts,
 * greeting text and link, live and event ids, status, type and duration. Every member is a plain
 * getter or setter with no validation, so roomType may hold a value outside the three type
 * constants. The class is Serializable with a fixed version id, so serialized rooms stay readable
 * as long as the fields do not change.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

/**
 * 房间
 */
public class Room implements Serializable {

    /**
     * Codes for roomType. setRoomType accepts any int, and a room whose type was never set reads
     * as 0, which is the anchor room code.
     */
    public static final int ANCHOR_ROOM_TYPE = 0; // 主播房间
    public static final int FAMILY_ROOM_TYPE = 1; // 家族房间
    /**
     * 明星房间
     */
    public static final int STAR_ROOM_TYPE = 2;
    private static final long serialVersionUID = -1681935706848776891L;
    //房间id
    private int roomId;
    //名称
    private String name;
    //最大人数
    private int capacity;
    private String bulletin;
    private int chatLevel;
    //房主id
    private long ownerId;
    private String avatar;
    //视频流数
    private int videoStream;
    //音频流数
    private int audioStream;
    private int carsCount;
    /**
     * greetInfo and greetUrl are independent strings; either one can be null while the other is
     * set.
     */
    private String greetInfo;  //入厅欢迎语
    private String greetUrl;  //入厅URL链接
    /**
     * This class defines no codes for liveId, roomStatus or roomEventId; each reads 0 until set.
     */
    private long liveId;
    private int roomStatus;
    private int roomEventId;
    private int roomType;//主播房间=0，家族房间=1，明星房间=2
    /**
     * Starts at 0, the same as the Java default; this class fixes no unit for it.
     */
    private int duration = 0;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * capacity is the configured maximum, not the current number of users; nothing here counts
     * users against it.
     */
    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public int getVideoStream() {
        return videoStream;
    }

    public void setVideoStream(int videoStream) {
        this.videoStream = videoStream;
    }

    public int getAudioStream() {
        return audioStream;
    }

    public void setAudioStream(int audioStream) {
        this.audioStream = audioStream;
    }

    public long getLiveId() {
        return liveId;
    }

    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    public int getCarsCount() {
        return carsCount;
    }

    public void setCarsCount(int carsCount) {
        this.carsCount = carsCount;
    }

    public String getGreetInfo() {
        return greetInfo;
    }

    public void setGreetInfo(String greetInfo) {
        this.greetInfo = greetInfo;
    }

    public String getGreetUrl() {
        return greetUrl;
    }

    public void setGreetUrl(String greetUrl) {
        this.greetUrl = greetUrl;
    }

    public int getRoomStatus() {
        return roomStatus;
    }

    public void setRoomStatus(int roomStatus) {
        this.roomStatus = roomStatus;
    }

    public int getRoomEventId() {
        return roomEventId;
    }

    public void setRoomEventId(int roomEventId) {
        this.roomEventId = roomEventId;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getChatLevel() {
        return chatLevel;
    }

    public void setChatLevel(int chatLevel) {
        this.chatLevel = chatLevel;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}

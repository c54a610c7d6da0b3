/*
 * Holds one chapter of a voice course and converts it either to a map of its fields or to a Song
 * for playback. song() builds the Song once and keeps it in mSong, so setter calls made afterwards
 * do not change the returned Song. Its stream URL appends courseId, chapterId and the current
 * account name as GET query parameters, and its local file path joins chapterId and courseId.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.common.log.Constant;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.utils.Utils;
import com.netease.music.bean.Song;

import java.util.HashMap;
import java.util.Map;

public class VoiceParam {

    /**
     * Chapter number, shown as a two-digit prefix in the song's display name.
     */
    private int index;
    private int state;
    //语言课程id
    private String courseId;
    //语言章节id
    private String chapterId;
    //语言章节名称
    private String chapterName;
    //语言章节封面图标
    private String courseImage;
    //语言包时长（秒）
    private int voiceDuration;

    /**
     * Cache filled by the first song() call and returned unchanged afterwards.
     */
    private Song mSong;

    public static String genFilePath(String slideId, String voiceId) {
        return Constant.tempDirPath + slideId + "@" + voiceId + ".mp3";
    }
    /**
     * Generate a String URL by method get
     *
     * @param params every two items in the array consist of a entry,first is key,second
     *               is value; an empty or odd-length array leaves the url unchanged.
     */
    static String generateUrlWithMethodGet(String baseUrl, String... params) {
        if (params != null && params.length > 0 && params.length % 2 == 0) {
            StringBuilder builder = new StringBuilder(baseUrl);
            // An existing query string is extended with '&' instead of starting a new one with
            // '?'.
            if (baseUrl.contains("?")) {
                builder.append("&");
            } else {
                builder.append("?");
            }
            int count = params.length / 2;
            for (int i = 0; i < count; i++) {
                // Keys and values are inserted as given, without URL encoding; e.g. base "u" with
                // "a","1","b","2" yields "u?a=1&b=2".
                String kv = String.format("%s=%s", params[i * 2], params[i * 2 + 1]);
                builder.append(kv);
                if (i < (count - 1)) {
                    builder.append("&");
                }
            }
            baseUrl = builder.toString();
        }
        return baseUrl;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getCourseImage() {
        return courseImage;
    }

    public int getIndex() {
        return index;
    }

    public int getState() {
        return state;
    }

    public int getVoiceDuration() {
        return voiceDuration;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseImage(String courseImage) {
        this.courseImage = courseImage;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setVoiceDuration(int voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public Map parseJson() {
        Map map = new HashMap();
        // Index and voiceDuration are left out of this map.
        map.put("state", state);
        map.put("chapterId", chapterId);
        map.put("courseId", courseId);
        map.put("chapterName", chapterName);
        map.put("courseImage", courseImage);
        return map;
    }

    public Song song(){
        if (mSong == null){
            mSong = new Song();
            mSong.title = chapterName; //歌曲名字
            mSong.artist = courseImage; //歌手名字
            mSong.album = chapterName;//专辑名称
            mSong.coverUrl = courseImage;
            // Indices below 10 get a leading zero: index 3 gives "03.", index 12 gives "12.".
            mSong.displayName = (index >= 10? String.valueOf(index): "0" + index) + "." + chapterName; //歌曲自定义展示
            // voiceDuration is in seconds and the Song takes milliseconds, so 90 becomes 90000.
            mSong.duration = 1000*voiceDuration;//歌曲总时长
            mSong.url = generateUrlWithMethodGet(ApiUrls.COURSE_VOICE_URL, "courseId", courseId, "chapterId", chapterId,
                            "access_token", Utils.getCurrentAccountName());//音频链接
            mSong.filePath = genFilePath(chapterId, courseId);//本地存储url
        }
        return mSong;
    }
}

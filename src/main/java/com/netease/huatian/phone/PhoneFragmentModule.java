/*
 * Holds the state of one phone call session as a process-wide singleton that other classes read
 * and write through getters and setters. init loads a new session from a PhoneParam, copying the
 * peer's profile, coin figures and topics out of its PhoneInitBean and clearing the per-call
 * flags. It does nothing when the param is null, failed, or carries the uuid already loaded. reset
 * returns the module to an idle, not-ready state and drops the PhoneParam, so isInitialized stays
 * false until the next successful init. Only the creation of the instance is synchronized; no
 * field access is.
 */
package com.netease.huatian.phone;

import android.text.TextUtils;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.phone.bean.IntimacyParamBean;
import com.netease.huatian.phone.bean.PhoneInitBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneFragmentModule {
    /**
     * Private so that the only instance comes from getInstance.
     */
    private PhoneFragmentModule(){

    }
    /**
     * Created lazily by getInstance and never replaced, so every caller shares the same session
     * state.
     */
    private static PhoneFragmentModule instance;

    private boolean idle;
    //已初始化并且未释放
    private boolean ready = false;
    private boolean active;
    private boolean locked;
    private boolean dialing;

    private boolean ringing;
    private boolean connected;
    private boolean speakerOn;
    private boolean videoEnabled;
    private boolean recording;

    private boolean ended;
    private boolean paused= false;
    private int retryCount;

    /**
     * Both reset and init set this to -1; any other value comes only from setTimestamp.
     */
    private long timestamp;

    private int waitTime;
    private int status;
    private int priority;
    private String roomId;

    private String chatUserId;
    private String glamourLevel;
    private String channelFrom;

    private int creditLevel;
    private int duration;

    private String nickName;
    private String avatar;

    private int coinPutExpend;//消耗的鼓励金
    private int freeCoin;
    private boolean freshState = false;
    /**
     * Copied from the init bean's topic list, or an empty list when that is null; reset sets it
     * back to null.
     */
    private List<String> topics;
    // next topic to show, taken modulo the topic count
    private int topicIndex;
    private List<String> tags;
    private List<String> candidates;

    private IntimacyParamBean intimacyParam;
    /**
     * Grows one batch at a time through appendShuffled; init starts it as an empty list and reset
     * sets it to null.
     */
    private List<String> shuffledItems;
    /**
     * Non-null only between a successful init and the next reset; isInitialized reads its bean and
     * success flag.
     */
    private PhoneParam phoneParam;
    //初始化参数
    private String uuid;
    //是否匿名入口
    private boolean anonymous;

    private boolean matchSvip;

    private boolean anonymityAllowed;

    private boolean svip;
    //暂停中要求投币，回到前台后再投
    private boolean insertCoinOnResume;
    //定制电话支付中
    private boolean customCallPaying;
    //通话页销毁后仍保留本次通话
    private boolean keepAlive;
    //通话页是否存活
    private boolean activityAlive;

    public boolean isIdle() {
        return idle;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isAnonymityAllowed() {
        return anonymityAllowed;
    }

    public boolean isFreshState() {
        return freshState;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * True only when a PhoneParam is held, it has a bean, and its init succeeded. After reset it
     * is false because phoneParam is null.
     */
    public boolean isInitialized() {
        return phoneParam != null && phoneParam.bean != null && phoneParam.isInitSuccess;
    }

    public boolean isEnded() {
        return ended;
    }

    public boolean isMatchSvip() {
        return matchSvip;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isDialing() {
        return dialing;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isRinging() {
        return ringing;
    }

    public boolean isSvip() {
        return svip;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isInsertCoinOnResume() {
        return insertCoinOnResume;
    }

    public void setInsertCoinOnResume(boolean insertCoinOnResume) {
        this.insertCoinOnResume = insertCoinOnResume;
    }

    public void setCustomCallPaying(boolean customCallPaying) {
        this.customCallPaying = customCallPaying;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setActivityAlive(boolean activityAlive) {
        this.activityAlive = activityAlive;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAnonymityAllowed(boolean anonymityAllowed) {
        this.anonymityAllowed = anonymityAllowed;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTags(List<String> tags) {
        // Stores a copy, so later changes to the caller's list do not show here; a null argument
        // throws from the ArrayList constructor.
        this.tags = new ArrayList<>(tags);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCandidates(List<String> candidates) {
        this.candidates = new ArrayList<>(candidates);
    }

    /**
     * Shuffles each incoming batch on its own and then appends it, so order is random within a
     * batch but batches keep their arrival order. Adding [a, b] and then [c, d] can give [b, a, d,
     * c], but never puts c before a. Collections.shuffle reorders the caller's list in place. When
     * no list is held yet, that same list object becomes shuffledItems, so the caller and this
     * field then share changes. A null batch leaves shuffledItems unchanged.
     */
    public void appendShuffled(List<String> shuffled) {
        if(shuffled == null) return;
        Collections.shuffle(shuffled);
        if(shuffledItems != null) shuffledItems.addAll(shuffled);
        else shuffledItems = shuffled;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Returns the module to its idle, not-ready state between calls and sets freshState to true.
     * uuid becomes empty, so the next successful init with any non-empty uuid is loaded. The
     * PhoneParam is dropped, so isInitialized turns false. avatar, channelFrom, priority,
     * keepAlive and activityAlive keep their values.
     */
    public void reset(){
        phoneParam = null;
        locked = false;
        dialing = false;
        ringing = false;
        connected = false;
        speakerOn = false;
        videoEnabled = false;
        recording = false;
        status = 0;
        waitTime = 0;
        ended = false;
        retryCount = 0;
        recording = false;
        idle = true;
        roomId = "";
        uuid = "";
        chatUserId = "";
        anonymous = false;
        active = false;
        anonymityAllowed = false;
        duration = 0;
        freeCoin = 0;
        coinPutExpend = 0;
        svip = false;
        topics = null;
        topicIndex = 0;
        nickName = "";
        tags=null;
        candidates=null;
        timestamp = -1;
        ready = false;
        freshState = true;
        intimacyParam = null;
        paused = false;
        creditLevel = 0;
        glamourLevel = "";
        shuffledItems = null;
        matchSvip = false;
        insertCoinOnResume = false;
        customCallPaying = false;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two first callers from each creating an instance.
     */
    public static PhoneFragmentModule getInstance(){
        if(instance == null){
            synchronized (PhoneFragmentModule.class){
                if(instance == null){
                    instance = new PhoneFragmentModule();
                }
            }
        }
        return instance;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public int getStatus() {
        return status;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setIntimacyParam(IntimacyParamBean bean) {
        this.intimacyParam = bean;
    }

    public String getChatUserId() {
        return chatUserId;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getNickName() {
        return nickName;
    }

    public void setChannelFrom(String channelFrom) {
        this.channelFrom = channelFrom;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setSpeakerOn(boolean speakerOn) {
        this.speakerOn = speakerOn;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public List<String> getCandidates() {
        return candidates;
    }

    public void setDialing(boolean dialing) {
        this.dialing = dialing;
    }

    public int getCoinPutExpend() {
        return coinPutExpend;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getCreditLevel() {
        return creditLevel;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getPriority() {
        return priority;
    }

    public void setRinging(boolean ringing) {
        this.ringing = ringing;
    }

    public int getDuration() {
        return duration;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public int getFreeCoin() {
        return freeCoin;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getGlamourLevel() {
        return glamourLevel;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public IntimacyParamBean getIntimacyParam() {
        return intimacyParam;
    }

    public List<String> getShuffledItems() {
        return shuffledItems;
    }

    public String getChannelFrom() {
        return channelFrom;
    }

    public PhoneParam getPhoneParam() {
        return phoneParam;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public List<String> getTopics() {
        return topics;
    }

    public int getTopicIndex() {
        return topicIndex;
    }

    public void setTopicIndex(int topicIndex) {
        this.topicIndex = topicIndex;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Loads a new call session only when param is non-null, its init succeeded, and its uuid
     * differs from the one held. TextUtils.equals treats two nulls as equal, so repeating init
     * with the same uuid does nothing. For example, after reset uuid is empty, so init with uuid
     * "abc" loads, and a second init with "abc" is ignored until reset or a different uuid
     * arrives.
     */
    public void init(PhoneParam param) {
            // only re-initialize when a different call session arrives
            if( param != null && param.isInitSuccess && !TextUtils.equals(uuid , param.uuid)){
                L.log("PhoneFragmentModule", "init success uuid : " + param.uuid);
                // The statistics call reads uuid and chatUserId before they are overwritten below,
                // so it reports the previous session's ids together with the new uuid in the
                // message.
                PhoneCallStatics.sendBasicStatisticWithExtra(AppUtil.getApplication(), "PhoneFragmentModule", getInstance().getUuid(), getInstance().getChatUserId(), "init success uuid : " + param.uuid);
                // The per-call flags are cleared much as in reset, but here idle becomes false,
                // ready true and freshState false, and channelFrom is emptied.
                phoneParam = param;
                active = false;
                paused = false;
                insertCoinOnResume = false;
                customCallPaying = false;
                intimacyParam = null;
                locked = false;
                dialing = false;
                ringing = false;
                connected = false;
                speakerOn = false;
                videoEnabled = false;
                recording = false;
                status = 0;
                waitTime = 0;
                ended = false;
                retryCount = 0;
                recording = false;
                idle = false;
                roomId = "";
                channelFrom = "";
                tags=null;
                candidates=null;
                timestamp = -1;
                ready = true;
                freshState = false;
                uuid = param.uuid;
                chatUserId = param.chatUserId;
                anonymous = param.isAnonymity;
                // param.bean is read field by field with no null check, so any param that reaches
                // this branch must carry a bean.
                PhoneInitBean tempBean = param.bean;
                anonymityAllowed = tempBean.anonymity;
                duration = tempBean.duration;
                freeCoin = tempBean.freeCoin;
                coinPutExpend = tempBean.coinPutExpend;
                svip = tempBean.svip;
                // The topic list is copied, so the bean's list and this module's list stay
                // independent. A missing list becomes empty rather than null, and topicIndex
                // restarts at 0.
                if(tempBean.topic != null) topics = new ArrayList<>(tempBean.topic);
                else topics = new ArrayList<>();
                topicIndex = 0;
                nickName = tempBean.nickName;
                avatar = tempBean.avatar;
                creditLevel = tempBean.creditLevel;
                glamourLevel = tempBean.glamourLevel;
                // A fresh empty list, so later appendShuffled calls add to a list owned by this
                // module rather than adopting the caller's.
                shuffledItems = new ArrayList<>();
                matchSvip = tempBean.matchSVIP;
            }
    }
}

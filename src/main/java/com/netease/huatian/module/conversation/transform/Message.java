/*
 * Plain holder for a push-style message: title, content, count, sound, type and several delivery
 * options, each with a getter and setter. The content string can be parsed on demand into a
 * JSONObject, which is cached and dropped whenever content changes. copy duplicates every field
 * and shares that cached object.
 */
package com.netease.huatian.module.conversation.transform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息体
 * 
 */
public class Message {

	private String title;

	/**
	 * 消息内容
	 */
	private String content;

	/**
	 * 消息数量
	 */
	private Integer count = 1;

	/**
	 * 提示音
	 */
	private String sound;

	/**
	 * 类型
	 */
	private Integer notifyType;

	private String alert;

	private String summary;

	private Integer cutOffPolicy = 2;

	private String largerContent;

	private Integer contentAvailable;

	private Integer mutableContent;
	
	/**
	 * Parsed form of content, filled by getContentObject; transient keeps it out of Java
	 * serialization, so a deserialized message parses again on first use.
	 */
	private transient JSONObject contentObject;
	
	public Message() {
	}

    /**
     * Sets the field directly; the cache is still null on a new object, so nothing needs clearing.
     */
    public Message(String content) {
        this.content = content;
    }

    public Message(String title, String content){
		setTitle(title);
		setContent(content);
	}
	
	public Message(String title, String content, int count, String sound, Integer notifyType){
		setTitle(title);
		setContent(content);
		setCount(count);
		setSound(sound);
		setNotifyType(notifyType);
	}
	
	public String getAlert() {
		return alert;
	}

	public String getContent() {
		return content;
	}

	public Integer getContentAvailable() {
		return contentAvailable;
	}

	/**
	 * Parses content on the first call and returns the same object after that; it throws
	 * JSONException when content is not a JSON object, and the cache then stays empty.
	 */
	public JSONObject getContentObject() throws JSONException {
		if (this.contentObject == null) {
			this.contentObject = new JSONObject(content);
		}
		return contentObject;
	}

	public Integer getCount() {
		return count;
	}

	public Integer getCutOffPolicy() {
		return cutOffPolicy;
	}

	public String getLargerContent() {
		return largerContent;
	}

	public Integer getMutableContent() {
		return mutableContent;
	}

	public Integer getNotifyType() {
		return notifyType;
	}

	public String getSound() {
		return sound;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	/**
	 * Clearing the cache makes the next getContentObject parse the new content instead of
	 * returning the old object.
	 */
	public void setContent(String content) {
		this.content = content;
		this.contentObject = null;
	}

	public void setContentAvailable(Integer contentAvailable) {
		this.contentAvailable = contentAvailable;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public void setCutOffPolicy(Integer cutOffPolicy) {
		this.cutOffPolicy = cutOffPolicy;
	}

	public void setLargerContent(String largerContent) {
		this.largerContent = largerContent;
	}

	public void setMutableContent(Integer mutableContent) {
		this.mutableContent = mutableContent;
	}

	public void setNotifyType(Integer notifyType) {
		this.notifyType = notifyType;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * A non-empty title has every tab replaced by a space, e.g. "a<tab>b" becomes "a b"; a null or
	 * empty title is stored as given.
	 */
	public void setTitle(String title) {
		if (title != null && !title.isEmpty()) {
			this.title = title.replaceAll("\t", " ");
		} else {
			this.title = title;
		}
	}

	@Override
	public String toString() {
		return "Message [title=" + title + ", content=" + content + ", count="
				+ count + ", sound=" + sound + ", notifyType=" + notifyType
				+ ", alert=" + alert + ", summary=" + summary
				+ ", cutOffPolicy=" + cutOffPolicy + ", largerContent="
				+ largerContent + ", contentAvailable=" + contentAvailable
				+ ", mutableContent=" + mutableContent + "]";
	}

	/**
	 * Shallow copy: both messages share one cached JSONObject until either calls setContent, so
	 * changes made to it show in both.
	 */
	public Message copy() {
		Message copy = new Message();
		copy.title = title;
		copy.content = content;
		copy.count = count;
		copy.sound = sound;
		copy.notifyType = notifyType;
		copy.alert = alert;
		copy.summary = summary;
		copy.cutOffPolicy = cutOffPolicy;
		copy.largerContent = largerContent;
		copy.contentAvailable = contentAvailable;
		copy.mutableContent = mutableContent;
		copy.contentObject = contentObject;
		return copy;
	}

}

/*
 * Keeps, in static fields shared by every caller, the list position and view holder of the audio
 * item currently playing. The getters and setters do nothing else and are not synchronized.
 */
package com.netease.huatian.module.conversation.core;

class ItemGlobal {
	
	/**
	 * 记录当前音频播放item的位置
	 * */
	private static int audioPosition = 0;
	
	/**
	 * 记录当前音频播放item的holder
	 * */
	private static MsgViewHolder.AudioViewHolder audioHolder;

	public static int getAudioPosition() {
		return audioPosition;
	}

	public static MsgViewHolder.AudioViewHolder getAudioHolder() {
		return audioHolder;
	}

	public static void setAudioPosition(int audioPosition) {
		ItemGlobal.audioPosition = audioPosition;
	}

	public static void setAudioHolder(MsgViewHolder.AudioViewHolder audioHolder) {
		ItemGlobal.audioHolder = audioHolder;
	}

}

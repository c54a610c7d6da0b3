/*
 * Serializable pair of an int id and a character string, with a getter and setter for each.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class ChatEmoji implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String character;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}
}

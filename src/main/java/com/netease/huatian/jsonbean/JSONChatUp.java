/*
 * Serializable holder for one question with its id and answer, all as strings.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

public class JSONChatUp implements Serializable {
	
	public  String questionId;
	public  String question;
	public  String answer;

}

/*
 * Process-wide holder for the current user: a lazily created single instance fronts a static User
 * and forwards getters and setters to it. Setters for nick, age, sex, wealth level, avatar,
 * province, city and area also dispatch a ChangeEvent keyed by the matching User constant through
 * the inherited EventDispatcher, while the rest write without an event. setUser swaps the held
 * User without an event, and every later call reads the new object.
 */
package com.netease.vshow.android.sdk.entity;

import com.netease.vshow.android.sdk.event.EventDispatcher;
import com.netease.vshow.android.sdk.event.Event;

import org.json.JSONObject;

public class UserModel extends EventDispatcher{
	
	private UserModel(){}
	
	private static UserModel mUserModel;
	
	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static UserModel getInstance(){
		if(mUserModel == null){
			mUserModel = new UserModel();
		}
		return mUserModel;
	}
	
	/**
	 * Static and filled with an empty User, so getters work before any setUser call.
	 */
	private static User mUser = new User();
	
	public User getUser(){
		return mUser;
	}
	
	/**
	 * Wraps the key in a ChangeEvent and hands it to dispatchEvent; the setters update mUser
	 * before calling this.
	 */
	private void notifyChange(String t){
		this.dispatchEvent(new ChangeEvent(t));
	}
	
	public JSONObject getRoomItemFeatureMap() {
		return mUser.getRoomItemFeatureMap();
	}

	public void setRoomItemFeatureMap(JSONObject roomItemFeatureMap) {
		mUser.setRoomItemFeatureMap(roomItemFeatureMap);
	}

	public int getType() {
		return mUser.getType();
	}

	public boolean isCurrentAnchor() {
		return mUser.isCurrentAnchor();
	}

	public void setCurrentAnchor(boolean currentAnchor) {
		mUser.setCurrentAnchor(currentAnchor);
	}
	public void setType(int type) {
		mUser.setType(type);
	}

	public int getWealthScore() {
		return mUser.getWealthScore();
	}

	public void setWealthScore(int wealthScore) {
		mUser.setWealthScore(wealthScore);
	}

	public int getFamilyId() {
		return mUser.getFamilyId();
	}
	
	public void setNick(String nick){
		mUser.setNick(nick);
		notifyChange(User.NICK_NAME);
	}
	
	public String getNick(){
		return mUser.getNick();
	}
	
	public void setAge(int age){
		mUser.setAge(age);
		notifyChange(User.AGE);
	}
	
	public int getAge(){
		return mUser.getAge();
	}
	
	public void setIntro(String intro){
		// Unlike the nick or age setters, this sends no change event.
		mUser.setIntro(intro);;
	}
	
	public String getIntro(){
		return mUser.getIntro();
	}
	
	public void setSex(int sex){
		mUser.setSex(sex);;
		notifyChange(User.SEX);
	}
	
	public int getSex(){
		return mUser.getSex();
	}
	
	public void setWealthLevel(int wealthLevel){
		mUser.setWealthLevel(wealthLevel);
		notifyChange(User.WEALTH_LEVEL);
	}
	
	public int getWealthLevel(){
		return mUser.getWealthLevel();
	}
	
	public String getAvatar(){
		return mUser.getAvatar();
	}
	
	public void setAvatar(String avatar){
		mUser.setAvatar(avatar);
		notifyChange(User.AVATAR);
	}
	
	public void setProvince(String province){
		mUser.setProvince(province);
		notifyChange(User.PROVINCE);
	}
	
	public String getProvince(){
		return mUser.getProvince();
	}
	
	public void setCity(String city){
		mUser.setCity(city);
		notifyChange(User.CITY);
	}
	public String getCity(){
		return mUser.getCity();
	}
	
	public String getArea(){
		return mUser.getArea();
	}
	public void setArea(String area){
		mUser.setArea(area);
		notifyChange(User.AREA);
	}
	
	/**
	 * 修改当前用户
	 */
	public void setUser(User user){
		// Sends no event, so listeners hear of the new user only through later setter calls.
		mUser = user;
	}
	
	/**
	 * Carries only the key string handed to Event's constructor, such as User.AGE; the new value
	 * is read back from the model.
	 */
	public static class ChangeEvent extends Event{
		
		public ChangeEvent(String t) {
			super(t);
		}
		
	}
}

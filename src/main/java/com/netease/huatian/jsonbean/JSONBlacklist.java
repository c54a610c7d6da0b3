/*
 * Page of blacklisted users with a total count and a timestamp. User is an inner class, so each
 * instance is bound to an enclosing JSONBlacklist.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONBlacklist extends JSONBase implements Serializable {

	public int totalSize;
	
	public ArrayList<User> userList;
	
	public long timestamp;
    
    public class User implements Serializable {
    
		public long id;	    
		
		public String nickName;	    
		
		public String avatar;	    

		public int avatarType;
	    
	    public long blackTime;
	    
	    public String prettyBlackTime;
	    
	    public String creditLevel;
	    
	    public String  creditLevelEn;
	    
		public long url;
		
		public int vipType;	    
    }
    

}

/*
 * Pairs one user with a distance kept as text; JSONNearByPeoplePage uses it as its item type.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

/**
 *@see JSONNearByPeoplePage
 *
 */
public class JSONNearByPeople implements Serializable{
	private static final long serialVersionUID = -5059616973779855377L;

	public String distance;
    public JSONUser user;
}

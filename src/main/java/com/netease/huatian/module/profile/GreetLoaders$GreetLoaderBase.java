package com.netease.huatian.module.profile;

import android.support.v4.content.AsyncTaskLoader;

import com.netease.huatian.jsonbean.JSONBase;

public class GreetLoaders$GreetLoaderBase extends AsyncTaskLoader<JSONBase> {

	private int greetType;

	/**
	 * Same as the map loader, but yields the parsed JSONBase for the stored greet type.
	 */
	@Override
	public JSONBase loadInBackground() {
		return loadGreetBase();
	}

	public JSONBase loadGreetBase() {
		return GreetDataParser.parseGreetBase(getContext(), greetType);
	}

	protected GreetLoaders$GreetLoaderBase() {
		super(null);
	}

}

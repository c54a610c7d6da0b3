package com.netease.huatian.module.profile;

import android.support.v4.content.AsyncTaskLoader;

import java.util.HashMap;

public class GreetLoaders$GreetLoader extends AsyncTaskLoader<HashMap<String, Object>> {

	private int greetType;

	/**
	 * The framework calls this on a worker thread; the map goes to the registered loader
	 * callbacks.
	 */
	@Override
	public HashMap<String, Object> loadInBackground() {
		return loadGreetMap();
	}

	public HashMap<String, Object> loadGreetMap() {
		return GreetDataParser.parseGreetMap(getContext(), greetType);
	}

	protected GreetLoaders$GreetLoader() {
		super(null);
	}

}

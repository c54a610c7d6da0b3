/*
 * Runs greet-data parsing on a background thread through GreetDataParser: one loader yields a
 * key-value map, the other a JSONBase, both built on the application context.
 */
package com.netease.huatian.module.profile;

import android.support.v4.content.AsyncTaskLoader;

import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.jsonbean.JSONBase;

import java.util.HashMap;

/**
 * Holds the greet loaders as nested classes.
 */
public class GreetLoaders {
	public static class GreetLoader extends AsyncTaskLoader<HashMap<String, Object>> {

		private int greetType;

		@Override
		public HashMap<String, Object> loadInBackground() {
			// Delegates to loadGreetMap, which callers can also invoke directly to parse
			// synchronously.
			return loadGreetMap();
		}

		public HashMap<String, Object> loadGreetMap() {
			return GreetDataParser.parseGreetMap(getContext(), greetType);
		}

		protected GreetLoader() {
			// The application context outlives any activity, so the loader holds no activity
			// reference.
			super(AppUtil.getApplication());
		}

	}

	public static class GreetLoaderBase extends AsyncTaskLoader<JSONBase> {

		private int greetType;

		@Override
		public JSONBase loadInBackground() {
			return loadGreetBase();
		}

		public JSONBase loadGreetBase() {
			return GreetDataParser.parseGreetBase(getContext(), greetType);
		}

		protected GreetLoaderBase() {
			super(AppUtil.getApplication());
		}

	}
}

/*
 * Base fragment with LoaderManager helpers for three result kinds. JSONBase loaders use
 * caller-supplied callbacks, Cursor loaders go through the inner mCallBacks, and HashMap loaders
 * use the fragment itself. mCallBacks forwards to overridable onCreateCursorLoader,
 * onCursorLoadFinished and onCursorLoaderReset. The start methods create or restart a loader by
 * id; the restart methods create one only when absent and otherwise reuse the existing one. Every
 * helper returns early when there is no activity, and the default view is null.
 */
package com.netease.huatian.base.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.jsonbean.JSONBase;

import java.util.HashMap;

public class BaseLoaderFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<HashMap<String, Object>> {

	@Override
	public void initViews(View rootView) {

	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	public Loader<?> getLoader(int id) {
		return getLoaderManager().getLoader(id);
	}

	public void destroyLoader(int id) {
		getLoaderManager().destroyLoader(id);
	}

	/**
	 * start load net data
	 * 
	 * @param id
	 */
	public void startLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<JSONBase> callbacks) {
		// An existing id is restarted with the new args and callbacks; forceLoad then starts
		// loading even if a result is cached.
		if (getActivity() == null)
			return;
		Loader<JSONBase> loader = getLoaderManager()
				.<JSONBase>getLoader(id);
		if (loader == null) {
			loader = getLoaderManager().initLoader(id,
					args, callbacks);
		} else {
			loader = getLoaderManager().restartLoader(id,
					args, callbacks);
		}

		if(loader!=null){
			loader.forceLoad();
		}
	}

	/**
	 * Same create-or-restart choice for cursors, but no forceLoad follows here, unlike
	 * startMapLoader.
	 */
	public void startCursorLoader(int id, Bundle args) {
		if (getActivity() == null)
			return;
		Loader<Cursor> loader = getLoaderManager().<Cursor>getLoader(id);
		if (loader == null) {
			loader = getLoaderManager().initLoader(id, args,
					mCallBacks);
		} else {
			loader = getLoaderManager().restartLoader(id, args,
					mCallBacks);
		}
	}

	/**
	 * Created with the fragment, so it is ready before any cursor loader starts.
	 */
	protected LoaderManager.LoaderCallbacks<Cursor> mCallBacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			onCursorLoadFinished(loader, data);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return onCreateCursorLoader(id, args);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			onCursorLoaderReset(loader);
		}
	};

	public Loader<Cursor> onCreateCursorLoader(int id, Bundle args) {
		return null;
	};

	public void onCursorLoadFinished(Loader<Cursor> loader, Cursor data) {
	};

	public void onCursorLoaderReset(Loader<Cursor> loader) {
	};

	public void startMapLoader(int id, Bundle args) {
		if (getActivity() == null)
			return;
		Loader<HashMap<String, Object>> loader = getLoaderManager()
				.<HashMap<String, Object>>getLoader(id);
		if (loader == null) {
			loader = getLoaderManager().initLoader(id,
					args, this);
		} else {
			loader = getLoaderManager().restartLoader(id,
					args, this);
		}

		if(loader!=null){
			loader.forceLoad();
		}
	}

	@Override
	public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
		return null;
	}

	@Override
	public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> data) {

	}

	@Override
	public void onLoaderReset(Loader<HashMap<String, Object>> loader) {

	}

	/**
	 * An existing loader keeps its original args, since the new args are used only when creating
	 * one; forceLoad then reloads with those old args.
	 */
	public void restartCursorLoader(int id, Bundle args) {
		if (getActivity() == null)
			return;
		Loader<Cursor> loader = getLoaderManager().<Cursor>getLoader(id);
		if (loader == null) {
			loader = getLoaderManager().initLoader(id, args,
					mCallBacks);
		}

		if(loader!=null){
			loader.forceLoad();
		}
	}

	/**
	 * As restartCursorLoader, but for map loaders with this fragment as callbacks.
	 */
	public void restartMapLoader(int id, Bundle args) {
		if (getActivity() == null)
			return;
		Loader<HashMap<String, Object>> loader = getLoaderManager()
				.<HashMap<String, Object>>getLoader(id);
		if (loader == null) {
			loader = getLoaderManager().initLoader(id,
					args, this);
		}

		if(loader!=null){
			loader.forceLoad();
		}
	}

}

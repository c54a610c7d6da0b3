/*
 * Keeps a DataSetModel for each fragment class in a file. It is read back in onCreate and written
 * in onDestroy with the item limit from getSaveItemCount. A failed or empty read leaves a fresh
 * empty model, so mDataSetModel is non-null after onCreate.
 */
package com.netease.huatian.base.fragment;

import android.os.Bundle;

import com.netease.huatian.common.log.L;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseDataSetFragment<T extends Serializable> extends BaseFragment {
	protected DataSetModel<T> mDataSetModel = new DataSetModel<T>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.debug("cache", "restoreSavedData");
		restoreSavedData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		L.debug("cache", "saveData");
		saveData();
	}

	public String getSavedFileName(){
		L.debug("cache", "getSavedFileName:"+ this.getClass().getName());
		// The path is the "fragment" entry under the app's files directory, named by the concrete
		// class. All instances of one subclass therefore share a file, and an attached activity is
		// required.
		File father = getActivity().getFileStreamPath("fragment");
		File file = new File(father, this.getClass().getName());
		return file.getAbsolutePath();
	}

	protected void saveData(){
		if(mDataSetModel != null){
			mDataSetModel.writeToFile(getSavedFileName(), getSaveItemCount());
		}
	}

	protected void restoreSavedData(){
		try {
			// Any read or cast failure is logged and handled by the null check below.
			mDataSetModel = (DataSetModel<T>) DataSetModel.readFromFile(getSavedFileName());
		} catch (Exception e) {
			L.logException(e);
		}
		if(mDataSetModel == null){
			mDataSetModel = new DataSetModel<T>();
		}
	}
	public abstract int getSaveItemCount();

	public interface PagedDataSet<T> extends Serializable {
		int getPageMode();

		ArrayList<T> getData();
	}
}

/*
 * Shows the app's version name and code, then lists the contents of every file in the directory
 * given by Constant.exceptionDirPath. Files are read on a background thread through
 * ThreadHelp.execute. Each branch of the read, whether the path is missing, is not a directory, is
 * empty or holds files, ends by posting loadFileResult through ThreadHelp.runOnUiThread, which
 * hides the progress bar. The adapter holds one string per file, and the empty view is attached
 * only when that list ends up empty.
 */
package com.netease.huatian.module.setting;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.utils.HTUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExceptionHistoryFragment extends BaseFragment {

	private ProgressBar mException_pb;

	private View mEmptyView;

	private ListView mException_lv;

	private TextView mBasicInfo_tv;

	private ExceptionAdapter mExceptionAdapter;

	/**
	 * Shows the progress bar before starting the read, and loadFileResult hides it again.
	 */
	private void getExceptionFromFile() {
		mException_pb.setVisibility(View.VISIBLE);
		ThreadHelp.execute(new Runnable() {

			@Override
			public void run() {
				readException();
			}
		});
	}

	private void initActionBar() {
		getActionBarHelper().setTitle(ResUtil.getString(R.string.exception_fragment_title));
	}

	private void initValue() {
		String versionName = "";
		String versionCode = "";
		Activity activity = getActivity();
		if (activity != null) {
			try {
				// Both values come from the same package lookup. If it fails, the strings stay
				// empty and the text shows blank values.
				versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
				versionCode = String.valueOf(activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				L.log(TAG, "meethod->initValue,exception: " + e);
			} catch (Exception e) {
				L.log(TAG, "meethod->initValue,exception: " + e);
			}
		}
		String basicInfoStr = "版本名称:\t" + versionName + "\n" + "版本号:\t" + versionCode + "\n";
		mBasicInfo_tv.setText(basicInfoStr);
	}

	private void loadFileResult() {
		// Runs after the adapter has been updated, so an empty list here means nothing was read.
		List<String> items = mExceptionAdapter.getItems();
		if (items == null || items.size() == 0) {
			mException_lv.setEmptyView(mEmptyView);
		}
		mException_pb.setVisibility(View.GONE);
	}

	private void readException() {
		File file = new File(Constant.exceptionDirPath);
		if (!file.exists()) {
			L.log(TAG, "method->readException,file is not exist");
			ThreadHelp.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadFileResult();
				}
			});
			return;
		}
		// Filled on the worker thread and read only after being posted, when replaceItems copies
		// it into the adapter's own list.
		final List<String> contents = new ArrayList<String>();
		if (file.isDirectory()) {
			File fileList[] = file.listFiles();
			if (fileList != null && fileList.length > 0) {
				// Adds one entry per file, in the order listFiles returns, which File does not
				// guarantee to be sorted.
				for (int i = 0; i < fileList.length; i++) {
					String fileName = fileList[i].getPath();
					String fileContent = HTUtils.readFile(fileName);
					contents.add(fileContent);
				}
				ThreadHelp.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The data is swapped and notified before loadFileResult, so its empty
						// check sees the new items.
						mExceptionAdapter.replaceItems(contents);
						mExceptionAdapter.notifyDataSetChanged();
						loadFileResult();
					}
				});
			} else {
				ThreadHelp.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadFileResult();
					}
				});
			}
		} else {
			L.log(TAG, "method->readException,file is not directory");
			ThreadHelp.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadFileResult();
				}
			});
		}
	}

	@Override
	public void initViews(View view) {
		mException_lv = (ListView) view.findViewById(R.id.exception_lv);
		mBasicInfo_tv = (TextView) view.findViewById(R.id.basic_info_tv);
		mException_pb = (ProgressBar) view.findViewById(R.id.exception_pb);
		mEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_empty_view, null);
		mExceptionAdapter = new ExceptionAdapter();
		mException_lv.setAdapter(mExceptionAdapter);
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_exception_history, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initActionBar();
		// initViews must run before initValue and getExceptionFromFile, which use the text view,
		// progress bar and adapter it sets up.
		initViews(view);
		initValue();
		getExceptionFromFile();
	}

	private class ExceptionAdapter extends BaseAdapter {

		private List<String> items = new ArrayList<String>();

		public List<String> getItems() {
			return items;
		}

		/**
		 * Copies the given list instead of keeping it, so later changes to the caller's list don't
		 * reach the adapter.
		 */
		public void replaceItems(List<String> items) {
			this.items.clear();
			this.items.addAll(items);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across replaceItems.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list hands one in, and inflates only new rows. The
			// text view inside the item layout uses the id exception_lv.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_exception, null);
			}
			((TextView) convertView.findViewById(R.id.exception_lv)).setText(items.get(position));
			return convertView;
		}
	}
}

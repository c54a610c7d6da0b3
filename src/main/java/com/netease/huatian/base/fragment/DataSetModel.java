/*
 * Holds a page-by-page list with paging state and can save and restore itself as one serialized
 * object in a file. addData either adds a single item or merges a fetched batch, and the batch
 * form also sets hasMore from the batch's page mode. writeToFile trims the list to a count before
 * writing, and readFromFile returns the restored model or null. Both file methods log I/O errors
 * rather than throw them.
 */
package com.netease.huatian.base.fragment;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.netease.huatian.common.log.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataSetModel<T extends Serializable>  implements Serializable {
	private static final long serialVersionUID = 2764313969565579892L;
	/** 只有上一页下一页 */
	public static final int CURSOR_MODE = 2;
	/**无分页功能*/
	public static final int NO_PAGE_MODE = 3;
	public static final int EXTRA_CURSOR_MODE = 4;
	/**
	 * Null until a batch arrives with a known page mode; other modes leave it as it was.
	 */
	public Boolean hasMore = null;
	public int pageNum = 0;
	public int pageSize = 10;
	public List<T> dataSet = new ArrayList<>();
	/**
	 * Transient, so it is not written and reads back as false from a file.
	 */
	public transient boolean isEdited = false;
	/**
	 * 向数据集内添加一条数据
	 * @param data 数据为空则不处理,否则进行处理
	 * @param isFirst 向头部插入,否则插入尾部
	 */
	public void addData(T data, boolean isFirst){
		if (data == null){
			return;
		}
		isEdited = true;
		// A null list is replaced by a new list holding just this item, whatever isFirst says.
		if (dataSet == null){
			dataSet = new ArrayList<>();
			dataSet.add(data);
		} else{
			if (isFirst){
				dataSet.add(0, data);
			} else{
				dataSet.add(data);
			}
		}
	}
	public DataSetModel() {
	}

	/**
	 * 此方法里面只进行IO操作,请在子线程内执行
	 */
	@WorkerThread
	public static <U extends Serializable> DataSetModel<U> readFromFile(String filePath) {
		// Returns null for an empty path, a missing file, or any read or cast failure, since the
		// exception is caught and model stays null.
		if (TextUtils.isEmpty(filePath)){
			return null;
		}
		File tmpFile = new File(filePath);
		if (!tmpFile.exists()){
			return null;
		}
		FileInputStream fin = null;
		ObjectInputStream oin = null;
		DataSetModel<U> model = null;
		try{
			fin = new FileInputStream(tmpFile);
			oin = new ObjectInputStream(fin);
			model = (DataSetModel<U>) oin.readObject();
		} catch (Exception e) {
			L.error(e);
		}finally {
			if (oin != null){
				try {
					oin.close();
				} catch (IOException e) {
					L.error(e);
				}
			}
			if (fin != null){
				try {
					fin.close();
				} catch (IOException e) {
					L.error(e);
				}
			}
		}
		return model;
	}

	/**
	 * @param count 本地存储多少条
	 * 此方法里面只进行IO操作,因此请在子线程内执行
	 */
	public void writeToFile(String filePath, int count) {
		if (TextUtils.isEmpty(filePath)){
			return;
		}
		// A count of 0 or less writes nothing.
		if (count <= 0){
			return;
		}
		// This trims the model's own list: 25 items with count 10 keep items 0 to 9, copied into a
		// new ArrayList because subList is only a view of the old list.
		if (dataSet != null && dataSet.size() > count){
			dataSet = dataSet.subList(0, count);
			dataSet = new ArrayList<>(dataSet);
		}
		File tmpFile = null;
		FileOutputStream fout = null;
		ObjectOutputStream oout = null;
		try {
			tmpFile = new File(filePath);
			if (!tmpFile.getParentFile().exists()){
				tmpFile.getParentFile().mkdirs();
			}
			if (tmpFile.isDirectory()) {
				tmpFile.delete();
			}
			if (!tmpFile.exists()) {
				tmpFile.createNewFile();
			}
			fout = new FileOutputStream(tmpFile);
			oout = new ObjectOutputStream(fout);
			// Writes the whole model, including pageNum and pageSize.
			oout.writeObject(this);
		} catch (IOException e) {
			L.error(e);
		} finally {
			closeStreams(oout, fout);
		}
	}

	private void closeStreams(ObjectOutputStream oout,FileOutputStream fout){
		if (oout != null){
			try {
				oout.close();
			} catch (IOException e) {
				L.error(e);
			}
		}
		if (fout != null){
			try {
				fout.close();
			} catch (IOException e) {
				L.error(e);
			}
		}
	}


	/**
	 * 将获取的数据添加进现有数据集
	 * @param isRefresh true 那我们只用返回的数据,清空原有数据进行刷新
	 */
	public void addData(RawData<T> model, boolean isRefresh,boolean isFirst) {
		// A null model or null data changes nothing, hasMore included.
		if (model == null || model.getData() == null){
			return;
		}
		isEdited = true;
		if (dataSet == null) {
			// With no list yet, the batch's own list is taken as is, and isRefresh and isFirst
			// have no effect.
			dataSet = model.getData();
		} else {
			if (isRefresh) {//如果是刷新状态则清空原有数据
				dataSet.clear();
			}
			if (isFirst) {
				dataSet.addAll(0, model.getData());
			} else {
				dataSet.addAll(model.getData());
			}
		}
		if (model.getPageMode() == EXTRA_CURSOR_MODE){
			hasMore = model.getData().size() > 0;
		}
		else if (model.getPageMode() == CURSOR_MODE) {
			// A full page means more may follow: with pageSize 10, a batch of 10 sets true and a
			// batch of 7 sets false.
			hasMore = model.getData().size() >= pageSize;
		} else if(model.getPageMode() == NO_PAGE_MODE){
			hasMore = false;
		}
	}
}

/*
 * Keeps items in a java.util.List and turns each change into the matching RecyclerView
 * notification, converting data indexes to adapter positions by adding the header count.
 */
package com.netease.huatian.widget.recyclerview;

import android.content.Context;

import com.netease.huatian.widget.base.DataAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapter<T> extends CommonAdapter implements DataAdapter<T> {
	/**
	 * Held by reference: the constructor and setData keep the caller's list, so changes made to it
	 * elsewhere send no notifications.
	 */
	private List<T> data;

	public ListAdapter(Context context) {
		this(context, new ArrayList<T>());
	}

	private int getRemainingCount(int adapterPosition) {
		return getDataCount() - (adapterPosition + 1);
	}

	@Override
	public T getItem(int position) {
		// Out-of-range positions, including the negative ones stale holders produce, return null
		// instead of throwing.
		if (isPositionOutOfBounds(position)) {
			return null;
		}
		return data.get(position);
	}

	@Override public boolean isPositionOutOfBounds(int position) {
		return position < 0 || position >= data.size();
	}

	public ListAdapter(Context context, List<T> data) {
		initData(context, data);
	}

	public void addAllItems(int position, List<T> list) {
		if (list == null) {
			return;
		}
		this.data.addAll(position, list);
		notifyDataSetChanged();
	}

	/**
	 * null clears the current list in place, which also empties a list the caller supplied; a
	 * non-null list replaces it by reference.
	 */
	@Override public void setData(List<T> data) {
		if (data == null) {
			this.data.clear();
		} else {
			this.data = data;
		}
		notifyDataSetChanged();
	}

	public void addItem(int i, T t) {
		this.data.add(i, t);
		int adapterPosition = toAdapterPosition(i);
		notifyItemInserted(adapterPosition);
		// Rebinds the inserted item and every item after it. Inserting at 2 into 4 items rebinds
		// data positions 2 to 4.
		notifyItemRangeChanged(adapterPosition, getDataCount() - i);
	}

	@Override public void addData(List<T> data) {
		if (data == null) {
			return;
		}
		int start = this.data.size();
		this.data.addAll(data);
		// Only the appended range is notified: with 2 headers, 3 existing items and 4 new ones,
		// adapter positions 5 to 8 are inserted.
		notifyItemRangeInserted(toAdapterPosition(start), data.size());
	}

	public int indexOfItem(T t) {
		return data.indexOf(t);
	}

	public T getLastItem() {
		if (data.isEmpty()) {
			return null;
		}
		return data.get(data.size() - 1);
	}

	public int getLastPosition() {
		return data.size() - 1;
	}

	public void initData(Context context, List<T> data) {
		initContext(context);
		this.data = (data == null) ? new ArrayList<T>() : data;
	}

	public boolean isDataEmpty() {
		return data.isEmpty();
	}

	@Override
	public List<T> getData() {
		return data;
	}

	public void updateItem(T t) {
		updateItemWithPayload(t, null);
	}

	public void updateItemWithPayload(T t, Object payload) {
		int index = data.indexOf(t);
		if (index != -1) {
			// Matches the first equal element; a null payload gives a full rebind.
			notifyItemChanged(toAdapterPosition(index), payload);
		}
	}

	/**
	 * 删除指定位置的项
	 */
	public T removeItemAt(int position) {
		if(isPositionOutOfBounds(position)){
			return null;
		}
		T result = data.remove(position);
		int adapterPosition = toAdapterPosition(position);
		notifyItemRemoved(adapterPosition);
		// Rebinds the items that shifted up: removing position 1 of 5 leaves 4, so data positions
		// 1 to 3 are rebound.
		notifyItemRangeChanged(adapterPosition, getDataCount() - position);
		return result;
	}

	@Override public int getDataCount() {
		return data.size();
	}

	/**
	 * 移除指定item，如果有的话
	 */
	public T removeItem(T t) {
		int index = data.indexOf(t);

		if (index != -1) {
			return removeItemAt(index);
		}
		return null;
	}

	public void setDataList(List<T> dataList) {
		// Swaps the list with no notification; the caller has to notify.
		this.data = dataList;
	}

}

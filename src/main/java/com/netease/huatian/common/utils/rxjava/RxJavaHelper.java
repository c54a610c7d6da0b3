/*
 * Turns a list of Singles into a Flowable whose values come out in increasing index order. Each
 * Single's value is tagged with an index, the Singles are merged so results arrive in completion
 * order, and a filter drops any value whose index is not above the last one passed.
 */
package com.netease.huatian.common.utils.rxjava;

import android.util.Pair;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class RxJavaHelper {

	/**
	 * 按序发射多个single的结果
	 * 
	 * @param ascending
	 * @param singleList
	 * @return
	 */
	public static <T> Flowable<T> emitInOrder(final boolean ascending,
			List<Single<T>> singleList) {
		// A null list fails at once; an empty list gives a Flowable that completes with no items.
		if (singleList == null) {
			throw new IllegalArgumentException("single list must be not null !");
		}
		final List<Single<Pair<Integer, T>>> pairSingleList = new ArrayList<>();
		for (int i = 0; i < singleList.size(); i++) {
			// 转换序号
			final int position = ascending ? i : singleList.size() - 1 - i;
			Single<T> s= singleList.get(i);
			Single<Pair<Integer, T>> e = s
					.map(new Function<T, Pair<Integer, T>>() {
						@Override
						public Pair<Integer, T> apply(T t) {
							return new Pair<Integer, T>(position, t);
						}
					});
			pairSingleList.add(e);
		}
		// Deferring builds a fresh filter for each subscriber, so every subscription starts with
		// its own lastIndex of -1 instead of sharing state.
		return Flowable.defer(new Callable<Flowable<T>>() {
			@Override
			public Flowable<T> call() throws Exception {
				return Single.merge(pairSingleList)
				.filter(new Predicate<Pair<Integer, T>>() {

					// 保持递增
					private int lastIndex = -1;

					@Override
					public boolean test(Pair<Integer, T> pair) throws Exception {
						// For example, if indices arrive as 2, 0, 3, then 2 and 3 pass and 0 is
						// dropped, because its turn has already gone by.
						if (pair.first > lastIndex) {
							lastIndex = pair.first;
							return true;
						}
						return false;
					}

				}).map(new Function<Pair<Integer, T>, T>() {
					@Override
					public T apply(Pair<Integer, T> pair) throws Exception {
						return pair.second;
					}
				});
			}
		});

	}

}

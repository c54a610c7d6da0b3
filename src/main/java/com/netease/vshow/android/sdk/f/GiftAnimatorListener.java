/*
 * Each call names the Gift it concerns; addGiftView also gets bitmaps in a SparseArray keyed by
 * int.
 */
package com.netease.vshow.android.sdk.f;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.netease.vshow.android.sdk.entity.Gift;

/**
 * 礼物动画帧准备好后由宿主加到画面上；准备失败时清空排队
 */
public interface GiftAnimatorListener {

	void addGiftView(Gift gift, SparseArray<Bitmap> bitmaps);

	void clearQueue(Gift gift);
}

/*
 * Loads a gift's image through ImageLoader and reports back to the listener. A loaded bitmap goes
 * to addGiftView as a one-frame set, while a null bitmap or a failed load calls clearQueue for
 * that gift.
 */
package com.netease.vshow.android.sdk.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;

import com.netease.vshow.android.sdk.entity.Gift;
import com.netease.vshow.android.sdk.f.GiftAnimatorListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 准备一个礼物动画：取礼物图片作为动画帧，交给宿主播放；取不到时让宿主清空排队
 */
public class GiftAnimator {

	private final Context context;
	private final GiftAnimatorListener listener;

	public GiftAnimator(Context context, GiftAnimatorListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void play(final Gift gift, int giftId, String nick) {
		ImageLoader.getInstance().loadImage(gift.getImageUrl(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage == null) {
					listener.clearQueue(gift);
					return;
				}
				// The frame set holds just the loaded image, at key 0.
				SparseArray<Bitmap> frames = new SparseArray<Bitmap>();
				frames.put(0, loadedImage);
				listener.addGiftView(gift, frames);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				listener.clearQueue(gift);
			}
		});
	}
}

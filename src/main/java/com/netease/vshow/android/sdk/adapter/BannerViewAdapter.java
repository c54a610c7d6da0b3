/*
 * Feeds banner images to a ViewPager and turns taps into navigation. Each page is a new full-width
 * ImageView whose picture is fetched through Universal Image Loader, with this adapter as the
 * listener. The loaded bitmap is also set as the view's background. One shared click listener
 * reads the pager's current item to find the tapped banner. Depending on the banner's data type
 * and room id, it opens SpecialActivity with the link and title, or LiveActivity with the room id.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.activity.SpecialActivity;
import com.netease.vshow.android.sdk.entity.Banner;

import java.util.ArrayList;
import java.util.List;

public class BannerViewAdapter extends PagerAdapter implements ImageLoadingListener {

	private Context context;
	private List<Banner> banners = new ArrayList<Banner>();

	public BannerViewAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the given list reference itself, then asks the pager to rebuild its pages.
	 */
	public void setBanners(List<Banner> banners) {
		this.banners = banners;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page key is the view itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = createImageView(container, position);
		return view;
	}

	public ImageView createImageView(ViewGroup container, int position) {
		Banner banner = banners.get(position);
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		// A null or empty image URL is never requested, and the page stays blank.
		if (banner.getImg() != null && !TextUtils.isEmpty(banner.getImg())) {
			ImageLoader.getInstance().displayImage(banner.getImg(), view, BannerViewAdapter.this);
		}
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Every page shares one listener, which works out the banner from the pager rather than
		// from the view.
		view.setOnClickListener(clickListener);

		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The view's parent is the ViewPager, because createImageView adds the view straight
			// into the container. The pager's current item, not the view's own position, selects
			// the banner.
			ViewPager pager = (ViewPager) v.getParent();
			int selectedIndex = pager.getCurrentItem();
			Banner banner = banners.get(selectedIndex);
			int dataType = banner.getDataType();
			int roomId = banner.getRoomId();

			// A room id of -1 always means the special page, whatever the type, and type 0 also
			// goes there. Types 1 and 3 with a real room id open the live room with room type 0;
			// for example, type 3 with room 1234 opens LiveActivity with roomId 1234. Any other
			// type with a real room id does nothing.
			if (dataType == 0 || roomId == -1) {
				Intent i = new Intent();
				i.setClass(context, SpecialActivity.class);
				i.putExtra("url", banner.getLink());
				i.putExtra("title", banner.getTitle());
				context.startActivity(i);
			} else if (dataType == 1 && roomId != -1) {
				Intent i = new Intent();
				i.setClass(context, LiveActivity.class);
				i.putExtra("roomId", banner.getRoomId());
				i.putExtra("roomType", 0);
				context.startActivity(i);
			} else if (dataType == 3 && roomId != -1) {
				Intent i = new Intent();
				i.setClass(context, LiveActivity.class);
				i.putExtra("roomId", banner.getRoomId());
				i.putExtra("roomType", 0);
				context.startActivity(i);
			}
		}
	};

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Besides the image the loader displays, the bitmap is also applied as the view's
		// background.
		view.setBackgroundDrawable(new BitmapDrawable(loadedImage));
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}
}

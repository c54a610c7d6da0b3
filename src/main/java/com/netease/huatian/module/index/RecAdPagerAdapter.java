/*
 * Builds the pages of a ViewPager from a list of ad items. An item with type 0 becomes a
 * full-width clickable banner. Any other type becomes a top-list page that shows that item's
 * avatar and every avatar after it, plus a footer arrow, and opens the top list screen when
 * tapped. Pages are inflated in instantiateItem, added to the container and removed again in
 * destroyItem, and the page view itself is the key object compared in isViewFromObject.
 */
package com.netease.huatian.module.index;

import com.netease.huatian.common.utils.app.SystemUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.AvatarLoader;
import com.netease.huatian.common.log.L;
import com.netease.huatian.module.index.toplist.TopListFragmet;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.base.navi.SingleFragmentHelper;

import java.util.ArrayList;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.UrlRouter;
import com.netease.huatian.utils.ImgUtils;

public class RecAdPagerAdapter extends PagerAdapter {
	/**
	 * One entry of the pager: itemType 0 marks a banner, and every other value marks an avatar
	 * entry whose imageUrl is an avatar.
	 */
	public static class AdItem {
		public String imageUrl;
		public String linkUrl;
		public int itemType;
	}

	protected AvatarLoader avatarLoader, bannerLoader;
	protected Context context;
	private ArrayList<AdItem> items;
	/**
	 * Page count given to the ViewPager by getCount; it is held apart from items.size(), so the
	 * two may differ.
	 */
	private int itemCount;
	private LayoutInflater inflater;

	/**
	 * Pixel size used for the banner height, for the width and height of each avatar slot, and for
	 * the footer height.
	 */
	private int itemSize;
	/**
	 * View ids of the avatar slots in rec_ad_lay; index 0 is the slot for the item at the page's
	 * own position.
	 */
	private int[] avatarViewIds;

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		View item = null;
		// A position beyond the list yields a null page, and nothing is added to the container.
		if (position > items.size()) {
			return item;
		}
		final AdItem ad = items.get(position);
		L.debug(this, "xie ad position" + position + "itemviewtype" + ad.itemType);
		if (ad.itemType == 0) {// 趴里banner
			item = inflater.inflate(R.layout.image_layout, null);
			ImageView image = (ImageView) item.findViewById(R.id.image);
			RelativeLayout.LayoutParams imgLp = (RelativeLayout.LayoutParams) image.getLayoutParams();
			imgLp.width = SystemUtils.getScreenWidthSafe(context);
			imgLp.height = itemSize;
			bannerLoader.loadImage(ad.imageUrl, image, true);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnchorUtil.reportRecommend(context, 2);
					// The link is lowercased before the prefix test, so party links in any letter
					// case send the extra party report.
					if (ad.linkUrl.toLowerCase().startsWith("http://party.example/park/party/")) {
						AnchorUtil.report(context, "party", "home_banner");
					}
					context.startActivity(UrlRouter.buildIntent(context, ad.linkUrl,
							true, "from_ad", null));
				}
			});

		} else {// 榜单头像
			item = inflater.inflate(R.layout.rec_ad_lay, null);
			// Fills slots from this page's item to the end of the list. At position 1 with 4
			// items, slots 0 to 2 get items 1 to 3, so avatarViewIds must hold at least
			// items.size() - position ids.
			for (int i = position; i< items.size(); i++){
				ImageView image = (ImageView) item.findViewById(avatarViewIds[i - position]);
				LinearLayout.LayoutParams imgLp = (LinearLayout.LayoutParams) image.getLayoutParams();
				imgLp.width = itemSize;
				imgLp.height = itemSize;
				L.debug(this,"xie ad loadavatar num"+i);
				avatarLoader.load(items.get(i).imageUrl, image);
			}
			//底部查看更多
			ImageView foot = (ImageView)item.findViewById(R.id.foot);
			LinearLayout.LayoutParams mParams = (android.widget.LinearLayout.LayoutParams)foot.getLayoutParams();
			mParams.height = itemSize;
			mParams.width = Utils.dipToPx(context, 50f);
			// Gender value 2 picks the male arrow drawable; any other value picks the default
			// footer drawable.
			int arrowRes = ProfileTableUtils.getGenderByUser(context, Utils.getGender(context)) == 2 ? R.drawable.home_top_show_male
					: R.drawable.home_top_show_footer;
			Bitmap mBitmapArrow = ImgUtils.toRoundedCorners(BitmapFactory.decodeResource(context.getResources(),
					arrowRes), 4f);
			foot.setBackgroundResource(R.drawable.index_top_footer_shape);
			foot.setImageBitmap(mBitmapArrow);
			
			//点击事件
			item.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					AnchorUtil.report(context, "toplist", "toplist_home");
					// Opens the top list inside a BaseFragmentActivity; the start call casts
					// context to Activity, so the adapter needs an Activity context.
					Intent intent = SingleFragmentHelper.createIntentByName(context,TopListFragmet.class.getName(),"TopListFragmet",null,null,BaseFragmentActivity.class);
			        ((Activity) context).startActivity(intent);
				}
				
			});

		}
		L.debug(this, "xie ad addview position" + position);
		((ViewPager) container).addView(item, 0);

		return item;

	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == (View) arg1;
	}

	// 数据有变化时刷新View
	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as POSITION_NONE makes the ViewPager drop and re-instantiate all
		// pages after a data change, rather than reuse the old views.
		return POSITION_NONE;
	}
}

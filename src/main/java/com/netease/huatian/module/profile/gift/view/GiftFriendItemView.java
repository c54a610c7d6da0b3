/*
 * A single gift cell, placed three to a row in the other user's gift grid. The constructor
 * inflates the item layout and measures the screen once. bindGift then sizes the square icon to a
 * third of the row width and fills in the icon, the name and the count.
 */
package com.netease.huatian.module.profile.gift.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.jsonbean.JSONFriendSumGift;
import com.netease.huatian.utils.Utils;

/**
 * 他的礼物页面单个礼物item的layout
 */
public class GiftFriendItemView extends RelativeLayout {

    private ImageView giftImage;
    private TextView giftName;
    private TextView giftPrice;
    private int availableWidth;

    public GiftFriendItemView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.gift_friend_list_item, this);
        
        giftImage = (ImageView) findViewById(R.id.gift_image);
        giftName = (TextView) findViewById(R.id.gift_name);
        giftPrice = (TextView) findViewById(R.id.gift_price);

        // The context must be an Activity, or this cast fails. Subtracting 14dp matches the 7dp
        // left and right padding of the rows that hold these cells.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        availableWidth = dm.widthPixels - Utils.dipToPx(context, 14);

    }

    public void bindGift(JSONFriendSumGift.GiftDataItem gift) {

        int widthAdjust = Utils.dipToPx(getContext(), 15);
        // The square side is a third of the row width minus 15dp. For example, a 1080px screen at
        // density 3 gives (1080-42)/3-45 = 301px.
        int width = availableWidth / 3 - widthAdjust;
        
        
        
        LayoutParams giftImageParams = new LayoutParams(width, width);
        giftImage.setLayoutParams(giftImageParams);
        int imageSize = Utils.dipToPx(getContext(), 120);
        // The image is cleared first so a recycled cell does not show the previous gift's icon
        // while the new one loads at 120dp.
        giftImage.setImageDrawable(null);
        NetworkImageFetcher.displayImage(gift.gift.icon, giftImage, R.drawable.base_white, imageSize, imageSize);

        giftName.setText(gift.gift.name);

        giftPrice.setText(gift.count);
        RelativeLayout parent = (RelativeLayout) giftName.getParent();
    }

}

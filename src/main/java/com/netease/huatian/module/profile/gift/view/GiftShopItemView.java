/*
 * Renders one gift in the shop as a square-imaged cell whose side is a third of the screen width
 * minus 15 dp. The cell shows the icon, name and price, plus a struck-through original price and
 * the first label when present. bind fills the cell for each item, and a tap on the image reports
 * the anchor through AnchorUtil before handing the item to the listener.
 */
package com.netease.huatian.module.profile.gift.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.jsonbean.JSONGiftShopList;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;

public class GiftShopItemView extends RelativeLayout {
    private int screenWidth;
    private ImageView image;
    private TextView name, price, originPrice;
    /**
     * Tag that AnchorUtil.report receives on each image tap; it is set in the constructor and can
     * be replaced by setAnchor.
     */
    private String anchor = "";

    public GiftShopItemView(Context context,String _anchor) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.gift_list_item, this);
        image = (ImageView) findViewById(R.id.gift_image);
        name = (TextView) findViewById(R.id.gift_name);
        price = (TextView) findViewById(R.id.gift_price);
        originPrice = (TextView) findViewById(R.id.gift_origin_price);
        // The context must be an Activity, because it is cast to read the display width.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        anchor=_anchor;
    }

    public void bind(final JSONGiftShopList.JSONGiftShopItem item, final GiftItemClickListener listener) {
        // Integer division, then a 15 dp margin is taken off: if dipToPx gives 45 for 15 dp, a
        // 1080-pixel screen yields a 315-pixel square.
        int width = (screenWidth / 3) - Utils.dipToPx(getContext(), 15);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        image.setLayoutParams(params);

        // The fetch size is a fixed 120 dp, independent of the displayed square.
        int size = Utils.dipToPx(getContext(), 120);

        // 先把图片去掉，再加载
        image.setImageDrawable(null);
        NetworkImageFetcher.displayImage(item.icon, image, R.drawable.base_white, size, size);

        name.setText(item.name);
        // Clears every paint flag, so no strike-through is left on the price from a reused cell.
        price.getPaint().setFlags(0);
        // Only the exact string "0" counts as free, and price must not be null since equals is
        // called on it.
        if (item.price.equals("0")) {
            price.setText(getContext().getString(R.string.gift_free));
            originPrice.setVisibility(View.INVISIBLE);
        } else {
            price.setText(item.price.concat(getContext().getString(R.string.icon)));
            // Hidden by default; it is shown only when originalPrice is non-empty and differs from
            // price, so price "10" with originalPrice "10" keeps it hidden.
            originPrice.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(item.originalPrice) && !TextUtils.equals(item.price, item.originalPrice)) {
                originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                originPrice.setText(item.originalPrice.concat(getContext().getString(R.string.icon)));
                originPrice.setVisibility(View.VISIBLE);
            }
        }
        TextView labelView = (TextView)findViewById(R.id.label);
        // Only the first label is shown; a null or empty list hides the label view.
        if (item.giftLabels != null && item.giftLabels.size() > 0) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(item.giftLabels.get(0).labelName);
        } else {
            labelView.setVisibility(View.GONE);
        }

        // When listener is null, bind attaches no click handler to the image.
        if (listener != null) {
            image.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    AnchorUtil.report(getContext(),anchor,"选择礼物");
                    listener.onGiftClick(item);
                }
            });
        }
    }

    public interface GiftItemClickListener {
        public void onGiftClick(JSONGiftShopList.JSONGiftShopItem item);
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }
}

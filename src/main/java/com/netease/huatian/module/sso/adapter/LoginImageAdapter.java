/*
 * Shows twenty fixed drawables as list items with rounded corners. The constructor passes the
 * resource ids as the adapter's data, and the base adapter calls convert once for each bound item,
 * which decodes that id into a bitmap, wraps it in a rounded drawable and puts it in the item's
 * image view.
 */
package com.netease.huatian.module.sso.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.huatian.R;
import com.netease.huatian.common.utils.view.ResUtil;

import java.util.Arrays;

public class LoginImageAdapter extends BaseQuickAdapter<Integer,BaseViewHolder> {

    /**
     * Order here is the display order; adding an id adds a list item with no other change.
     */
    private static final Integer[] IMAGES = {
            R.drawable.login_image_1,
            R.drawable.login_image_2,
            R.drawable.login_image_3,
            R.drawable.login_image_4,
            R.drawable.login_image_5,
            R.drawable.login_image_6,
            R.drawable.login_image_7,
            R.drawable.login_image_8,
            R.drawable.login_image_9,
            R.drawable.login_image_10,
            R.drawable.login_image_11,
            R.drawable.login_image_12,
            R.drawable.login_image_13,
            R.drawable.login_image_14,
            R.drawable.login_image_15,
            R.drawable.login_image_16,
            R.drawable.login_image_17,
            R.drawable.login_image_18,
            R.drawable.login_image_19,
            R.drawable.login_image_20
    };
    public LoginImageAdapter() {
        super(R.layout.login_image_item, Arrays.asList(IMAGES));
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        // Decodes the resource at full size on every bind, with no caching between binds.
        Bitmap bitmap = BitmapFactory.decodeResource(ResUtil.getResources(), item);
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(ResUtil.getResources(), bitmap);
        drawable.setCornerRadius(10);
        helper.setImageDrawable(R.id.image,drawable);
    }
}

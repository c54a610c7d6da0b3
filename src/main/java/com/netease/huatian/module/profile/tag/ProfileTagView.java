/*
 * Builds tags as fixed 71x25dp cells from a layout that also holds a snow image, and decorates
 * every current tag and the base class's icon container with randomly chosen bitmaps. The chosen
 * bitmaps are kept in snowBitmaps, so each rebuild of the tag lines repeats the decoration on the
 * new tag views. clearSnow forgets the bitmaps and hides the images again.
 */
package com.netease.huatian.module.profile.tag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.utils.Utils;

import java.util.Random;

public class ProfileTagView extends TagFlowLayout {
    /**
     * Bitmaps from the last setSnowBitmaps call, or null after clearSnow; rebuild reapplies them
     * when set.
     */
    private Bitmap[] snowBitmaps;
    /**
     * Image placed in iconContainer, replaced on each setSnowBitmaps call and removed by
     * clearSnow.
     */
    ImageView snowImage;
    public ProfileTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createTagView(final int index) {
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.profile_tag_layout, null);
        final TextView tag = (TextView) relativeLayout.findViewById(R.id.personal_tag);
        // Caps the text so one tag with its two half-spacing margins fits in the available width.
        tag.setMaxWidth(customWidth - tagSpacing);

        if (tagItems[index].getLeftIcon() != null) {
            tag.setCompoundDrawablesWithIntrinsicBounds(tagItems[index].getLeftIcon(), 0, 0, 0);
            tag.setCompoundDrawablePadding(Utils.dipToPx(getContext(), 3));
        }
        tag.setText(tagItems[index].getText());

        // Every tag gets the same size whatever its text; the half margins leave tagSpacing
        // between neighbours, as in the base class.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DpAndPxUtils.dpToPx(71), DpAndPxUtils.dpToPx(25));
        params.leftMargin = tagSpacing / 2;
        params.rightMargin = tagSpacing / 2;
        relativeLayout.setLayoutParams(params);

        return relativeLayout;
    }


    @Override
    protected void rebuild() {
        // The base rebuild creates new tag views, so the snow has to be set on them again
        // afterwards.
        super.rebuild();
        if(snowBitmaps != null) {
            setSnowBitmaps(snowBitmaps);
        }
    }

    public void setSnowBitmaps(Bitmap[] bitmaps) {
        // An empty array leaves both the stored bitmaps and the current decoration untouched.
        if(bitmaps.length <= 0) {
            return;
        }

        this.snowBitmaps = bitmaps;
        Random rand = new Random();

        if(iconContainer != null) {
            // The previous snow image is removed first so repeated calls leave a single image in
            // the container.
            if(snowImage != null) {
                snowImage.setImageDrawable(null);
                iconContainer.removeView(snowImage);
            }
            snowImage = new ImageView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconContainer.addView(snowImage, params);
            snowImage.setImageBitmap(snowBitmaps[rand.nextInt(bitmaps.length)]);
        }


        // Each tag draws its own random index, so tags can show different bitmaps, each wrapped in
        // its own drawable.
        for(int i = 0; i < tagViews.size(); ++i) {
            if(tagViews.get(i) != null) {
                tagViews.get(i).findViewById(R.id.snow_view).setVisibility(VISIBLE);
                int bitmapId = rand.nextInt(bitmaps.length);
                BitmapDrawable drawable = new BitmapDrawable(getResources(),snowBitmaps[bitmapId]);
                ((ImageView)tagViews.get(i).findViewById(R.id.snow_view)).setImageDrawable(drawable);
            }
        }
    }

    public void clearSnow() {
        // Cleared first so a later rebuild does not bring the snow back.
        snowBitmaps = null;

        if(iconContainer != null) {
            if(snowImage != null) {
                snowImage.setImageDrawable(null);
                iconContainer.removeView(snowImage);
                snowImage = null;
            }
        }

        for(int i = 0; i < tagViews.size(); ++i) {
            if(tagViews.get(i) != null) {
                ImageView imageView = (ImageView) tagViews.get(i).findViewById(R.id.snow_view);
                imageView.setImageDrawable(null);
                // GONE removes the image's space from the tag until snow is set again.
                imageView.setVisibility(GONE);
            }
        }
    }
}

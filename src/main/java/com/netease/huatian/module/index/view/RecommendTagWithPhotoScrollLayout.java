/*
 * Shows up to six tag cards in a horizontally scrolling RecyclerView, each with a '#'-wrapped tag
 * name and up to three photos. setData trims the list and passes it to the adapter. The adapter's
 * holders bind the name, an optional video icon and the photos. Tapping a card records a tracking
 * event and opens TagTrendFragment for that tag. Each holder builds its corner radii,
 * placeholders, filters and background once and reuses them on every bind.
 */
package com.netease.huatian.module.index.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.view.ShapeUtil;
import com.netease.huatian.jsonbean.RecommendTagsWithPhoto;
import com.netease.huatian.module.profile.TagTrendFragment;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.view.RoundedImageView;
import com.netease.huatian.widget.listener.OnItemClickListener;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendTagWithPhotoScrollLayout extends RecyclerView {

    /**
     * Starts as an empty list, which init builds the adapter with; setData replaces it.
     */
    private ArrayList<RecommendTagsWithPhoto> data = new ArrayList<>();
    LabelAdapter adapter;

    public RecommendTagWithPhotoScrollLayout(Context context) {
        super(context);
        init();
    }

    public RecommendTagWithPhotoScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecommendTagWithPhotoScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Children may draw into the padding, so cards scroll under the padded edges instead of
        // being clipped there.
        setClipToPadding(false);
        setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        setAdapter(adapter = new LabelAdapter(getContext()));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int adapterPosition) {
                // The tapped card's tag name, also passed wrapped in '#' as the second argument of
                // getStartIntent.
                String tag = adapter.getItem(adapterPosition).name;
                HashMap<String, String> map = new HashMap<>();
                map.put("tag", tag);
                AnchorUtil.trackEvent("app_index_tagarea", map);
                Intent intent = TagTrendFragment.getStartIntent(getContext(), tag, "#"
                        + tag + "#");
                getContext().startActivity(intent);
            }
        });
    }

    public ArrayList<RecommendTagsWithPhoto> getData() {
        return data;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setData(ArrayList<RecommendTagsWithPhoto> data) {
        // Only the first six items are kept. A longer list is copied from subList into a new
        // ArrayList, so 9 items become items 0 to 5 and the caller's list is unchanged. Null and
        // short lists pass through as they are.
        if (data != null && data.size() > 6) {
            data = new ArrayList<>(data.subList(0, 6));
        }
        this.data = data;
        // The adapter receives the same list that getData returns.
        adapter.setData(data);
    }

    class LabelAdapter extends ListAdapter<RecommendTagsWithPhoto> {

        public LabelAdapter(Context context) {
            // Built with the initial empty list; setData hands over the real one through the adapter's setData.
            super(context, data);
        }

        @Override
        public void bindItem(ItemViewHolder holder, int position) {
            super.bindItem(holder, position);
        }

        @Override
        public ItemViewHolder<RecommendTagsWithPhoto> createDataViewHolder(ViewGroup parent, int viewType) {
            return new LabelHolder(inflateItemView(R.layout.label_recommend_tag_item_with_photo, parent));
        }
    }

    private static class LabelHolder extends ItemViewHolder<RecommendTagsWithPhoto> {
        /**
         * Field initializers run after super(itemView) returns, so findView already has the item
         * view to search.
         */
        TextView labelView = (TextView) findView(R.id.label_tv);
        RoundedImageView image1View = (RoundedImageView) findView(R.id.image_1);
        RoundedImageView image2View = (RoundedImageView) findView(R.id.image_2);
        RoundedImageView image3View = (RoundedImageView) findView(R.id.image_3);
        Drawable placeholder1, placeholder2, placeholder3;
        InputFilter[] normalFilters;
        InputFilter[] expandedFilters;

        public LabelHolder(View itemView) {
            super(itemView);
            image1View.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image2View.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image3View.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The 5dp radius goes into a different argument slot for each image, so each image
            // rounds its own corners rather than all four.
            final int radius = DpAndPxUtils.dpToPx(5);
            image1View.setCornerRadius(radius, 0.0f, radius, 0.0f);
            image2View.setCornerRadius(0.0f, radius, 0.0f, 0.0f);
            image3View.setCornerRadius(0.0f, 0.0f, 0.0f, radius);

            // Each image gets its own ColorDrawable, since a Drawable instance keeps a single
            // callback and a single set of bounds.
            int placeholderColor = Color.parseColor("#fefefe");
            placeholder1 = new ColorDrawable(placeholderColor);
            placeholder2 = new ColorDrawable(placeholderColor);
            placeholder3 = new ColorDrawable(placeholderColor);

            // Built once per holder and reused on every bind: 12 characters normally, and 100 once
            // a cut text needs "..." appended.
            normalFilters = new InputFilter[]{new InputFilter.LengthFilter(12)};
            expandedFilters = new InputFilter[]{new InputFilter.LengthFilter(100)};
            itemView.setBackground(ShapeUtil.createRounded(Color.parseColor("#f8f8f8"),
                    DpAndPxUtils.dpToPx(10)));
        }

        @Override
        public void bindView(Context context, RecommendTagsWithPhoto recommendTagsWithPhoto, int position) {
            super.bindView(context, recommendTagsWithPhoto, position);
            // mediaType 2 puts the video icon at the end of the label. Any other value passes 0,
            // which clears an icon left by an earlier bind of this holder.
            labelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, recommendTagsWithPhoto.mediaType == 2 ? R.drawable.ic_tag_video : 0, 0);
            String charSequence = TextSpanEngine.getInstance(getContext3()).emojiToText("#" + recommendTagsWithPhoto.name + "#");
            labelView.setFilters(normalFilters);
            labelView.setText(charSequence);
            // The '#'-wrapped text is filtered to 12 characters, and a last character other than
            // '#' means it was cut. A 10-character name gives exactly 12 characters and keeps its
            // closing '#'. An 11-character name is cut and ends in "...".
            CharSequence c = labelView.getText();
            if (c.charAt(c.length() - 1) != '#') {
                labelView.setFilters(expandedFilters);
                labelView.setText(c + "...");
            }
            // Photos 0 to 2 of photoList, each null when the list is null or too short; with two
            // photos, image3 is null.
            String image1 = recommendTagsWithPhoto.photoList != null && recommendTagsWithPhoto.photoList.size() >= 1 ? recommendTagsWithPhoto.photoList.get(0) : null;
            String image2 = recommendTagsWithPhoto.photoList != null && recommendTagsWithPhoto.photoList.size() >= 2 ? recommendTagsWithPhoto.photoList.get(1) : null;
            String image3 = recommendTagsWithPhoto.photoList != null && recommendTagsWithPhoto.photoList.size() >= 3 ? recommendTagsWithPhoto.photoList.get(2) : null;
            // All three views go through the loader on every bind, even with a null URL, so each
            // one gets this item's URL and placeholder.
            Builder image1Builder = ImageLoaderApi.Default.fromContext(context);
            image1Builder.setUrl(image1);
            image1Builder.setPlaceholderDrawable(placeholder1);
            image1Builder.into(image1View);

            Builder image2Builder = ImageLoaderApi.Default.fromContext(context);
            image2Builder.setUrl(image2);
            image2Builder.setPlaceholderDrawable(placeholder2);
            image2Builder.into(image2View);

            Builder image3Builder = ImageLoaderApi.Default.fromContext(context);
            image3Builder.setUrl(image3);
            image3Builder.setPlaceholderDrawable(placeholder3);
            image3Builder.into(image3View);
        }
    }
}

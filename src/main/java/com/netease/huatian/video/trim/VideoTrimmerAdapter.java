/*
 * Supplies video thumbnails to a RecyclerView. addBitmap appends bitmaps one at a time, and each
 * row shows one bitmap in an ImageView whose width is a tenth of
 * VideoTrimmerUtil.THUMB_STRIP_WIDTH.
 */
package com.netease.huatian.video.trim;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.huatian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter of video thumb list
 */

public class VideoTrimmerAdapter extends RecyclerView.Adapter {

    /**
     * Kept in display order; an adapter position is an index into this list.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();

    private LayoutInflater inflater;

    public VideoTrimmerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void addBitmap(Bitmap bitmap) {
        bitmaps.add(bitmap);
        // Rebinds every row on each addition, not just the new one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only TrimmerViewHolder instances.
        TrimmerViewHolder viewHolder = ((TrimmerViewHolder) holder);
        viewHolder.thumbView.setImageBitmap(bitmaps.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView can add the view itself.
        return new TrimmerViewHolder(inflater.inflate(R.layout.video_thumb_item_layout, parent, false));
    }

    private final class TrimmerViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbView;

        TrimmerViewHolder(View itemView) {
            super(itemView);
            thumbView = ((ImageView) itemView.findViewById(R.id.thumb));
            // The thumb ImageView must have LinearLayout params in the item layout, or this cast
            // throws.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thumbView.getLayoutParams();
            // Ten thumbnails fill the strip; integer division drops any remainder, so a strip
            // width of 1005 gives 100 per thumbnail.
            layoutParams.width = VideoTrimmerUtil.THUMB_STRIP_WIDTH / 10;
            thumbView.setLayoutParams(layoutParams);
        }
    }

}

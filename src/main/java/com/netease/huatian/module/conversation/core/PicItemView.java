/*
 * Binds a picture message row from a cursor into a picture view holder, using the row's local
 * path, its JSON array of remote URLs, the friend id and the "comfirmed" send state. While that
 * state is "send", a progress percentage and the dark grayFilter are shown over the image. The
 * image comes from the local file when that file exists, otherwise from the first URL in the
 * array. A click fetches the friend's message photo list, finds this picture's position with
 * findImageIndex, and opens ImageViewerActivity at that index.
 */
package com.netease.huatian.module.conversation.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.index.ImageViewerActivity;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class PicItemView extends BaseItemViewWithUser {
    // Darkens the image while it is still being sent
    private final ColorFilter grayFilter = new ColorMatrixColorFilter(new ColorMatrix(new float[] {
            1, 0, 0, 0, -80,
            0, 1, 0, 0, -80,
            0, 0, 1, 0, -80,
            0, 0, 0, 1, 0
    }));

    public PicItemView(Context context) {
        super(context);
    }

    @Override
    public void bindContent(MsgViewHolder.BaseViewHolder holder, Cursor cursor) {
        // The holder must be a PicViewHolder, or this cast throws ClassCastException.
        bindPic((MsgViewHolder.PicViewHolder) holder, cursor);
    }

    private void bindPic(final MsgViewHolder.PicViewHolder holder, final Cursor cursor) {
        String imagePath = cursor.getString(cursor
                .getColumnIndex("image_path"));
        Boolean fromMe =  Boolean.valueOf(cursor.getString(cursor
                .getColumnIndex("from_me")));

        String imageUrl = cursor.getString(cursor
                .getColumnIndex("image_url"));
        final String friendId = cursor.getString(cursor
                .getColumnIndex("friend_id"));

        String currurl = "";

        JSONArray jsonArray = JsonUtils.toJSONArray(imageUrl);

        // An in-flight row shows its stored progress as a percentage, so 45 becomes "45%".
        if ("send".equals(cursor.getString(cursor.getColumnIndex("comfirmed")))) {
            holder.progressLayout.setVisibility(View.VISIBLE);
            int progress = cursor.getInt(cursor.getColumnIndex("image_progress"));
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressText.setText(progress + "%");
            holder.imageView.setColorFilter(grayFilter);
        } else {
            // Both overlays and the filter are cleared here, so a holder last bound to an
            // in-flight row does not keep them.
            holder.progressLayout.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
            holder.imageView.setColorFilter(null);
        }

        // An empty path or a file that no longer exists falls through to the remote URL.
        if (!TextUtils.isEmpty(imagePath)
                && (new File(imagePath)).exists()) {

            // The 161×114 dp target is converted to pixels, and the same size is passed to the
            // viewer as pre_width and pre_height.
            NetworkImageFetcher.displayImage(imagePath, holder.imageView, R.drawable.profile_dynamic_default_image2, Utils.dipToPx(getContext(), 161), Utils.dipToPx(getContext(), 114));

            currurl = imagePath;
        } else {
            currurl = JsonUtils.getStringAt(jsonArray, 0);
            NetworkImageFetcher.displayImage(currurl, holder.imageView, R.drawable.profile_dynamic_default_image2, Utils.dipToPx(getContext(), 161), Utils.dipToPx(getContext(), 114));
        }
        // The anonymous listener needs a final copy, and findImageIndex matches this exact string.
        final String finalPath = currurl;
        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SystemUtils.getScreenWidthSafe(getContext());
                float sDensity = getContext().getResources().getDisplayMetrics().density;

                Bundle bundle = new Bundle();
                // The list is fetched at click time, so it reflects the friend's messages when the
                // tap happens.
                ArrayList<Map<String, Object>> listData=MessageHelper.getMessagePhotoList(getContext(), friendId);
                int index=findImageIndex(listData, finalPath);
                L.log(MessageHelper.class,"xie image index" + index + "currurl" + finalPath);
                bundle.putInt("index", index);
                bundle.putInt("pre_width", Utils.dipToPx(getContext(), 161));
                bundle.putInt("pre_height", Utils.dipToPx(getContext(), 114));
                bundle.putString("uid", friendId);
                bundle.putString("from", "PicItemView");
                bundle.putSerializable("photos", listData);
                Intent intent = new Intent(getContext(), ImageViewerActivity.class);
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Scans for the first entry whose "url" equals currurl, so with urls a, b, c and currurl b it
     * returns 1. With no match or an empty list it returns 0, and the viewer opens at the first
     * photo.
     */
    public int findImageIndex(ArrayList<Map<String,Object>> listData,String currurl){
        int ret = 0;
        for(int i =0 ; i < listData.size() ; i++) {
            Map<String,Object> map = listData.get(i);
            Object url = map.get("url");
            if(currurl.equals(url)){
                ret = i;
                break;
            }
        }
        return ret;
    }
}

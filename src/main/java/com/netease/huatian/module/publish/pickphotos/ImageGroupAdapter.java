/*
 * Binds a list of image groups to album rows in a list view. Each row shows the group's first
 * image as a cover, its directory name, its image count and a marker when it is the selected
 * group. The constructor builds a placeholder bitmap and hands it to one image fetcher that all
 * rows share. The selected group is compared with ImageGroup.equals, so any group with the same
 * directory path is marked. setSelectedGroup only stores the group and does not redraw any rows.
 */
package com.netease.huatian.module.publish.pickphotos;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;

public class ImageGroupAdapter extends BaseAdapter {

    private Context context;

    /**
     * Kept by reference, so getCount and getView always read the caller's current list.
     */
    private ArrayList<ImageGroup> groups;

    private ImageGroup selectedGroup;

    private NetworkImageFetcher imageFetcher;

    public void setSelectedGroup(ImageGroup selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    public class ViewHolder {
        public ImageView albumCover;
        public ImageView choosedIcon;
        public TextView albumName;
        public TextView albumSize;
    }

    public ImageGroupAdapter(Context context, ArrayList<ImageGroup> groups) {
        this.context = context;
        this.groups = groups;

        // The default profile drawable, scaled to the pixel size that Utils.dipToPx returns for 80
        // dp, becomes the fetcher's fallback image for rows whose cover is not yet loaded.
        Bitmap bitmap = ImgUtils.scaleBitmap(ImgUtils.decodeResourceSafe(context.getResources(),
                R.drawable.default_profile_photo), Utils.dipToPx(this.context, 80), Utils.dipToPx(this
                        .context, 80));
        imageFetcher = new NetworkImageFetcher(this.context, bitmap);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell the groups apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new rows are inflated and have their child views looked up; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.image_group_list_item_layout,
                    null);
            viewHolder.albumCover = (ImageView) convertView.findViewById(R.id.album_cover);
            viewHolder.albumName = (TextView) convertView.findViewById(R.id.album_name);
            viewHolder.albumSize = (TextView) convertView.findViewById(R.id.album_size);
            viewHolder.choosedIcon = (ImageView) convertView.findViewById(R.id.choosed_icon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageGroup item = groups.get(position);
        // getFirstImage returns null for an empty group, so every group in the list needs at least
        // one image.
        imageFetcher.display(item.getFirstImage().getPath(),
                viewHolder.albumCover);
        viewHolder.albumName.setText(item.getDirName());
        // The count is formatted into a string resource; for example, a group of 12 images passes
        // 12.
        viewHolder.albumSize.setText(context.getString(R.string.count_of_pictures,
                item.getImageCount()));
        // Visibility is set in both branches because a recycled row may still show the marker from
        // an earlier position. INVISIBLE keeps the icon's space, so the row layout does not shift.
        if (selectedGroup != null && selectedGroup.equals(item)) {
            viewHolder.choosedIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.choosedIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}

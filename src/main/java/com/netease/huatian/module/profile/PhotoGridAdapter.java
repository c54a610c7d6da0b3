/*
 * Adapts a list of JSONPhotoBean into grid cells of at most eight, loading real photos through the
 * image loader and showing fixed drawables for the sentinel URLs "invite", "has_invited",
 * "add_img" and "more_img". The total photo count comes separately through setPhotoCount,
 * independent of the list size. When that count exceeds seven or eight (depending on
 * showSevenPhotos), cell 7 gets a text mask with how many photos remain beyond it.
 */
package com.netease.huatian.module.profile;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.jsonbean.JSONPhotoBean;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    private Context context;
    // 图片列表
    List<JSONPhotoBean> photos;
    /**
     * Chooses whether the overflow threshold is 7 or 8 photos; it also sets the base that the
     * surplus count is measured from.
     */
    private boolean showSevenPhotos = false;
    private int imageSize;
    /**
     * Total photos the owner has, set by setPhotoCount; it can exceed the list size and stays 0
     * until set.
     */
    private int photoCount = 0;

    public PhotoGridAdapter(Context context, boolean showSevenPhotos, List<JSONPhotoBean> photos) {
        this.context = context;
        this.photos = photos;
        this.showSevenPhotos = showSevenPhotos;
        imageSize = DpAndPxUtils.dpToPx(81.0F);
    }

    private int getPhotoCount() {
        return photoCount;
    }

    /**
     * True when the total count is strictly greater than index: a count of 8 is above 7 but not
     * above 8.
     */
    private boolean isPhotoCountAbove(int index) {
        if (getPhotoCount() <= index) {
            return false;
        }
        return true;
    }

    public boolean isMorePhotoPosition(int position) {
        // Only position 7, the last of the eight cells, can become the "more" cell; with
        // showSevenPhotos it needs a count above 7, otherwise above 8.
        return isPhotoCountAbove(showSevenPhotos ? 7 : 8) && position == 7;
    }

    protected void loadPhoto(final ImageView dst, final String url, final boolean isUnLock) {
        // An empty URL makes no request and leaves the ImageView as it is.
        if (!TextUtils.isEmpty(url)) {
            Builder builder = ImageLoaderApi.Default.fromContext(context);
            builder.setUrl(url);
            // Photos that are not unlocked are requested as thumbnails.
            builder.setThumbnail(!isUnLock);
            builder.setFallbackResId(R.drawable.default_profile_photo);
            // Both sides use imageSize, the 81 dp converted to pixels in the constructor.
            builder.setSize(imageSize, imageSize);
            builder.setCenterCrop(true);
            builder.into(dst);
        }
    }

    @Override
    public int getCount() {
        if (photos == null) {
            return 0;
        }
        int size = photos.size();
        // Caps the grid at eight cells however long the list is.
        if (size > 8) {
            return 8;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // Standard holder reuse: a new cell is inflated and its views cached in the tag; a
        // recycled one reads them back.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.image_grid_item, null);
            holder.photoView = (ImageView) view.findViewById(R.id.photo);
            holder.addPhotoView = (ImageView) view.findViewById(R.id.add_photo_iv);
            holder.maskView = ((TextView) view.findViewById(R.id.mask));
            holder.lockIconView = ((ImageView) view.findViewById(R.id.lock_icon));
            holder.playIconView = ((ImageView) view.findViewById(R.id.iv_play));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        JSONPhotoBean photoBean = photos.get(position);
        String url = photoBean.getUrl();

        // The two invite sentinels return early with fixed drawables, so they skip the lock, play
        // and mask logic below.
        if ("invite".equals(url)) {
            holder.photoView.setImageResource(R.drawable.invite_upload_img);
            holder.addPhotoView.setVisibility(View.GONE);
            holder.lockIconView.setVisibility(View.GONE);
            holder.playIconView.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.INVISIBLE);
            return view;
        } else if ("has_invited".equals(url)) {
            holder.photoView.setImageResource(R.drawable.has_invite_upload_img);
            holder.addPhotoView.setVisibility(View.GONE);
            holder.lockIconView.setVisibility(View.GONE);
            holder.playIconView.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.INVISIBLE);
            return view;
        }

        boolean isUnLock = photoBean.isUnlock();
        // The lock icon is reset before the branches so a recycled cell does not keep an earlier
        // photo's lock; only real photos turn it back on when locked.
        holder.lockIconView.setVisibility(View.GONE);
        if ("add_img".equals(url)) {
            holder.addPhotoView.setVisibility(View.VISIBLE);
        } else if ("more_img".equals(url)) {
            holder.photoView.setImageResource(R.drawable.more_photo);
            holder.addPhotoView.setVisibility(View.GONE);
        } else {
            holder.addPhotoView.setVisibility(View.GONE);
            loadPhoto(holder.photoView, url, isUnLock);
            holder.lockIconView.setVisibility(isUnLock ? View.GONE : View.VISIBLE);
        }

        // The play icon appears only for photo type "2".
        if ("2".equals(photoBean.getPhotoType())) {
            holder.playIconView.setVisibility(View.VISIBLE);
        } else {
            holder.playIconView.setVisibility(View.GONE);
        }

        int index = showSevenPhotos ? 7 : 8;
        // The mask cell hides the lock and play icons set above, since the count text covers the
        // photo.
        if (isMorePhotoPosition(position)) {
            holder.lockIconView.setVisibility(View.GONE);
            holder.playIconView.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.VISIBLE);
            // Surplus counts photos beyond the threshold: with showSevenPhotos false and a total
            // of 25, it is 25 − 8 = 17.
            int surplus = getPhotoCount() - index;
            String sourceString = String.format(context.getResources().getString(R.string.profile_more_photo), surplus);
            SpannableString numString = new SpannableString(sourceString);
            // The 12 dip size span starts at index 1 and covers as many characters as the surplus
            // has digits; 17 has two digits, so it spans indices 1 to 3. This assumes the
            // formatted number starts at index 1 of the resource string.
            if (surplus > 99) {
                AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(12, true);
                numString.setSpan(sizeSpan1, 1, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (surplus > 9) {
                AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(12, true);
                numString.setSpan(sizeSpan2, 1, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                AbsoluteSizeSpan sizeSpan3 = new AbsoluteSizeSpan(12, true);
                numString.setSpan(sizeSpan3, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            holder.maskView.setText(numString);
        } else {
            holder.maskView.setVisibility(View.INVISIBLE);
        }

        return view;

    }

    class ViewHolder {
        ImageView photoView;
        ImageView addPhotoView;
        TextView maskView;
        ImageView lockIconView;
        ImageView playIconView;
    }
}

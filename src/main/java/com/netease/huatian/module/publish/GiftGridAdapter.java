/*
 * Shows a list of gift items as RecyclerView cells, each with an icon and a count. An item whose
 * gift icon string equals "send_gift" is drawn as a fixed entry with a static image and no count.
 * Every other item gets its icon loaded from a URL and shows its count. A click on a cell is
 * passed by position to an optional listener, which can be set after construction. The list given
 * to the constructor is kept as is, returned by getGiftItems and sized by getItemCount.
 */
package com.netease.huatian.module.publish;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.jsonbean.JSONFriendSumGift;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.Utils;

import java.util.List;

public class GiftGridAdapter extends RecyclerView.Adapter<GiftGridAdapter.ProfileGiftHolder>{
    private Context context;
    private List<JSONFriendSumGift.GiftDataItem> giftItems;
    private OnGiftItemClickListener clickListener;
    /**
     * The list is stored by reference, so the caller must keep it non-null and notify the adapter
     * after changing it.
     */
    public GiftGridAdapter(Context context, List<JSONFriendSumGift.GiftDataItem> giftItems) {
        this.context = context;
        this.giftItems = giftItems;
    }
    /**
     * Passing null is allowed: the click handler checks the field when the click happens and then
     * does nothing.
     */
    public void setOnGiftItemClickListener(OnGiftItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class ProfileGiftHolder extends RecyclerView.ViewHolder {

        /** 礼物图标 */
        public final ImageView iconView;

        /** 礼物数量 */
        public final TextView countView;

        public ProfileGiftHolder(View view) {
            super(view);

            iconView = (ImageView) view.findViewById(2131297254);
            countView = (TextView) view.findViewById(2131297268);
        }
    }

    @Override
    public ProfileGiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProfileGiftHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(ProfileGiftHolder holder, int position) {
        bindGift(holder, position);
    }

    /**
     * The id is the position itself, so an item's id changes when items are inserted or removed
     * before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    public ProfileGiftHolder createProfileGiftHolder(ViewGroup parent, int viewType) {
        ProfileGiftHolder holder = null;

        // The layout is inflated with no parent, so the root's layout params from the XML are not
        // resolved against the RecyclerView.
        View v = LayoutInflater.from(context).inflate(2131427825, null);
        holder = new ProfileGiftHolder(v);
        return holder;
    }

    public void bindGift(final ProfileGiftHolder holder, final int position) {
        JSONFriendSumGift.GiftDataItem item = giftItems.get(position);
        // TextUtils.equals tolerates a null icon, which simply takes the URL branch below.
        if(TextUtils.equals(item.gift.icon, "send_gift")) {
            holder.countView.setText("");
            ImageLoaderApi.Default.display(holder.iconView);
            holder.iconView.setImageResource(2131232192);
        } else {
            // For example, a count of 3 shows as "X3".
            holder.countView.setText("X" + item.count);
            // 62 dp is converted to pixels and used for both sides, giving a square load request.
            int width = Utils.dipToPx(context, 62.0F), height = width;
            ImageLoaderApi.Default.fromContext(context)
                    .setUrl(item.gift.icon)
                    .setPlaceholderId(2131231829)
                    .setSize(width, height)
                    .setAnimated(false)
                    .into(holder.iconView);
        }
        // Each bind replaces the cell's listener, and the position captured is the one from this
        // bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onGiftItemClick(position);
                }
            }
        });
    }

    public List<JSONFriendSumGift.GiftDataItem> getGiftItems() {
        return giftItems;
    }

    @Override
    public int getItemCount() {
        return giftItems.size();
    }

    public interface OnGiftItemClickListener {
        void onGiftItemClick(int position);
    }
}

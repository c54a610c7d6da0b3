/*
 * Shows recent visitors' avatars, at most five of them, followed by a single "more" cell when
 * there are more than five.
 */
package com.netease.huatian.module.fate;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.jsonbean.JSONVisitor;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;

public class RecommendVisitorAdapter extends BaseQuickAdapter<JSONVisitor.Visitor,BaseViewHolder> {
    public RecommendVisitorAdapter() {
        super(R.layout.group_avatar_item);
    }

    @Override
    public int getItemCount() {
        // Example: 8 visitors give 6 cells, with positions 0–4 as avatars and position 5 as
        // "more"; 5 visitors give exactly 5 cells and no "more" cell.
        return getData().size()>5?6:getData().size();
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONVisitor.Visitor item) {
        int position = helper.getAdapterPosition();
        // Both visibilities are set on every bind because recycled holders keep the state from
        // their previous position.
        if(position>=5){
            helper.setVisible(R.id.group_avatar,false);
            helper.setVisible(R.id.visitor_more,true);
        }else {
            helper.setVisible(R.id.visitor_more,false);
            helper.setVisible(R.id.group_avatar,true);
            ImageView imageView = (ImageView) helper.getView(R.id.group_avatar);
            String avatarUrl = item.avatar;
            // The avatar is loaded as a 40dp square, center-cropped, with a default avatar as
            // fallback.
            int size = DpAndPxUtils.dpToPx(40.0F);
            Builder builder = ImageLoaderApi.Default.fromUrl(avatarUrl);
            builder.setSize(size, size);
            builder.setCenterCrop(true);
            builder.setFallbackResId(R.drawable.recommed_visitor_default_avatar);
            builder.into(imageView);
        }
    }
}

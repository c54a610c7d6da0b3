/*
 * Bundles a message item view, its view holder and a LEFT or RIGHT side into one immutable triple
 * whose three final fields are set once by the constructor.
 */
package com.netease.huatian.module.conversation.item;

import com.netease.huatian.module.conversation.core.BaseItemView;
import com.netease.huatian.module.conversation.core.MsgViewHolder;

public class ItemCollection {
    public static enum ItemType {
        LEFT,
        RIGHT
    }

    public final BaseItemView itemView;

    public final MsgViewHolder.BaseViewHolder viewHolder;

    public final ItemType type;

    public ItemCollection(BaseItemView itemView, MsgViewHolder.BaseViewHolder viewHolder, ItemType type) {
        this.itemView = itemView;
        this.viewHolder = viewHolder;
        this.type = type;
    }
}

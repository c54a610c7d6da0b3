/*
 * Binds love-wall header cards whose items are either god-views entries or newest/hot topics, all
 * sharing one item layout. convert picks a binder by item class and, for topics, by type. Each
 * binder sets the card's background, corner image and corner label, then shows the matching one of
 * two content containers and fills it. Long text goes through setTextWithEllipsis, which sets
 * styled text and trims it after the first layout pass. Avatars load through the image loader with
 * a round radius of 45 dp and a placeholder.
 */
package com.netease.huatian.module.square.adapter;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.jsonbean.JSONLoveWallHeader;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.TextSpanEngine;

import java.util.List;

public class LoveWallHeaderAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    public LoveWallHeaderAdapter() {
        super(R.layout.love_wall_header_item);
    }

    /**
     * Sets the text at once, then waits for one layout pass so that the TextView's Layout exists.
     * The listener removes itself first, so it runs a single time per call.
     */
    private void setTextWithEllipsis(Context context, String content, final TextView textView) {
        TextSpanEngine textSpanEngine = TextSpanEngine.getInstance(context);
        CharSequence spannable = textSpanEngine.toSpannableForView(content, textView);
        textView.setText(spannable);

        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                CharSequence text = textView.getText();
                Layout layout = textView.getLayout();
                int lineVisibleEnd = layout.getLineVisibleEnd(
                                textView.getMaxLines() - 1);

                // Text running past that point is cut and dotted. With a line end of 40 and 60
                // characters, characters 0 to 38 are kept and "..." is added, giving 42
                // characters. A line end of 0 leaves the text unchanged.
                if (text.length() > lineVisibleEnd && lineVisibleEnd > 0) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(text.subSequence(0, lineVisibleEnd - 1)).append("...");
                    textView.setText(ssb);
                }
            }
        });
    }

    private void bindGodViewsItem(BaseViewHolder holder, JSONLoveWallHeader.GodViewsItem item) {
        holder.setVisible(R.id.love_wall_god_views_item, true);
        holder.setVisible(R.id.love_wall_newest_or_hot_item, false);

        // 大神吐槽
        holder.setImageResource(R.id.img_bg, R.drawable.love_wall_god_views_bg);
        holder.setImageResource(R.id.img_corner, R.drawable.love_wall_god_views_corner);
        holder.setText(R.id.corner_text, R.string.love_wall_god_views);


        // A missing topic clears the title, so a recycled row does not keep the previous item's
        // title.
        if (item.topic != null) {
            holder.setText(R.id.god_views_title, item.topic.title);
        } else {
            holder.setText(R.id.god_views_title, "");
        }
        final TextView textView = holder.getView(R.id.god_views_content);
        setTextWithEllipsis(mContext, item.content, textView);


        holder.setText(R.id.god_views_like, mContext.getString(R.string.love_wall_get_praise, item.praiseCount));

        int defaultId;

        // The avatar placeholder is the round default logo when there is no user, the man's
        // default when sex is 1, and the woman's default for any other sex value. An empty avatar
        // URL shows that placeholder without a network load.
        if (null == item.user) {
            holder.setImageResource(R.id.god_views_avatar, R.drawable.defalt_logo_round);
        } else {
            if (1 == item.user.sex) {
                defaultId = R.drawable.base_avatar_default_bg;
            } else {
                defaultId = R.drawable.base_avatar_default_woman_bg;
            }
            String avatar = !TextUtils.isEmpty(item.user.avatar) ? item.user.avatar : "";
            if (!TextUtils.isEmpty(avatar)) {
                ImageView imageView = holder.getView(R.id.god_views_avatar);
                Builder builder = ImageLoaderApi.Default.fromContext(mContext);
                builder.setUrl(avatar);
                builder.setPlaceholderId(defaultId);
                builder.setRoundRadius(DpAndPxUtils.dpToPx(45));
                builder.into(imageView);
            } else {
                holder.setImageResource(R.id.god_views_avatar, defaultId);
            }

        }
    }



    private void bindHotTopic(BaseViewHolder holder, JSONLoveWallHeader.NewOrHotTopic item) {
        holder.setImageResource(R.id.img_bg, R.drawable.love_wall_hot_bg);
        holder.setImageResource(R.id.img_corner, R.drawable.love_wall_hot_corner);
        holder.setText(R.id.corner_text, R.string.love_wall_hot);
        bindItemVisibility(holder);
        bindTopicContent(holder, item);
    }

    private void bindTopicContent(BaseViewHolder holder, JSONLoveWallHeader.NewOrHotTopic item) {
        final TextView textView = holder.getView(R.id.newest_or_hot_content);
        setTextWithEllipsis(mContext, item.title, textView);

        // A view count of 0 or less shows an invitation text instead of a count.
        if (item.viewCount > 0) {
            holder.setText(R.id.publish_count,
                    mContext.getString(R.string.love_wall_publish_view_count, item.viewCount));
        } else {
            holder.setText(R.id.publish_count, R.string.love_wall_looking_forward_your_views);
        }

        List<String> avatars = item.randomAvatars;
        // Up to three avatar views are filled in order. With two URLs, avatar1 and avatar2 load
        // them and avatar3 is set to GONE; URLs beyond the third are ignored.
        if (null != avatars && avatars.size() > 0) {
            ImageView[] avatarViews = new ImageView[3];

            avatarViews[0] = holder.getView(R.id.avatar1);
            avatarViews[1] = holder.getView(R.id.avatar2);
            avatarViews[2] = holder.getView(R.id.avatar3);

            for (int i = 0; i < 3; ++i) {
                if (item.randomAvatars != null && item.randomAvatars.size() > i) {
                    avatarViews[i].setVisibility(View.VISIBLE);
                    Builder builder = ImageLoaderApi.Default.fromContext(mContext);
                    builder.setUrl(item.randomAvatars.get(i));
                    builder.setPlaceholderId(R.drawable.defalt_logo_round);
                    builder.setRoundRadius(DpAndPxUtils.dpToPx(45));
                    builder.into(avatarViews[i]);
                } else {
                    avatarViews[i].setVisibility(View.GONE);
                }
            }
        } else {
            // With no URLs, the first slot shows the default logo, and setGone with false hides
            // the other two.
            holder.setImageResource(R.id.avatar1, R.drawable.defalt_logo_round);
            holder.setGone(R.id.avatar2, false);
            holder.setGone(R.id.avatar3, false);
        }
    }

    /**
     * Both topic binders use this to show the topic container and hide the god-views one, the
     * reverse of what bindGodViewsItem sets.
     */
    private void bindItemVisibility(BaseViewHolder holder) {
        holder.setVisible(R.id.love_wall_god_views_item, false);
        holder.setVisible(R.id.love_wall_newest_or_hot_item, true);
    }

    private void bindNewestTopic(BaseViewHolder holder, JSONLoveWallHeader.NewOrHotTopic item) {
        holder.setImageResource(R.id.img_bg, R.drawable.love_wall_newest_bg);
        holder.setImageResource(R.id.img_corner, R.drawable.love_wall_newest_corner);
        holder.setText(R.id.corner_text, R.string.love_wall_newest);
        bindItemVisibility(holder);
        bindTopicContent(holder, item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items of any other class are not bound, so the row keeps whatever it showed before.
        if (item instanceof JSONLoveWallHeader.GodViewsItem) {
            // 大神吐槽
            bindGodViewsItem(helper, (JSONLoveWallHeader.GodViewsItem) item);
        } else if (item instanceof JSONLoveWallHeader.NewOrHotTopic) {
            JSONLoveWallHeader.NewOrHotTopic topic = (JSONLoveWallHeader.NewOrHotTopic) item;

            // Type 0 is bound as newest; every other type value is bound as hot.
            if (topic.type == 0) {
                // 最新观点
                bindNewestTopic(helper, topic);
            } else {
                // 热点
                bindHotTopic(helper, topic);
            }
        }
    }
}

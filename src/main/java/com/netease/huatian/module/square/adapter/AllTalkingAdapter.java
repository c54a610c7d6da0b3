/*
 * Binds a list of recommended topic tags to list rows, each showing the tag name wrapped in hash
 * marks over a background image loaded from the tag's URL. setRecommendTags swaps in the list that
 * getCount, getItem and getView all read. getView inflates a row once, caches its views in an
 * AllTalkingViewHolder stored as the view's tag, and rebinds that holder on each later call.
 */
package com.netease.huatian.module.square.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.netease.huatian.R;
import com.netease.huatian.jsonbean.JSONNewSquareTopic;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.view.EllipsizingTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AllTalkingAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private TextSpanEngine textSpanEngine;

    private List<JSONNewSquareTopic.RecommendTag> recommendTags = new ArrayList<>();

    /**
     * A null context leaves context, inflater and textSpanEngine unset, and getView then returns
     * null for every position.
     */
    public AllTalkingAdapter(Context context) {
        if (context == null) {
            return;
        }
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        textSpanEngine = TextSpanEngine.getInstance(context);
    }

    /**
     * Keeps the given list itself rather than a copy, and a null list keeps the current one.
     * Notifying observers of the change is left to the caller.
     */
    public void setRecommendTags(List<JSONNewSquareTopic.RecommendTag> items) {
        if (items == null) {
            return;
        }
        this.recommendTags = items;
    }

    @Override
    public int getCount() {
        return recommendTags.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            return null;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.square_all_talking_list_item, parent, false);
            convertView.measure(0, 0);
            AllTalkingViewHolder holder = new AllTalkingViewHolder();
            holder.background = (ImageView) convertView.findViewById(R.id.square_all_talking_list_item_bg);
            holder.text = (EllipsizingTextView) convertView.findViewById(R.id.square_all_talking_list_item_text);
            holder.rightStub = convertView.findViewById(R.id.square_all_talking_list_item_right_stub);
            holder.text.setMaxLines(2);
            holder.text.setEllipsizingCount(3);
            convertView.setTag(holder);
        }

        // A recycled view whose tag is not this holder type is returned as it is, without binding.
        if (!(convertView.getTag() instanceof AllTalkingViewHolder) ||
                !(getItem(position) instanceof JSONNewSquareTopic.RecommendTag)) {
            return convertView;
        }

        AllTalkingViewHolder holder = (AllTalkingViewHolder) convertView.getTag();
        JSONNewSquareTopic.RecommendTag item = (JSONNewSquareTopic.RecommendTag) getItem(position);

        // The name is wrapped as #name#, so a tag named abc shows as #abc#. When the span engine
        // is present, it turns that string into a Spannable.
        if (textSpanEngine != null) {
            holder.text.setText(textSpanEngine.toSpannable(
                    String.format(Locale.CHINA, "#%s#", item.name)));
        } else {
            holder.text.setText(String.format(Locale.CHINA, "#%s#", item.name));
        }
        ViewGroup.LayoutParams layoutParams = holder.background.getLayoutParams();
        String url = item.backgroundUrl;
        Builder builder = ImageLoaderApi.Default.fromContext(context);
        builder.setUrl(url);
        builder.setPlaceholderId(R.drawable.square_all_talking_list_item_bg_default);
        // The image is requested at the background view's layout size and cropped to fill it, with
        // the default drawable shown until it arrives.
        builder.setSize(layoutParams.width, layoutParams.height);
        builder.setCenterCrop(true);
        builder.into(holder.background);
        // Holds a visibility value: the spacer right of the item is hidden only on the last row.
        // With five tags, position 4 gets GONE and positions 0 to 3 get VISIBLE.
        int marginRight = position == getCount() - 1 ? View.GONE : View.VISIBLE;
        holder.rightStub.setVisibility(marginRight);

        return convertView;
    }

    public static class AllTalkingViewHolder {
        ImageView background;
        EllipsizingTextView text;
        View rightStub;
    }
}

/*
 * Shows a page of up to six text tags from a list in an inflated grid of two rows by three cells.
 * setData keeps the list, resets the offset and draws the first page. Each later updateTags call
 * shows the next six tags, wrapping to the start after the last page. Tapping a tag records a
 * tracking event and opens TagTrendFragment for that tag.
 */
package com.netease.huatian.module.index.view;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.module.profile.TagTrendFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.TextSpanEngine;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendTagLayout extends LinearLayout {
    /**
     * Index in data of the tag placed in the first cell by the next updateTags call.
     */
    private int tagOffset;
    private ArrayList<String> data;

    public RecommendTagLayout(Context context) {
        super(context);
        init();
    }

    public RecommendTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecommendTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        tagOffset = 0;
        LayoutInflater.from(getContext()).inflate(R.layout.recommend_tag_layout, this);
    }

    /**
     * Needs setData to have run first, because data.size() is read with no null check.
     */
    public void updateTags() {
        for (int i = 0; i < 6; ++i) {
            if (tagOffset + i < data.size()) {
                // Cell ids follow tag + row + column, so i = 4 gives row 1, column 1 and "tag11".
                // getIdentifier returns 0 for an id that doesn't exist, and that cell is skipped.
                int id = getResources().getIdentifier("tag" + i / 3 + i % 3, "id",
                        getContext().getPackageName());
                if (id != 0) {
                    // 显示tag
                    findViewById(id).setVisibility(View.VISIBLE);
                    // Captured as final so the click listener keeps this cell's tag.
                    final String tag = data.get(tagOffset + i);
                    // The tag is wrapped in '#', passed through emojiToText, then set under a
                    // six-character length filter.
                    String charSequence = TextSpanEngine.getInstance(getContext())
                            .emojiToText("#" + data.get(tagOffset + i) + "#");
                    ((TextView) findViewById(id))
                            .setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                    ((TextView) findViewById(id)).setText(charSequence);
                    // A last character other than '#' means the filter cut the text, so the filter
                    // is widened to 100 and "..." is appended. Example: "#abcdef#" is cut to
                    // "#abcde" and shown as "#abcde...".
                    CharSequence c = ((TextView) findViewById(id)).getText();
                    if (c.charAt(c.length() - 1) != '#') {
                        ((TextView) findViewById(id))
                                .setFilters(new InputFilter[]{
                                        new InputFilter.LengthFilter(100)});
                        ((TextView) findViewById(id)).setText(((TextView) findViewById(id))
                                .getText() + "...");
                    }
                    findViewById(id).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("tag", tag);
                            AnchorUtil.trackEvent("app_index_tagarea", map);
                            Intent intent = TagTrendFragment.getStartIntent(getContext(), tag, "#"
                                    + tag + "#");
                            getContext().startActivity(intent);
                        }
                    });
                }
                // The divider uses the same row and column suffix and is shown along with its tag.
                id = getResources().getIdentifier("tag_divider_" + i / 3 + i % 3, "id",
                        getContext().getPackageName());
                if (id != 0) {
                    findViewById(id).setVisibility(View.VISIBLE);
                }
            } else {
                // 隐藏没有数据的tag
                int id = getResources().getIdentifier("tag" + i / 3 + i % 3, "id",
                        getContext().getPackageName());
                if (id != 0) {
                    // INVISIBLE rather than GONE keeps the space of empty cells, so filled cells
                    // keep their places.
                    findViewById(id).setVisibility(View.INVISIBLE);
                }
                id = getResources().getIdentifier("tag_divider_" + i / 3 + i % 3, "id",
                        getContext().getPackageName());
                if (id != 0) {
                    findViewById(id).setVisibility(View.INVISIBLE);
                }
            }
        }
        // The second row, tags_row1, is needed only when this page has a fourth tag; GONE also
        // removes its height.
        if (tagOffset + 3 < data.size()) {
            // 显示第二排tag
            findViewById(R.id.tags_row1).setVisibility(View.VISIBLE);
        } else {
            // 隐藏第二排tag
            findViewById(R.id.tags_row1).setVisibility(View.GONE);
        }
        // Advance a page or wrap. With 10 tags, offset 0 shows tags 0 to 5 and becomes 6. The next
        // call shows 6 to 9 with two empty cells, and since 12 >= 10 the offset returns to 0.
        if (tagOffset + 6 >= data.size()) {
            tagOffset = 0;
        } else {
            tagOffset += 6;
        }
    }

    public ArrayList<String> getData() {
        return data;
    }

    /**
     * Resets the offset so the first page shows at once; the list is kept by reference, not
     * copied.
     */
    public void setData(ArrayList<String> data) {
        RecommendTagLayout.this.data = data;
        tagOffset = 0;
        updateTags();
    }

}

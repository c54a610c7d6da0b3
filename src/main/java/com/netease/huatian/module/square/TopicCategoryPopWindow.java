/*
 * A popup that lists topic sections in a grid and tracks which one is selected. setSections fills
 * a list owned by the window, and the adapter reads that list directly. The grid and adapter are
 * made when the base class asks for the content view, through setupViews. Until then setSections
 * only stores data. A tap on a cell notifies the listener, dismisses the popup, and moves the
 * highlight to that cell.
 */
package com.netease.huatian.module.square;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.view.BaseCornerPopWindow;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.jsonbean.JSONSquareSectionList;

import java.util.ArrayList;
import java.util.List;

public class TopicCategoryPopWindow extends BaseCornerPopWindow {
    class TopicCategoryAdapter extends BaseAdapter {
        /**
         * Starts at 0, so the first section is highlighted until a tap; it is not reset when the
         * sections change.
         */
        private int selectedPosition = 0;

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public JSONSquareSectionList.Section getItem(final int position) {
            return sections.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.square_topic_title_item, null);
            }

            final JSONSquareSectionList.Section section = getItem(position);
            TextView sectionText = (TextView) convertView.findViewById(R.id.topic_title_tv);

            if (selectedPosition == position) {
                sectionText.setSelected(true);
            } else {
                sectionText.setSelected(false);
            }

            sectionText.setText(section.name);

            // Set on every bind so the listener captures this cell's position and section.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, section);
                    }

                    // The listener runs before the popup is dismissed. The highlight and refresh
                    // follow, so the new selection shows the next time the popup opens.
                    dismiss();
                    selectedPosition = position;
                    adapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position, JSONSquareSectionList.Section section);
    }

    private GridView gridView;
    private TopicCategoryAdapter adapter;
    private List<JSONSquareSectionList.Section> sections = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public TopicCategoryPopWindow(final Context context) {
        super(context);
    }

    @Override
    protected int calculateWidth(final View view) {
        // The popup is 55 dp narrower than the width the base class computes.
        return super.calculateWidth(view) - DpAndPxUtils.dpToPx(55);
    }

    @Override
    protected View createContentView(final LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.square_topic_pop_window, null);

        setupViews(root);

        return root;
    }

    @Override
    protected void configureWindow(final PopupWindow window) {
        super.configureWindow(window);

        // Touches outside the window do not dismiss it; a tap on the square_topic_item_ll area
        // does that in setupViews.
        window.setOutsideTouchable(false);
    }

    private void setupViews(final View root) {
        gridView = (GridView) root.findViewById(R.id.topic_pop_item_gv);
        adapter = new TopicCategoryAdapter();
        gridView.setAdapter(adapter);

        View itemsLayout = root.findViewById(R.id.square_topic_item_ll);
        itemsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
    }

    /**
     * With clear false the new sections are appended to the current ones. sections must be
     * non-null, since addAll is called on it. The grid is refreshed only once the adapter exists.
     */
    public void setSections(final List<JSONSquareSectionList.Section> sections, boolean clear) {
        if (clear) {
            this.sections.clear();
        }

        this.sections.addAll(sections);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the window's own list, not a copy.
     */
    public List<JSONSquareSectionList.Section> getSections() {
        return sections;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
}

/*
 * Renders impression tags as lines of views, extending TagFlowLayout with its own line limit, tag
 * view and state reset. addNextLine returns null once tagIndex reaches the number of items, or in
 * summary mode after three lines; in detail mode the first two tags are drawn larger. Tags whose
 * item is an ImpressionItem get a checkbox toggled by tapping the tag, and each change is passed
 * with its index to the onSelectedChangeListener. setIsImpressionDetail switches the spacing and
 * clears the views, rebuilding at once only if the view already has a measured width.
 */
package com.netease.huatian.module.profile.tag;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.utils.Utils;

public class ImpressionView extends TagFlowLayout {
	public ImpressionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected LinearLayout addNextLine() {
		if (tagIndex >= tagItems.length) {
			return null;
		} else {
			// Starting from the -1 set in applyState, calls at -1, 0 and 1 add lines, and the call
			// at 2 returns null, so summary mode shows at most three lines.
			if (lineIndex > 1 && !isImpressionDetail) {
				return null;
			}
			LinearLayout nextLine = createLine(usedWidth);
			// Only lines after the first get top padding, giving linePadding between lines but
			// none above the first.
			if (lineIndex != -1) {
				nextLine.setPadding(0, linePadding, 0, 0);
			}
			addView(nextLine);
			lineIndex++;
			return nextLine;
		}
	}

	@Override
	protected void layoutByType() {
		resetState();
		applyState();
	}

	@Override
	protected View createTagView(final int index) {
		View tag = LayoutInflater.from(getContext()).inflate(
				R.layout.friend_impression_tag_item, null);
		TextView title = (TextView) tag.findViewById(R.id.tag_text);
		TextView hotText = (TextView) tag.findViewById(R.id.count_text);
		final CheckBox checkBox = (CheckBox) tag.findViewById(R.id.is_selected);

		title.setText(tagItems[index].getText());

		// getRightIcon is used as the count shown in the badge.
		int count = tagItems[index].getRightIcon();

		// A count above one shows the badge. Otherwise the title takes the single-piece background
		// and its own padding, and the badge is hidden.
		if (count > 1) {
			hotText.setVisibility(View.VISIBLE);
			hotText.setText(String.valueOf(count));
		} else {
			title.setBackgroundResource(R.drawable.friend_impression_tag_single);
			title.setPadding(Utils.dipToPx(getContext(), 12.0F), 0,
					Utils.dipToPx(getContext(), 8.0F), 0);
			hotText.setVisibility(View.GONE);
		}

		// In detail mode the first two tags override the styling above with the large backgrounds,
		// 14 sp text and wider padding. The title background still depends on whether the badge
		// shows.
		if (index < 2 && isImpressionDetail) {
			title.setBackgroundResource(count > 1 ? R.drawable.friend_impression_tag_large_left
					: R.drawable.friend_impression_tag_large_single);
			hotText.setBackgroundResource(R.drawable.friend_impression_tag_large_right);
			title.setTextSize(14);
			title.setTextColor(Color.parseColor("#8487c9"));
			title.setPadding(Utils.dipToPx(getContext(), 14.0F), 0,
					Utils.dipToPx(getContext(), 8.0F), 0);
			hotText.setTextSize(14);
			hotText.setTextColor(Color.parseColor("#8487c9"));
			hotText.setPadding(Utils.dipToPx(getContext(), 4.0F), 0,
					Utils.dipToPx(getContext(), 4.0F), 0);
		}

		if (tagItems[index] instanceof ImpressionItem) {
			checkBox.setVisibility(View.VISIBLE);
			if (((ImpressionItem) tagItems[index]).isSelected()) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			// Tapping anywhere on the tag only flips the checkbox, so the checkbox listener is the
			// one place changes are reported.
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					checkBox.setChecked(!checkBox.isChecked());
				}
			});
            // The listener is attached after the initial setChecked, so restoring the saved state
            // does not fire a change callback.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    if (selectedChangeListener != null) {
                        selectedChangeListener.onSelectedChaneged(index, isChecked);
                    }
                }
            });
        }

        // Detail-mode lead tags are 34 dp tall; all others are 25 dp.
        int height = Utils.dipToPx(getContext(),isImpressionDetail && (index < 2) ? 34.0F : 25.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, height);
		params.gravity = Gravity.CENTER_VERTICAL;
		// Half the spacing on each side adds up to a full tagSpacing between neighbouring tags.
		params.leftMargin = tagSpacing / 2;
		params.rightMargin = tagSpacing / 2;

		tag.setLayoutParams(params);

		return tag;
	}

	@Override
	protected void applyState() {
		// Centres the content when it is narrower than customWidth. For example, 300 against a
		// used width of 260 gives 20 px of padding on each side.
		if (customWidth > usedWidth) {
			int paddingWidth = (customWidth - usedWidth) / 2;
			setPadding(paddingWidth, 0, paddingWidth, 0);
		} else {
			setPadding(0, 0, 0, 0);
		}
		// Resets the line and tag counters so the next pass starts from the first item, with the
		// first line unpadded.
		lineIndex = -1;
		tagIndex = 0;
		setEnabled(true);
		if (customClickListener == null) {
			setOnClickListener(defaultClickListener);
		} else {
			setOnClickListener(customClickListener);
		}
	}

	private boolean isImpressionDetail = false;

	public void setIsImpressionDetail(boolean isDetail) {
		isImpressionDetail = isDetail;

		Context context = getContext();
		if (isDetail) {
			// Detail mode uses 15 dp for both the gap between lines and the gap between tags;
			// summary mode uses 10 dp.
			linePadding = Utils.dipToPx(context, 15.0F);
			tagSpacing = Utils.dipToPx(context, 15.0F);
		} else {
			linePadding = Utils.dipToPx(context, 10.0F);
			tagSpacing = Utils.dipToPx(context, 10.0F);
		}

		removeAllViews();
		// Zeroing customWidth and removing the views makes the next layout start fresh. Rebuilding
		// now is skipped until the view has a measured width.
		customWidth = 0;
		if (getMeasuredWidth() > 0) {
			rebuild();
		}
	}

	public static class ImpressionItem extends TagItem {

		/**
		 * Checkbox state that createTagView reads when building the view; it is not changed by
		 * later checkbox clicks, which only go to the listener.
		 */
		private boolean selected;

		public ImpressionItem(String text, boolean isAccent) {
			super(text, isAccent);
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    private onSelectedChangeListener selectedChangeListener;

    public interface onSelectedChangeListener {
        void onSelectedChaneged(int index, boolean isSeleted);
    }

    public void setSelectedChanegListener(onSelectedChangeListener listener) {
        this.selectedChangeListener = listener;
    }
}

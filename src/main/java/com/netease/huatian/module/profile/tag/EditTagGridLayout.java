/*
 * Shows tags as clickable views in a grid that runs in one of two modes, read from its styled
 * attribute. Editable mode is the selected grid: at most nine tags, padded with dashed
 * placeholders to nine slots. The other mode is the available grid: at most 20 tags, the first
 * ones optionally drawn as hot. setTags clears and rebuilds the views. A click removes the tag
 * from this grid's list and reports it through OnViewRemovedListener, which then moves or removes
 * the view itself. In the available grid, a click is refused with onLimitReached when the listener
 * already counts nine selected tags.
 */
package com.netease.huatian.module.profile.tag;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.utils.AnchorUtil;

import java.util.ArrayList;
import java.util.List;

public class EditTagGridLayout extends GridLayout implements View.OnClickListener {
	public static final int SELECTED_TAGS = 0;

	public static final int AVAILABLE_TAGS = 1;

	public static interface OnViewRemovedListener {
		// type : SELECTED_TAGS,AVAILABLE_TAGS
		public int getTagCount(int type);

		public void onLimitReached();

		public void onTagMoved(boolean isFromSelected, String tag, View v);
	}

	private boolean isEditable = false;
	/**
	 * May be the caller's own list or a subList view of it, so removals here also change the
	 * caller's list.
	 */
	private List<String> tags;
	private List<String> hotTags = new ArrayList<String>();
	private OnViewRemovedListener listener;

	public EditTagGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray attr = context.obtainStyledAttributes(attrs,  R.styleable.EditTagGridLayout);
		// Index 0 of the EditTagGridLayout styleable decides the mode; it defaults to
		// non-editable.
		isEditable = attr.getBoolean(0, false);
		attr.recycle();
		
		tags = new ArrayList<String>();
	}

	private void populateViews() {
		// Assumes the hot tags sit at the start of tags. For example, 2 hot tags and 5 tags give 2
		// hot views followed by 3 plain ones.
		if (hotTags != null && hotTags.size() > 0) {
			// The first hotTags.size() entries of tags are drawn with the hot background, and all
			// later ones are plain.
			int hotCount = Math.min(hotTags.size(), tags.size());
			for (int i = 0; i < hotCount; i++) {
				View textV = createHotTagView(tags.get(i));
				addView(textV);
			}
			for (int i = hotCount; i < tags.size(); i++) {
				View textV = createTagView(tags.get(i));
				addView(textV);
			}
		} else {
			for (int i = 0; i < tags.size(); i++) {
				View textV = createTagView(tags.get(i));
				addView(textV);
			}
		}

		// Pads to nine children in editable mode. For example, 4 tags get 5 placeholders, so child
		// index tags.size() is the first empty slot.
		if (isEditable && tags.size() < 9) {
			for (int i = tags.size(); i < 9; i++) {// fill the remaining slots with empty placeholders
				View emptyV = createTagView(null);
				addView(emptyV);
			}
		}
	}

	@Override
	public void onClick(View v) {
		onTagClicked(v);
	}

	private void onTagClicked(View v) {
		String tag = (String) v.getTag();
		if (isEditable) {// remove from the selected list
			AnchorUtil.reportMyTag(getContext(), 1);
			if (listener != null) {
				// The tag is removed from the list before notifying, and the listener removes the
				// view. A placeholder is then appended if the grid fell below nine children,
				// keeping nine slots.
				tags.remove(tag);
				listener.onTagMoved(true, tag, v);
				if (getChildCount() < 9) {
					addView(createTagView(null));
				}
			}
		} else {// add Text View of available tags
			AnchorUtil.reportMyTag(getContext(), 2);

			if (listener != null) {
				// The limit is checked before removing anything, so a refused tag stays both in
				// the list and on screen.
				if (listener.getTagCount(SELECTED_TAGS) >= 9) {
					listener.onLimitReached();
					return;
				}
				tags.remove(tag);
				listener.onTagMoved(false, tag, v);
			}
		}
	}

	public View createTagView(String tag) {
		// Placeholders get no click listener and no tag, so they cannot be clicked and the
		// dialog's save skips them.
		if (isEditable) {
			View result;
			if (TextUtils.isEmpty(tag)) {
				result = View.inflate(getContext(),
						R.layout.edit_tag_available_text, null);
				((TextView) result.findViewById(R.id.title))
						.setBackgroundResource(R.drawable.tag_dash_shape);
			} else {
				result = LayoutInflater.from(getContext()).inflate(
						R.layout.edit_tag_text_layout, null);
				TextView textView = (TextView) result.findViewById(R.id.title);
				textView.setText(tag);
				result.setOnClickListener(this);
				result.setTag(tag);
			}
			return result;
		} else {
			View result = View.inflate(getContext(),
					R.layout.edit_tag_available_text, null);
			((TextView) result.findViewById(R.id.title)).setText(tag);
			result.setOnClickListener(this);
			result.setTag(tag);
			return result;
		}
	}

	public View createHotTagView(String tag) {
		View result = View.inflate(getContext(),
				R.layout.edit_tag_available_text, null);
		TextView titleTv = ((TextView) result.findViewById(R.id.title));
		titleTv.setText(tag);
		titleTv.setBackgroundResource(R.drawable.personal_hot_tag_bg);
		result.setOnClickListener(this);
		result.setTag(tag);
		return result;
	}

	public View getFirstEmptyView() {
		// Real tag views come before placeholders, so child index tags.size() is the first empty
		// slot. For example, 3 tags return child 3. At nine tags, and in the non-editable mode, it
		// returns null.
		if (isEditable && tags.size() >= 0 && tags.size() < 9) {
			return getChildAt(tags.size());
		} else {
			return null;
		}
	}

	public List<String> getmHotTags() {
		return hotTags;
	}

	public void setOnViewRemovedListener(OnViewRemovedListener listener) {
		this.listener = listener;
	}

	/**
	 * Lists longer than the cap (9 editable, 20 otherwise) are held as a subList view. A null list
	 * clears the views and keeps the previous tags.
	 */
	public void setTags(List<String> tagsList) {//先移除已有的tags，再新添加的tags
		removeAllViews();
		if (null != tagsList) {
			if (isEditable) {
				if (tagsList.size() > 9) {
					tags = tagsList.subList(0, 9);
				} else {
					tags = tagsList;
				}
			} else {
				if (tagsList.size() > 20) {
					tags = tagsList.subList(0, 20);
				} else {
					tags = tagsList;
				}
			}
			populateViews();
		}
	}

	/**
	 * Takes effect only on the next setTags, since hot views are chosen while populateViews builds
	 * the views.
	 */
	public void setmHotTags(List<String> hotTags) {
		this.hotTags = hotTags;
	}
}

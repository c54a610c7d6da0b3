/*
 * Text field with a bottom underline that suggests complete entries by adding each configured
 * suffix to what was typed. A text watcher rebuilds the adapter's suggestion list after every edit
 * and forces the dropdown open. The adapter's filter returns that same list unchanged, so the
 * widget's own filtering never narrows it. The underline is fully opaque while the field has focus
 * and about 59% opaque (150 of 255) otherwise.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class AutoComplete extends AutoCompleteTextView {
	/**
	 * Underline paint; its alpha is changed on focus changes and read in onDraw.
	 */
	private Paint borderPaint;
	private Rect bounds;

	public AutoComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AutoComplete(Context context) {
		super(context);
		initView(context);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		if (focused) {
			borderPaint.setAlpha(255);
		} else {
			borderPaint.setAlpha(150);
		}
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after the text so the one-pixel line sits on the bottom row across the full width.
		canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, borderPaint);
	}
	
	private void initView(Context context) {
		// Makes the dropdown background partly translucent, with alpha 0xd9 out of 0xff.
		this.getDropDownBackground().setAlpha(0xd9);
		bounds = new Rect();
		this.borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		if (hasFocus()) {
			this.borderPaint.setAlpha(255);
		} else {
			this.borderPaint.setAlpha(150);
		}
		final SuggestionAdapter adapter = new SuggestionAdapter(context);
		this.setAdapter(adapter);
		// A fixed dropdown height of 290 pixels, no matter how many suggestions there are.
		this.setDropDownHeight(290);
		this.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				// The list is cleared on every edit, so an emptied field shows no suggestions
				// while the dropdown is still opened.
				adapter.suggestions.clear();
				if (content.length() > 0) {
					for (int i = 0; i < AppConfig.suffixes.length; i++) {
						String tmp = content;
						int indexOfAt = tmp.indexOf("@");
						if (indexOfAt != -1) {
							tmp = tmp.substring(0, indexOfAt);
						}
						String res = tmp + AppConfig.suffixes[i];
						adapter.suggestions.add(res);
					}
				}
				adapter.notifyDataSetChanged();
				AutoComplete.this.showDropDown();
			}
		});
		// A threshold of 1 lets the widget offer suggestions from the first typed character.
		this.setThreshold(1);
	}
	
	class SuggestionAdapter extends BaseAdapter implements Filterable {

		private final Context context;
		/**
		 * Package-visible so the text watcher above can fill it directly; getCount and getItem
		 * guard against null.
		 */
		List<String> suggestions;
		private SuggestionFilter filter;

		public SuggestionAdapter(Context context) {
			this.context = context;
			suggestions = new ArrayList<String>();
		}

		@Override
		public int getCount() {
			return (suggestions == null) ? 0 : suggestions.size();
		}

		@Override
		public Object getItem(int position) {
			return (suggestions == null) ? null : suggestions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given; otherwise it inflates auto_item and uses its tv child.
		 * The colour and size set at inflation are overridden on every bind with the hint colour
		 * and 12sp.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v = (TextView) convertView;
			if (v == null) {
				View child = LayoutInflater.from(getContext()).inflate(R.layout.auto_item, null);
				v = (TextView) child.findViewById(R.id.tv);
				v.setTextColor(Color.BLACK);
				v.setTextSize(15);
			}
			v.setText(suggestions.get(position));
			v.setTextColor(getResources().getColor(R.color.hint));
			v.setTextSize(12);
			return v;
		}

		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new SuggestionFilter();
			}
			return filter;
		}

		private class SuggestionFilter extends Filter {

			/**
			 * Returns the current list without applying the constraint, and creates an empty list
			 * if none exists.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				if (suggestions == null) {
					suggestions = new ArrayList<String>();
				}
				filterResults.values = suggestions;
				filterResults.count = suggestions.size();

				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// An empty result invalidates the data set so the dropdown drops its rows;
				// otherwise the rows are refreshed.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

		}
	}
	
}

/*
 * Shows text that folds to foldedLines lines behind a tappable action label when the text
 * overflows. setText installs a one-shot ellipsis listener, and its report picks either collapse
 * (label shown, a tap calls expand) or showAll (no label). From then on, expand and collapse swap
 * click listeners on the inflated root, so each tap toggles between the two.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.utils.Utils;

public class FoldingTextView extends LinearLayout {
	private EllipsizingTextView showTextView;

	private View rootView;

	private TextView actionTextView;

	/**
	 * Read on each setText and collapse call, so a change applies from the next of those calls.
	 */
	public int foldedLines = 10;

	public FoldingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		rootView = inflate(context, R.layout.folding_textview_layout, null);
		showTextView = (EllipsizingTextView) rootView.findViewById(R.id.detail_text_view);
		// Fixed at 10 and not tied to foldedLines.
		showTextView.setEllipsizingCount(10);
		actionTextView = (TextView) rootView.findViewById(R.id.action_text);
		actionTextView.setVisibility(View.GONE);
		showTextView.setVisibility(View.VISIBLE);
		this.addView(rootView);
		setVisibility(View.VISIBLE);
	}

	public FoldingTextView(Context context) {
		super(context);
		initView(context);
	}

	private OnClickListener expandClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			expand();
		}
	};

	private void collapse() {
		showTextView.setMaxLines(foldedLines);
		actionTextView.setVisibility(View.VISIBLE);
		actionTextView.setText(R.string.text_down_action);
		rootView.setOnClickListener(expandClickListener);
		setPaddingBottom(0);
	}

	private OnClickListener collapseClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			collapse();
		}
	};

	private void showAll() {
		showTextView.setMaxLines(1000);
		actionTextView.setVisibility(View.GONE);
		rootView.setOnClickListener(null);
		setPaddingBottom(0);
	}

	private void expand() {
		showTextView.setMaxLines(1000);
		actionTextView.setVisibility(View.VISIBLE);
		actionTextView.setText(R.string.text_up_action);
		rootView.setOnClickListener(collapseClickListener);
		setPaddingBottom(Utils.dipToPx(getContext(), 15.0F));
	}

	/**
	 * The argument is a pixel amount, and left, top and right padding are reset to 0 as well.
	 */
	private void setPaddingBottom(int resId) {
		showTextView.setPadding(0, 0, 0, resId);
	}

	public EllipsizingTextView getShowTextView() {
		return showTextView;
	}

	public void setText(CharSequence text) {
		// Empty or null text hides the whole view and leaves the previous text in place.
		if (text == null || text.equals("")) {
			setVisibility(View.GONE);
			return;
		} else {
			showTextView.setEllipseListener(new EllipsizingTextView.EllipseListener() {
				@Override
				public void onEllipsizeChanged(boolean isEllipsized) {
					// Removing the listener first makes it one-shot, so later layout passes do not
					// undo a tap's expand or collapse.
					showTextView.setEllipseListener(null);
					if (isEllipsized) {
						collapse();
					} else {
						showAll();
					}
				}
			});
			setVisibility(View.VISIBLE);
			showTextView.setMaxLines(foldedLines);
			showTextView.setText(text);
		}
	}
}

/*
 * Dialog for picking a cost in steps of 100 and then confirming or declining it. The caller must
 * call setContent, and setListener if it wants a result, before the view is built, because
 * onCreateView reads those fields. The left and right images lower and raise cost, which never
 * drops below minCost. Both buttons dismiss the dialog and pass the listener the amount added
 * above minCost, plus 100.
 */
package com.netease.vshow.android.sdk.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;

public class SofaDialogFragment extends DialogFragment implements
		View.OnClickListener {
	private View rootView;
	private Button positiveButton;
	private Button negativeButton;
	private TextView messageView;
	private TextView costView;
	private ImageView leftImage;
	private ImageView rightImage;
	private String positiveText;
	private String negativeText;
	private String messageText;
	/**
	 * Lowest allowed cost and its starting value; 0 leaves the cost label unset.
	 */
	private int minCost;
	/**
	 * Current pick; it starts at minCost and moves by 100, so it always differs from minCost by a
	 * multiple of 100.
	 */
	private int cost;
	private Activity activity;
	private SofaChoiceListener listener;
	private Spanned messageSpanned;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A BitmapDrawable with no bitmap draws nothing, so the window background is transparent
		// and only the layout's own background shows.
		getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable());
		rootView = inflater.inflate(R.layout.sofa_dialog_white_theme_layout,
				null, false);
		messageView = (TextView) rootView.findViewById(R.id.dialog_tv);
		costView = (TextView) rootView.findViewById(R.id.cost_text);
		leftImage = (ImageView) rootView.findViewById(R.id.left_image);
		rightImage = (ImageView) rootView.findViewById(R.id.right_image);
		negativeButton = (Button) rootView.findViewById(R.id.negativeButton);
		positiveButton = (Button) rootView.findViewById(R.id.positiveButton);

		// Button labels are replaced only when both are given; otherwise both keep their layout
		// text.
		if (negativeText != null && positiveText != null) {
			negativeButton.setText(negativeText);
			positiveButton.setText(positiveText);
		}
		if (messageText != null) {
			messageView.setText(messageText);
		}
		// Set after the plain message, so the styled text wins when both are given.
		if (messageSpanned != null) {
			messageView.setText(messageSpanned);
		}
		if (minCost != 0) {
			costView.setText(cost + "");
		}
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		leftImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.negativeButton) {
			dismiss();
			if (listener != null) {
				// Reports cost - minCost + 100: with minCost 500 and two taps on the right image,
				// cost is 700 and the listener gets 300. The listener is called after dismiss().
				listener.onNegativeClick(cost - minCost + 100);
			}
		} else if (id == R.id.positiveButton) {
			dismiss();
			if (listener != null) {
				listener.onPositiveClick(cost - minCost + 100);
			}
		} else if (id == R.id.left_image) {
			// Cost changes in steps of 100 and only decreases while above the minimum
			if (cost > minCost) {
				cost -= 100;
				costView.setText(cost + "");
			}
		} else if (id == R.id.right_image) {
			// There is no upper limit on cost.
			cost += 100;
			costView.setText(cost + "");
		}
	}

	public void onResume() {
		super.onResume();
		// The window is sized here, once the dialog is shown: full width, with the height taken
		// from a dimension resource.
		getDialog().getWindow().setLayout(
				LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(
						R.dimen.dialog_with_white_theme_layout_height));
	}

	public void setListener(SofaChoiceListener listener) {
		this.listener = listener;
	}

	/**
	 * Also resets cost to minCost, so any earlier pick is dropped.
	 */
	public void setContent(String message, Spanned spannedMessage,
			String negativeText, String positiveText, int minCost) {
		this.messageText = message;
		this.messageSpanned = spannedMessage;
		this.negativeText = negativeText;
		this.positiveText = positiveText;
		this.minCost = minCost;
		this.cost = this.minCost;
	}

	/**
	 * Both callbacks receive the same derived amount, cost - minCost + 100.
	 */
	public interface SofaChoiceListener {
		public void onPositiveClick(int cost);

		public void onNegativeClick(int cost);
	}
}

/*
 * Builds a styled dialog from a layout with a title area, a message panel, a custom content frame
 * and up to three buttons, and offers chained setters that fill those views. Each button keeps its
 * click listener as its plain tag and a no-auto-dismiss flag as a tag keyed by its own id. The
 * single onClick handler reads both tags, dismisses unless the button is flagged, and then reports
 * the button id. Message text and custom content share the body: setMessage shows the message
 * panel and hides the custom frame, while custom views and item lists do the reverse. Every
 * constructor sets the content view before initButtons looks up the buttons, so setters only reach
 * views that exist in that layout. showDialog is a static shortcut for a plain message dialog.
 */
package com.netease.huatian.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.utils.Utils;

public class CustomDialog extends Dialog implements View.OnClickListener {
	/**
	 * Filled by initButtons; the NoAutoDismiss setters use these references, so they need a layout
	 * that has the matching ids.
	 */
	private Button rightButton;
	private Button leftButton;
	private Button centerButton;
	/**
	 * When true, rows built for setItems get a fixed blue text color.
	 */
	private boolean darkText;
	/**
	 * Kept for inflating list rows and header lines and for dp-to-pixel conversion.
	 */
	private Context context;
	private View progressView;

	/**
	 * Shows a dialog with one message and fixed positive and negative buttons. Their null
	 * listeners mean a click only dismisses. A titleRes of -1 leaves the title area as the layout
	 * has it.
	 */
	public static void showDialog(final Context context, final int titleRes,
			final int messageRes) {

		// Construction and show() happen inside the Runnable handed to ThreadHelp.runOnUiThread.
		// The catch covers show() failing with BadTokenException when the context's window is no
		// longer valid.
		ThreadHelp.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					CustomDialog dialog = new CustomDialog(context);

					if (titleRes != -1) {
						dialog.setDialogTitleRes(titleRes);
					}

					dialog.setMessageRes(messageRes);

					dialog.setRightButton(R.string.positive_button, null);
					dialog.setLeftButton(R.string.negative_button, null);
					dialog.show();

				} catch (WindowManager.BadTokenException e) {
					// the window token is gone, fall back to a toast
					CustomToast.showThrottledLongToast(context ,messageRes);
					L.logException(e);
				}

			}
		});

	}

	/**
	 * Looks up the three buttons and routes their clicks to this dialog's onClick. The null checks
	 * let a layout without some buttons pass construction, though the setters that use these
	 * fields or look the buttons up again still expect them.
	 */
	private void initButtons() {
		rightButton = (Button) findViewById(R.id.button_right);
		leftButton = (Button) findViewById(R.id.button_left);
		centerButton = (Button) findViewById(R.id.button_center);
		progressView = findViewById(R.id.progress_view);

		if (rightButton != null) {
			rightButton.setOnClickListener(this);
		}

		if (leftButton != null) {
			leftButton.setOnClickListener(this);
		}

		if (centerButton != null) {
			centerButton.setOnClickListener(this);
		}
	}

	/**
	 * Hides the message panel, shows the custom frame and adds the view so it fills the frame.
	 * Views added earlier stay there, so calling this twice stacks both children in the frame.
	 */
	private void addCustomView(View customView) {
		findViewById(R.id.contentPanel).setVisibility(View.GONE);
		findViewById(R.id.custom).setVisibility(View.VISIBLE);

		FrameLayout bodyText = (FrameLayout) findViewById(R.id.custom);
		bodyText.addView(customView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void addCustomListView(ListView customView) {
		findViewById(R.id.contentPanel).setVisibility(View.GONE);
		findViewById(R.id.custom).setVisibility(View.VISIBLE);

		FrameLayout bodyText = (FrameLayout) findViewById(R.id.custom);
		// ListView.getCount includes header rows, so eight items plus the header added by setItems
		// give 9 and the list is capped. If dipToPx returns 96 for 48dp, the height is (int)(6.7 *
		// 96) = 643 px.
		if (customView.getCount() < 9) {
			bodyText.addView(customView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			// long lists are limited to about 6.7 rows of 48dp
			int height = (int) (6.7 * Utils.dipToPx(context, 48));
			bodyText.addView(customView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
		}

	}

	/**
	 * Looks the right button up by id instead of using the field; passing resource 0 removes the
	 * background.
	 */
	public CustomDialog setRightButtonBackground(int btnRightBackgroudRes) {
		Button btn = (Button) findViewById(R.id.button_right);
		btn.setBackgroundResource(btnRightBackgroudRes);
		return this;
	}

	/**
	 * Stores Boolean true under the button's own id, which onClick reads to skip dismiss().
	 * Nothing in this class sets the flag back to false.
	 */
	public CustomDialog setRightNoAutoDismiss() {
		rightButton.setTag(rightButton.getId(), true);
		return this;
	}

	public CustomDialog setTitleGravity(int gravity) {
		TextView tvTitle = (TextView) findViewById(R.id.alertTitle);
		tvTitle.setGravity(gravity);
		return this;
	}

	/**
	 * Inflates without a parent, so the root's layout params are dropped and addCustomView
	 * supplies MATCH_PARENT in both directions.
	 */
	public CustomDialog setCustomViewRes(int viewRes) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customLayout = inflater.inflate(viewRes, null);

		setCustomView(customLayout);
		return this;
	}

	public CustomDialog setCustomView(View customView) {
		addCustomView(customView);
		return this;
	}

	/**
	 * Only a true argument acts; false leaves the panel background unchanged, and resource 0
	 * removes it.
	 */
	public void clearPanelBackground(boolean isClear) {
		if (isClear) {
			View panel = findViewById(R.id.dialog_panel);
			panel.setBackgroundResource(0);
		}
	}

	public CustomDialog setDialogTitleRes(int title) {
		setDialogTitleAndSubtitle(title, -1);
		return this;
	}

	/**
	 * A resSubTitle of -1 means no subtitle, and the subtitle view keeps whatever visibility the
	 * layout gives it; otherwise the subtitle is made visible and filled. The title is then
	 * applied through setDialogTitle, which also reveals the title layout.
	 */
	public CustomDialog setDialogTitleAndSubtitle(int resTitle, int resSubTitle) {
		CharSequence title = getContext().getText(resTitle);

		if (resSubTitle != -1) {
			TextView subView = (TextView) findViewById(R.id.alertSubTitle);
			subView.setVisibility(View.VISIBLE);
			subView.setText(resSubTitle);
			TextView mTitleView = (TextView) findViewById(R.id.alertTitle);
		}
		setDialogTitle(title);
		return this;
	}

	/**
	 * Reveals the title layout and sets the text, skipping either step when the view is missing.
	 * setItems checks this visibility, so the title must be set before the items for the divider
	 * header to appear.
	 */
	public CustomDialog setDialogTitle(CharSequence dialogTitle) {
		View titleFraghamnet = findViewById(R.id.title_layout);
		if (titleFraghamnet != null) {
			titleFraghamnet.setVisibility(View.VISIBLE);
		}

		TextView tv = (TextView) findViewById(R.id.alertTitle);
		if (tv != null) {
			tv.setText(dialogTitle);
		}

		return this;
	}

	public void setDarkText(boolean darkText) {
		this.darkText = darkText;
	}

	/**
	 * Replaces the body with a list of items. Picking an item dismisses the dialog first and then
	 * calls listener with that item's index in the items array.
	 */
	public CustomDialog setItems(final CharSequence[] items,
			final DialogInterface.OnClickListener listener) {

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ListView listView = (ListView) inflater.inflate(
				R.layout.custom_dialog_list, null);

		ItemAdapter adapter = new ItemAdapter(items);

		// The divider header is added only when the title layout is already visible. It is not
		// selectable, so it produces no item clicks.
		if (findViewById(R.id.title_layout).getVisibility() == View.VISIBLE) {
			View lineView = View.inflate(context, R.layout.line_view, null);
			listView.addHeaderView(lineView, null, false);
		}

		listView.setAdapter(adapter);

		int headerCount = listView.getHeaderViewsCount();

		final int finalHeaderCount = headerCount;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CustomDialog.this.dismiss();

				// positions are reported without the header rows
				position = (position - finalHeaderCount <= 0 ? 0 : position
						- finalHeaderCount);

				// Example: with one header, tapping the first item arrives as position 1 and is
				// passed on as 0. Positions at or below the header count are clamped to 0.
				listener.onClick(CustomDialog.this, position);
			}
		});

		// With a visible title, the custom frame's top padding is removed so the list sits right
		// under the title. The button row always gets a 6dp top gap, and a list without a title
		// gets 6dp top padding of its own.
		if (findViewById(R.id.alertTitle).getVisibility() == View.VISIBLE) {

			FrameLayout custom = (FrameLayout) findViewById(R.id.custom);
			custom.setPadding(custom.getPaddingLeft(), 0,
					custom.getPaddingRight(), custom.getPaddingBottom());

		}
		findViewById(R.id.button_layout).setPadding(0,Utils.dipToPx(getContext(), 6),0,0);
		if(findViewById(R.id.title_layout).getVisibility() == View.GONE)listView.setPadding(0, Utils.dipToPx(getContext(), 6), 0, 0);
		addCustomListView(listView);
		return this;
	}

	public CustomDialog setMessageRes(int message) {
		setMessage(getContext().getText(message));
		return this;
	}

	/**
	 * Shows the message panel and hides the custom frame, each only if present. A later message
	 * therefore hides any custom view or list added earlier without removing it.
	 */
	public CustomDialog setMessage(CharSequence message) {
		View custom = findViewById(R.id.custom);
		if (custom != null) {
			custom.setVisibility(View.GONE);
		}

		View content = findViewById(R.id.contentPanel);
		if (content != null) {
			content.setVisibility(View.VISIBLE);
		}
		TextView tvMessage = (TextView) findViewById(R.id.message);
		if (tvMessage != null) {
			tvMessage.setText(message);
		}
		return this;
	}

	public CustomDialog setMessageGravity(int gravity) {
		TextView tvMessage = (TextView) findViewById(R.id.message);
		tvMessage.setGravity(gravity);
		return this;
	}

	/**
	 * A TextView reacts to link taps or scrolling only once a movement method is set; for example,
	 * LinkMovementMethod makes link spans in the message clickable.
	 */
	public CustomDialog setMessageMovementMethod(MovementMethod method) {
		TextView message = (TextView) findViewById(R.id.message);
		message.setMovementMethod(method);
		return this;
	}

	/**
	 * The plain tag is the listener from the set...ButtonText methods and may be null. The
	 * listener receives the clicked button's view id as which, not a DialogInterface BUTTON_
	 * constant, so callers compare it against R.id.button_left and the like. dismiss() runs before
	 * the listener unless the button is flagged.
	 */
	@Override
	public void onClick(View view) {
		DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) view.getTag();
		// a Boolean.TRUE tag keyed by the button id keeps the dialog open
		Boolean noAutoDismiss = (Boolean) view.getTag(view.getId());

		if (!Boolean.TRUE.equals(noAutoDismiss)) {
			dismiss();
		}

		if (listener != null) {
			listener.onClick(this, view.getId());
		}

	}

	public CustomDialog setLeftButton(int titleRes, DialogInterface.OnClickListener listener) {
		setLeftButtonText(getContext().getText(titleRes), listener);
		return this;
	}

	/**
	 * Shows the left button, sets its title and stores listener as the button's plain tag. A null
	 * listener makes the button only dismiss, or do nothing if it is flagged no-auto-dismiss.
	 */
	public CustomDialog setLeftButtonText(final CharSequence title,
			final DialogInterface.OnClickListener listener) {
		Button mButtonNegative = (Button) findViewById(R.id.button_left);
		mButtonNegative.setVisibility(View.VISIBLE);
		mButtonNegative.setText(title);
		mButtonNegative.setTag(listener);
		return this;

	}

	public CustomDialog setLeftNoAutoDismiss() {
		leftButton.setTag(leftButton.getId(), true);
		return this;
	}

	public CustomDialog setCenterButton(int titleRes, DialogInterface.OnClickListener listener) {
		setCenterButtonText(getContext().getText(titleRes), listener);
		return this;
	}

	/**
	 * Same steps as the left button, applied to the center one; calling again replaces the text
	 * and the listener.
	 */
	public CustomDialog setCenterButtonText(final CharSequence title,
			final DialogInterface.OnClickListener listener) {
		Button mButtonNegative = (Button) findViewById(R.id.button_center);
		mButtonNegative.setVisibility(View.VISIBLE);
		mButtonNegative.setText(title);
		mButtonNegative.setTag(listener);
		return this;
	}

	public CustomDialog setCenterNoAutoDismiss() {
		centerButton.setTag(centerButton.getId(), true);
		return this;
	}

	public CustomDialog setRightButton(int titleRes, DialogInterface.OnClickListener listener) {
		setRightButtonText(getContext().getText(titleRes), listener);
		return this;
	}

	public CustomDialog setRightButtonText(final CharSequence title,
			final DialogInterface.OnClickListener listener) {
		Button mButtonNegative = (Button) findViewById(R.id.button_right);
		mButtonNegative.setVisibility(View.VISIBLE);
		mButtonNegative.setText(title);
		mButtonNegative.setTag(listener);
		return this;
	}

	/**
	 * Serves the setItems strings as rows and reuses recycled row views through the Hold tag.
	 * getItem and getItemId both return the position, so the array index is what reaches the click
	 * handler.
	 */
	private class ItemAdapter extends BaseAdapter {
		CharSequence[] items;

		public ItemAdapter(CharSequence[] items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Hold hold;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.custom_dialog_list_item_new, null);
				hold = new Hold();
				hold.textView = (TextView) convertView.findViewById(R.id.text);
				hold.lineView = (LineView) convertView.findViewById(R.id.line);
				convertView.setTag(hold);
			} else {
				hold = (Hold) convertView.getTag();
			}

			// The color is set only when darkText is on; otherwise the row keeps the color from
			// its layout.
			if (darkText) {
				hold.textView.setTextColor(0xFF5096F0);
			}
			hold.textView.setText(items[position]);

			// no divider under the last item
			if (position != getCount() - 1) {
				hold.lineView.setVisibility(View.VISIBLE);
			} else {
				hold.lineView.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class Hold {
			TextView textView;
			LineView lineView;
		}

	}

	/**
	 * Uses the custom_dialog_new layout; touching outside the dialog cancels it.
	 */
	public CustomDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
		setContentView(R.layout.custom_dialog_new);

		this.initButtons();
		this.setCanceledOnTouchOutside(true);

	}

	public CustomDialog(Context context, int mainViewResId) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.setContentView(mainViewResId);
		this.initButtons();
		this.setCanceledOnTouchOutside(true);
	}

	/**
	 * A mainViewResId of 0 skips setContentView, so the button lookups in initButtons run before
	 * any content exists.
	 */
	public CustomDialog(Context context, int mainViewResId,int theme) {
		super(context, theme);
		this.context =context;
		if(mainViewResId!=0){
			this.setContentView(mainViewResId);
		}
		this.initButtons();
		this.setCanceledOnTouchOutside(true);
	}
}

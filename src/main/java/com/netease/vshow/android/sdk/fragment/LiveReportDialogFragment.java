/*
 * A dialog where the user types a report text and sends it along with parameters handed in
 * beforehand through setReportParams. Confirming with non-empty text adds the trimmed text under
 * "content" and posts the map to the report URL. On success the callback hides the keyboard,
 * closes the dialog and shows a toast; on failure it shows a toast with the status code. Both
 * callbacks return early once the fragment is no longer added, because they use getResources and
 * getActivity. onResume sizes the window to 90% of the screen width.
 */
package com.netease.vshow.android.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.HttpCallback;
import com.netease.vshow.android.sdk.utils.HttpRequestUtil;
import com.netease.vshow.android.sdk.utils.KeyboardUtils;
import com.netease.vshow.android.sdk.utils.StringUtils;

import java.util.Map;

public class LiveReportDialogFragment extends DialogFragment implements OnClickListener {

	private EditText contentEdit;
	
	private Button sureButton;
	
	private Button cancelButton;
	
	/**
	 * Set by the caller before confirm is pressed. onClick writes "content" into this same map
	 * object.
	 */
	private Map<String, String> reportParams;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(STYLE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        View view = inflater.inflate(R.layout.live_report_dialog_fragment, null);
        contentEdit = (EditText)view.findViewById(R.id.live_report_content_edit);
        sureButton = (Button)view.findViewById(R.id.live_report_sure_btn);
        cancelButton = (Button)view.findViewById(R.id.live_report_cancel_btn);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.live_report_cancel_btn) {
			getDialog().cancel();
		} else if (id == R.id.live_report_sure_btn) {
			// Non-empty text is trimmed and posted. Empty text only shows a toast and leaves the
			// dialog open.
			if (!StringUtils.isEmpty(contentEdit.getText().toString())) {
				reportParams.put("content", contentEdit.getText().toString().trim());
				HttpRequestUtil.post(AppConfig.REPORT_URL, reportParams, HttpRequestUtil.getHeaders(getActivity()), new HttpCallback() {

					@Override
					public void onSuccess(String msg) {
						// The reply may arrive after the dialog has been closed. Once the fragment
						// is detached, getResources and getActivity can no longer be used, so the
						// callback stops here.
						if (!isAdded()) {
							return;
						}
						if(contentEdit != null){
							KeyboardUtils.hide(LiveReportDialogFragment.this.getActivity(), contentEdit);
						}
						// The dialog closes only on success. On failure it stays open so the user
						// can try again.
						LiveReportDialogFragment.this.getDialog().cancel();
						String text = getResources().getString(R.string.chat_report_toast_success);
						Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode) {
						if (!isAdded()) {
							return;
						}
						String text = getResources().getString(R.string.chat_report_toast_fail);
						// The status code is added to the message, for example the failure text
						// followed by " errorCode=500".
						Toast.makeText(getActivity(), text + " errorCode=" + statusCode, Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				String text = getResources().getString(R.string.chat_report_toast_content_empty);
				Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * This must be called before confirm is pressed, because onClick puts the content into this
	 * map.
	 */
	public void setReportParams(Map<String, String> params) {
		reportParams = params;
	}

	@Override
	public void onResume() {
		super.onResume();
		DisplayMetrics dm = new DisplayMetrics();
		KeyboardUtils.getDisplay(getActivity()).getMetrics(dm);
		int screenWidth = dm.widthPixels;
        // The width is 90% of the screen, cut down to a whole number. A 1080-pixel-wide screen
        // gives a 972-pixel dialog, and its height wraps the content.
        getDialog().getWindow().setLayout((int) (screenWidth * 0.9), LayoutParams.WRAP_CONTENT);
	}
}

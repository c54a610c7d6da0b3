/*
 * A dialog with a horizontal progress bar and a message line. setAnimating(true) records the
 * current message and, every 2000 ms, rewrites it with one, two, then three trailing dots in a
 * cycle, driven by a Handler that reposts itself. Stopping or detaching removes the pending ticks.
 */
package com.netease.huatian.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.huatian.R;

public class HorizontalProgressDialog extends Dialog {
	ProgressBar progressBar;
	TextView messageView;

	private String originalText;
	private int dotIndex;
	private String[] dotStrings;
	private Handler handler;

	public HorizontalProgressDialog(Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.horizontal_progress_dialog);

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		messageView = (TextView) findViewById(R.id.dialog_message);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	public void setAnimating(boolean animating) {
		if (!animating) {
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			return;
		}
		
		// Captured on each start, so a message set while animating is replaced by this text plus
		// dots on the next tick.
		originalText =  messageView.getText().toString();
		if (handler == null) {
			dotIndex = 0;
			dotStrings = new String[] { ".", "..", "..." };
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					// Wraps the index so "Uploading" cycles "Uploading.", "Uploading..",
					// "Uploading..." and back to one dot.
					if (dotIndex >= dotStrings.length) {
						dotIndex = 0;
					}

					messageView.setText(originalText + dotStrings[dotIndex]);
					dotIndex++;
					
					handler.sendEmptyMessageDelayed(0, 2000);
				}
			};
		}
		
		// Pending ticks are cleared first so a repeated call does not start a second
		// self-reposting chain.
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			// Nulling the handler means a later setAnimating(true) creates a new one and restarts
			// the dots at index 0.
			handler = null;
		}
	}
}

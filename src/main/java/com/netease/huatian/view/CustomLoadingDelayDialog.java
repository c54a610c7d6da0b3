/*
 * Shows a loading dialog whose progress bar stays invisible for the first second and appears only
 * if the dialog is still showing by then. show() posts a delayed Runnable on the progress bar, and
 * the dismiss and cancel listeners both remove it. A dialog closed within that second therefore
 * never shows the bar.
 */
package com.netease.huatian.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import com.netease.huatian.R;

public class CustomLoadingDelayDialog extends Dialog {
	private ProgressBar progressBar;

	private Runnable showProgressRunnable = new Runnable() {

		@Override
		public void run() {
			// Checking isShowing guards against the Runnable running after the dialog has closed.
			if (progressBar != null && CustomLoadingDelayDialog.this.isShowing()) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	};

	public CustomLoadingDelayDialog(Context context) {
		// Uses the CustomDelayDialog style by default.
		this(context, R.style.CustomDelayDialog);
	}

	public CustomLoadingDelayDialog(Context context, int dialogResId) {
		super(context, dialogResId);
		setContentView(R.layout.custom_loading_delay_dialog);
		progressBar = (ProgressBar) findViewById(R.id.delay_pb);
		
		this.setOnDismissListener(new OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                progressBar.removeCallbacks(showProgressRunnable);
                
            }
        });
		
		this.setOnCancelListener(new OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                progressBar.removeCallbacks(showProgressRunnable);
                
            }
        });
		
	}

	@Override
	public void show() {
		super.show();
		
		// the progress bar only appears if loading takes longer than a second
		progressBar.setVisibility(View.INVISIBLE);
		// Removing any earlier post first makes a repeated show() restart the one-second wait
		// instead of queuing two.
		progressBar.removeCallbacks(showProgressRunnable);
		progressBar.postDelayed(showProgressRunnable, 1000);
		
	}

}

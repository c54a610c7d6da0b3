/*
 * Shows a fixed exit prompt on the white-theme dialog layout, with the negative button labelled as
 * exit and the positive one as a way to keep browsing. Both buttons dismiss the dialog, and only
 * the negative one then asks the PreferenceManager singleton to exit the application. The window
 * has no title and a clear background, and each resume stretches it to full width at the shared
 * dialog height.
 */
package com.netease.vshow.android.sdk.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.utils.PreferenceManager;

public class ExitApplicationDialogFragment extends DialogFragment implements OnClickListener {
    
    private Activity activity;
    private View dialogView;
    
    private TextView messageText;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for onClick, where it is passed to PreferenceManager.getInstance.
        this.activity = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        (getDialog().getWindow()).setBackgroundDrawable(new BitmapDrawable());
        
        dialogView = inflater.inflate(R.layout.dialog_white_theme_layout, null, false);
        messageText = (TextView)dialogView.findViewById(R.id.dialog_tv);
        messageText.setText(R.string.exit_application_tip_text);
        
        Button negativeButton = (Button)dialogView.findViewById(R.id.negativeButton);
        negativeButton.setText(R.string.exit_application_exit_text);
        Button positiveButton = (Button)dialogView.findViewById(R.id.positiveButton);
        positiveButton.setText(R.string.exit_application_lookmore_text);
        
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        
        return dialogView;
    }
    
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.negativeButton) {
        	// The manager is obtained from the stored activity, and exitApplication is called only
        	// after dismiss, so the dialog is already closing when the exit starts.
        	PreferenceManager prefMgr = PreferenceManager.getInstance(activity);
        	dismiss();
        	prefMgr.exitApplication();
        } else if (id == R.id.positiveButton) {
            // The positive button only closes the dialog and leaves the application running.
            dismiss();
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dialog_with_white_theme_layout_height));
    }

}

/*
 * Shows a fixed message from resources in a titleless single-button dialog; confirming dismisses
 * it and finishes the host RoomActivity.
 */
package com.netease.vshow.android.sdk.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.RoomActivity;

public class LiveBeKickedMsgDialogFragment extends DialogFragment implements View.OnClickListener {

    private Button confirmButton;
    private RoomActivity roomActivity;
    private TextView messageView;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a RoomActivity; it is read here so onClick can finish it.
        roomActivity = (RoomActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable());
        // A shared single-button layout; initButton must run after this inflate because it looks
        // the button up in rootView.
        rootView = inflater.inflate(R.layout.dialog_white_single_button_layout, null, false);
        messageView = (TextView) rootView.findViewById(R.id.dialog_tv);
        messageView.setText(R.string.live_bekicked_msg_text);
        initButton();
        return rootView;
    }

    private void initButton() {
        confirmButton = (Button) rootView.findViewById(R.id.singleButton);
        confirmButton.setText(R.string.live_bekicked_msg_confirm_text);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.singleButton) {
            dismiss();
            // The dialog is dismissed first, then the activity is finished, which also closes the
            // room screen.
            roomActivity.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on each resume: full width, with a fixed height taken from resources.
        getDialog().getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.dialog_with_white_theme_layout_height));
    }
}

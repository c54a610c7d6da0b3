/*
 * Shows a ban notice dialog built from a JSON "seal" string passed in the arguments, listing the
 * reason, the term and the formatted expiry time. The confirm button dismisses the dialog and
 * finishes the host RoomActivity.
 */
package com.netease.vshow.android.sdk.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveBeForbiddenMsgDialogfragment extends DialogFragment implements View.OnClickListener {

    private RoomActivity roomActivity;
    private Button confirmButton;
    private TextView messageView;

    private JSONObject sealInfo;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        try {
            // An empty or missing string leaves sealInfo null and the layout's own text showing;
            // unparsable JSON is only printed.
            String sealStr = bundle.getString("seal");
            if(!TextUtils.isEmpty(sealStr)) {
            	sealInfo = new JSONObject(sealStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        roomActivity = (RoomActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An empty drawable replaces the default dialog background, so only the inflated layout is
        // drawn.
        getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable());
        rootView = inflater.inflate(R.layout.live_beforbidden_msg, null, false);
        messageView = (TextView) rootView.findViewById(R.id.dialog_tv);

        if (sealInfo != null) {
            StringBuffer sb = new StringBuffer();
            try {
                sb.append("封停原因：" + sealInfo.getString("sealReason") + "\n");
                sb.append("封停期限：" + sealInfo.getString("content") + "\n");
                // expireTime is read as a long and formatted as year/month/day hour:minute:second.
                // If any of the three keys is missing, no text is set, because setText runs only
                // after all three appends.
                sb.append("解封时间：" + DateUtils.format(sealInfo.getLong("expireTime"), "yyyy/MM/dd HH:mm:ss"));
                messageView.setText(sb.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        confirmButton = (Button) rootView.findViewById(R.id.singleButton);
        confirmButton.setText(R.string.live_beForbidden_msg_confirm_text);
        confirmButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.singleButton) {
            dismiss();
            // Finishing the activity closes the room screen as well, not just the dialog.
            roomActivity.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on each resume: full width, with a fixed height taken from resources.
        getDialog().getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.live_beforbidden_height));
    }
}

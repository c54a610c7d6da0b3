/*
 * Screen built in code with a title, a single-choice list of report reasons and a submit button.
 * submit checks that a reason is picked and that no request is running, disables the button and
 * starts ReportTask. The task sends the report through PeachDataApi or ProfileDataApi, depending
 * on the channel extra. Its result either closes the screen with RESULT_OK or re-enables the
 * button and shows a message.
 */
package com.netease.huatian.module.conversation;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.module.publish.PeachDataApi;

import java.util.HashMap;

/**
 * Reports and blocks the one named by "report_id" (a chat partner, or a drift bottle and its
 * session; "report_channel" says which). The user picks a reason of R.array.report_type; a report
 * the server accepts closes the screen with RESULT_OK, so the chat shows the partner as blocked.
 */
public class BlackReportActivity extends BaseFragmentActivity {

    /**
     * Read once in onCreate and sent as is; it is null when the extra is missing.
     */
    private String mReportId;
    private ListView mReasonList;
    private Button mSubmitButton;
    /**
     * True from submit until onPostExecute, so that together with the disabled button it blocks a
     * second task.
     */
    private boolean mSubmitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReportId = getIntent().getStringExtra("report_id");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.report_blacking_title);
        // 16dp converted to pixels; at density 2.0 this is 32.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        root.addView(title);
        mReasonList = new ListView(this);
        // Single choice, so getCheckedItemPosition yields one index or INVALID_POSITION.
        mReasonList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mReasonList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.report_type)));
        // Weight 1 with height 0 lets the list fill the space between the title and the button.
        root.addView(mReasonList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mSubmitButton = new Button(this);
        mSubmitButton.setText(R.string.report_blacking);
        mSubmitButton.setOnClickListener(v -> submit());
        root.addView(mSubmitButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    protected boolean ensureFragment() {
        return false;
    }

    private void submit() {
        int position = mReasonList.getCheckedItemPosition();
        // With no reason picked, only a toast is shown and nothing is sent.
        if (position == ListView.INVALID_POSITION) {
            CustomToast.showThrottledShortToast(this, R.string.chat_report_toast_type_empty);
            return;
        }
        // Checked after the selection check, so a second tap during a request returns silently.
        if (mSubmitting) {
            return;
        }
        mSubmitting = true;
        mSubmitButton.setEnabled(false);
        Bundle args = new Bundle();
        args.putString("userId", mReportId);
        args.putString("report", "1");
        // The types are sent 1-based, as in the recommend list's report dialog.
        args.putString("reportType", String.valueOf(position + 1));
        // args carries userId, report and reportType; the peach path reads only reportType from
        // it.
        new ReportTask(args).execute();
    }

    private class ReportTask extends AsyncTask<Void, Void, HashMap<String, Object>> {
        private final Bundle args;

        ReportTask(Bundle args) {
            this.args = args;
        }

        @Override
        protected HashMap<String, Object> doInBackground(Void... voids) {
            // a drift bottle (peach_channel) or a bottle's conversation is reported as the peach
            // screens report them, by its id
            String channel = getIntent().getStringExtra("report_channel");
            // Any other or missing channel falls through to reportBlackingFriends with the full
            // Bundle; for the two peach channels, the id key is chosen by the channel.
            if ("peach_channel".equals(channel) || "peach_session_channel".equals(channel)) {
                return PeachDataApi.queryRemoteByType(getApplicationContext(), mReportId, args.getString("reportType"),
                        "peach_channel".equals(channel) ? "bottleId" : "sessionId");
            }
            return ProfileDataApi.reportBlackingFriends(getApplicationContext(), args);
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            // Cleared before the isFinishing check, so the flag is reset even when the screen is
            // closing.
            mSubmitting = false;
            if (isFinishing()) {
                return;
            }
            // A null result or a missing code counts as failure; only an Integer equal to 1
            // succeeds, so a Long 1 or the string "1" would fail.
            Object code = result == null ? null : result.get("code");
            if (code instanceof Integer && (Integer) code == 1) {
                CustomToast.showThrottledShortToast(BlackReportActivity.this, R.string.chat_report_toast_success);
                // RESULT_OK is set only here; failure or back press leaves the default result.
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                mSubmitButton.setEnabled(true);
                // A non-empty server message is preferred; otherwise the generic failure text is
                // shown.
                Object message = result == null ? null : result.get("apiErrorMessage");
                if (message instanceof String && !((String) message).isEmpty()) {
                    CustomToast.showThrottledShortText(BlackReportActivity.this, (String) message);
                } else {
                    CustomToast.showThrottledShortToast(BlackReportActivity.this, R.string.chat_report_toast_fail);
                }
            }
        }
    }
}

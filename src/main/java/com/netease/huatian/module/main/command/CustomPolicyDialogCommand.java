/*
 * Shows a policy update as a dialog that the back button cannot cancel, so it closes only through
 * its two buttons. Confirming records the policy's version under the current session token. Either
 * button dismisses it, and the dismissal always tells the command queue it finished with true.
 */
package com.netease.huatian.module.main.command;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;

import org.json.JSONObject;

/**
 * Shows an updated privacy policy ("title", "content"). Agreeing adds its "version" to the
 * versions this user agreed to, which CheckStartUpInfoUtils checks before showing it again.
 */
public class CustomPolicyDialogCommand implements IMainActivityCommand {

    private static final String AGREED_VERSIONS = "pref_key_policy_update_agree";

    private final JSONObject policyObj;

    public CustomPolicyDialogCommand(JSONObject policyObj) {
        this.policyObj = policyObj;
    }

    @Override
    public void execute(@NonNull final Activity activity, @NonNull final Callback callback) {
        // Title and content come from the policy JSON; optString gives empty text when a key is
        // missing.
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogTitle(policyObj.optString("title"));
        dialog.setMessage(policyObj.optString("content"));
        dialog.setCancelable(false);
        dialog.setLeftButton(R.string.cancel, null);
        dialog.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String session = Utils.getSessionToken();
                String agreed = PrefHelper.getScopedString(session, AGREED_VERSIONS, "");
                // Adds a comma and then the version, so after agreeing to versions 2 and 3 the
                // stored text ends ",2,3".
                PrefHelper.putScopedString(session, AGREED_VERSIONS, agreed + "," + policyObj.optString("version"));
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onFinished(activity, true);
            }
        });
        dialog.show();
    }
}

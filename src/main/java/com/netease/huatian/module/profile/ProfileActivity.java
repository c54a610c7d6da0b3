/*
 * Works as a pass-through launcher: it checks that the starting Intent carries a data URI and logs
 * it. A valid URI goes to the Router, marked as coming from an outer launch. The activity then
 * finishes at once with a fast fade-out, whether or not navigation happened.
 */
package com.netease.huatian.module.profile;

import android.content.Intent;
import android.os.Bundle;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.common.log.L;

/**
 * Routes an externally launched URI to its page and closes itself.
 */
public class ProfileActivity extends BaseFragmentActivity {

    public static final String SOURCE = "source";
    public static final String NEWSAPP = "netease_news";
    private static final String TAG = "ProfileActivity";

    /**
     * Returns true when the Intent or its data is null, logging the reason as an error; otherwise
     * logs the data string at info level.
     */
    boolean isIntentNull(Intent intents) {
        String toast;
        boolean isNull;
        if (intents == null) {
            isNull = true;
            toast = "intents is null";
        } else {
            if (intents.getData() == null) {
                isNull = true;
                toast = "data is null";
            } else {
                isNull = false;
                toast = intents.getDataString();
            }
        }
        if (isNull) {
            L.error(TAG, "method->handleExternalRequestToObjectFragment " + toast);
        } else {
            L.info(TAG, toast);
        }
        return isNull;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (!isIntentNull(intent)) {
            Postcard mCardService = Router.build(intent.getDataString());
            mCardService.setFrom("from_outer_launch");
            mCardService.navigate(this);
        }
        // Runs on every path, so a launch with no usable URI still closes immediately.
        overridePendingTransition(0,R.anim.fade_out_fast);
        finish();
    }
}

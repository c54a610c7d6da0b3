/*
 * Opens an admin message's link through the Router when the message is clicked, first sending an
 * analytics report.
 */
package com.netease.huatian.module.conversation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.jsonbean.JSONAdminMsg;
import com.netease.huatian.utils.AnchorUtil;

/**
 * Click on an admin message opens its link: clientAction when set, otherwise action. With neither,
 * the click does nothing.
 */
class AdminMsgClickListener implements View.OnClickListener {
    final MessageCursorAdapter adapter;
    final JSONAdminMsg adminMsg;
    final Context context;

    AdminMsgClickListener(MessageCursorAdapter adapter, JSONAdminMsg adminMsg, Context context) {
        this.adapter = adapter;
        this.adminMsg = adminMsg;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Starts empty, so a message with neither field leaves url empty and nothing happens.
        String url = "";
        if (!TextUtils.isEmpty(adminMsg.clientAction)) {
            url = adminMsg.clientAction;
        } else if (!TextUtils.isEmpty(adminMsg.action)) {
            url = adminMsg.action;
        }
        if (!TextUtils.isEmpty(url)) {
            // Reported only when there is somewhere to go, and before navigation starts.
            AnchorUtil.report(context, "admin_msg", "admin_msg_click");
            Postcard postcard = Router.build(url);
            // Tags the navigation as coming from the message screen.
            postcard.setFrom("from_message");
            postcard.navigate(context);
        }
    }
}

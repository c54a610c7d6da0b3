package com.netease.huatian.module.message.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.module.push.Notifier;

/**
 * Popup shown under an anchor during quiet hours while the no-bother flag is set. Tapping it opens
 * notification settings.
 */
class ConversationNoBotherWindow extends PopupWindow {
    public ConversationNoBotherWindow(final Context context) {
        super(context);
        View inflate = LayoutInflater.from(context).inflate( R.layout.no_avatar_popwindow, null);
        TextView emptyView = (TextView) inflate.findViewById(R.id.no_avatar_text);
        emptyView.setText(R.string.no_bother_show);
        setContentView(inflate);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight( ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(0));
        // Building the window clears the flag, so showIfNeeded shows it once for each time the
        // flag is set.
        MessageNotifyHandler.setNoBother(false);
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Router.build("messages/setNotify").navigateForResult(context, new ResultAction(){
                    @Override
                    public void onResult(int requestCode, Intent data) {
                        // A requestCode of 0 stops here. Any other value finishes the host
                        // Activity, if the context is one, and opens login.
                        if(requestCode==0){
                            return;
                        }
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                        Router.build("login").navigate(context);
                    }
                });

                // Dismissed right after navigation starts, not when the result arrives.
                if (isShowing()) {
                    dismiss();
                }
            }
        });

    }

    /**
     * Always returns null; the shown window is not handed back.
     */
    static ConversationNoBotherWindow showIfNeeded(Context context, View anchor) {
        if(MessageNotifyHandler.isNoBother()&&Notifier.isQuietHours(context)) {
            ConversationNoBotherWindow conversationNoBotherWindow = new ConversationNoBotherWindow(context);
            conversationNoBotherWindow.showAsDropDown(anchor,0,0);
        }
        return null;
    }
}

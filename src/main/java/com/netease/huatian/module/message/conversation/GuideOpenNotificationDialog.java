package com.netease.huatian.module.message.conversation;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.common.utils.sp.PrefHelper;

/**
 * Dialog asking the user to turn on notifications. The constructor sets type: 0 with no extra
 * data, 1 with unread count and gender, 2 with gender only.
 */
public class GuideOpenNotificationDialog extends Dialog {

    private int type = 0;
    private int unreadCount = 0;
    private boolean isMale = true;

    public GuideOpenNotificationDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.type = 0;
        initView();
    }

    public GuideOpenNotificationDialog(Context context, int unreadCount, boolean isMale) {
        super(context, R.style.CustomDialog);
        this.type = 1;
        this.unreadCount = unreadCount;
        this.isMale = isMale;
        initView();
    }

    public GuideOpenNotificationDialog(Context context, boolean isMale) {
        super(context, R.style.CustomDialog);
        this.type = 2;
        this.isMale = isMale;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.guide_open_notification_dialog, null);
        setContentView(v);

        View headView = v.findViewById(R.id.dialog_image);
        TextView tvContent = (TextView) v.findViewById(R.id.dialog_content);
        switch (type){
            case 0:
                headView.setBackgroundResource(R.drawable.guide_open_notification_type1);
                tvContent.setText(R.string.guide_open_notification_dialog_content_type1);
                break;
            case 1:
                headView.setBackgroundResource(R.drawable.guide_open_notification_type2);
                // For the same isMale, type 1 and type 2 pick opposite pronouns.
                tvContent.setText(getContext().getString(R.string.guide_open_notification_dialog_content_type2, unreadCount, isMale ? "她" : "他"));
                break;
            case 2:
                headView.setBackgroundResource(R.drawable.guide_open_notification_type3);
                tvContent.setText(getContext().getString(R.string.guide_open_notification_dialog_content_type3, isMale ? "他" : "她"));
                break;
        }

        v.findViewById(R.id.dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.build("systemSetting","/notification").navigate(getContext());
                GuideOpenNotificationDialog.this.dismiss();
            }
        });

        v.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideOpenNotificationDialog.this.dismiss();
            }
        });

        // Back and outside touches do not close it; only the two buttons do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The timestamp is stored only when show() is called, after super.show(). Type 0 stamps both
     * the type2 and type3 times, while 1 and 2 stamp their own. The type2 time gates the 10-day
     * check in MessageNotifyHandler.showGuideIfNeeded.
     */
    @Override
    public void show() {
        super.show();
        switch (type){
            case 0:
                MessageNotifyHandler.markGuideShownDefault();
                break;
            case 1:
                PrefHelper.putLong2("pref_key_last_show_guide_notification_type2_time", System.currentTimeMillis());
                break;
            case 2:
                PrefHelper.putLong2("pref_key_last_show_guide_notification_type3_time", System.currentTimeMillis());
                break;
        }
    }

}

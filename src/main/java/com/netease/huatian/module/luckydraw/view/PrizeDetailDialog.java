/*
 * Modal dialog that shows one drawn prize: its icon (or the avatar with an effect overlay), name,
 * duration and description. The description's #-delimited middle segment becomes a red tappable
 * link opened through Router. Callers build the dialog, call showContent, then show. Back and
 * outside taps are disabled, so only the OK button closes it.
 */
package com.netease.huatian.module.luckydraw.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.jsonbean.JSONLuckyBag;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;

public class PrizeDetailDialog extends Dialog {
    private ImageView iconView;
    private TextView titleView;
    private TextView detailContentView;
    private TextView expireView;
    private HeadView avatarView;
    public PrizeDetailDialog(@NonNull Context context) {
        // Theme id 0 makes Dialog use the context's default dialog theme.
        this(context, 0);
    }

    PrizeDetailDialog(@NonNull Context context, int themeResId) {
        super(context,themeResId);
        setContentView(R.layout.lucky_draw_prize_detail_dialog);
        if (getWindow() != null) {
            // Makes the window background transparent so only the layout's own background is
            // drawn.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        iconView=findViewById(R.id.icon);
        titleView = findViewById(R.id.title);
        detailContentView = findViewById(R.id.detail_content);
        expireView = findViewById(R.id.expire_content);
        avatarView = findViewById(R.id.avatar_image);
        TextView ok =findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Fills the views bound in the constructor. For avatar prizes the icon is INVISIBLE rather
     * than GONE, so it still takes up its layout space.
     */
    public void showContent(JSONLuckyBag.LuckyBagContent luckyBagContent) {
        if ("AVATAR_EFFECT".equals(luckyBagContent.prizeType)) {
            iconView.setVisibility(View.INVISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            JSONUserPageInfo pageInfo = UserInfoManager.getManager().getUserPageInfo();
            HeadViewWrapper.showSmallByUrl(pageInfo == null ? "" : pageInfo.avatar,
                    luckyBagContent.icon, 0, avatarView);
        } else {
            iconView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
            Builder builder = ImageLoaderApi.Default.fromContext(getContext());
            builder.setUrl(luckyBagContent.icon);
            builder.into(iconView);
        }
            SpannableStringBuilder cs = buildDetailText(luckyBagContent.desc,luckyBagContent.link);
            detailContentView.setText(cs);
            // Without LinkMovementMethod, the ClickableSpan in the detail text would not receive
            // taps.
            detailContentView.setMovementMethod(LinkMovementMethod.getInstance());
            expireView.setText(luckyBagContent.duration);
            titleView.setText(luckyBagContent.name);
    }


    /**
     * Splits raw on '#', joins the first three parts without the separators, and makes the second
     * part clickable. For example, "Tap #here# to use" shows "Tap here to use" with "here" as the
     * link. Parts after the third are dropped. Java's split removes trailing empty strings, so
     * "a#b#" yields only two parts and is shown raw, '#' included.
     */
    private SpannableStringBuilder buildDetailText(String raw,final String link) {
        SpannableStringBuilder cs = new SpannableStringBuilder();
        String[] split = raw.split("#");
        if (split.length >= 3) {

            cs.append(split[0]);
            cs.append(split[1]);
            cs.append(split[2]);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // With an empty link the span still looks like a link, but tapping it does
                    // nothing.
                    if (!TextUtils.isEmpty(link)) {
                        Router.build(link).navigate(getContext());
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(getContext().getResources().getColor(R.color.color_primary_red));
                    // Drawn in the primary red with no underline, so the link reads as coloured
                    // text.
                    ds.setUnderlineText(false);
                }
            };
            cs.setSpan(clickableSpan, split[0].length(), split[0].length() + split[1].length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            cs.append(raw);
        }
        return cs;
    }
}

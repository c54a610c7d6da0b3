/*
 * Shows the image of a paper message. Rows of type "13" read a bracketed tag, either from plain
 * content or from the "tag" field of decrypted JSON. The tag is matched against a list of
 * patterns, and PaperManager's ids and png/gif flags build a local image path from it; the row's
 * tag_url is used when that file is missing. Other rows pick a built-in image from
 * PaperManager.imageIds by a substring of tag_code and set the content text.
 */
package com.netease.huatian.module.conversation.core;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.RsaUtil;
import com.netease.huatian.module.conversation.item.MsgGlobalData;
import com.netease.huatian.module.msgsender.PaperManager;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.Utils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PaperItemView extends BaseItemViewWithUser {

    public PaperItemView(Context context, MsgGlobalData globalData) {
        super(context);
    }

    @Override
    void bindContent(MsgViewHolder.BaseViewHolder holder, Cursor cursor) {
        String type = cursor.getString(cursor.getColumnIndex("type"));
        // Type "13" binds from the tag text. JSON errors are logged, and the fallback image is
        // shown.
        if ("13".equals(type)) {
            try {
                bindPaperFromJson((MsgViewHolder.PaperViewHolder) holder, cursor);
            } catch (JSONException je) {
                L.error(tag, "updateItemView exception:" + je);
                ((MsgViewHolder.PaperViewHolder) holder).paperIv.setImageResource(R.drawable.profile_dynamic_default_image2);
            }
        } else {
            bindPaperTag((MsgViewHolder.PaperViewHolder) holder, cursor);
        }
    }

    /**
     * Throws JSONException when the decrypted content is null (parsed as an empty string) or has
     * no "tag" field; bindContent catches it and shows the fallback image.
     */
    private void bindPaperFromJson(MsgViewHolder.PaperViewHolder viewHolder, Cursor cursor) throws JSONException {
        // Version 0 uses content as the tag, and version 1 with flag 1 decrypts lock_content. Any
        // other pair leaves the tag empty, so no pattern matches.
        int msgVersion = cursor.getInt(cursor.getColumnIndex("msg_version"));
        int msgFlag = cursor.getInt(cursor.getColumnIndex("msg_flag"));
        String textTag = "";
        if (msgVersion == 0) {
            textTag = cursor.getString(cursor.getColumnIndex("content"));
        } else if (msgVersion == 1 && msgFlag == 1) {
            String rsaContent = cursor.getString(cursor.getColumnIndex("lock_content"));
            String plainContent = RsaUtil.decryptString(rsaContent);
            JSONObject contentObj = new JSONObject(plainContent == null ? "" : plainContent);
            textTag = contentObj.getString("tag");
        }

        String paperUrls = cursor.getString(cursor.getColumnIndex("tag_url"));
        // Strips the first and last character, e.g. "[df_abc]" gives "df_abc". A textTag shorter
        // than two characters gives an empty name.
        String nameTag = textTag.length() < 2 ? "" : textTag.substring(1, textTag.length() - 1);
        String imgUrl = "";
        String rexs[] = new String[]{
                "\\[xxy_([A-Za-z]*[一-龥]*)\\]",
                "\\[df_([A-Za-z]*[一-龥]*)\\]",
                "\\[chk_([A-Za-z]*[一-龥]*)\\]",
                "\\[hmjz_([A-Za-z]*[一-龥]*)\\]",
                "\\[yxxrks_([A-Za-z]*[一-龥]*？*！*)\\]",
                "\\[ajdq_([A-Za-z]*[一-龥]*)\\]",
                "\\[xxykx_([A-Za-z]*[一-龥]*([A-Za-z]*|[0-9]*))\\]",
                "\\[XXYD_([A-Za-z]*[一-龥]*([A-Za-z]*|[0-9]*))\\]",
                "\\[nn_([A-Za-z]*[一-龥]*)\\]",
                "\\[ajmd_([A-Za-z]*[一-龥]*)\\]",
                "\\[lt_([A-Za-z]*[一-龥]*)\\]",
                "\\[zdz_([A-Za-z]*[一-龥]*)\\]"
        };
        Pattern pattern;
        Matcher matcher;
        String[] papers = PaperManager.getPaperIds();
        // Pattern i maps to papers[i + 1] and usePngFlags[i + 1], so the arrays are offset by one.
        // For example, "[df_abc]" matches pattern 1 and builds huatianDirPath +
        // papers[2]/papers[2]/df_abc@2x, ending in .png or .gif according to usePngFlags[2]. The
        // loop does not stop at a match, so a later matching pattern overwrites imgUrl.
        for (int i = 0; i < rexs.length; i++) {
            pattern = Pattern.compile(rexs[i]);
            matcher = pattern.matcher(textTag);
            boolean flag = matcher.find();
            if (flag) {
                String paperId = papers[i + 1];
                String path = Constant.huatianDirPath + paperId + File.separator + paperId + File.separator + nameTag;
                if (!PaperManager.usePngFlags[i + 1]) {
                    imgUrl = path + "@2x.gif";
                } else {
                    imgUrl = path + "@2x.png";
                }
            }
        }
        viewHolder.paperIv.setVisibility(View.VISIBLE);
        // If no file exists at imgUrl, including when no pattern matched and imgUrl is still
        // empty, the row's tag_url is loaded instead.
        File file = new File(imgUrl);
        if (!file.exists()) {
            imgUrl = paperUrls;
        }
        // The loader shows profile_dynamic_default_image2 if the chosen URL fails.
        Builder builder = ImageLoaderApi.Default.fromContext(getContext());
        builder.setUrl(imgUrl);
        builder.setFallbackResId(R.drawable.profile_dynamic_default_image2);
        builder.into(viewHolder.paperIv);
    }


    /**
     * Checks run in order and the first substring found wins, e.g. tag_code "x_lt" gives
     * imageIds[11]. A blank or unmatched code leaves the image view unchanged, while the content
     * text is always set.
     */
    private void bindPaperTag(MsgViewHolder.PaperViewHolder viewHolder, Cursor cursor) {
        ImageView tagIv = viewHolder.paperIv;
        String content = cursor.getString(cursor.getColumnIndex("content"));
        String tagCode = cursor.getString(cursor.getColumnIndex("tag_code"));
        if (!Utils.isBlank(tagCode)) {
            if (tagCode.contains("hmjz")) {
                tagIv.setImageResource(PaperManager.imageIds[4]);
            } else if (tagCode.contains("ajks")) {
                tagIv.setImageResource(PaperManager.imageIds[5]);
            } else if (tagCode.contains("ajdq")) {
                tagIv.setImageResource(PaperManager.imageIds[6]);
            } else if (tagCode.contains("xxyqx")) {
                tagIv.setImageResource(PaperManager.imageIds[7]);
            } else if (tagCode.contains("xxykx")) {
                tagIv.setImageResource(PaperManager.imageIds[8]);
            } else if (tagCode.contains("nn")) {
                tagIv.setImageResource(PaperManager.imageIds[9]);
            } else if (tagCode.contains("ajmd")) {
                tagIv.setImageResource(PaperManager.imageIds[10]);
            } else if (tagCode.contains("lt")) {
                tagIv.setImageResource(PaperManager.imageIds[11]);
            } else if (tagCode.contains("zdz")) {
                tagIv.setImageResource(PaperManager.imageIds[12]);
            }
        }
        viewHolder.contentTv.setText(content);
    }
}

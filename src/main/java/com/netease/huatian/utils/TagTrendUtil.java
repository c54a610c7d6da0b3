/*
 * Finds hashtags written as "#text#" in a string and either returns them as a list or turns the
 * first one into a clickable span. Both public methods scan with the same pattern and advance from
 * the end of each match, so a closing "#" can't also open the next tag. A click on the span logs
 * an analytics event and opens TagTrendFragment for the tag name without its hashes. The click is
 * skipped when the name equals the currentTag it was built with.
 */
package com.netease.huatian.utils;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;

import com.netease.huatian.module.profile.TagTrendFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 话趣标签转换工具类
 */
public class TagTrendUtil {

    @NonNull
    public static List<String> extractTags(String text) {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }

        // The pattern needs a "#", at least one non-"#" character and a closing "#". The lookahead
        // rejects a "#" followed only by whitespace and another "#". In "a #b# c #d# # #" the
        // results are "#b#" and "#d#", hashes included; "# #" and "##" never match.
        Pattern p = Pattern.compile("#(?!\\s+#)[^#]+#");
        Matcher m = p.matcher(text);
        int pos = 0;
        List<String> tags = new ArrayList<>();
        while (m.find(pos)) {
            String tag = m.group();
            int start = m.start();
            int end = start + tag.length();
            Pair<Integer, Integer> span = new Pair<>(start, end);
            pos = m.end();
            tags.add(tag);
        }
        return tags;
    }

    /**
     * When sb is given, the span is set on it using offsets found in text, so sb must hold text at
     * the same positions. When no tag is found, sb is returned as it is, or a plain builder of
     * text if sb is null.
     */
    public static SpannableStringBuilder buildTagSpans(String text, @Nullable SpannableStringBuilder sb, @Nullable String currentTag, @Nullable String from) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableStringBuilder("");
        }

        Pattern p = Pattern.compile("#(?!\\s+#)[^#]+#");
        Matcher m = p.matcher(text);
        List<Pair<Integer, Integer>> spans = new ArrayList<>();
        int pos = 0;
        while (m.find(pos)) {
            String tag = m.group();
            int start = m.start();
            int end = start + tag.length();
            Pair<Integer, Integer> span = new Pair<>(start, end);
            spans.add(span);
            pos = m.end();
        }
        if (spans.size() > 0) {
            return applyFirstTagSpan(sb, text, spans, currentTag, from);
        }

        if (sb != null) {
            return sb;
        } else {
            return new SpannableStringBuilder(text);
        }
    }

    /**
     * Only spans.get(0) gets a TagTrendSpan, so a text with several tags has just its first one
     * clickable.
     */
    private static SpannableStringBuilder applyFirstTagSpan(SpannableStringBuilder sb, String text, List<Pair<Integer, Integer>> spans, @Nullable String currentTag, @Nullable String from) {
        if (TextUtils.isEmpty(text) || spans == null || spans.isEmpty()) {
            return sb;
        }
        if (sb == null) {
            sb = new SpannableStringBuilder(text);
        }

        if (spans.size() > 0) {
            Pair<Integer, Integer> span = spans.get(0);
            int start = span.first;
            int end = span.second;
            // The substring still has its hashes; the span constructor strips them.
            sb.setSpan(new TagTrendSpan(text.substring(start, end), currentTag, from), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /**
     * A link span for one hashtag. It holds the bare tag name, the tag of the current page (may be
     * null), and a source value passed on to the opened page.
     */
    private static class TagTrendSpan extends ClickableSpan {

        String tagName;
        String currentTag;
        String fromSource;

        public TagTrendSpan(String tag, @Nullable String currentTag, @Nullable String from) {
            // This cuts between the first and last "#", so "#cats#" gives "cats".
            this.tagName = tag.substring(tag.indexOf("#") + 1, tag.lastIndexOf("#"));
            this.currentTag = currentTag;
            this.fromSource = from;
        }

        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(tagName)) {
                // A tag equal to currentTag does nothing on click, so no new page is stacked for
                // the same tag.
                if (tagName.equals(this.currentTag)) {
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("tag",tagName);
                AnchorUtil.trackEvent("app_index_clicktagformmoments", map);
                // The view's own context starts the activity, so the click works from whichever
                // screen holds the text.
                Intent intent = TagTrendFragment.getStartIntent(view.getContext(), tagName, fromSource) ;
                view.getContext().startActivity(intent);
            }
        }

        /**
         * Not calling super stops ClickableSpan's default link color and underline; the fixed
         * color and no underline are used instead.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // 修改字体颜色
            ds.setColor(0xFFFC795B);
            // 去除下划线
            ds.setUnderlineText(false);
        }
    }
}

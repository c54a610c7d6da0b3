package com.netease.huatian.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.drawable.GifDrawable;
import com.netease.huatian.common.log.L;
import com.netease.huatian.view.FoldingTextView;
import com.netease.huatian.view.widget.VerticalImageSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TextSpanEngine {
    /**
     * Created on the first getInstance call under the class lock.
     */
    private static TextSpanEngine instance;
    private JSONObject emojiJson;
    private JSONObject emojiJson2;
    private JSONObject dynamicJson;
    private Context context;
    
    /**
     * Both maps are filled once in the constructor. A tag maps to 0 when its array entry has no
     * drawable, and lookups treat 0 as not an emoji.
     */
    private Map<String, Integer> emojiResIds;
    private Map<String, String> emojiTexts;
    /**
     * When true, each emoji becomes a GifDrawable tied to the given view instead of a static
     * drawable.
     */
    private boolean useGif = false;
    /**
     * Static and shared by all callers: while true and useGif is false, every emoji is drawn as a
     * fixed 23dp square, whatever the text size.
     */
    public static boolean compactEmoji = false;

    private TextSpanEngine(Context context) {
        L.debug(this,"TextSpanEngine");

        // context is set before the two loads because both read resources through it.
        this.context = context.getApplicationContext();
        loadEmojiJson();
        loadEmojiMaps();
    }
    
    public static synchronized TextSpanEngine getInstance(Context context) {
        if (instance == null){
            instance = new TextSpanEngine(context);
        }
        // If an earlier load of either JSON resource failed, each later getInstance call tries
        // both loads again.
        if (instance.emojiJson == null || instance.emojiJson2 == null){
            instance.loadEmojiJson();
        }
        return instance;
    }
    
    private void loadEmojiJson(){
        try {
            // On an IOException or JSONException the error is logged and any field not yet
            // assigned stays null, which makes getInstance try again.
            String emojiString = readRawResource(context, R.raw.emoji);
            emojiJson = new JSONObject(emojiString);
            
            String emojiString2 = readRawResource(context, R.raw.emoji2);
            emojiJson2 = new JSONObject(emojiString2);
        } catch (IOException e) {
            L.logThrowable(e);
        } catch (JSONException e) {
            L.logThrowable(e);
        }
    }

    @SuppressWarnings("deprecation")
    private void loadEmojiMaps() {
        emojiResIds = new HashMap<String, Integer>();
        emojiTexts = new HashMap<String, String>();
        
        // The three arrays are index-aligned: entry i in each describes the same emoji.
        TypedArray keys = context.getResources().obtainTypedArray(R.array.array_expressions_new_key);
        TypedArray drawables = context.getResources().obtainTypedArray(R.array.array_expressions_new_drawable);
        TypedArray texts = context.getResources().obtainTypedArray(R.array.array_expressions_new_text);
        
        int length = keys.length();
        
        // Only the keys and drawables lengths are compared; the texts array is read at the same
        // indices.
        AssertUtils.check(length == drawables.length());
        for (int i = 0; i < length; i ++){
            emojiResIds.put(keys.getString(i), drawables.getResourceId(i, 0));
            emojiTexts.put(keys.getString(i), texts.getString(i));
        }
        
        // TypedArray objects must be recycled after use so the framework can reuse them.
        keys.recycle();
        drawables.recycle();
        texts.recycle();
    }

    public static String readRawResource(Context context, int resId) throws IOException {
        InputStream inputStream = context.getResources().openRawResource(resId);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            // The bytes are decoded as UTF-8 and copied in chunks of up to 1024 chars until read
            // returns -1.
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            // Closing in finally releases the resource stream even when reading throws.
            inputStream.close();
        }
        String jsonString = writer.toString();
        return jsonString;
    }

    /**
     * 
     * @param text 需要解析的字符串 如  "test[\\ud83d\\ude0a]abc"
     * @return  解码表情后的字符串  如 "test😊abc"
     */
    private String decodeEscapedEmojis(String text) {
        
        int pos = 0;
        Pattern p = Pattern.compile("(\\[(\\\\([0-9]|[a-z]){3,5}){1,11}\\])");
        Matcher m = p.matcher(text);
        // [\\ud83d\\ude0a]   example 符合该模式
        
        while (m.find(pos)) {
            String tag = m.group();
            
            if (tag!=null && tag.length()>=2){
                // The brackets are dropped and only the escape body is kept.
                String tagEscaped = tag.substring(1, tag.length() - 1);
                String emojitag = decodeUnicodeEscapes(tagEscaped.replace("\\\\", "\\"));
                // String.replace swaps every occurrence of this tag in text. The matcher keeps
                // scanning the original string, so its positions stay valid while the copy
                // changes.
                text = text.replace(tag,emojitag);
                pos = m.end();
            }else {
                pos = m.start() +1;
            }
        }
        return text;
    }

    @SuppressWarnings("deprecation")
    /**
     * 
     * @param emojiText  需要展示表情的Text
     * @return  使用表情格式化过的 SpannableStringBuilder
     *          
     */
    private SpannableStringBuilder buildEmojiSpans(String emojiText, View view) {
        // Null or empty input gives null, not an empty builder, so toSpannable and
        // toSpannableForView can return null.
        if (emojiText == null || "".equals(emojiText))
            return null;
        SpannableStringBuilder sb = new SpannableStringBuilder(emojiText);
        
        // This matches "[p_" and any run of lowercase letters, including none, then "]". A tag
        // that isn't in emojiResIds stays as plain text.
        Pattern p = Pattern.compile("\\[p_[a-z]*\\]");
        Matcher m = p.matcher(emojiText);

        int pos = 0;
        while (m.find(pos)) {
            // pos moves past the match before the lookup, so unknown tags are skipped as well.
            pos = m.end();
            String tag = m.group();

            int resId = 0;
            if (emojiResIds.containsKey(tag))
                resId = emojiResIds.get(tag);

            if (resId != 0) {
                Drawable d = null;
                if (useGif){
                    GifDrawable gifDrawable = new GifDrawable();
                    gifDrawable.loadResource(context,resId);
                    gifDrawable.setHostView(view);
                    gifDrawable.setBounds(0, 0, gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());
                    d = gifDrawable;
                }else if (compactEmoji){
                    d = context.getResources().getDrawable(resId);
                    d.setBounds(0, 0, Utils.dipToPx(context, 23), Utils.dipToPx(context, 23));
                }else {
                    d = context.getResources().getDrawable(resId);
                    if (view != null){
                        TextView realTextView = null;
                        if (view instanceof TextView){
                            realTextView = (TextView) view;
                        }else if (view instanceof FoldingTextView){
                            realTextView = ((FoldingTextView)view).getShowTextView();
                        }
                        if (realTextView != null){
                            // The height is 1.4 times the text size and the width keeps the
                            // drawable's aspect ratio. With a 30px text size and a 60x40 drawable,
                            // the bounds are 63x42.
                            int emogiSize = (int) (realTextView.getTextSize() * 1.4f);
                            
                            d.setBounds(0, 0, emogiSize * d.getIntrinsicWidth() / d.getIntrinsicHeight(),emogiSize);
                        }else {
                            // Without a usable TextView the drawable is scaled to 90% of its
                            // intrinsic size, so 60x40 becomes 54x36.
                            d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 0.9), (int) (d.getIntrinsicHeight() * 0.9));
                        }
                    }else {
                        d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 0.9), (int) (d.getIntrinsicHeight() * 0.9));
                    }
                }

                VerticalImageSpan span = new VerticalImageSpan(d);
                // sb is an unchanged copy of emojiText, so the match offsets from pos back by the
                // tag length cover exactly the tag's characters.
                sb.setSpan(span, pos - tag.length(), pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    public static String decodeUnicodeEscapes(String s) {
        // Matches a backslash, "u" and four hex digits; group 2 is the hex part.
        Pattern p = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        java.util.regex.Matcher m = p.matcher(s);
        while (m.find()) {
            char ch = (char) Integer.parseInt(m.group(2), 16);
            s = s.replace(m.group(1), ch + "");
        }
        return s;
    }

    public String getRawJsonValue(String key, int rawResourceId) {
        try {
            String jsonString = readRawResource(context, rawResourceId);
            // The resource is read and parsed again on every call, and dynamicJson keeps the last
            // result.
            dynamicJson = new JSONObject(jsonString);

            // Returns null when the key is missing, when reading or parsing fails, or when the
            // value is not a String, since the ClassCastException is caught below too.
            if (dynamicJson.has(key))
                return (String) dynamicJson.get(key);
        } catch (Exception e) {
            L.error(e);
        }
        return null;
    }

    /**
     * Returns true at the first tag that maps to a nonzero drawable id. Null, empty and unknown
     * tags all give false.
     */
    public synchronized boolean containsEmoji(String str) {
        if (str == null || "".equals(str))
            return false;
        SpannableString ss = new SpannableString(str);
        Pattern p = Pattern.compile("\\[p_[a-z]*\\]");
        Matcher m = p.matcher(ss);

        int pos = 0;
        while (m.find(pos)) {
            pos = m.end();
            String tag = m.group();

            int resId = 0;
            if (emojiResIds.containsKey(tag))
                resId = emojiResIds.get(tag);

            if (resId != 0)
                return true;
        }
        return false;
    }

    public synchronized SpannableStringBuilder toSpannable(String str) {
        // With no view, emojis use the 90% intrinsic size unless compactEmoji or useGif is set.
        return toSpannableForView(str, null);
    }

    public synchronized SpannableStringBuilder toSpannableForView(String str, View textView) {
        // Escapes are decoded first so the span pass works on the final characters.
        str = decodeText(str);
        return buildEmojiSpans(str,textView);
    }

    public String emojiToText(String str){
        if (str == null || "".equals(str))
            return null;

        int pos = 0;
        Pattern p = Pattern.compile("\\[p_[a-z]*\\]");
        Matcher m = p.matcher(str);

        while (m.find(pos)) {
            pos = m.end();
            String tag = m.group();

            String emojiText = null;
            // The tag is checked in emojiResIds but its text comes from emojiTexts. A tag whose
            // text is empty or missing is left as it is.
            if (emojiResIds.containsKey(tag))
                emojiText = emojiTexts.get(tag);

            if (!TextUtils.isEmpty(emojiText))
                str = str.replace(tag, emojiText);
        }
        // Escapes are decoded after the tags are replaced, and null or empty input gives null
        // before this point.
        return decodeText(str);
    }
    
    public String decodeText(String str) {
        // Null and empty strings come back unchanged.
        if (str != null && !"".equals(str))
            return decodeEscapedEmojis(str);
        else
            return str;
    }
}

/*
 * Rejects inserted text that contains characters outside an allowed set. Before each edit, the
 * watcher saves the whole text and the change start. After the edit, it checks any insert of two
 * or more chars. On a hit it shows a throttled toast, restores the saved text and moves the cursor
 * to the end. ignoreChange makes the watcher skip the edit caused by its own setText.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.netease.huatian.custom.CustomToast;

/**
 * 不能输入emoji表情符号的editext
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context) {
        super(context);
        addEmojiWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addEmojiWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addEmojiWatcher();
    }

    /**
     * Checks char by char and returns false for an empty string. Surrogate halves (0xD800 to
     * 0xDFFF) lie outside every allowed range, so any character stored as a surrogate pair, as
     * most emoji are, is reported.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (!isAllowedChar(codePoint)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isAllowedChar(char codePoint) {
        return (codePoint == 0x0) || 
                (codePoint == 0x9) ||
                (codePoint == 0xA) || 
                (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
    
    private boolean ignoreChange;
    private int changeStart;
    private String textBeforeChange;
    private void addEmojiWatcher() {
        addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!ignoreChange) {
                    // Single-char inserts are not checked. A surrogate-pair character arrives with
                    // count 2, so this branch sees it.
                    if(count >= 2) {
                        // changeStart was saved in beforeTextChanged for this same edit, so the
                        // slice is exactly the inserted text.
                        String str = s.subSequence(changeStart, changeStart + count).toString();
                        if(containsEmoji(str)) {
                            // Set before setText so the nested callbacks from that setText are
                            // skipped. Its onTextChanged then clears the flag again.
                            ignoreChange = true;
                            CustomToast.showThrottledShortText(getContext(), "不支持输入Emoji表情符号");
                            setText(textBeforeChange);
                            
                            Editable text = getText();
                            if(text instanceof Spannable) {
                                // Places the cursor at the end of the restored text.
                                Selection.setSelection(text, text.length());
                            }
                            return;
                        }
                    }
                }else {
                    ignoreChange = false;
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(!ignoreChange) {
                    changeStart = start;
                    // A snapshot of the whole text, used to undo a rejected edit.
                    textBeforeChange = s.toString();
                }
            }
            
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }
}

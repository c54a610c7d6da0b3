/*
 * Clearable input field like the plain one, plus a button that switches the text between masked
 * and shown. Construction runs inflate, findViews, applyAttributes and initListeners in that
 * order. Unlike the plain field, it always sets an input type, defaulting to a text password, and
 * never requests focus itself. passwordVisible tracks the current mode, and
 * togglePasswordVisibility is the only code that changes it, swapping the transformation method
 * and the icon together.
 */
package com.netease.huatian.module.sso.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.huatian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带清除按钮的编辑框, 显示和隐藏密码
 */
public class CleanablePwdText extends LinearLayout {
    private EditText editText;
    private ImageView cleanBtn;

    /**
     * Starts false, as the default input type is a masked password; the first toggle shows the
     * text.
     */
    private boolean passwordVisible = false; //密码是否显示

    private ImageView showPwdBtn;

    private List<OnFocusChangeListener> focusListeners;


    public CleanablePwdText(Context context) {
        this(context, null);
    }

    public CleanablePwdText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanablePwdText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The children must exist before findViews and the later steps run.
        inflate(context, R.layout.cleanable_pwd_text, this);
        focusListeners = new ArrayList<>();
        findViews();
        applyAttributes(context, attrs);
        initListeners();
    }

    private void initListeners() {
        // Full View prefix is needed because the nested interface has the same simple name.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The second argument is true when the field holds text.
                updateCleanButton(hasFocus, editText.getText().length() > 0);
                if (focusListeners != null) {
                    for (OnFocusChangeListener listener : focusListeners) {
                        listener.onFocusChange(v, hasFocus);
                    }
                }
            }
        });

        editText.addTextChangedListener(new DefaultTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCleanButton(editText.hasFocus(), s.length() > 0);
            }
        });

        cleanBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty text fires the watcher above, which hides this button; the masking mode is
                // left as it is.
                editText.setText("");
            }
        });

        showPwdBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button changes the masking mode.
                togglePasswordVisibility();
            }
        });
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CleanablePwdText);

        String text = a.getString(2);
        String hint = a.getString(3);
        int textSize = a.getDimensionPixelSize(0, 0);
        // Without the attribute the field is a masked text password. A given value replaces this
        // default entirely, so it must carry its own class flags.
        int inputType = a.getInt(4,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        int textHintColor = a.getColor(1,
                context.getResources().getColor(R.color.base_text_hint_color));

        editText.setText(text);
        editText.setHint(hint);

        if (textSize != 0) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // Applied unconditionally, so the default password type holds whenever no attribute is
        // set.
        editText.setInputType(inputType);
        editText.setHintTextColor(textHintColor);

        a.recycle();
    }

    private void findViews() {
        editText = (EditText) findViewById(R.id.edit_text);
        cleanBtn = (ImageView) findViewById(R.id.clean_button);
        showPwdBtn = (ImageView) findViewById(R.id.show_pwd_btn);
    }


    /**
     * No text gives GONE; text gives VISIBLE when focused and INVISIBLE otherwise.
     */
    private void updateCleanButton(boolean hasFocus, boolean textIsEmpty) {
        int visibility;
        if (!textIsEmpty) {
            visibility = GONE;
        } else {
            visibility = hasFocus ? VISIBLE : INVISIBLE;
        }
        cleanBtn.setVisibility(visibility);
    }

    /**
     * Flips the flag first, then makes the view match it. Shown uses
     * HideReturnsTransformationMethod and hidden uses PasswordTransformationMethod, and the icon
     * follows.
     */
    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPwdBtn.setImageResource(R.drawable.icon_show_pwd);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPwdBtn.setImageResource(R.drawable.icon_hide_pwd);
        }
        // Swapping the transformation can move the cursor, so a focused field puts it back after
        // the last character; with 6 characters the selection goes to index 6.
        if(editText.hasFocus()){
            editText.setSelection(editText.length());
        }
    }

    public void addOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.focusListeners.add(onFocusChangeListener);
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        // Caller watchers run alongside the internal one that keeps the clear button updated.
        editText.addTextChangedListener(textWatcher);
    }

    public ImageView getCleanBtn() {
        return cleanBtn;
    }

    public EditText getEditText() {
        return editText;
    }

    public interface OnFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    /**
     * No-op base so the internal watcher overrides only onTextChanged.
     */
    public static class DefaultTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}

/*
 * Compound widget that wraps an EditText and a clear button in a horizontal row inflated from a
 * layout. The constructor inflates, finds the two children, applies XML attributes and wires
 * listeners, in that order, because each step needs the views from the one before. With text in
 * the field, the clear button is visible while focused and INVISIBLE otherwise; it is GONE when
 * the field is empty. Tapping it empties the field. Focus changes on the inner field are passed on
 * to listeners registered with addOnFocusChangeListener, and the field asks for focus once when
 * built.
 */
package com.netease.huatian.module.sso.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
 * 带清除按钮的编辑框
 */
public class CleanableEditText extends LinearLayout {
    private EditText editText;
    private ImageView cleanBtn;

    /**
     * Extra focus callbacks, run after the clear button has been updated, in the order they were
     * added.
     */
    private List<OnFocusChangeListener> focusListeners;


    public CleanableEditText(Context context) {
        this(context, null);
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating into this view must come first; without it findViews finds nothing and the
        // later steps would throw on null views.
        inflate(context, R.layout.cleanable_edit_text, this);
        focusListeners = new ArrayList<>();
        findViews();
        applyAttributes(context, attrs);
        initListeners();
    }

    private void initListeners() {
        // View.OnFocusChangeListener is named in full because inside this class the simple name
        // refers to the nested interface.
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

        // Runs alongside any watcher added through addTextWatcher and keeps the clear button in
        // step with each edit.
        editText.addTextChangedListener(new DefaultTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCleanButton(editText.hasFocus(), s.length() > 0);
            }
        });

        cleanBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which then hides the button.
                editText.setText("");
            }
        });


        // The focus listener is already set, so this request also runs the first button update. No
        // external listener can have been added yet, so none is told.
        if (!editText.hasFocus()) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setCursorVisible(true);
            editText.requestFocus();
        }
    }

    /**
     * Attributes are read by position in the CleanableEditText styleable: 0 text size, 1 hint
     * color, 2 text, 3 hint, 4 input type.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CleanableEditText);

        String text = a.getString(2);
        String hint = a.getString(3);
        // A value of 0 means no size was given, and the layout's size stays. The value is already
        // in pixels, so it is applied with the pixel unit.
        int textSize = a.getDimensionPixelSize(0, 0);
        // Without an inputType attribute the layout's own input type stays.
        int inputType = a.getInt(4, InputType.TYPE_NULL);
        int textHintColor = a.getColor(1,
                context.getResources().getColor(R.color.base_text_hint_color));

        editText.setText(text);
        editText.setHint(hint);

        if (textSize != 0) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (a.hasValue(4)) {
            editText.setInputType(inputType);
        }
        editText.setHintTextColor(textHintColor);

        // Returns the TypedArray for reuse; it must not be read after this.
        a.recycle();
    }

    private void findViews() {
        editText = (EditText) findViewById(R.id.edit_text);
        cleanBtn = (ImageView) findViewById(R.id.clean_button);
    }


    /**
     * A false second argument gives GONE; a true one gives VISIBLE with focus and INVISIBLE
     * without. INVISIBLE keeps the button's space in the row, while GONE frees it.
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


    public void addOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.focusListeners.add(onFocusChangeListener);
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    public ImageView getCleanBtn() {
        return cleanBtn;
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Focus callback interface local to this widget; it shadows View.OnFocusChangeListener inside
     * the class.
     */
    public interface OnFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    /**
     * No-op TextWatcher so subclasses override only the callbacks they need.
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

/*
 * An ImageView with a checked flag that appears in its drawable state, so state_checked selectors
 * can style it. The flag can come from XML, setChecked or toggle. Each real change calls
 * refreshDrawableState, which calls back into onCreateDrawableState.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.netease.huatian.R;

public class CheckableImageView extends ImageView implements Checkable {
    private boolean checked;
    
    private static final int []CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
    
    public CheckableImageView(Context context) {
        super(context);
    }
    
    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CheckableImageView);
        // Reads index 0 of the CheckableImageView styleable and defaults to unchecked when the
        // attribute is absent.
        final boolean initialChecked = array.getBoolean(0, false);
        array.recycle();

        setChecked(initialChecked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (isChecked()) {
            // Asking for one extra slot leaves room for mergeDrawableStates to append
            // state_checked after the states from the base class.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again skips the drawable-state refresh.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}

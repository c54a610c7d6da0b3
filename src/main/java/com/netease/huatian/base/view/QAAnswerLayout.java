/*
 * Shows a question title above a vertical list of single-choice options. Construction inflates the
 * title layout into this layout and then appends a RadioGroup, so the options always sit below the
 * title. setupOptionsItem fills that group with one button per string, and setupTitleText fills
 * the title; either can be called again to replace the content.
 */
package com.netease.huatian.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.huatian.R;

import java.util.List;

/**
 * 问答题选项容器
 */
public class QAAnswerLayout extends LinearLayout{

    private View contentView;
    public static final int RADIO_GROUP_ID = 1355045192;
    private RadioGroup optionGroup;

    public QAAnswerLayout(Context ctx) {
        super(ctx);
        init(ctx);
    }

    public QAAnswerLayout(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        init(ctx);
    }

    private void init(Context ctx){


        final LayoutInflater inflater = LayoutInflater.from(ctx);
        // With attachToRoot true, inflate returns this layout itself, so contentView is the root
        // and title lookups search the whole layout.
        contentView = inflater.inflate(R.layout.module_publish_qa_title, this, true);

        optionGroup = new RadioGroup(ctx);
        optionGroup.setId(RADIO_GROUP_ID);
        final LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        optionGroup.setLayoutParams(params);
        optionGroup.setOrientation(RadioGroup.VERTICAL);
        this.addView(optionGroup);

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passes the flag on to each option button, because disabling a ViewGroup does not disable
        // its children.
        if(optionGroup != null){
            int childCount = optionGroup.getChildCount();
            for(int i = 0;i < childCount;i++){
                View childAt = optionGroup.getChildAt(i);
                childAt.setEnabled(enabled);
            }
        }
    }

    public void setupOptionsItem(List<String> options){
        if(optionGroup == null){
            return;
        }
        optionGroup.removeAllViews();
        if(options != null){
            final int optionCount = options.size();
            for(int i=0;i<optionCount;i++){
                String optionItemText = options.get(i);
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                final RadioButton child = (RadioButton) inflater.inflate(R.layout.module_publish_qa_radio_button, optionGroup,false);
                // Ids start at 1, so the group's checked id is the option index plus one; for
                // options A, B, C, choosing B gives checked id 2.
                child.setId(i+1);
                child.setText(optionItemText);
                optionGroup.addView(child);

            }
            // Asks the parent to remeasure because the number of rows changed; a null list only
            // clears the group and skips this.
            final ViewParent parent = getParent();
            if(parent != null){
                parent.requestLayout();
            }
        }
    }

    public void setupTitleText(String titleText){

        TextView titleView = (TextView) contentView.findViewById(R.id.title);
        titleView.setText(titleText);
    }
}

/*
 * Lays out a list of strings as tag views in horizontal rows stacked vertically, filling each row
 * greedily up to the width this view gets in onLayout. Rebuilding is deferred: setTags copies the
 * list and requestRebuild sets a flag, and the next onLayout with tags present runs rebuildLines.
 * rebuildLines appends rows through appendLine and buildLine, while currentTagIndex and lineIndex
 * carry progress between those calls. Type 1 inflates a pink layout holding only the text; type 2
 * inflates fixed-width gray tags whose delete button appears on long press. selectedView holds the
 * one visible delete button, and the listener receives the tag's position.
 */
package com.netease.huatian.module.profile.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PhoneImpressionView extends LinearLayout {
    private List<String> tags;
    /**
     * -1 means no row limit; otherwise appendLine stops after maxLine rows, e.g. 2 allows rows
     * while lineIndex is -1 and 0 and refuses the third call when lineIndex is 1.
     */
    private int maxLine = -1;
    private int verticalSpacing;
    /**
     * Starts true so the first onLayout with tags builds rows without an explicit requestRebuild;
     * setTags leaves it alone, so later tag changes need requestRebuild.
     */
    private boolean needsRebuild;
    private int viewType = 1;
    /**
     * Index of the next tag not yet placed in a row, shared by rebuildLines, appendLine and
     * buildLine.
     */
    private int currentTagIndex;
    /**
     * Reset to -1 per rebuild, so the first row gets no top margin and the row limit is checked
     * against maxLine - 2.
     */
    private int lineIndex;
    private boolean canShowDeleteBtn ;
    private View selectedView = null;

    public PhoneImpressionView(Context context, AttributeSet attri){
        super(context,attri);
        setOrientation(LinearLayout.VERTICAL);
        verticalSpacing = Utils.dipToPx(getContext(), 10);
        needsRebuild = true;
        canShowDeleteBtn = true;
    }

    private LinearLayout appendLine(int lineWidth){
        // A null return, once every tag is placed or the row limit is reached, ends the loop in
        // rebuildLines.
        if (currentTagIndex >= tags.size() || ((maxLine != -1) && (lineIndex > maxLine - 2))) {
            return null;
        }
        LinearLayout line = buildLine(lineWidth);
        this.addView(line);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The row is sized from the measurement buildLine made while adding its tags, not from
        // this view's width.
        params.width = line.getMeasuredWidth();
        params.height = line.getMeasuredHeight();
        if (lineIndex != -1) {
            // Every row but the first is set 10dp below the previous one.
            params.topMargin = verticalSpacing;
        }
        line.setLayoutParams(params);
        lineIndex++;
        return line;
    }

    private int measureWidth(View view){
        // An unconstrained measure gives the full content width, which buildLine compares with the
        // available width.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    private void rebuildLines(int lineWidth){
        // Old rows are dropped and progress reset before rows are appended again.
        removeAllViews();
        currentTagIndex = 0;
        lineIndex = -1;
        while (true) {
            if(appendLine(lineWidth) == null){
                break;
            }
        }
    }

    /**
     * Each tag is added and the line re-measured. A tag that overflows a line already holding
     * another tag is taken out again, and currentTagIndex stays on it so the next line starts
     * there; a tag alone on its line stays even if it overflows. The 7dp side padding of type 2
     * counts toward the measured width.
     */
    private LinearLayout buildLine(int lineWidth){
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(LinearLayout.HORIZONTAL);
        if(viewType == 2){
            int padding = Utils.dipToPx(getContext(), 7);
            line.setPadding(padding, 0, padding, 0);
        }
        for(int i = currentTagIndex; i < tags.size(); i++){
            View tagView = createTagView(i, lineWidth, line);
            line.addView(tagView);
            currentTagIndex = i + 1;
            if(measureWidth(line) > lineWidth && line.getChildCount() > 1){
                currentTagIndex = i;
                line.removeView(tagView);
                break;
            }
        }
        return line;
    }

    protected View createTagView(final int index, int lineWidth, ViewGroup parent){
        View tagView = null;

        if(viewType == 1){
            // pink tag
            tagView = LayoutInflater.from(getContext()).inflate(R.layout.phone_impression_tag_pink_item, parent, false);
            TextView textView = (TextView) tagView.findViewById(R.id.tag_text);
            textView.setText(tags.get(index));
        }else if(viewType == 2){
            // gray tag with a delete button shown on long click
            int tagMaxWidth = (lineWidth - Utils.dipToPx(getContext(), 14)) / 3;
            tagView = LayoutInflater.from(getContext()).inflate(R.layout.phone_impression_tag_gray_item, parent, false);
            TextView textView = (TextView) tagView.findViewById(R.id.tag_text);
            textView.setText(tags.get(index));

            final View deleteView = tagView.findViewById(R.id.delete);
            // INVISIBLE keeps the button's space in the layout while it is hidden.
            deleteView.setVisibility(INVISIBLE);

            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(tagDeleteListener != null){
                        // index is fixed when the view is built, so it is the tag's position in
                        // the list as it was at the last rebuild.
                        tagDeleteListener.onTagDelete(index);
                    }
                }
            });

            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelection();
                }
            });

            // Returning true consumes the long press so the click listener does not also fire;
            // with canShowDeleteBtn false the press is still consumed and nothing is shown.
            tagView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(canShowDeleteBtn){
                        clearSelection();
                        deleteView.setVisibility(VISIBLE);
                        selectedView = deleteView;
                    }
                    return true;
                }
            });

            // The height comes from measuring the inflated tag; the measured width is replaced by
            // tagMaxWidth so every gray tag has the same width.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(measureWidth(tagView), tagView.getMeasuredHeight());
            params.width = tagMaxWidth;
            tagView.setLayoutParams(params);
        }

        return tagView;
    }

    public void clearSelection(){
        if(selectedView != null){
            selectedView.setVisibility(INVISIBLE);
            selectedView = null;
        }
    }

    /**
     * Call after changing tags, view type or row limit; rows are rebuilt in the next layout pass
     * with that pass's width.
     */
    public void requestRebuild(){
        needsRebuild = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The flag is cleared before rebuilding, so adding rows, which requests more layout, does
        // not rebuild again.
        if(needsRebuild && tags != null) {
            needsRebuild = false;
            rebuildLines(r - l);
        }
    }
    public void setCanShowDeleteBtn(boolean canShowDeleteBtn) {
        this.canShowDeleteBtn = canShowDeleteBtn;
    }
    public void setMaxLine(int lineNum){
        this.maxLine = lineNum;
    }

    public void setOnTagDeleteListener(OnTagDeleteListener tagDeleteListener) {
        this.tagDeleteListener = tagDeleteListener;
    }

    public void setTags(List<String> tags){
        // null keeps the previous list; copying keeps later changes to the caller's list out of
        // the built rows.
        if(tags != null) {
            this.tags = new ArrayList<>(tags);
        }
    }

    private OnTagDeleteListener tagDeleteListener;

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public interface OnTagDeleteListener{
        void onTagDelete(int pos);
    }
}

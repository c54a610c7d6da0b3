/*
 * Lays out an array of TagItem texts as styled tag views in horizontal lines stacked vertically,
 * with an optional collapse to a limited number of lines and an icon at a line's end for more, no
 * more or edit. A rebuild takes the available width, then for types 0 and 1 dry-runs the lines
 * through buildLineAndMeasure to find the widest line (usedWidth) and whether tags overflow.
 * applyState then centers the content with side padding, and addNextLine builds the real lines.
 * tagIndex, lineIndex, usedWidth, hasOverflow and expanded are shared by these steps, so
 * applyState's reset of the indexes has to come between the dry run and the real build. With the
 * default listener, clicking the layout switches between collapsed and expanded.
 */
package com.netease.huatian.module.profile.tag;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;

public class TagFlowLayout extends LinearLayout {
    /**
     * True when the type 0 dry run left tags unplaced, and always for type 1; it enables the
     * layout and lets addNextLine add icons.
     */
    private boolean hasOverflow;
    /**
     * While false, types other than 1 stop after the line built at lineIndex 8; flipped by
     * toggleExpanded.
     */
    private boolean expanded;

    private int tagType;
    private boolean selectable;

    /**
     * The tag currently selected in type 4, or null.
     */
    private TextView selectedTextView;

    /**
     * Next tag to place; createLine advances it and every dry run, applyState and toggleExpanded
     * reset it to 0.
     */
    protected int tagIndex;
    /**
     * -1 before the first line, so the first line gets no top padding; compared with 8 for the
     * collapsed line limit.
     */
    protected int lineIndex = -1;

    /**
     * Width lines may use; taken from getMeasuredWidth when 0, and reset to 0 by setType and
     * setSelectionMode to force a new measurement.
     */
    protected int customWidth;
    protected int usedWidth;	  //tag view’s real max width

    /**
     * Room kept free for the icon: 49dp plus one tagSpacing.
     */
    private int iconSpace;
    protected TagItem[] tagItems;

    /**
     * Top padding on every line but the first.
     */
    protected int linePadding;
    protected int tagSpacing;

    private ImageView iconView;
    protected RelativeLayout iconContainer;

    /**
     * Tag views placed in lines, in order; subclasses read it to decorate tags.
     */
    protected ArrayList<View> tagViews = new ArrayList<View>();

    private GetChattingTag chattingTagListener;

    /**
     * One tag: its text, whether it gets the highlight drawable, a weight reported by type 4
     * selection, and optional drawable resource ids.
     */
    public static class TagItem {
        private String text;
        private boolean highlighted = false;
        private int weight;
        private Integer leftIcon;
        private Integer rightIcon;

        public TagItem(String text, boolean highlighted) {
            this.text = text;
            this.highlighted = highlighted;
        }

        public Integer getRightIcon() {
            return rightIcon;
        }

        public Integer getLeftIcon() {
            return leftIcon;
        }

        public String getText() {
            return text;
        }

        public int getWeight() {
            return weight;
        }

        public void setRightIcon(Integer rightIcon) {
            this.rightIcon = rightIcon;
        }

        public void setLeftIcon(Integer leftIcon) {
            this.leftIcon = leftIcon;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }
    }

    protected View.OnClickListener defaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            v.setEnabled(false);
            toggleExpanded();
            v.setEnabled(true);
        }
    };
    protected View.OnClickListener customClickListener = null;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        linePadding = Utils.dipToPx(context, 2);
        tagSpacing = Utils.dipToPx(context, 3);
        iconSpace = Utils.dipToPx(getContext(), 49) + tagSpacing;

        setOrientation(VERTICAL);
    }

    /**
     * applyState runs even when the mode is unchanged, which installs the new listener, or the
     * default toggle when it is null, and resets the line indexes.
     */
    public void setSelectionMode(boolean isSelectionMode, OnClickListener listener) {
        customClickListener = listener;
        applyState();

        if (isSelectionMode == selectable) return;
        selectable = isSelectionMode;

        // customWidth 0 makes rebuild take the measured width again; with no measured width yet,
        // the next onLayout rebuilds instead.
        removeAllViews();
        customWidth = 0;
        if (getMeasuredWidth() > 0) {
            rebuild();
        }
    }

    public void setCustomWidth(int params) {
        customWidth = params;
    }

    /**
     * Every item starts unhighlighted; with no known width, building waits for onLayout, where
     * customWidth 0 triggers rebuild.
     */
    public void setTags(String[] tags) {
        removeAllViews();
        int n = tags.length;
        tagItems = new TagItem[n];
        for (int i = 0; i < n; ++i) {
            tagItems[i] = new TagItem(tags[i], false);
        }
        if (customWidth > 0 || getMeasuredWidth() > 0) {
            rebuild();
        }
    }

    public void setType(int style) {
        // The same style returns without clearing; style 0 or an unknown style keeps the previous
        // spacing values.
        if (this.tagType == style) return;
        if (style == 2) {
            linePadding = Utils.dipToPx(getContext(), 6);
            tagSpacing = Utils.dipToPx(getContext(), 6);
            // Only style 2 recomputes iconSpace from its own spacing; other styles keep the value
            // from the constructor or an earlier style 2.
            iconSpace = Utils.dipToPx(getContext(), 49) + tagSpacing;
        }else if(style  == 1){
            linePadding = Utils.dipToPx(getContext(), 6);
            tagSpacing = Utils.dipToPx(getContext(), 4);
        } else if(style == 3){
            linePadding = Utils.dipToPx(getContext(), 10);
            tagSpacing = Utils.dipToPx(getContext(), 10);
        } else if(style == 4){
            linePadding = Utils.dipToPx(getContext(), 20);
            tagSpacing = Utils.dipToPx(getContext(), 20);
        } else if (style == 5){
            linePadding = Utils.dipToPx(getContext(), 10);
            tagSpacing = Utils.dipToPx(getContext(), 10);
        } else if (style == 6){
            linePadding = Utils.dipToPx(getContext(), 10);
            tagSpacing = Utils.dipToPx(getContext(), 10);
        }
        tagType = style;
        removeAllViews();
        customWidth = 0;
        if (getMeasuredWidth() > 0) {
            rebuild();
        }
    }

    public void setTags(TagItem[] tagItems) {
        removeAllViews();
        this.tagItems = tagItems;
        if (customWidth > 0 || getMeasuredWidth() > 0) {
            rebuild();
        }
    }

    public void setHasHotIcon(boolean hasHotIcon) {
    }

    /** Type 4 reports the weight of each newly selected tag to this listener. */
    public void setChattingTagListener(GetChattingTag listener) {
        chattingTagListener = listener;
    }

    /**
     * Inflates a TextView and styles it by tagType; types 0 and 1 keep the inflated layout's look.
     * A highlighted item's drawable replaces any leftIcon set for type 3, and half tagSpacing on
     * each side puts a full tagSpacing between neighbours.
     */
    protected View createTagView(final int index) {
        TextView tag = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.profile_tag_text, null);
        if (tagType == 2) {
            tag.setBackgroundResource(R.drawable.tag_bg_gray);
            tag.setTextColor(0xFF7B7D81);
            int dPadding = Utils.dipToPx(getContext(), 12);
            tag.setPadding(dPadding, 0, dPadding, 0);
            tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        } else if (tagType == 3) {
            tag.setBackgroundResource(R.drawable.profile_item_textview_bg);
            tag.setTextColor(0xFF424142);
            int dPadding = Utils.dipToPx(getContext(), 3);
            tag.setPadding(dPadding, 0, dPadding, 0);
            tag.setHeight(Utils.dipToPx(getContext(), 20));
            tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

            // Caps the text so one tag with its two half margins fits in customWidth.
            tag.setMaxWidth(customWidth - tagSpacing);

            if (tagItems[index].getLeftIcon() != null) {
                tag.setCompoundDrawablesWithIntrinsicBounds(tagItems[index].getLeftIcon(), 0, 0, 0);
                tag.setCompoundDrawablePadding(Utils.dipToPx(getContext(), 3));
            }
        } else if(tagType == 4) {
            tag.setTextColor(0xFF424142);
            tag.setBackgroundResource(R.drawable.create_group_tag_bg);
            tag.setPadding(Utils.dipToPx(getContext(),22), Utils.dipToPx(getContext(), 4), Utils.dipToPx(getContext(),22), Utils.dipToPx(getContext(), 4));
            tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView view = (TextView) v;
                    // Clicking the already selected tag does nothing, so the listener fires only
                    // when the selection changes.
                    if(view == selectedTextView) return;
                    v.setBackgroundResource(R.drawable.create_group_tag_selected);
                    // Padding is set again because setting a background resource can replace the
                    // view's padding with the drawable's.
                    v.setPadding(Utils.dipToPx(getContext(),22), Utils.dipToPx(getContext(), 4), Utils.dipToPx(getContext(),22), Utils.dipToPx(getContext(), 4));
                    view.setTextColor(getResources().getColor(R.color.white));
                    if(selectedTextView != null) {
                        selectedTextView.setBackgroundResource(R.drawable.create_group_tag_bg);
                        selectedTextView.setPadding(Utils.dipToPx(getContext(),22), Utils.dipToPx(getContext(), 4), Utils.dipToPx(getContext(),22), Utils.dipToPx(getContext(), 4));
                        selectedTextView.setTextColor(0xFF424142);
                    }
                    selectedTextView = view;
                    if(chattingTagListener != null) {
                        // weight is 0 unless setWeight was called on the item.
                        chattingTagListener.onTagChosen(tagItems[index].getWeight());
                    }
                }
            });
        } else if (tagType == 5) {
            tag.setBackgroundResource(R.drawable.shape_solid_ffc7c2_corner_2);
            tag.setTextColor(Color.parseColor("#fe8278"));
            int dPadding = Utils.dipToPx(getContext(), 6);
            int dVPadding = Utils.dipToPx(getContext(), 3);
            tag.setPadding(dPadding, dVPadding, dPadding, dVPadding);
            tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        } else if (tagType == 6) {
            tag.setBackgroundResource(R.drawable.shape_solid_ff8278_corner_2);
            tag.setTextColor(Color.parseColor("#ffffff"));
            int dPadding = Utils.dipToPx(getContext(), 6);
            int dVPadding = Utils.dipToPx(getContext(), 3);
            tag.setPadding(dPadding, dVPadding, dPadding, dVPadding);
            tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }

        if(tagItems[index].highlighted) {
            tag.setCompoundDrawablesWithIntrinsicBounds(R.drawable.personal_common_tag, 0, 0, 0);
            tag.setCompoundDrawablePadding(Utils.dipToPx(getContext(), 4));
        }
        tag.setText(tagItems[index].text);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = tagSpacing / 2;
        params.rightMargin = tagSpacing / 2;
        tag.setLayoutParams(params);

        return tag;
    }

    /**
     * The dry run in layoutByType advances tagIndex and fills tagViews, so applyState inside it
     * resets the indexes and tagViews is cleared before the real lines are built. Lines are
     * appended to existing children; setTags, setType and setSelectionMode call removeAllViews
     * first.
     */
    protected void rebuild() {
        if (tagItems == null) return;

        // 先清除可能已经存在的iconContainer
        if (iconContainer != null) {
            // A view can have only one parent, so the container must leave its old line before
            // addIcon puts it on a new one.
            ViewParent parent = iconContainer.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(iconContainer);
            }
        }
        // A width from setCustomWidth wins; otherwise the measured width is used, which is 0
        // before the first measure pass.
        if (customWidth <= 0) {
            customWidth = getMeasuredWidth();
        }
        layoutByType();
        tagViews.clear();
        while (true) {
            if (addNextLine() == null) {
                break;
            }
        }
    }

    protected void addIcon(LinearLayout line, int resId) {
        // Created on first use and reused for every later icon.
        if (iconContainer == null) {
            iconContainer = new RelativeLayout(getContext());
            // 绑定到LinearLayout上之后回复color state
            iconContainer.setDuplicateParentStateEnabled(true);
            iconContainer.setPadding(tagSpacing / 2 + DpAndPxUtils.dpToPx(2), 0, tagSpacing / 2 + DpAndPxUtils.dpToPx(2), 0);
            iconView = new ImageView(getContext());
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The icon sits at the container's bottom, and the container spans the line's height
            // through MATCH_PARENT below.
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            iconContainer.addView(iconView, iconParams);
        }
        // 先将iconContainer从其他parent中脱离
        ViewParent parent = iconContainer.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(iconContainer);
        }

        iconView.setImageResource(resId);
        int width = measureWidth(line);

        // If tags plus icon exceed usedWidth, the centering padding is dropped and this layout
        // widened to fit; e.g. usedWidth 300 and iconSpace 52 with a 260px line give 260 > 248, so
        // the width becomes 312.
        if(width > usedWidth - iconSpace){
            setPadding(0, 0, 0, 0);
            getLayoutParams().width = width + iconSpace;
            usedWidth = width + iconSpace;
        }

        LayoutParams lineParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        line.addView(iconContainer, lineParams);
    }

    /**
     * Returns null to end the build loop when tags run out, when collapsed past the line at
     * lineIndex 8, or for type 2 after two lines.
     */
    protected LinearLayout addNextLine() {
        if (tagIndex >= tagItems.length) {
            return null;
        }
        // lineIndex grows after each line, so lines are built at lineIndex -1 through 8 before
        // this stops.
        if (!expanded && lineIndex > 8) {
            return null;
        }
        if (tagType == 2 && lineIndex > 0){
            return null;
        }
        // Real lines use the usedWidth found by the dry run, not customWidth.
        LinearLayout line = createLine(usedWidth);
        if (hasOverflow) {
            // createLine has placed every tag once tagIndex equals the item count, so type 1 puts
            // the edit icon after its last tag.
            if(tagType == 1){
                if(tagItems.length == tagIndex){
                    addIcon(line, R.drawable.edit_icon);
                }
            } else {
                if (tagItems.length == tagIndex) {
                    addIcon(line, R.drawable.tag_no_more_selector);   // no more tags.
                } else if (!expanded && lineIndex == 8) {
                    addIcon(line, R.drawable.tag_has_more_selector);  // has more tags.
                }
            }
        }
        if (lineIndex != -1) {
            line.setPadding(0, linePadding, 0, 0);
        }
        addView(line);
        ++lineIndex;

        return line;
    }

    /**
     * Rebuilds the lines with the opposite expanded state and the current usedWidth; layoutByType
     * is not rerun, so usedWidth and padding stay as measured. With no iconContainer, no icon was
     * ever added and only the indexes are reset.
     */
    private void toggleExpanded(){
        tagIndex = 0;
        lineIndex = -1;
        if (iconContainer == null) {
            return;
        }
        ViewParent parent = iconContainer.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(iconContainer);
        }
        removeAllViews();
        tagViews.clear();
        expanded = !expanded;
        while (true) {
            if (addNextLine() == null) {
                break;
            }
        }
    }

    /**
     * Types 0 and 1 measure lines in a dry run to set usedWidth; types 2 to 6 skip it and use the
     * full customWidth; any other type keeps the previous state values.
     */
    protected void layoutByType(){
        switch (tagType) {
            case 0:
                layoutWrapped();
                break;
            case 1:
                layoutFixed();
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                resetState();
                break;
            default:
                break;

        }
        applyState();
    }

    protected void resetState() {
        hasOverflow = false;
        expanded = false;

        lineIndex = -1;
        tagIndex = 0;

        usedWidth = customWidth;
    }

    private void layoutWrapped() {
        hasOverflow = false;
        expanded = false;

        lineIndex = -1;
        tagIndex = 0;

        usedWidth = 0;
        while (true) {
            // The pass made with lineIndex 8 is the last one, and the only one that reserves
            // iconSpace for the has-more icon.
            final boolean moreTags = lineIndex == 8;

            int itemMaxWidth = moreTags ? customWidth - iconSpace : customWidth;
            // Past the first line usedWidth is known, so the icon line is limited to the widest
            // line minus the icon; e.g. usedWidth 280 and iconSpace 52 allow 228.
            if (lineIndex != -1 && moreTags) {
                itemMaxWidth = usedWidth - iconSpace;
            }
            final int lineWidth = buildLineAndMeasure(itemMaxWidth);
            if (lineWidth == -1) {	// no more tags.
                break;
            }
            // The icon line is counted with its icon so usedWidth covers the whole line.
            usedWidth = Math.max(usedWidth, moreTags ? lineWidth + iconSpace : lineWidth);
            ++lineIndex;

            // At most 9 lines (including the line with icon).
            if (lineIndex >= 9) {
                break;
            }
        }
        // Tags left after the last measured line mean overflow, which enables toggling and the
        // icons.
        hasOverflow = tagIndex < tagItems.length;
    }

    /**
     * Measures every tag at the full customWidth with no line cap; hasOverflow and expanded are
     * forced true so the edit icon shows and the collapsed limit never applies.
     */
    private void layoutFixed() {
        hasOverflow = true;
        expanded = true;

        lineIndex = -1;
        tagIndex = 0;

        usedWidth = 0;
        while (true) {
            final int lineWidth = buildLineAndMeasure(customWidth);
            if (lineWidth == -1) {	// no more tags.
                break;
            }

            // for the last line, the width of this line should be taken into account
            int temp = (tagIndex == tagItems.length && lineWidth + iconSpace < customWidth) ?
                    lineWidth + iconSpace : lineWidth;
            // On the last line the icon is counted only if it fits; e.g. customWidth 300 and
            // iconSpace 52: a 200px last line counts as 252, a 260px one stays 260.
            usedWidth = Math.max(usedWidth, temp);

            ++lineIndex;
            if (tagIndex == tagItems.length) {
                break;
            }
        }
    }

    /**
     * Greedy fill: each tag is added and the line measured; a tag that overflows a line already
     * holding another is removed from the line and tagViews, and tagIndex stays on it for the next
     * line. A single tag wider than width stays alone on its line.
     */
    protected LinearLayout createLine(int width) {
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(HORIZONTAL);
        for (int i = tagIndex; i < tagItems.length; ++i) {
            View view = createTagView(i);
            line.addView(view);
            // This also runs during the dry run, which is why rebuild clears tagViews after
            // layoutByType.
            tagViews.add(view);
            tagIndex = i + 1;

            if (measureWidth(line) > width && line.getChildCount() > 1) {
                tagIndex = i;
                tagViews.remove(view);
                line.removeView(view);
                break;
            }
        }
        return line;
    }

    /**
     * Returns -1 when no tags remain, ending the dry-run loops; otherwise builds a throwaway line,
     * measures it and detaches its tags, leaving tagIndex past them.
     */
    private int buildLineAndMeasure(int width) {
        if (tagIndex >= tagItems.length) {
            return -1;
        }
        LinearLayout line = createLine(width);
        int res = measureWidth(line);
        line.removeAllViews();
        return res;
    }

    private int measureWidth(View view) {
        // An unconstrained measure gives the full content width for comparison with the allowed
        // width.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // customWidth 0 means nothing has been built for a width yet, as after construction,
        // setType or setSelectionMode.
        if (customWidth == 0) {
            rebuild();
            // The lines a rebuild adds during a layout pass are measured only in the next one.
            if (customWidth > 0) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });
            }
        }
    }

    /**
     * Splits the leftover width into side padding to center the content, e.g. customWidth 300 and
     * usedWidth 250 give 25px each side, and resets tagIndex and lineIndex so the real build
     * starts at the first tag.
     */
    protected void applyState() {
        // A disabled layout does not deliver clicks, so toggling works only with overflow, except
        // for types 1 and 3, which are enabled below.
        setEnabled(hasOverflow);
        if (customWidth > usedWidth) {
            int customPadding = (customWidth - usedWidth) / 2;
            setPadding(customPadding, 0, customPadding, 0);
        } else {
            setPadding(0, 0, 0, 0);
        }
        lineIndex = -1;
        tagIndex = 0;

        // Type 2 never toggles and gets no click listener.
        if (tagType == 2){
            setClickable(false);
            return;
        }
        if (tagType == 3 || tagType == 1){
            setEnabled(true);
        }
        // A custom listener replaces the expand toggle entirely.
        if (customClickListener == null) {
            setOnClickListener(defaultClickListener);
        } else {
            setOnClickListener(customClickListener);
        }
    }

    public interface GetChattingTag {
        void onTagChosen(int weight);
    }
}

/*
 * Draws a topic title of at most two lines with up to three image icons in front of it (vote, top
 * and essence, in that order), and cuts an overlong title so it ends in "..." with room left for
 * the icons. setTopicTitle measures the text at the view's current width with computeLineState,
 * which returns either a state from 0 to 2 that means no cut or the number of characters to drop.
 * Each icon uses two placeholder characters: the first is drawn as an image and the second is
 * painted transparent.
 */
package com.netease.huatian.module.publish.topic;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.widget.VerticalImageSpan;

public class TopicTitleView extends TextView {
    private TextSpanEngine textSpanEngine;

    public TopicTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(2);
        setTextColor(0xff131313);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textSpanEngine = TextSpanEngine.getInstance(context);
    }

    /**
     * Deleted topics get a localized prefix before the title.
     */
    private String getTitleText(JSONTopicItem topic) {
        String text = null;
        if (topic.isDeleted()) {
            text = getContext().getString(R.string.deleted_topic) + topic.title;
        } else
            text = topic.title;
        return text;
    }

    //text contains iconHolder.
    private int measureLineState(String iconHolderText, int iconCount) {
        // Returns 0 when the text plus 16 dp per icon fits the content width, 1 when only the bare
        // text fits, and otherwise 2. Example: content 300 px, text 250 px, two icons at 3x
        // density (96 px): 300 > 346 fails and 300 > 250 holds, so 1.
        float textWidth = getPaint().measureText(iconHolderText);
        int rightAnchor = getWidth() - getPaddingLeft() - getPaddingRight();
        L.log("TopicTitleView", "method->measureLineState"
                + " text: " + iconHolderText
                + " iconCount: " + iconCount
                + " textWidth: " + textWidth
                + " contentWidth: " + rightAnchor);

        if (rightAnchor > textWidth + Utils.dipToPx(getContext(), iconCount * 16))
            return 0;
        if (rightAnchor > textWidth)
            return 1;
        return 2;
    }

    private int computeLineState(JSONTopicItem topic) {
        String text = getTitleText(topic);
        // One 'i' per icon is appended so the measured width leaves room for the icons.
        int iconCount = 0;
        if ("2".equals(topic.contextType))
            iconCount++;
        if (topic.top)
            iconCount++;
        if (topic.essence)
            iconCount++;

        for (int i = 0; i < iconCount; i++)
            text += "i";

        int state = measureLineState(text, iconCount);
        // States 0 and 1 mean the whole text fits on one line.
        if (state < 2)
            return state;

        // Lays the text out at the content width to find where the second line starts and ends.
        StaticLayout layout = new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft()
                - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        int span;
        int start = layout.getLineStart(1);
        int end = layout.getLineEnd(1);
        if (end == 0) {
            end = text.length();
        }

        // An empty or out-of-range second line is left to wrap as it is.
        if (start < 0 || start >= end)
            return 2;
        if (start >= text.length() || end > text.length())
            return 2;
        // shorten the second line until it fits with "..." and the icons
        span = text.length() - end;
        // span counts the characters past the end of line two, and each failed try drops one more.
        // The first cut from a line with nothing after it drops 3 for the ellipsis. A fit with
        // nothing cut returns 2, which means no cut, and any cut is at least 3. Example: 5
        // characters overflow and the line plus "..." is too wide, so span becomes 6 and end moves
        // back one; if that fits, 6 is returned.
        while (true) {
            String substr = text.substring(start, end);
            if (span != 0) {
                substr += "...";
            }
            state = measureLineState(substr, iconCount);
            if (state == 0) {
                if (span == 0)
                    span = 2;
                else if (span < 3)
                    span = 3;
                break;
            }
            if (span == 0) {
                span = 3;
                end -= 3;
            } else {
                span++;
                end--;
            }
            if (start >= end)
                return 2;
        }
        return span;
    }

    public void setTopicTitle(final JSONTopicItem topic) {
        int lineState = -1;
        // A view not yet laid out has width 0, so the title is shown uncut now and set again from
        // a posted runnable after layout.
        if (getWidth() == 0) {
            lineState = 0;
            post(new Runnable() {
                @Override
                public void run() {
                    setTopicTitle(topic);
                }
            });
        }else {
            lineState = computeLineState(topic);
        }


        L.log("TopicTitleView", "method->setTopicTitle lineState: " + lineState);

        String text = getTitleText(topic);
        // Values above 2 are a count of characters cut from the end of the title before the
        // ellipsis is added; 0, 1 and 2 leave the title whole.
        if (lineState > 2) {
            text = text.substring(0, text.length() - lineState) + "...";
        }

        // Two placeholder characters per icon, in the same order as the spans below.
        StringBuilder iconHolder = new StringBuilder();

        if ("2".equals(topic.contextType)) {
            iconHolder.append('i');
            iconHolder.append('i');
        }

        if (topic.top) {
            iconHolder.append('i');
            iconHolder.append('i');
        }
        if (topic.essence) {
            iconHolder.append('i');
            iconHolder.append('i');
        }

        text = iconHolder.toString() + text;
        SpannableStringBuilder ssb = textSpanEngine.toSpannable(text);
        L.log("TopicTitleView", "debug model" + Build.MODEL);
        int iconPos = 0;
        if ("2".equals(topic.contextType)) {
            // The second character of the pair keeps its normal size and is colored fully
            // transparent, leaving a gap after the icon.
            ssb.setSpan(new RelativeSizeSpan(1.0f), iconPos + 1, iconPos + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(0x0), iconPos + 1, iconPos + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The first character of the pair is replaced by the vote image.
            ssb.setSpan(new VerticalImageSpan(AppUtil.getApplication(), R.drawable.vote_icon), iconPos, iconPos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Each icon present moves the next pair two characters to the right.
            iconPos += 2;
        }

        if (topic.top) {
            ssb.setSpan(new RelativeSizeSpan(1.0f), iconPos + 1, iconPos + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(0x0), iconPos + 1, iconPos + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new VerticalImageSpan(AppUtil.getApplication(), R.drawable.topic_top), iconPos, iconPos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            iconPos += 2;
        }
        if (topic.essence) {
            ssb.setSpan(new RelativeSizeSpan(1.0f), iconPos + 1, iconPos + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(0x0), iconPos + 1, iconPos + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new VerticalImageSpan(AppUtil.getApplication(), R.drawable.topic_essence), iconPos, iconPos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        setText(ssb);
    }

    public void setVisited(boolean isVisited) {
        // Visited titles turn grey; others use the default dark color.
        if (isVisited) {
            setTextColor(0xff838383);
        } else
            setTextColor(0xff131313);
    }
}

/*
 * Builds styled text by appending pieces to one SpannableStringBuilder and covering each appended
 * piece with the given spans. Calls chain, and getText returns that same builder.
 */
package com.netease.huatian.common.utils.view.span;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

@SuppressWarnings({"unused"})
public class SpanUtil {

    /**
     * A Builder for {@link SpannableStringBuilder}
     */
    public static class Builder {
        /**
         * When passed in through the constructor, this is the caller's own builder, so appends
         * also change it.
         */
        private SpannableStringBuilder text;

        public Builder() {
            this(new SpannableStringBuilder());
        }

        public Builder(SpannableStringBuilder text) {
            this.text = text;
        }

        public Builder append(CharSequence source) {
            text.append(source);
            return this;
        }

        public Builder appendWithSpans(CharSequence source, Object... spans) {
            // Uses exclusive-exclusive flags, so text inserted at either edge later does not take
            // the spans.
            return appendWithSpans(source, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, spans);
        }

        public Builder appendWithSpans(CharSequence source, int flags, Object... spans) {
            // A null or empty source returns early, so no span is set.
            if (source == null || source.length() == 0) {
                return this;
            }
            // Start and end cover only the new text: with "ab" already held, appending "cd" gives
            // the range 2 to 4.
            int start = text.length();
            text.append(source);
            int end = text.length();
            for (Object span : spans) {
                text.setSpan(span, start, end, flags);
            }
            return this;
        }

        public SpannableStringBuilder getText() {
            return text;
        }
    }
}

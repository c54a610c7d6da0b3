package com.netease.huatian.utils.span;

/**
 * A piece of text found in a longer text: the words and where they are ({@code start} inclusive,
 * {@code end} exclusive), for highlighting them.
 */
public class CustomContentSpan {

    public int start;
    public int end;
    public final String content;

    public CustomContentSpan(int start, int end, String content) {
        this.start = start;
        this.end = end;
        this.content = content;
    }
}

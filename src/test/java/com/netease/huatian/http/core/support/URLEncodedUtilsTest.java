/*
 * Checks that URLEncodedUtils.format joins pairs into a form string in their list order.
 */
package com.netease.huatian.http.core.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class URLEncodedUtilsTest {

    @Test
    public void formatEncodesNamesAndValuesAndKeepsOrder() {
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair("pageSize", "10"));
        pairs.add(new BasicNameValuePair("name", "a b&c"));
        pairs.add(new BasicNameValuePair("nick", "你好"));
        pairs.add(new BasicNameValuePair("empty", null));
        // A space becomes +, & becomes %26, Chinese text becomes its UTF-8 bytes in percent form,
        // and a null value leaves nothing after its =.
        assertEquals("pageSize=10&name=a+b%26c&nick=%E4%BD%A0%E5%A5%BD&empty=",
                URLEncodedUtils.format(pairs, "utf-8"));
    }
}

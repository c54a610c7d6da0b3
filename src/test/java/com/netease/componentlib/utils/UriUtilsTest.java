/*
 * Checks how route URIs become bundle extras: typed query values, values that fail to parse, and
 * falling back to the last path segment.
 */
package com.netease.componentlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;
import android.os.Bundle;

import com.netease.router.enums.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UriUtilsTest {

    @Test
    public void routeParametersTakeTheTypesTheRouteDeclares() {
        // page appears twice, and the test expects the first value, 2, to win.
        Uri uri = Uri.parse("jiaoyou://daySign/fortune?page=2&vip=true&name=ann&page=5");
        Map<String, Integer> types = new HashMap<>();
        types.put("page", Type.INT.ordinal());
        types.put("vip", Type.BOOLEAN.ordinal());
        Bundle bundle = new Bundle();
        // name has no declared type and the bundle already holds it; the test expects the existing
        // value to stay.
        bundle.putString("name", "kept");

        UriUtils.putTypedParams(bundle, UriUtils.getQueryMap(uri), types);

        assertEquals(2, bundle.getInt("page"));
        assertEquals(true, bundle.getBoolean("vip"));
        assertEquals("kept", bundle.getString("name"));
    }

    @Test
    public void aValueThatDoesNotParseIsLeftOut() {
        Bundle bundle = new Bundle();
        // 300 is outside the byte range of -128 to 127, so the parse fails and nothing is stored.
        UriUtils.putTypedValue(bundle, Type.BYTE.ordinal(), "level", "300");
        assertFalse(bundle.containsKey("level"));
    }

    @Test
    public void missingParameterFallsBackToTheLastPathSegment() {
        assertEquals("123456", UriUtils.getParamOrLastSegment(Uri.parse("jiaoyou://topic/123456"), "topicId", 0));
        // When both are present, the query parameter wins over the path segment.
        assertEquals("9", UriUtils.getParamOrLastSegment(Uri.parse("jiaoyou://topic/123456?topicId=9"), "topicId", 0));
    }
}

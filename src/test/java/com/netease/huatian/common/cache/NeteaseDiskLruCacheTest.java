/*
 * Tests NeteaseDiskLruCache in two ways. Through NeteaseDiskLruCacheFactory, a bean is stored and
 * read back as its class, and strings are kept under URL-like keys. A cache built with a tiny size
 * limit shows that the least recently used entry is dropped first.
 */
package com.netease.huatian.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.huatian.common.utils.app.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NeteaseDiskLruCacheTest {

    public static class Bean {
        public String userId;
        public int age;
    }

    @Test
    public void beansAndTextsComeBackFromDisk() {
        // The factory works through AppUtil's application, so it must be set before the first
        // call.
        AppUtil.setApplication(RuntimeEnvironment.getApplication());
        Bean bean = new Bean();
        bean.userId = "u1";
        bean.age = 28;
        assertTrue(NeteaseDiskLruCacheFactory.put("user_info_u1", bean));
        Bean back = NeteaseDiskLruCacheFactory.get("user_info_u1", Bean.class);
        assertEquals("u1", back.userId);
        assertEquals(28, back.age);

        NeteaseDiskLruCacheFactory.putCachedString("http://host/api/person/1", "{\"code\":1}");
        assertEquals("{\"code\":1}", NeteaseDiskLruCacheFactory.getCachedString("http://host/api/person/1"));
        // A key never written gives null, not an empty string.
        assertNull(NeteaseDiskLruCacheFactory.getCachedString("nothing"));
    }

    @Test
    public void theLeastRecentlyUsedFilesGoWhenTheCacheIsFull() throws Exception {
        NeteaseCacheParams params = new NeteaseCacheParams();
        params.uniqueName = "lru_test";
        // With a limit of 25 and ten characters per value, two values fit and a third goes over.
        params.setDiskCacheSize(25);
        NeteaseDiskLruCache cache = new NeteaseDiskLruCache(RuntimeEnvironment.getApplication(), params);
        cache.putString("a", "0123456789");
        // The sleeps keep more than a second between uses, so their order holds even if times are
        // kept to whole seconds.
        Thread.sleep(1100);
        cache.putString("b", "0123456789");
        Thread.sleep(1100);
        cache.getString("a"); // a is now the most recently used
        cache.putString("c", "0123456789");
        assertEquals("0123456789", cache.getString("a"));
        // b was written after a but never read again, so it is the oldest use and the one evicted.
        assertNull(cache.getString("b"));
        assertEquals("0123456789", cache.getString("c"));
    }
}

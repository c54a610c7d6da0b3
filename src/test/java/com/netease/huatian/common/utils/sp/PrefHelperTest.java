/*
 * Stores values through PrefHelper's static methods and reads them back both through PrefHelper
 * and straight from Android's SharedPreferences. It covers the default preferences file, empty and
 * null keys, values scoped by user, and named preference files.
 */
package com.netease.huatian.common.utils.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.netease.huatian.common.utils.app.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefHelperTest {

    @Before
    public void setUp() {
        // PrefHelper reaches preferences through AppUtil's application.
        AppUtil.setApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void valuesPersistInTheDefaultSharedPreferences() {
        PrefHelper.putString3("user_id", "42");
        PrefHelper.putInt2("phone_verify_state", 1);
        PrefHelper.putBoolean3("pref_key_agree_term", true);

        // The raw read shows that putString3 writes to the default SharedPreferences, the same
        // place getString2 reads from.
        assertEquals("42", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("user_id", null));
        assertEquals("42", PrefHelper.getString2("user_id", ""));
        assertEquals(1, PrefHelper.getInt2("phone_verify_state", 0));
        assertTrue(PrefHelper.getBoolean2("pref_key_agree_term", false));
    }

    @Test
    public void emptyKeysGiveTheDefaultAndWriteNothing() {
        // An empty key is ignored on write, so the read below returns its default.
        PrefHelper.putString3("", "x");
        assertEquals("def", PrefHelper.getString2("", "def"));
        // A null key gives the default rather than throwing.
        assertFalse(PrefHelper.getBoolean2(null, false));
    }

    @Test
    public void scopedValuesAndNamedFiles() {
        PrefHelper.putScopedString("u1", "trace", "a");
        assertEquals("a", PrefHelper.getScopedString("u1", "trace", ""));
        // The same key under another scope has no value.
        assertEquals("", PrefHelper.getScopedString("u2", "trace", ""));

        PrefHelper.putBoolean("debug_sp", "debug_log", true);
        // A named file is the app's private preferences file of that name.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("debug_sp", Context.MODE_PRIVATE)
                .getBoolean("debug_log", false));
        assertTrue(PrefHelper.getSharedPrefs("debug_sp").getBoolean("debug_log", false));
    }
}

/*
 * Checks under Robolectric that fixed resource numbers still resolve to the entries named beside
 * them, that attribute ids and styleable arrays keep their values, lengths and order, and that two
 * format strings fill their arguments. Every numeric lookup goes through name, so a failure prints
 * the expected and the actual type/entry pair side by side.
 */
package com.netease.huatian;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The numeric ids the code holds (res/values/public.xml) resolve to the resources their users
 * mean, and the styleables the custom views read by index hold those attributes in that order.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicIdsTest {

    /**
     * Joins type and entry as "type/entry", e.g. "string/resend"; an id the app's resources don't
     * hold makes these lookups throw Resources.NotFoundException, so a removed resource fails with
     * that exception rather than with a mismatch.
     */
    private static String name(int id) {
        Resources r = RuntimeEnvironment.application.getResources();
        return r.getResourceTypeName(id) + "/" + r.getResourceEntryName(id);
    }

    @Test
    public void welfareButtonBackgroundsResolve() {
        // MyWelfareFragment.bindState: received, disabled, to do, receive
        assertEquals("drawable/welfare_already_get_shape", name(2131231022));
        assertEquals("drawable/welfare_disabled_shape", name(2131231023));
        assertEquals("drawable/welfare_undone_shape", name(2131231024));
        assertEquals("drawable/welfare_can_get_shape", name(2131231025));
    }

    @Test
    public void peachMessageRowIdsResolve() {
        // Each number the message row's code holds must map to this entry; renaming or removing
        // the entry fails here.
        assertEquals("id/profile_icon", name(2131298359));
        assertEquals("id/state_indicator", name(2131298764));
        assertEquals("id/audio_layout", name(2131296413));
        assertEquals("id/voice_time", name(2131299261));
        assertEquals("drawable/module_coversation_sending_fail", name(2131231875));
        assertEquals("string/resend", name(2131625787));
        assertEquals("string/negative_button", name(2131625262));
    }

    @Test
    public void profileDialogNumbersResolve() {
        // InitProfileUtils and the old ForbidenUtil / CloseUtil, numbered like the binder above
        assertEquals("array/profile_orignal", name(2130903129));
        assertEquals("array/bloodtype", name(2130903049));
        assertEquals("layout/dialog_gender", name(2131427940));
        assertEquals("layout/dialog_profile", name(2131427983));
        assertEquals("id/male", name(2131297928));
        assertEquals("id/time_picker", name(2131298773));
        assertEquals("string/male", name(2131625136));
        assertEquals("string/positive_button", name(2131625562));
        assertEquals("string/reject_dialog_new_title", name(2131625754));
        assertEquals("string/close_dialog_title", name(2131624216));
    }

    /**
     * Attributes are checked by value, and styleable arrays by their first entries and length,
     * because a view that reads a TypedArray by index gets whatever attribute sits at that
     * position; RatioFrameLayout_aspectRatio is such an index, 2. The last line ties the number
     * found at ViewPagerCursor[0] back to its attribute name.
     */
    @Test
    public void styleableAttributeIdsAreTheOnesTheCodeHolds() {
        // R$styleable.java: ATTRS_7F040050 (Snow), ATTRS_7F0400BA (CustomProgressView),
        // ATTRS_7F040048 (ViewPagerCursor)
        assertEquals(0x7f040050, R.attr.flakeCount);
        assertEquals(0x7f040055, R.attr.fallSpeed);
        assertEquals(0x7f0400ba, R.styleable.attrSetF[0]);
        assertEquals(16, R.styleable.attrSetF.length);
        assertEquals(0x7f040048, R.styleable.ViewPagerCursor[0]);
        assertEquals(0x7f0402f4, R.styleable.ViewPagerCursor[1]);
        assertEquals(22, R.styleable.DialProgress.length);
        assertEquals(2, R.styleable.RatioFrameLayout_aspectRatio);
        assertEquals("attr/dotMarginLeft", name(0x7f040048));
    }

    @Test
    public void cleanableEditTextReadsAndroidAttributesInItsOrder() {
        // TypedArray slot i holds attribute a[i], so swapping two entries here hands the view the
        // wrong value without any error.
        int[] a = R.styleable.CleanableEditText;
        assertEquals(android.R.attr.textSize, a[0]);
        assertEquals(android.R.attr.textColorHint, a[1]);
        assertEquals(android.R.attr.text, a[2]);
        assertEquals(android.R.attr.hint, a[3]);
        assertEquals(android.R.attr.inputType, a[4]);
    }

    @Test
    public void formatStringsTakeTheirArguments() {
        Resources r = RuntimeEnvironment.application.getResources();
        // 25 gives "25岁"; 3 and 20 give "3分20秒", so the first argument lands before 分 and the
        // second before 秒.
        assertEquals("25岁", r.getString(R.string.age, 25));
        assertEquals("3分20秒", r.getString(R.string.audio_time, 3, 20));
    }
}

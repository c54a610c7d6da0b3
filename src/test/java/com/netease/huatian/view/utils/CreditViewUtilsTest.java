/*
 * Covers CreditViewUtils: reading a credit level from its text, doing so under a locale with
 * different case rules, and binding a credit bean's name and marks into a container.
 */
package com.netease.huatian.view.utils;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CreditViewUtilsTest {

    @Test
    public void creditLevelTextGivesItsRating() {
        assertEquals(CreditViewUtils.CREDIT_HIGH, CreditViewUtils.getCreditLevel("HIGH"));
        assertEquals(CreditViewUtils.CREDIT_MIDDLE, CreditViewUtils.getCreditLevel("middle"));
        // Text that matches no known level gives 0, and so does null.
        assertEquals(0, CreditViewUtils.getCreditLevel("low"));
        assertEquals(0, CreditViewUtils.getCreditLevel(null));
    }

    @Test
    public void anUpperCaseLevelGivesItsRatingUnderATurkishLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(CreditViewUtils.CREDIT_HIGH, CreditViewUtils.getCreditLevel("HIGH"));
            assertEquals(CreditViewUtils.CREDIT_MIDDLE, CreditViewUtils.getCreditLevel("MIDDLE"));
        } finally {
            // The default is restored in finally so that later tests keep the locale they started
            // with.
            Locale.setDefault(before);
        }
    }

    @Test
    public void bindShowsTheNameAndOneBadgePerMark() {
        LinearLayout container = new LinearLayout(RuntimeEnvironment.getApplication());
        CreditViewUtils.bindCreditView(container, new CreditViewUtils.CreditBean.Builder()
                .setName("Lin").setVipType("7").setCreditRating(3).setCheckZmcredit(true)
                .setCheckHouse(true).setClickable(false).build());

        // The name view plus one badge for each of the four marks set: the VIP type, the credit
        // rating, the zmcredit check and the house check.
        assertEquals(5, container.getChildCount());
        assertEquals("Lin", ((TextView) container.getChildAt(0)).getText().toString());
        assertEquals(false, container.isClickable());

        CreditViewUtils.bindCreditView(container, new CreditViewUtils.CreditBean.Builder().build());
        // Binding again with an empty bean clears the views the earlier bind added.
        assertEquals(0, container.getChildCount());
    }
}

/*
 * Checks that the city table's province and city lookups agree by key, by list index and by name,
 * and that a key or index it does not know falls back to the first or empty entry without
 * throwing.
 */
package com.netease.huatian.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityTableUtilsTest {

    @Test
    public void keysIndicesAndNamesAgree() {
        String[] provinces = CityTableUtils.getProvinces(null, false);
        // The index is taken from the list's own order, so the test does not depend on where this
        // province sits in the table.
        int zhejiang = java.util.Arrays.asList(provinces).indexOf("浙江");
        int key = CityTableUtils.getProvinceKey(zhejiang);
        assertEquals(zhejiang, CityTableUtils.getProvinceIndex(key));
        assertEquals("浙江", CityTableUtils.getProvinceName(null, key));

        String[] cities = CityTableUtils.getCities(null, zhejiang, true);
        assertEquals("不限", cities[0]);
        assertEquals("杭州", cities[1]);
        // City index 0 counts from the first real city; the list built above with the leading
        // entry has that same city at position 1.
        int cityKey = CityTableUtils.getCityKey(null, zhejiang, 0);
        assertEquals("杭州", CityTableUtils.getCityName(null, key, cityKey));
        assertEquals("浙江杭州", CityTableUtils.getPlaceName(null, key, cityKey));
    }

    @Test
    public void unknownPlacesReadAsAny() {
        assertEquals("", CityTableUtils.getProvinceName(null, 999));
        assertEquals(0, CityTableUtils.getProvinceKey(-1));
        assertArrayEquals(new int[]{0, 0}, CityTableUtils.getAreaKeys(null, 999, 3));
        // An unknown city keeps the known province key 1 and drops only the city key to 0.
        assertArrayEquals(new int[]{1, 0}, CityTableUtils.getAreaKeys(null, 1, 999));
        assertEquals("北京", CityTableUtils.getPlaceName(null, 1, 0));
    }
}

/*
 * Plain JUnit checks of helper classes. They cover parsing numbers, reading typed values from
 * maps, formatting counts with Chinese units, handling strings and validating ID card numbers.
 * Each assert pins one input to its output.
 */
package com.netease.huatian.common.utils.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.huatian.common.utils.string.IdCardValidator;
import com.netease.huatian.common.utils.string.StringUtils;

import org.junit.Test;

import java.util.HashMap;

public class BaseUtilsTest {

    @Test
    public void numbersFromTextNeverThrow() {
        // Spaces around the digits are trimmed.
        assertEquals(12, NumberUtils.parseInt(" 12 "));
        // A decimal string gives its integer part rather than the default.
        assertEquals(12, NumberUtils.parseInt("12.7", 0));
        assertEquals(-1, NumberUtils.parseInt("abc", -1));
        assertEquals(0L, NumberUtils.parseLong(null));
        assertEquals(1.5f, NumberUtils.parseFloat("1.5", 0f), 0f);
        // In float, 0.1f + 0.2f need not be exactly 0.3f, so this equality must allow a small
        // error.
        assertTrue(NumberUtils.isFloatEqual(0.1f + 0.2f, 0.3f));
    }

    @Test
    public void mapReadsConvertKinds() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", 1);
        map.put("count", "7");
        map.put("vip", "true");
        map.put("name", "鲜花");
        assertEquals(1, HashMapUtils.getInt(map, "code", 0));
        // A String value is parsed, while an Integer value is used as it is.
        assertEquals(7, HashMapUtils.getInt(map, "count", 0));
        assertEquals(5, HashMapUtils.getInt(map, "missing", 5));
        assertTrue(HashMapUtils.getBoolean(map, "vip", false));
        // An Integer value comes back as its text.
        assertEquals("1", HashMapUtils.getString(map, "code"));
        assertNull(HashMapUtils.getString(map, "missing"));
        // A null map gives the default without throwing.
        assertEquals("x", HashMapUtils.getString(null, "name", "x"));
    }

    @Test
    public void countsAsShown() {
        assertEquals("9999", NumberFormatUtil.formatNumber(9999));
        // 12345 is 1.2345万 and shows as 1.2万, with one decimal kept.
        assertEquals("1.2万", NumberFormatUtil.formatNumber(12345));
        // A whole number of units shows no ".0".
        assertEquals("3万", NumberFormatUtil.formatNumber(30000));
        // 150000000 is 1.5亿, 亿 being the unit for a hundred million.
        assertEquals("1.5亿", NumberFormatUtil.formatNumber(150000000L));
    }

    @Test
    public void strings() {
        assertEquals("鲜花鲜", StringUtils.truncate("鲜花鲜花", 3));
        assertEquals("ab", StringUtils.truncate("ab", 3));
        assertEquals("鲜花...", StringUtils.ellipsize("鲜花鲜花", 2));
        // Two Chinese characters and a letter measure 5, which fits two per Chinese character and
        // one per letter.
        assertEquals(5, StringUtils.getDisplayLength("鲜花a"));
        assertTrue(StringUtils.isBlank("  "));
        assertTrue(StringUtils.isEqual(null, null));
        assertTrue(StringUtils.isPhoneNumber("13800138000"));
        // Ten digits are one too few for a phone number here.
        assertFalse(StringUtils.isPhoneNumber("1380013800"));
        // Each byte gives two hex digits: 10 as 0a and -1 as ff.
        assertEquals("0aff", StringUtils.toHexString(new byte[]{10, -1}, false));
    }

    @Test
    public void idCardsCheckTheirCheckCharacter() {
        assertTrue(IdCardValidator.isValid("11010519491231002X"));
        // The second number changes only the final character, and the third only one digit of the
        // date part, so each rejection comes from a single change.
        assertFalse(IdCardValidator.isValid("110105194912310021"));
        assertFalse(IdCardValidator.isValid("11010519491331002X"));
    }
}

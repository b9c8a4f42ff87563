/*
 * Checks two string helpers: bitwise OR of binary digit strings and a digits-only test.
 */
package com.picovr.achievement.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonUtilTest {
    @Test
    public void mergeBitOrsFromTheLeftAndPadsTheShorter() {
        // 0|1 gives the first digit, and the longer input's remaining digits are kept, so the
        // result has the longer length.
        assertEquals("1110", CommonUtil.mergeBit("0110", "1"));
        assertEquals("101", CommonUtil.mergeBit("1", "001"));
    }

    @Test
    public void isNumberTakesOnlyNonEmptyDigits() {
        assertTrue(CommonUtil.isNumber("0101"));
        assertFalse(CommonUtil.isNumber(""));
        assertFalse(CommonUtil.isNumber("1 0"));
    }
}

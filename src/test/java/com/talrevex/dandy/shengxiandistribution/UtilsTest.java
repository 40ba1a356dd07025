/*
 * Checks that DateUtils shows the server's Unix-second strings as a date and a clock time in the
 * JVM's default time zone, and that RegexUtil accepts only 11-digit mobile numbers of the shown
 * form and passwords of at least six characters without spaces.
 */
package com.talrevex.dandy.shengxiandistribution;

import com.talrevex.dandy.shengxiandistribution.utils.DateUtils;
import com.talrevex.dandy.shengxiandistribution.utils.RegexUtil;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The server's Unix-second times as shown in the lists, and the reset form's checks. */
public class UtilsTest {

    @Test
    public void unixSecondsShowInTheDefaultTimeZone() {
        // The default zone is global to the JVM, so the finally block puts it back even when an
        // assertion fails; otherwise later tests would run in Shanghai or UTC time.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            // 1480608000 is 2016-12-01 16:00 UTC, which is midnight of 2 December at UTC+8.
            assertEquals("2016-12-02", DateUtils.getDateToString("1480608000"));
            assertEquals("00:00", DateUtils.getDateToTimeString("1480608000"));
            // 1480000000 is 2016-11-24 15:06:40 UTC, which is 23:06 in Shanghai; the seconds are
            // dropped.
            assertEquals("2016-11-24", DateUtils.getDateToString("1480000000"));
            assertEquals("23:06", DateUtils.getDateToTimeString("1480000000"));
            // The same instant read in UTC falls eight hours earlier and on the previous day.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertEquals("2016-12-01", DateUtils.getDateToString("1480608000"));
            assertEquals("16:00", DateUtils.getDateToTimeString("1480608000"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void mobileNumbersAndPasswords() {
        assertTrue(RegexUtil.validateMobileNumber("13800138000"));
        // Ten and twelve digits both fail, so the length is checked exactly.
        assertFalse(RegexUtil.validateMobileNumber("1380013800"));
        assertFalse(RegexUtil.validateMobileNumber("138001380001"));
        assertFalse(RegexUtil.validateMobileNumber("23800138000"));
        assertFalse(RegexUtil.validateMobileNumber("138 0013 8000"));
        assertTrue(RegexUtil.validatePassword("123456"));
        // Punctuation and mixed case pass; only the length and the space are refused below.
        assertTrue(RegexUtil.validatePassword("a#B9.x"));
        assertFalse(RegexUtil.validatePassword("12345"));
        assertFalse(RegexUtil.validatePassword("abc 123"));
        assertFalse(RegexUtil.validatePassword(""));
    }
}

/*
 * Unit tests of Segment's setters that read its private fields by reflection. Each SegmentKey
 * constant names the field holding one value as text. Dates become "yyyy-MM-dd" or "yyyy-MM-dd
 * HH:mm:ss", numbers become decimal strings and gender a single digit; the second test covers day
 * and hour rollover and null arguments.
 */
package com.belnovex.android.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belnovex.android.dataset.SegmentKey;
import com.belnovex.android.segment.enums.Gender;
import com.belnovex.android.segment.enums.Month;

import org.junit.Test;

import java.lang.reflect.Field;

public class SegmentTest {

    private static String get(Segment s, String key) throws Exception {
        // SegmentKey constants must equal Segment's field names; a mismatch throws
        // NoSuchFieldException here.
        Field f = Segment.class.getDeclaredField(key);
        f.setAccessible(true);
        return (String) f.get(s);
    }

    @Test
    public void settersStoreTextUnderTheirKeysAndDatesAsFormatted() throws Exception {
        Segment s = new Segment();
        s.setDateOfBirth(1990, Month.MARCH, 5);
        s.setLoginDate(2021, Month.DECEMBER, 31, 23, 59, 58);
        s.setPoint(250);
        s.setExtra0("x");
        // The int form stores into its own field, so the string "x" set just before stays.
        s.setExtra0(7);
        s.setGender(Gender.MALE);
        s.setPhoneNumber("010");
        s.setAdAgreeSms(1);
        assertEquals("1990-03-05", get(s, SegmentKey.BIRTH_DATE));
        assertEquals("2021-12-31 23:59:58", get(s, SegmentKey.LOGIN_DATE));
        assertEquals("250", get(s, SegmentKey.POINT));
        assertEquals("x", get(s, SegmentKey.EXTRA0));
        assertEquals("7", get(s, SegmentKey.EXTRA_INT0));
        assertEquals("1", get(s, SegmentKey.GENDER));
        assertEquals("010", get(s, SegmentKey.HP));
        assertEquals("1", get(s, SegmentKey.AD_AGREE_SMS));
        // Fields that were never set stay null.
        assertNull(get(s, SegmentKey.EMAIL));
    }

    @Test
    public void datesRollOverAndNullMonthOrGenderKeepsThePreviousValue() throws Exception {
        Segment s = new Segment();
        // February 2021 has 28 days, so day 30 rolls two days into March.
        s.setSignUpDate(2021, Month.FEBRUARY, 30);
        assertEquals("2021-03-02", get(s, SegmentKey.SIGN_UP_DATE));
        // Hour 24 rolls into midnight of the next day, and January 31 plus one day is February 1.
        s.setLoginDate(2021, Month.JANUARY, 31, 24, 0, 0);
        assertEquals("2021-02-01 00:00:00", get(s, SegmentKey.LOGIN_DATE));
        // A null month leaves the earlier date in place rather than writing a 2022 date.
        s.setSignUpDate(2022, null, 1);
        assertEquals("2021-03-02", get(s, SegmentKey.SIGN_UP_DATE));
        s.setGender(Gender.FEMALE);
        s.setGender(null);
        // FEMALE is stored as "0", and the null that follows changes nothing.
        assertEquals("0", get(s, SegmentKey.GENDER));
    }
}

package ir.lanririx.lanririx.datepicker.calendar;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;
import java.util.Calendar;

import org.junit.Test;

/** The birth-date picker's Jalali conversion (Gregorian in through setDate, out through toCalendar). */
public class BirthDateHelperTest {

    @Test
    public void birthDateConvertsBothWays() throws ParseException {
        BirthDateHelper helper = new BirthDateHelper();
        // setDate takes a Gregorian date with the month counted from 1; 11 February 1979 converts
        // to 22 Bahman 1357.
        helper.setDate(1979, 2, 11);
        assertEquals(1357, helper.getYear());
        assertEquals(11, helper.getMonth());
        assertEquals(22, helper.getDay());
        Calendar c = helper.toCalendar(1357, 11, 22);
        assertEquals(1979, c.get(Calendar.YEAR));
        // Here MONTH comes back counted from 0, so February is Calendar.FEBRUARY, which is 1.
        assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
        assertEquals(11, c.get(Calendar.DAY_OF_MONTH));
        // 1 Bahman 1357 (1979-01-21) was a Sunday: second column, after Saturday.
        assertEquals(1, helper.getWeekdayOffset(1357, 11, 1));
    }
}

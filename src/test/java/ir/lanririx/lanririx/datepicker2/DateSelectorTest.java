/*
 * Plain JUnit checks of DateSelector with no Android runtime. They cover Gregorian-to-Jalali
 * conversion in both directions, stepping a day across month and year ends, and Saturday-first
 * weekday numbering and names. Each case sets a date on an instance, moves it, and reads it back
 * through the jalali helper.
 */
package ir.lanririx.lanririx.datepicker2;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;
import java.util.Calendar;

import org.junit.Test;

/** Jalali conversion and day arithmetic of the app's date selector. */
public class DateSelectorTest {

    /**
     * Fields are joined without zero padding, so 1 Farvardin 1403 reads "1403/1/1", not
     * "1403/01/01".
     */
    private static String jalali(DateSelector d) {
        return d.getYear() + "/" + d.getMonth() + "/" + d.getDay();
    }

    @Test
    public void nowruz1403IsMarch20th2024BothWays() {
        assertEquals("1403/1/1", jalali(new DateSelector(2024, 3, 20)));
        // toCalendar converts the given Jalali date and returns it, so a fresh instance is enough
        // here.
        Calendar c = new DateSelector().toCalendar(1403, 1, 1);
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(20, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void stepsCrossMonthEnds() {
        DateSelector d = new DateSelector();
        // Month 6 has 31 days, so the next day rolls over to 7/1. Stepping back from 8/1 gives
        // 7/30, which shows that month 7 has 30 days.
        d.setDate(1402, 6, 31);
        d.nextDay();
        assertEquals("1402/7/1", jalali(d));
        d.setDate(1402, 8, 1);
        d.previousDay();
        assertEquals("1402/7/30", jalali(d));
    }

    @Test
    public void esfandHas30DaysOnlyInLeapYears() {
        DateSelector d = new DateSelector();
        // Esfand 1399 reaches day 30 before the year turns, but Esfand 1400 goes from day 29
        // straight to 1401/1/1.
        d.setDate(1399, 12, 29);
        d.nextDay();
        assertEquals("1399/12/30", jalali(d));
        d.nextDay();
        assertEquals("1400/1/1", jalali(d));
        d.setDate(1400, 12, 29);
        d.nextDay();
        assertEquals("1401/1/1", jalali(d));
    }

    @Test
    public void weekColumnsStartOnSaturday() throws ParseException {
        // 1 Farvardin 1405 is Saturday 2026-03-21; 1 Farvardin 1403 was a Wednesday.
        assertEquals(0, new DateSelector().getDayOfWeek(1405, 1, 1));
        // With Saturday as column 0, the days count Sat 0, Sun 1, Mon 2, Tue 3, Wed 4, so a
        // Wednesday maps to weekDayNames[4].
        assertEquals(DateSelector.weekDayNames[4], new DateSelector().getWeekDayName(1403, 1, 1));
    }

    @Test(expected = ParseException.class)
    public void noDateGivenThrows() throws ParseException {
        // The voice search passes -1 for a date it did not hear.
        new DateSelector().getWeekDayName(-1, -1, -1);
    }
}

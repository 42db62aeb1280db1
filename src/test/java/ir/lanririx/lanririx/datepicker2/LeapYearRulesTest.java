package ir.lanririx.lanririx.datepicker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ir.lanririx.lanririx.datepicker.calendar.LeapYearCalc;
import org.junit.Test;

/** The two pickers' copies of the 2820-year leap rule agree with each other and with the cycle. */
public class LeapYearRulesTest {

    @Test
    public void bothPickersFollowTheSameCycle() {
        int leaps = 0;
        // This covers exactly one 2820-year cycle from 1300, so the count below must come out to
        // 683.
        for (int year = 1300; year < 1300 + 2820; year++) {
            assertEquals("year " + year, PersianLeapYears.isLeapYear(year), LeapYearCalc.isLeapYear(year));
            if (PersianLeapYears.isLeapYear(year)) leaps++;
        }
        assertEquals(683, leaps); // 683 leap years in each 2820-year cycle
        assertEquals(true, PersianLeapYears.isLeapYear(1399));
        assertFalse(PersianLeapYears.isLeapYear(1400));
        // Year 0 lies outside the tested cycle, yet both copies must still answer false for it.
        assertFalse(PersianLeapYears.isLeapYear(0));
        assertFalse(LeapYearCalc.isLeapYear(0));
    }
}

/*
 * Decides whether a year is a leap year by evaluating a fixed linear formula for that year and the
 * next one, then testing where their fractional parts fall against a threshold.
 */
package ir.lanririx.lanririx.datepicker.calendar;

public class LeapYearCalc {

    // leap year check based on a 2820-year cycle
    public static boolean isLeapYear(int year) {

        boolean isLeapYear = false;

        if (year > 0) {
            double remainder = ((year + 38) % 2820) * 0.24219 + 0.0250;
            double remainder2 = ((year + 39) % 2820) * 0.24219 + 0.0250;

            // The year is leap when its fraction in thousandths is at most 266 and the next year's
            // is above 266. Year zero skips both branches and returns false.
            if ((int) ((remainder - (int) remainder) * 1000) <= 266 && (int) ((remainder2 - (int) remainder2) * 1000) > 266) {
                isLeapYear = true;
            }

        } else if (year < 0) {

            double remainder = ((year + 39) % 2820) * 0.24219 + 0.0250;
            double remainder2 = ((year + 40) % 2820) * 0.24219 + 0.0250;

            if (((int) ((remainder - (int) remainder) * 1000)) <= 266.0 &&
                    ((int) ((remainder2 - (int) remainder2) * 1000)) > 266.0) {
                isLeapYear = true;
            }

        }

        return isLeapYear;
    }
}

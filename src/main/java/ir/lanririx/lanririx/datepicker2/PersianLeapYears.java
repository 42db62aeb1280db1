/*
 * Decides whether a Persian calendar year is a leap year from the fractional parts of two
 * successive positions in the cycle.
 */
package ir.lanririx.lanririx.datepicker2;

public class PersianLeapYears {

    // Based on a 2820-year cycle; year 0 is never a leap year
    public static boolean isLeapYear(int year)
    {
        double v1 = 0, v2 = 0;
        boolean leap = false;
        if(year > 0)
        {
            v1 = ((year + 38) % 2820) * 0.24219 + 0.025;
            v2 = ((year+ 39) % 2820) * 0.24219 + 0.025;
        }
        else {
            if (year < 0) {
                v1 = ((year + 39) % 2820) * 0.24219 + 0.025;
                v2 = ((year + 40) % 2820) * 0.24219 + 0.025;
            } else { leap = false; }
        }
        int v1Int= (int) v1;
        int v2Int= (int) v2;
        int v1Mul = (int) ((v1 - v1Int) * 1000);
        int v2Mul = (int) ((v2 - v2Int) * 1000);

        // A year is leap when the fraction crosses 0.266 between the two positions. For 1399, v1
        // is about 348.052 (52) and v2 about 348.294 (294), so 1399 is leap.
        if( v1Mul <= 266 && v2Mul > 266)
            leap = true;

        return leap;
    }
}

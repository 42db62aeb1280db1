/*
 * Holds one Jalali date in three int fields and converts it through a count of days since the Unix
 * epoch in UTC. toEpochDay turns a Jalali date into that count by walking whole years from the
 * base year and then adding the day-of-year offset. setEpochDay reverses the walk to fill the
 * fields, and every Gregorian conversion passes through that count. Methods that take year, month
 * and day work on their arguments, not on the held date, and only those that call check reject
 * impossible dates.
 */
package ir.lanririx.lanririx.datepicker2;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * One Jalali (solar hijri) date with conversion to and from the Gregorian calendar. Months 1 to 6
 * have 31 days, 7 to 11 have 30, and month 12 has 29, or 30 in a leap year of PersianLeapYears.
 * Months are one-based everywhere.
 */
public class DateSelector {

    public static String[] monthNames = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    /**
     * The Jalali week starts on Saturday, so index 0 is Saturday and 6 is Friday.
     */
    public static String[] weekDayNames = {"شنبه", "یکشنبه", "دوشنبه", "سه\u200cشنبه", "چهارشنبه",
            "پنجشنبه", "جمعه"};

    /**
     * Day counts are taken in UTC, where a day is always 86400000 ms, so no zone offset or
     * daylight-saving shift moves a date into its neighbour.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    // 1 Farvardin 1403 fell on 2024-03-20, day 19802 counted from 1970-01-01.
    private static final int BASE_YEAR = 1403;
    private static final long BASE_DAY = 19802;

    private int year, month, day;

    /**
     * Today's date.
     */
    public DateSelector() {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based while setGregorianDate takes a one-based month, hence the
        // +1.
        setGregorianDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Takes a Gregorian date and holds its Jalali equivalent.
     */
    public DateSelector(int year, int month, int day) {
        setGregorianDate(year, month, day);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * Stores the values as given, with no call to check, so getDateString() and getWeekDayName()
     * later use whatever was set.
     */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setGregorianDate(int year, int month, int day) {
        GregorianCalendar calendar = new GregorianCalendar(UTC);
        // clear() drops the current time of day so the millis are an exact multiple of a day.
        // Without it, a date before 1970 would give negative millis that integer division rounds
        // toward zero, which lands one day late.
        calendar.clear();
        calendar.set(year, month - 1, day);
        // For the base date in the comment above, this quotient is BASE_DAY, which setEpochDay
        // maps to month 1, day 1 of BASE_YEAR.
        setEpochDay(calendar.getTimeInMillis() / 86400000L);
    }

    public void nextDay() {
        setEpochDay(toEpochDay(year, month, day) + 1);
    }

    public void previousDay() {
        setEpochDay(toEpochDay(year, month, day) - 1);
    }

    /**
     * The Gregorian day of the given Jalali date, at the current time of day.
     */
    public Calendar toCalendar(int year, int month, int day) {
        GregorianCalendar utc = new GregorianCalendar(UTC);
        utc.setTimeInMillis(toEpochDay(year, month, day) * 86400000L);
        // Only the Gregorian year, month and day are copied from the UTC calendar into a
        // default-zone one, so the result shows the same date rather than the same instant.
        Calendar calendar = Calendar.getInstance();
        calendar.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return calendar;
    }

    /**
     * Column of the date in a week starting on Saturday: 0 for Saturday to 6 for Friday. A month
     * outside 1..12 or a day outside the month throws.
     */
    public int getDayOfWeek(int year, int month, int day) throws ParseException {
        check(year, month, day);
        return column(year, month, day);
    }

    public String getWeekDayName(int year, int month, int day) throws ParseException {
        return weekDayNames[getDayOfWeek(year, month, day)];
    }

    public String getWeekdayName(int year, int month, int day) throws ParseException {
        return getWeekDayName(year, month, day);
    }

    public String getDayOfWeekName(int year, int month, int day) throws ParseException {
        return getWeekDayName(year, month, day);
    }

    public String formatDayOfWeek(int year, int month, int day) throws ParseException {
        return getWeekDayName(year, month, day);
    }

    public String getDayName(int year, int month, int day) throws ParseException {
        return getWeekDayName(year, month, day);
    }

    public String getWeekDayName() {
        return weekDayNames[column(year, month, day)];
    }

    public String getWeekdayName() {
        return getWeekDayName();
    }

    public String getDayName() {
        return getWeekDayName();
    }

    /**
     * For example 1402/03/07.
     */
    public String getDateString(int year, int month, int day) throws ParseException {
        check(year, month, day);
        return String.format(java.util.Locale.US, "%d/%02d/%02d", year, month, day);
    }

    public String formatDate(int year, int month, int day) throws ParseException {
        return getDateString(year, month, day);
    }

    public String getDateString() {
        return String.format(java.util.Locale.US, "%d/%02d/%02d", year, month, day);
    }

    /**
     * For example 7 خرداد 1402.
     */
    public String getDateTitle(int year, int month, int day) throws ParseException {
        check(year, month, day);
        return day + " " + monthNames[month - 1] + " " + year;
    }

    private static void check(int year, int month, int day) throws ParseException {
        if (month < 1 || month > 12 || day < 1 || day > monthLength(year, month)) {
            throw new ParseException(year + "/" + month + "/" + day, 0);
        }
    }

    // 1970-01-01 was a Thursday, column 5.
    private static int column(int year, int month, int day) {
        // Adding 7 after the first % keeps the result in 0..6 for days before 1970. For epoch day
        // -6, -1 % 7 is -1, and (-1 + 7) % 7 gives 6, which is Friday.
        return (int) (((toEpochDay(year, month, day) + 5) % 7 + 7) % 7);
    }

    private static int yearLength(int year) {
        return PersianLeapYears.isLeapYear(year) ? 366 : 365;
    }

    private static int monthLength(int year, int month) {
        // Month 12 of a year that PersianLeapYears does not mark as leap yields 29.
        return month <= 6 ? 31 : month < 12 || PersianLeapYears.isLeapYear(year) ? 30 : 29;
    }

    private static long toEpochDay(int year, int month, int day) {
        long days = BASE_DAY;
        // At most one of the two loops runs, so the cost grows with the distance in years from
        // BASE_YEAR.
        for (int y = BASE_YEAR; y < year; y++) {
            days += yearLength(y);
        }
        for (int y = year; y < BASE_YEAR; y++) {
            days -= yearLength(y);
        }
        // Months 1 to 6 take 31 days each, so month m up to 7 starts (m-1)*31 days in, and both
        // branches place month 7 at 186. Later months add 30 each, so month 8, day 1 is offset
        // 216.
        return days + (month <= 7 ? (month - 1) * 31 : 186 + (month - 7) * 30) + day - 1;
    }

    private void setEpochDay(long epochDay) {
        int y = BASE_YEAR;
        long start = BASE_DAY;
        // Steps back whole years until the year's start is at or before the day, then forward
        // until the day falls inside the year. At the end, start is the epoch day of month 1, day
        // 1 of y.
        while (epochDay < start) {
            start -= yearLength(--y);
        }
        while (epochDay >= start + yearLength(y)) {
            start += yearLength(y++);
        }
        int dayOfYear = (int) (epochDay - start);
        year = y;
        // dayOfYear 185 gives month 185/31+1 = 6 and day 185%31+1 = 31, the last day of month 6.
        // dayOfYear 200 gives month 7, day 15.
        month = dayOfYear < 186 ? dayOfYear / 31 + 1 : (dayOfYear - 186) / 30 + 7;
        day = dayOfYear < 186 ? dayOfYear % 31 + 1 : (dayOfYear - 186) % 30 + 1;
    }
}

package ir.lanririx.lanririx.datepicker.calendar;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Jalali (solar hijri) date for the birth-date picker, starting on today. Months are one-based;
 * month 12 has 30 days in a leap year of LeapYearCalc and 29 otherwise.
 */
public class BirthDateHelper {

    public static String[] monthNames = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    /**
     * Index 0 is Saturday, the first day of the Jalali week.
     */
    public static String[] weekdayNames = {"شنبه", "یکشنبه", "دوشنبه", "سه\u200cشنبه", "چهارشنبه",
            "پنجشنبه", "جمعه"};

    /**
     * UTC has no daylight-saving shifts, so a midnight in millis divides exactly into whole days.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    // 1 Farvardin 1403 fell on 2024-03-20, day 19802 counted from 1970-01-01.
    private static final int BASE_YEAR = 1403;
    private static final long BASE_DAY = 19802;

    private int year, month, day;
    private final int todayYear, todayMonth, todayDay;

    public BirthDateHelper() {
        Calendar today = Calendar.getInstance();
        // Calendar months are zero-based and setDate takes them one-based.
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        // Fixed at construction. Later setDate or updateDate calls leave these unchanged.
        todayYear = year;
        todayMonth = month;
        todayDay = day;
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

    public int getTodayYear() {
        return todayYear;
    }

    public int getTodayMonth() {
        return todayMonth;
    }

    public int getTodayDay() {
        return todayDay;
    }

    /**
     * Takes a Gregorian date and holds its Jalali equivalent.
     */
    public void setDate(int year, int month, int day) {
        GregorianCalendar calendar = new GregorianCalendar(UTC);
        // clear() zeroes the time fields, so the millis fall on a UTC midnight.
        calendar.clear();
        calendar.set(year, month - 1, day);
        long epochDay = calendar.getTimeInMillis() / 86400000L;
        int y = BASE_YEAR;
        long start = BASE_DAY;
        // Before the base year it walks back one Jalali year at a time, after it forward. Each
        // loop runs once per year of distance.
        while (epochDay < start) {
            start -= yearLength(--y);
        }
        while (epochDay >= start + yearLength(y)) {
            start += yearLength(y++);
        }
        int dayOfYear = (int) (epochDay - start);
        this.year = y;
        // The six 31-day months cover 186 days. Day of year 185 is 6/31, 186 is 7/1, and 365 in a
        // leap year is 12/30.
        this.month = dayOfYear < 186 ? dayOfYear / 31 + 1 : (dayOfYear - 186) / 30 + 7;
        this.day = dayOfYear < 186 ? dayOfYear % 31 + 1 : (dayOfYear - 186) % 30 + 1;
    }

    /**
     * Takes a Jalali date as it is.
     */
    public void updateDate(int year, int month, int day) {
        // Stored without any check.
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * The Gregorian day of the given Jalali date, at the current time of day.
     */
    public Calendar toCalendar(int year, int month, int day) {
        GregorianCalendar utc = new GregorianCalendar(UTC);
        // Whole UTC days, read back as a Gregorian date.
        utc.setTimeInMillis(toEpochDay(year, month, day) * 86400000L);
        Calendar calendar = Calendar.getInstance();
        // The zero-based month passes straight through. Hour and minute stay those of now.
        calendar.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return calendar;
    }

    /**
     * Column of the date in a week starting on Saturday, 0 to 6. A month outside 1..12 or a day
     * outside the month throws.
     */
    public int getWeekdayOffset(int year, int month, int day) throws ParseException {
        // Only month and day are checked; any year is accepted.
        int length = month <= 6 ? 31 : month < 12 || LeapYearCalc.isLeapYear(year) ? 30 : 29;
        if (month < 1 || month > 12 || day < 1 || day > length) {
            throw new ParseException(year + "/" + month + "/" + day, 0);
        }
        // 1970-01-01 was a Thursday, column 5.
        return (int) (((toEpochDay(year, month, day) + 5) % 7 + 7) % 7);
    }

    /**
     * The weekday name of the given Jalali date.
     */
    public String formatDate(int year, int month, int day) throws ParseException {
        return weekdayNames[getWeekdayOffset(year, month, day)];
    }

    private static int yearLength(int year) {
        return LeapYearCalc.isLeapYear(year) ? 366 : 365;
    }

    /**
     * Days since 1970-01-01, with no range check. For example, month 8 day 1 is 186 + 30 = 216
     * days after 1 Farvardin.
     */
    private static long toEpochDay(int year, int month, int day) {
        long days = BASE_DAY;
        for (int y = BASE_YEAR; y < year; y++) {
            days += yearLength(y);
        }
        for (int y = year; y < BASE_YEAR; y++) {
            days -= yearLength(y);
        }
        return days + (month <= 7 ? (month - 1) * 31 : 186 + (month - 7) * 30) + day - 1;
    }
}

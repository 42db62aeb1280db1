package ir.lanririx.lanririx.datepicker2;

import android.util.Log;
import android.widget.TextView;

import ir.lanririx.lanririx.app.DatePickerFragment;
import ir.lanririx.lanririx.calendar.view.MonthPagerFragment;

public class DateSelection {

    /**
     * One shared day, month and year for the whole process; every setter overwrites it for all
     * callers.
     */
    static int day, month, year;

    static TextView selectedView;
    static TextView yearView;
    static TextView monthView;

    public static int getYear() {
        return year;
    }

    public static TextView getMonthView() {
        return monthView;
    }

    public static int getMonth() {
        return month;
    }

    public static TextView getYearView() {
        return yearView;
    }

    public static int getDay() {
        return day;
    }

    public static TextView getSelectedView() {
        return selectedView;
    }

    /**
     * Stores all three fields before any refresh, so the display never mixes old and new parts
     * when updateUi is true.
     */
    public static void setDate(int dayOfMonth, int month, int year, boolean updateUi) {
        DateSelection.day = dayOfMonth;
        DateSelection.month = month;
        DateSelection.year = year;
        if (updateUi)
            updateUi();
    }

    public static void setYear(int year) {
        DateSelection.year = year;
    }

    public static void setMonthView(TextView monthView) {
        DateSelection.monthView = monthView;
    }

    public static void setMonth(int month) {
        DateSelection.month = month;
    }

    public static void setYearView(TextView yearView) {
        DateSelection.yearView = yearView;
    }

    public static void setDay(int day) {
        DateSelection.day = day;
    }

    public static void setSelectedView(TextView selectedView) {
        DateSelection.selectedView = selectedView;
    }


    public static void updateUi() {
        DatePickerFragment.updateDisplay(day, month, year);
        try {

            // Month is 1-based here: month 1 reads monthNames[0]. Month 0 or an out-of-range value
            // throws, and the catch below only logs it.
            String mon = DateSelector.monthNames[month - 1];
            String date = mon + "  " + day;

            // The header is refreshed only after the picker display, so a failure here leaves that
            // display updated.
            MonthPagerFragment.title.setText(date);
            Log.i("Date", "updateUI -----> " +  date);
        } catch (Exception e) {
            Log.i("Date", "onClosedItemClick: " + e);
        }
    }
}

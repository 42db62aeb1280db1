/*
 * Holds the picked year, month and day, plus the highlighted year, today and selected day text
 * views, as static state shared by the picker's adapters and fragments. Setters only store values.
 * setDate can also push the new date to the screen through updateUi, which renders it in
 * DatePickerFragment and writes the month-and-year title of MonthPagerFragment.
 */
package ir.lanririx.lanririx.datepicker2;

import android.util.Log;
import android.widget.TextView;

import ir.lanririx.lanririx.app.DatePickerFragment;
import ir.lanririx.lanririx.calendar.view.MonthPagerFragment;

public class DateSelection {

    /**
     * Being static, there is one selection per process. Month is 1-based, because updateUi reads
     * monthNames at month - 1.
     */
    static int day, month, year;

    static TextView selectedYearView;
    static TextView todayView;
    static TextView selectedDayView;

    public static int getDay() {
        return day;
    }

    public static TextView getSelectedDayView() {
        return selectedDayView;
    }

    public static int getMonth() {
        return month;
    }

    public static TextView getTodayView() {
        return todayView;
    }

    public static int getYear() {
        return year;
    }

    public static TextView getSelectedYearView() {
        return selectedYearView;
    }

    public static void setDate(int year, int month, int dayOfMonth, boolean updateUi) {
        DateSelection.year = year;
        DateSelection.month = month;
        DateSelection.day = dayOfMonth;
        // Passing false lets a caller store the fields without a redraw and call updateUi once
        // later.
        if (updateUi)
            updateUi();
    }

    public static void setDay(int day) {
        DateSelection.day = day;
    }

    public static void setSelectedDayView(TextView selectedDayView) {
        DateSelection.selectedDayView = selectedDayView;
    }

    public static void setMonth(int month) {
        DateSelection.month = month;
    }

    public static void setTodayView(TextView todayView) {
        DateSelection.todayView = todayView;
    }

    public static void setYear(int year) {
        DateSelection.year = year;
    }

    public static void setSelectedYearView(TextView selectedYearView) {
        DateSelection.selectedYearView = selectedYearView;
    }


    public static void updateUi() {
        DatePickerFragment.updateDisplay(year, month, day);
        try {

            // Month 1 maps to monthNames[0]. A month of 0 or one past the array end throws, and so
            // does a null title view; both are caught below and only logged, so the title keeps
            // its old text.
            String mon = DateSelector.monthNames[month - 1];
            String date = mon + "  " + year;

            MonthPagerFragment.title.setText(date);
            Log.i("Date", "updateUI -----> " +  date);
        } catch (Exception e) {
            Log.i("Date", "onClosedItemClick: " + e);
        }
    }
}

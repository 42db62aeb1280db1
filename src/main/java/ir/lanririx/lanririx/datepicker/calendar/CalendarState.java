/*
 * Holds the date picker's selection as static state that every screen shares: the chosen year, the
 * 1-based month and the day, plus the day cells currently drawn as today and as selected. Grid
 * adapters and the month pager read and write these fields directly. updateTitle pushes the
 * current date to the dialog and to the month title.
 */
package ir.lanririx.lanririx.datepicker.calendar;

import android.util.Log;
import android.widget.TextView;

import ir.lanririx.lanririx.datepicker.BirthDatePickerDialog;
import ir.lanririx.lanririx.datepicker.ui.MonthFragment;

public class CalendarState {
    static int year;
    static int month;
    static int day;
    static TextView todayView;
    static TextView selectedView;
    static TextView headerView;

    public static int getDay() {
        return day;
    }

    public static TextView getSelectedView() {
        return selectedView;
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

    public static TextView getHeaderView() {
        return headerView;
    }

    /**
     * With notify false only the fields change; with true the dialog display and the month title
     * are refreshed as well.
     */
    public static void setDate(int year, int month, int day, boolean notify) {
        CalendarState.year = year;
        CalendarState.month = month;
        CalendarState.day = day;


        if (notify){
            updateTitle();
        }
    }

    public static void setDay(int day) {
        CalendarState.day = day;
    }

    public static void setSelectedView(TextView selectedView) {
        CalendarState.selectedView = selectedView;
    }

    public static void setMonth(int month) {
        CalendarState.month = month;
    }

    public static void setTodayView(TextView todayView) {
        CalendarState.todayView = todayView;
    }

    public static void setYear(int year) {
        CalendarState.year = year;
    }

    public static void setHeaderView(TextView headerView) {
        CalendarState.headerView = headerView;
    }

    public static void updateTitle(){
        BirthDatePickerDialog.updateDisplay(year,month,day);

        try {
            // Month is 1-based, so month 1 reads monthNames[0]. Any failure is only logged, such
            // as a null titleView before the month screen has bound its views.
            MonthFragment.titleView.setText( BirthDateHelper.monthNames[ month - 1] + " " + year);
        } catch (Exception e) {
            Log.i("Date", "updateUI -----> " + e);
        }
    }

}

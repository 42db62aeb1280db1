/*
 * Supplies the cells of one month's grid: a row of weekday initials, blank cells that shift day 1
 * onto its weekday, then numbered day cells. The cell count depends on the month index, on leap
 * years and, for the month at the dialog's selected position, on today's day. Each day cell is
 * styled against the shared CalendarState, with today in the accent color and the selected day on
 * the circle drawable. Tapping a day moves the selection, writes the new month and day back into
 * CalendarState and refreshes the title.
 */
package ir.lanririx.lanririx.datepicker.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.datepicker.BirthDatePickerDialog;
import ir.lanririx.lanririx.datepicker.calendar.BirthDateHelper;
import ir.lanririx.lanririx.datepicker.calendar.CalendarState;
import ir.lanririx.lanririx.datepicker.calendar.LeapYearCalc;

import java.text.ParseException;

public class DayAdapter extends BaseAdapter {
    private Context context;
    BirthDateHelper date;
    /**
     * Number of blank cells before day 1, taken from the state's year when the adapter is built.
     * It stays 0 if parsing fails.
     */
    int firstDayOffset;
    Typeface typeface;
    int monthIndex;


    public DayAdapter(Context context, int monthIndex) {
        this.context = context;
        this.monthIndex = monthIndex;
        date = new BirthDateHelper();
        typeface = BirthDatePickerDialog.getCustomTypeface();

        try {
            firstDayOffset = new BirthDateHelper().getWeekdayOffset(CalendarState.getYear(), monthIndex + 1, 1);
        } catch (ParseException e) {
            Log.i("MonthAdapter", "onClosedItemClick -----> " + e);
        }
    }

    @Override
    public int getCount() {

        // Indices 0 to 5 get 31 days and 6 to 10 get 30. Index 11 gets 29 unless the year is a
        // leap year, when it keeps 30.
        int numberOfDays = this.monthIndex < 6 ? 31 : 30;
        numberOfDays = (this.monthIndex == 11) && !LeapYearCalc.isLeapYear(CalendarState.getYear())
                ? 29 : numberOfDays;

        // For the month at the dialog's selected position the grid stops at today's day, so later
        // days get no cell.
        if ( BirthDatePickerDialog.selectedPosition == monthIndex + 1){
            numberOfDays = date.getTodayDay();
        }

        // first row holds the weekday initials
        numberOfDays += 7;

        // Example: index 0 with offset 3 gives 31 + 7 + 3 = 41 cells.
        numberOfDays += firstDayOffset;
        return numberOfDays;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Positions 0 to 6 map to -7 to -1 and show weekday initials. With offset 3, positions 7
        // to 9 are blank and position 10 is day 1.
        final int day = position - 7;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.days_text_layout, null);
        }

        final TextView dayView = convertView.findViewById(R.id.day);

        if (typeface != null) {
            dayView.setTypeface(typeface);
        }

        // Recycled views may still carry an earlier cell's highlight, so every cell is reset to
        // gray on transparent first.
        dayView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        dayView.setTextColor(context.getResources().getColor(R.color.gray));

        if (day >= 0 && day - firstDayOffset >= 0) {
            final int day2 = (day - firstDayOffset) + 1;
            dayView.setText(String.valueOf(day2));

            if (monthIndex + 1 == date.getTodayMonth()
                    && day2 == date.getTodayDay() &&
                    CalendarState.getYear() == date.getTodayYear()
            ) {
                dayView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                dayView.setTextColor(BirthDatePickerDialog.getAccentColor());
                CalendarState.setTodayView(dayView);
            }
            if ((CalendarState.getMonth() == (monthIndex + 1)) && CalendarState.getDay() == day2) {
                CalendarState.setSelectedView(dayView);

                dayView.setBackgroundDrawable(BirthDatePickerDialog.getCircleDrawable());
                dayView.setTextColor(BirthDatePickerDialog.getAccentColor());
            }
            dayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unstyles the previous selection, then restores today's accent color, so a
                    // previous selection that was today keeps its today marking.
                    if (CalendarState.getSelectedView() != null) {
                        CalendarState.getSelectedView().setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                        CalendarState.getSelectedView().setTextColor(context.getResources().getColor(R.color.gray));
                    }
                    if (CalendarState.getTodayView() != null) {
                        CalendarState.getTodayView().setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                        CalendarState.getTodayView().setTextColor(BirthDatePickerDialog.getAccentColor());
                    }
                    // Only day and month change here; the year in CalendarState stays as it was.
                    CalendarState.setDay(day2);
                    CalendarState.setMonth(monthIndex + 1);
                    CalendarState.setSelectedView(dayView);
                    CalendarState.updateTitle();

                    dayView.setBackgroundDrawable(BirthDatePickerDialog.getCircleDrawable());
                    dayView.setTextColor(BirthDatePickerDialog.getAccentColor());
                }
            });
        } else if (day < 0) {
            dayView.setOnClickListener(null);
            try {
                dayView.setText(BirthDateHelper.weekdayNames[day + 7].substring(0, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dayView.setText("");
            dayView.setOnClickListener(null);
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}

/*
 * Fills a seven-column month grid: seven header cells of weekday initials, then offset blank
 * cells, then one cell per day. Each day is compared with the date held by calendar and with the
 * shared selection in DateSelection. Earlier days of calendar's month are greyed, calendar's day
 * gets the accent colour and the selected day is circled. Clicking an allowed day clears the old
 * highlight, stores the new day and month in DateSelection, calls DateSelection.updateUi() and
 * circles the clicked cell. Other days only show a past-date toast.
 */
package ir.lanririx.lanririx.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.app.DatePickerFragment;
import ir.lanririx.lanririx.datepicker2.DateSelection;
import ir.lanririx.lanririx.datepicker2.DateSelector;
import ir.lanririx.lanririx.datepicker2.PersianLeapYears;

import java.text.ParseException;

public class MonthAdapter extends BaseAdapter {

    private Context context;
    /**
     * Zero-based month index of this grid. getView's parameter of the same name is the cell index,
     * so there the field is read as this.position.
     */
    int position;
    /**
     * Number of blank cells between the weekday header and day one.
     */
    int offset;
    /**
     * Made once per adapter, so every cell is compared against the same year, month and day.
     */
    DateSelector calendar;
    Typeface typeface;


    public MonthAdapter(Context context, int position) {

        this.context = context;
        this.position = position;
        calendar = new DateSelector();
        typeface = DatePickerFragment.getTypeface();

        try {
            // Weekday of the first of this month in the year held by DateSelection.getYear(). If
            // parsing fails the offset stays 0 and day one lands in the first column.
            offset = new DateSelector().getDayOfWeek(DateSelection.getYear(), position + 1, 1);

        } catch (ParseException e) {
            Log.i("MonthAdapter", " -----> onClosedItemClick: " + e);
        }
    }

    @Override
    public int getCount() {
        // Months 1 to 6 have 31 days and 7 to 11 have 30. Month 12 has 30 only in a leap year of
        // PersianLeapYears and 29 otherwise. For example, position 11 in a non-leap year with
        // offset 3 gives 29 + 7 + 3 = 39 cells.
        int result = (position < 6) ? 31 : 30;
        if (position == 11 && !PersianLeapYears.isLeapYear(DateSelection.getYear())) {
            result = 29;
        }
        // When pickerMode equals this month's number, the grid stops at calendar's day, so later
        // days of that month get no cell.
        if (DatePickerFragment.pickerMode == (position + 1)) {
            result = calendar.getDay();
        }
        // Days of the month, one header row of weekdays and the empty cells before day one.
        return result + 7 + offset;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The first seven cells hold the weekday initials.
        position = position - 7;
        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.days_text_layout, parent, false);
        }

        final TextView holder = view.findViewById(R.id.day);

        if (typeface != null) {
            holder.setTypeface(typeface);
        }
        // Every visual property and the click listener are reset first, because a recycled cell
        // still carries the text, colours and listener of the cell it showed before.
        holder.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        holder.setTextColor(context.getResources().getColor(R.color.gray));
        holder.setText("");
        holder.setOnClickListener(null);

        // Cells before day one stay blank. For example, with offset 2, grid cell 9 becomes
        // position 2, finalPosition 0 and day 1, while cells 7 and 8 stay empty.
        if (position >= 0 && position - offset >= 0) {

            final int finalPosition = position - offset;
            final int day = finalPosition + 1;

            holder.setText(String.valueOf(day));
            // calendar's own day in its own month and year gets the accent colour and is recorded,
            // so a later selection can restore its colour.
            if (this.position + 1 == calendar.getMonth() && day == calendar.getDay() && DateSelection.getYear() == calendar.getYear()) {
                holder.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                holder.setTextColor(DatePickerFragment.getAccentColor());
                DateSelection.setTodayView(holder);
            }
            // Days earlier than calendar's day in the same month and year are drawn in a lighter
            // grey; the click handler refuses them.
            if (day < calendar.getDay() && this.position + 1 == calendar.getMonth() && DateSelection.getYear() == calendar.getYear()) {
                holder.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                holder.setTextColor(Color.parseColor("#BCC9D4"));

            }
            // The month is stored as a number from 1 to 12. The cell of the chosen day is drawn
            // circled and recorded as the selected day view.
            if (DateSelection.getMonth() == this.position + 1 && DateSelection.getDay() == day) {
                DateSelection.setSelectedDayView(holder);
                holder.setBackgroundDrawable(DatePickerFragment.getCircleDrawable());
                holder.setTextColor(DatePickerFragment.getAccentColor());
            }

            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same month and year as calendar: days before calendar's day only show the
                    // past-date toast, and the rest can be selected.
                    if (MonthAdapter.this.position + 1 == calendar.getMonth() && DateSelection.getYear() == calendar.getYear()) {
                        if (finalPosition + 1 < calendar.getDay()) {
                            Toast.makeText(context, context.getString(R.string.past_date), Toast.LENGTH_SHORT).show();
                        } else {
                            // The old selected cell goes back to grey before the today cell is
                            // recoloured. If the two are the same cell, it ends up with the accent
                            // colour rather than grey.
                            if (DateSelection.getSelectedDayView() != null) {
                                DateSelection.getSelectedDayView().setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                                DateSelection.getSelectedDayView().setTextColor(context.getResources().getColor(R.color.gray));
                            }
                            if (DateSelection.getTodayView() != null) {
                                DateSelection.getTodayView().setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                                DateSelection.getTodayView().setTextColor(DatePickerFragment.getAccentColor());
                            }
                            // DateSelection's static selection is read by every MonthAdapter, so
                            // the next click in any month grid clears this cell.
                            DateSelection.setDay(day);
                            DateSelection.setMonth(MonthAdapter.this.position + 1);
                            DateSelection.setSelectedDayView(holder);
                            DateSelection.updateUi();
                            holder.setBackgroundDrawable(DatePickerFragment.getCircleDrawable());
                            holder.setTextColor(DatePickerFragment.getAccentColor());
                        }
                    } else if (MonthAdapter.this.position + 1 >= calendar.getMonth() && DateSelection.getYear() == calendar.getYear()) {
                        if (DateSelection.getSelectedDayView() != null) {
                            DateSelection.getSelectedDayView().setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                            DateSelection.getSelectedDayView().setTextColor(context.getResources().getColor(R.color.gray));
                        }
                        if (DateSelection.getTodayView() != null) {
                            DateSelection.getTodayView().setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                            DateSelection.getTodayView().setTextColor(DatePickerFragment.getAccentColor());
                        }
                        DateSelection.setDay(day);
                        DateSelection.setMonth(MonthAdapter.this.position + 1);
                        DateSelection.setSelectedDayView(holder);
                        DateSelection.updateUi();
                        holder.setBackgroundDrawable(DatePickerFragment.getCircleDrawable());
                        holder.setTextColor(DatePickerFragment.getAccentColor());
                    } else if (DateSelection.getYear() == calendar.getYear() + 1) {
                        if (DateSelection.getSelectedDayView() != null) {
                            DateSelection.getSelectedDayView().setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                            DateSelection.getSelectedDayView().setTextColor(context.getResources().getColor(R.color.gray));
                        }
                        if (DateSelection.getTodayView() != null) {
                            DateSelection.getTodayView().setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                            DateSelection.getTodayView().setTextColor(DatePickerFragment.getAccentColor());
                        }
                        DateSelection.setDay(day);
                        DateSelection.setMonth(MonthAdapter.this.position + 1);
                        DateSelection.setSelectedDayView(holder);
                        DateSelection.updateUi();
                        holder.setBackgroundDrawable(DatePickerFragment.getCircleDrawable());
                        holder.setTextColor(DatePickerFragment.getAccentColor());
                    } else {
                        // Earlier months of calendar's year, and any year other than calendar's
                        // year or the one after it, only get the past-date toast.
                        Toast.makeText(context, context.getString(R.string.past_date), Toast.LENGTH_SHORT).show();

                    }
                }
            });

        } else if (position < 0) {
            // Header cells 0 to 6 map to position -7 to -1, so cell i shows the first letter of
            // weekDayNames[i].
            holder.setText(DateSelector.weekDayNames[position + 7].substring(0, 1));
        }

        return view;
    }

}

/*
 * Handles a date chosen in the picker. It stores the date in the fragment's pick-up calendar, then
 * shows it in the bound text view only if the check accepts it as not in the past; otherwise it
 * logs the rejection and shows a short toast.
 */
package ir.lanririx.lanririx.f.airplane;

import android.app.DatePickerDialog;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.Toast;

import ir.lanririx.lanririx.helper.AppUtils;

import java.util.Calendar;
import java.util.Date;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final DatePickerClickListener source;

    DateSetListener(DatePickerClickListener source) {
        this.source = source;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The calendar is written before the check, so a rejected date still stays in
        // getCarCalendar; the search button's own date validation checks the calendar again.
        AppUtils.setCalendarDate(source.fragment.getCarCalendar, year, monthOfYear, dayOfMonth);
        if (AppUtils.isDateAfter(new Date(Calendar.getInstance().getTimeInMillis() - DateUtils.MINUTE_IN_MILLIS), source.fragment.getCarCalendar.getTime())) {
            source.fragment.formatDate(source.dateView, source.fragment.getCarCalendar);
        } else {
            Log.i("TabRentCar", "onDateSet        -----> Invalid Date");
            Toast.makeText(source.fragment.getActivity(), "تاریخ مربوط به گذشته است.", Toast.LENGTH_SHORT).show();
        }
    }
}

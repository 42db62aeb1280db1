/*
 * Opens a date picker preset to the fragment's pick-up calendar when the date row is tapped. The
 * chosen date then goes through DateSetListener, which writes it back into that calendar and into
 * the given text view.
 */
package ir.lanririx.lanririx.f.airplane;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

class DatePickerClickListener implements View.OnClickListener {
    final TextView dateView;
    final RentCarFragment fragment;

    DatePickerClickListener(RentCarFragment fragment, TextView dateText) {
        this.fragment = fragment;
        this.dateView = dateText;
    }

    @Override
    public void onClick(View v) {
        DateSetListener mDateSetListener = new DateSetListener(this);
        // Calendar.MONTH is zero-based, the same convention DatePickerDialog uses, so the month
        // passes through with no offset.
        new DatePickerDialog(fragment.getActivity(), mDateSetListener, fragment.getCarCalendar.get(Calendar.YEAR), fragment.getCarCalendar.get(Calendar.MONTH), fragment.getCarCalendar.get(Calendar.DATE)).show();
    }
}

/*
 * Binds each year of an int array to a list row, highlights the row whose year equals
 * CalendarState's year and lets any row be clicked to select its year. Selection lives in
 * CalendarState as the year plus the header view, the single highlighted TextView. A click clears
 * the old header's highlight, stores the new year and header, refreshes the title, highlights the
 * clicked row and then fires a click on BirthDatePickerDialog.dayMonthLayout.
 */
package ir.lanririx.lanririx.years;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.datepicker.calendar.CalendarState;

public class YearsAdapter extends BaseAdapter {
    private Context context;
    private Typeface typeface;
    private int[] years;

    YearsAdapter(Context context, int[] years) {
        this.context = context;
        this.years = years;
        // Fetched once; when null, rows keep the layout's own typeface.
        typeface = ir.lanririx.lanririx.datepicker.BirthDatePickerDialog.getCustomTypeface();
    }

    @Override
    public int getCount() {
        // A null array counts as an empty list.
        return years != null ? years.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // years_text_layout is inflated only when the list offers no recycled row.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.years_text_layout, parent, false);
        }

        TextView month = convertView.findViewById(R.id.year);
        if (typeface != null)
            month.setTypeface(typeface);
        month.setText(String.valueOf(years[position]));

        // Colors are reset on every bind because a recycled row may still carry the highlight of
        // the year it showed before.
        month.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        month.setTextColor(context.getResources().getColor(R.color.gray));
        // The matching row becomes CalendarState's header view so a later click can find and clear
        // its highlight.
        if (years[position] == CalendarState.getYear()) {
            CalendarState.setHeaderView(month);
            month.setBackgroundDrawable(ir.lanririx.lanririx.datepicker.BirthDatePickerDialog.getCircleDrawable());
            month.setTextColor(ir.lanririx.lanririx.datepicker.BirthDatePickerDialog.getAccentColor());
        }

        final TextView finalMonth = month;
        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous header must be cleared before setHeaderView replaces it, since its
                // reference is lost afterward.
                if (CalendarState.getHeaderView() != null) {
                    CalendarState.getHeaderView().setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    CalendarState.getHeaderView().setTextColor(context.getResources().getColor(R.color.gray));
                }
                CalendarState.setYear(years[position]);
                CalendarState.setHeaderView(finalMonth);
                CalendarState.updateTitle();
                finalMonth.setBackgroundDrawable(ir.lanririx.lanririx.datepicker.BirthDatePickerDialog.getCircleDrawable());
                finalMonth.setTextColor(ir.lanririx.lanririx.datepicker.BirthDatePickerDialog.getAccentColor());
                ir.lanririx.lanririx.datepicker.BirthDatePickerDialog.dayMonthLayout.performClick();
            }
        });

        return convertView;
    }
}

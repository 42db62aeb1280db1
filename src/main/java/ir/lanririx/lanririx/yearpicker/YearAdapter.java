/*
 * Fills a list with one text row per year and keeps the row of the stored year highlighted. Each
 * row is compared with DateSelection's year when it is drawn. Tapping a row moves the highlight
 * off the previously selected view, stores the year, redraws the date and clicks dayMonthLayout.
 */
package ir.lanririx.lanririx.yearpicker;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.app.DatePickerFragment;
import ir.lanririx.lanririx.datepicker2.DateSelection;

public class YearAdapter extends BaseAdapter {

    private Context context;
    private int[] years;
    /**
     * Read once in the constructor; when it is null, rows keep the layout's default font.
     */
    private Typeface typeface;

    YearAdapter(Context context, int[] years) {
        this.context = context;
        this.years = years;
        this.typeface = DatePickerFragment.getTypeface();
    }

    @Override
    public int getCount() {
        // A null array shows an empty list instead of failing.
        if (years != null)
            return years.length;
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // Rows are reused, so every row is reset to transparent and gray below before the selected
        // year is highlighted; otherwise a recycled highlight would stay on some other year.
        if (view == null)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.years_text_layout, viewGroup, false);

        final TextView yearText = view.findViewById(R.id.year);

        if (typeface != null)
            yearText.setTypeface(typeface);

        yearText.setText(String.valueOf(years[position]));

        yearText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        yearText.setTextColor(context.getResources().getColor(R.color.gray));

        // The row is compared with the stored year, and the matching row becomes the selected
        // year view.
        if (years[position] == DateSelection.getYear()) {
            DateSelection.setSelectedYearView(yearText);
            yearText.setBackgroundDrawable(DatePickerFragment.getCircleDrawable());
            yearText.setTextColor(DatePickerFragment.getAccentColor());

        }
        yearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored view is null before any row has matched, and it may be a reused row
                // now showing another year; either way it is returned to the plain look before the
                // new view is stored.
                if (DateSelection.getSelectedYearView() != null) {
                    DateSelection.getSelectedYearView().setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    DateSelection.getSelectedYearView().setTextColor(context.getResources().getColor(R.color.gray));
                }
                DateSelection.setYear(years[position]);
                DateSelection.setSelectedYearView(yearText);
                DateSelection.updateUi();
                yearText.setBackgroundDrawable(DatePickerFragment.getCircleDrawable());
                yearText.setTextColor(DatePickerFragment.getAccentColor());
                // The click runs whatever listener is set on dayMonthLayout, and it runs only
                // after the year has been stored and displayed.
                DatePickerFragment.dayMonthLayout.performClick();
            }
        });

        return view;
    }

}

/*
 * Shows a date dialog whose header displays the chosen day, month name, year and weekday, while a
 * child container switches between a month pager and a year pager. Nearly all state is static. The
 * factory methods store the listener, caller id, year range and styling, and seed the shared
 * DateSelection. onCreateView then caches the header views in static fields so updateDisplay can
 * refresh them from other classes. Done converts the DateSelection value to a Calendar and passes
 * it, with the caller id, to the listener, and cancel only dismisses. Creating a second picker
 * overwrites these statics, so both pickers share one listener, one date and one set of views.
 */
package ir.lanririx.lanririx.app;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.calendar.view.MonthPagerFragment;
import ir.lanririx.lanririx.datepicker2.DateSelection;
import ir.lanririx.lanririx.datepicker2.DateSelector;
import ir.lanririx.lanririx.yearpicker.YearPagerFragment;
import ir.lanririx.lanririx.helper.AppUtils;

import java.util.Calendar;

/**
 * DatePicker
 * custom Dialog with user selectable year, month, and day
 **/

public class DatePickerFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    /**
     * Static, so it belongs to whichever instance was created last; onClick reads it when Done is
     * pressed.
     */
    private static DateSetListener dateListener;
    /**
     * Set in onCreateView. Until then these are null, and updateDisplay's writes fail inside its
     * catch.
     */
    private static TextView dayText, monthText, yearText, selectYearText, dayNameText;
    /**
     * Public and static so other classes can reach the day/month header; a click on it opens the
     * month pager.
     */
    public static LinearLayout dayMonthLayout;
    TextView doneText, cancelText;
    /**
     * The year range is handed to the year pager. callerId is passed back through onDateSet so one
     * listener can tell several pickers apart.
     */
    static int rangeStart, rangeEnd, callerId;
    private static Typeface dialogTypeface;
    /**
     * 0 means unset: onCreateView replaces it with the blue color resource, and every factory call
     * resets it to 0.
     */
    private static int accentColor;
    /**
     * Rebuilt from the accent color in each onCreateView and exposed through getCircleDrawable.
     */
    private static GradientDrawable circleDrawable;
    /**
     * The child fragment manager, assigned in onCreateView; showFragment needs it set first.
     */
    FragmentManager fragmentManager;

    /**
     * Reset to 0 by each factory call and not otherwise read here.
     */
    public static int pickerMode;


    public static GradientDrawable getCircleDrawable() {
        return circleDrawable;
    }

    public static int getAccentColor() {
        return accentColor;
    }

    public static Typeface getTypeface() {
        return dialogTypeface;
    }

    /**
     * Starts the picker on the date that a fresh DateSelector reports, through
     * newInstanceWithDate.
     */
    public static DatePickerFragment newInstance(DateSetListener dateSetListener, int callerId) {
        DateSelector dateSelector = new DateSelector();
        return newInstanceWithDate(dateSetListener, callerId, dateSelector.getYear(), dateSelector.getMonth(), dateSelector.getDay());
    }

    /**
     * Month is 1-based, because updateDisplay indexes monthNames with month - 1.
     */
    public static DatePickerFragment newInstanceWithDate(DateSetListener dateSetListener, int callerId, int year, int month, int day) {
        DatePickerFragment fragment = new DatePickerFragment();
        dateListener = dateSetListener;
        // Seeds the shared selection that the header and the Done handler read.
        DateSelection.setDate(year, month, day, false);
        int yearNow = new DateSelector().getYear();
        // Defaults to the current year and the next one: if getYear() returns 2000, the range is
        // 2000 to 2001.
        fragment.setYearRange(yearNow, yearNow + 1);
        DatePickerFragment.callerId = callerId;
        // Clears the styling so a previous picker's accent color and typeface do not carry over.
        // Call setTypeface after this if needed.
        accentColor = 0;
        dialogTypeface = null;
        pickerMode = 0;
        return fragment;
    }

    /**
     * The flag is not read, so the result equals newInstance with caller id 0.
     */
    public static DatePickerFragment newInstanceWithFlag(DateSetListener dateSetListener, boolean flag) {
        return newInstance(dateSetListener, 0);
    }

    /**
     * Month 3 shows monthNames[2]. If the header views do not exist yet, or month is outside
     * 1..monthNames.length, the exception is only logged and the header keeps its old text.
     */
    public static void updateDisplay(int year, int month, int day) {
        try {
            dayText.setText(String.valueOf(day));
            monthText.setText(DateSelector.monthNames[month - 1]);
            yearText.setText(String.valueOf(year));
            dayNameText.setText(new DateSelector().getDayName(year, month, day));
        } catch (Exception ex) {
            Log.i("DatePickerDialog", "updateDisplay Exception -----> " + ex);
        }
    }

    @Override
    public void onStart() {
        // Keeps this fragment instance across configuration changes so its instance fields
        // survive. The static fields persist in any case.
        setRetainInstance(true);
        super.onStart();
    }

    @Override
    public int getTheme() {
        return super.getTheme();
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. The Gregorian date is passed to DateSelector,
     * and the year, month and day it reports back become the selection.
     */
    @SuppressWarnings("unused")
    public void setDate(Calendar date) {
        DateSelector dateSelector = new DateSelector();
        dateSelector.setGregorianDate(date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH));
        DateSelection.setDate(dateSelector.getYear(), dateSelector.getMonth(), dateSelector.getDay(), false);
    }

    public void setTypeface(Typeface typeface) {
        dialogTypeface = typeface;
    }

    /**
     * Takes effect for the next year pager that onClick creates.
     */
    public void setYearRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
    }

    /**
     * Replaces the child container's content and adds the change to the back stack. The commit is
     * skipped once state is saved, because committing then throws IllegalStateException, so the
     * swap is dropped in that case.
     */
    void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.addToBackStack(null);
        if (!isStateSaved())
            fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL. On devices that AppUtils.isSamsungLegacy() flags, the Holo
        // light dialog theme is forced.
        if (AppUtils.isSamsungLegacy()) {
            setStyle(0, android.R.style.Theme_Holo_Light_Dialog);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog's content is set, which is why it comes first in
        // onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.date_layout, container, false);

        // If the color resource is missing, accentColor stays 0.
        if (accentColor == 0) {
            try {
                accentColor = getResources().getColor(R.color.blue);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        circleDrawable = new GradientDrawable();
        try {
            circleDrawable.setCornerRadius(getResources().getDimension(R.dimen.circle_radius));
            circleDrawable.setColor(accentColor);
            // Alpha 50 out of 255, so the circle is a faint tint of the accent color.
            circleDrawable.setAlpha(50);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        fragmentManager = getChildFragmentManager();

        // These static assignments let updateDisplay reach the newest dialog's views.
        dayText = view.findViewById(R.id.day);
        monthText = view.findViewById(R.id.month);
        yearText = view.findViewById(R.id.year);
        selectYearText = view.findViewById(R.id.tv_select_year);
        dayNameText = view.findViewById(R.id.day_name);
        doneText = view.findViewById(R.id.done);
        cancelText = view.findViewById(R.id.cancel);
        dayMonthLayout = view.findViewById(R.id.dayMonthBack);

        if (dialogTypeface != null) {
            dayText.setTypeface(dialogTypeface);
            monthText.setTypeface(dialogTypeface);
            yearText.setTypeface(dialogTypeface);
            dayNameText.setTypeface(dialogTypeface);
            doneText.setTypeface(dialogTypeface);
            cancelText.setTypeface(dialogTypeface);
        }

        // Done, cancel and the blue_card background all take the accent color, whether set or
        // defaulted.
        doneText.setTextColor(accentColor);
        cancelText.setTextColor(accentColor);
        view.findViewById(R.id.blue_card).setBackgroundColor(accentColor);

        dayMonthLayout.setOnClickListener(this);
        yearText.setOnClickListener(this);
        selectYearText.setOnClickListener(this);
        doneText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        // Shows the seeded date in the header at once.
        updateDisplay(DateSelection.getYear(), DateSelection.getMonth(), DateSelection.getDay());

        // A simulated click opens the month pager first and dims the year, going through the same
        // branch as a user tap.
        view.findViewById(R.id.dayMonthBack).performClick();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Selecting the year dims day and month
        if (v.getId() == R.id.year || v.getId() == R.id.tv_select_year) {
            dayText.setAlpha(0.5f);
            monthText.setAlpha(0.5f);
            yearText.setAlpha(1f);
            YearPagerFragment fragment = new YearPagerFragment();
            // The pager gets the range as it stands at this click; a later setYearRange applies
            // only to the next pager.
            fragment.setYearRange(rangeStart, rangeEnd);
            showFragment(fragment);
        } else if (v.getId() == R.id.dayMonthBack) {
            dayText.setAlpha(1f);
            monthText.setAlpha(1f);
            yearText.setAlpha(0.5f);
            MonthPagerFragment fragment = new MonthPagerFragment();
            showFragment(fragment);
        } else if (v.getId() == R.id.done) {
            if (dateListener != null) {
                // Falls back to the current time when toCalendar throws, so the listener always
                // receives a Calendar.
                Calendar tc = Calendar.getInstance();
                DateSelector dateSelector = new DateSelector();
                dateSelector.setDate(DateSelection.getYear(), DateSelection.getMonth(), DateSelection.getDay());
                try {
                    tc = dateSelector.toCalendar(DateSelection.getYear(), DateSelection.getMonth(), DateSelection.getDay());
                } catch (Exception ex) {
                    Log.i("DatePickerDialog", "-----> Exception onClosedItemClick: " + ex);
                }
                // dayName comes from the header text, meaning whatever updateDisplay last wrote
                // there.
                dateListener.onDateSet(callerId, tc, DateSelection.getDay(), DateSelection.getMonth(), DateSelection.getYear(), dayNameText.getText().toString());
                Log.i("DatePickerDialog", "Date -----> " + DateSelection.getDay() + " - " + DateSelection.getMonth() + " - " + DateSelection.getYear());
            }
            // Dismissal is skipped if state is already saved, but the listener has still been
            // called.
            if (!isStateSaved())
                dismissAllowingStateLoss();
        } else if (v.getId() == R.id.cancel) {
            if (!isStateSaved())
                dismissAllowingStateLoss();
        }
    }

    /**
     * Receives the caller id given to the factory, the Calendar built on Done, the selection's
     * day, month and year as ints, and the header's weekday text.
     */
    public interface DateSetListener {
        void onDateSet(int callerId, Calendar date, int day, int month, int year, String dayName);
    }
}

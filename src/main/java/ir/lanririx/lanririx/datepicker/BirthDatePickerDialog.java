/*
 * A dialog for choosing a date. Its header shows the day, month name, year and a formatted date
 * line, and its child container switches between a month view and a year picker. The selected date
 * lives in the static CalendarState, and the listener, picker id, year range, accent color,
 * typeface and header views are static fields. A second instance would therefore share and
 * overwrite them, and newInstance resets most of them each time. onCreateView builds the header
 * and clicks the day/month area so the month view shows first. Done converts CalendarState's date
 * through BirthDateHelper.toCalendar and passes it to the listener together with pickerId.
 */
package ir.lanririx.lanririx.datepicker;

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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.datepicker.ui.MonthFragment;
import ir.lanririx.lanririx.datepicker.calendar.BirthDateHelper;
import ir.lanririx.lanririx.datepicker.calendar.CalendarState;
import ir.lanririx.lanririx.years.YearPickerFragment;
import ir.lanririx.lanririx.helper.AppUtils;

import java.util.Calendar;

public class BirthDatePickerDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Public and static, so all instances share it. newInstance sets it back to 0.
     */
    public static int selectedPosition = 0;

    /**
     * Accent color for the buttons and the header card.
     */
    private static int accentColor = 0;

    /**
     * Custom font for the date texts and buttons.
     */
    private static Typeface customTypeface = null;

    /**
     * Rounded background drawn in the accent color.
     */
    private static GradientDrawable circleDrawable = null;

    /**
     * Returns null until onCreateView has run, and a new drawable after each onCreateView.
     */
    public static GradientDrawable getCircleDrawable() {
        return circleDrawable;
    }

    public static int getAccentColor() {
        return accentColor;
    }

    public static Typeface getCustomTypeface() {
        return customTypeface;
    }

    public static BirthDatePickerDialog newInstance(OnDateSetListener dateSetListener,
                                               int pickerId) {
        // The default date is whatever year, month and day a new BirthDateHelper holds.
        BirthDateHelper bd = new BirthDateHelper();

        return newInstance(dateSetListener, pickerId, bd.getYear(), bd.getMonth(), bd.getDay());}

    public static BirthDatePickerDialog newInstance(OnDateSetListener dateSetListener,
                                               int pickerId, int year, int month, int day) {
        BirthDatePickerDialog ret = new BirthDatePickerDialog();
        BirthDatePickerDialog.dateSetListener = dateSetListener;
        // The date goes into CalendarState before any view exists, so onCreateView can show it in
        // the header.
        CalendarState.setDate(year, month, day, false);
        int initYear = new BirthDateHelper().getYear();
        // The allowed years cover 120 years up to the current helper year; for example, a current
        // year of 2000 gives 1880 to 2000.
        ret.setYearRange(initYear - 120, initYear);
        BirthDatePickerDialog.pickerId = pickerId;
        // Resetting the color to 0 makes onCreateView load R.color.blue again, and clearing the
        // typeface stops an earlier setTypeface from carrying over.
        accentColor = 0;
        customTypeface = null;
        selectedPosition = 0;

        return ret;
    }

    /**
     * Uses picker id 0 and BirthDateHelper's default date.
     */
    public static BirthDatePickerDialog newInstance(OnDateSetListener dateSetListener, boolean initByNow) {
        return newInstance(dateSetListener, 0);
    }

    /**
     * Shared by all instances. minYear and maxYear go to each new year picker, and pickerId is
     * passed back through onDateSet.
     */
    static int minYear, maxYear, pickerId;
    private static OnDateSetListener dateSetListener;
    public static LinearLayout dayMonthLayout;
    private static TextView dayView, monthView, yearView, yearSelectView, dayNameView;
    TextView doneView, cancelView;
    FragmentManager fragmentManager;

    /**
     * Static, so it can be called without a reference to the dialog. month is 1-based, so month 1
     * shows monthNames[0]. Any exception, such as the header views still being null before
     * onCreateView, is only logged.
     */
    public static void updateDisplay(int year, int month, int day) {
        try {
            dayView.setText(String.valueOf(day));
            monthView.setText(BirthDateHelper.monthNames[month - 1]);
            yearView.setText(String.valueOf(year));
            dayNameView.setText(new BirthDateHelper().formatDate(year, month, day));
        } catch (Exception e) {
            Log.i("BirthDatePickerDialog", "updateDisplay Exception -----> " + e);
        }
    }

    public interface OnDateSetListener {
        void onDateSet(int pickerId, Calendar calendar, int year, int month, int day);
    }

    @Override
    public void onStart() {
        // Keeps this fragment instance across configuration changes, so its non-static fields
        // survive.
        setRetainInstance(true);
        super.onStart();
    }

    public void setDate(Calendar calendar) {
        BirthDateHelper pd = new BirthDateHelper();
        // Calendar.MONTH counts from 0, so adding 1 makes January 1 before the value goes to
        // BirthDateHelper. The helper's year, month and day are then stored in CalendarState.
        pd.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        CalendarState.setDate(pd.getYear(), pd.getMonth(), pd.getDay(), false);
    }

    public void setTypeface(Typeface typeface) {
        customTypeface = typeface;
    }

    /**
     * onClick reads these bounds each time it opens a year picker, so a change applies to the next
     * picker shown.
     */
    public void setYearRange(int min, int max) {
        minYear = min;
        maxYear = max;
    }

    /**
     * Replaces the container content and adds it to the back stack; the commit is skipped when
     * isStateSaved() is true.
     */
    void showFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace swaps whatever child is in frame_container, and the back stack entry lets Back
        // bring the previous child back.
        transaction.replace(R.id.frame_container, fragment);
        transaction.addToBackStack(null);
        if (!isStateSaved()) {
            transaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On devices where AppUtils.isSamsungLegacy() is true, the dialog uses the Holo light
        // dialog theme instead.
        if (AppUtils.isSamsungLegacy()) {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View ret = inflater.inflate(R.layout.date_layout, container, false);
        // 0 means no color has been loaded yet. The blue resource is then read once and kept in
        // the static field for later views.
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
            // Alpha 50 out of 255 makes the rounded background mostly transparent.
            circleDrawable.setAlpha(50);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // The child manager keeps the month and year fragments inside this dialog's
        // frame_container.
        fragmentManager = getChildFragmentManager();
        dayView = ret.findViewById(R.id.day);
        monthView = ret.findViewById(R.id.month);
        yearView = ret.findViewById(R.id.year);
        yearSelectView = ret.findViewById(R.id.tv_select_year);
        dayNameView = ret.findViewById(R.id.day_name);
        doneView = ret.findViewById(R.id.done);
        cancelView = ret.findViewById(R.id.cancel);
        dayMonthLayout = ret.findViewById(R.id.dayMonthBack);
        if (customTypeface != null) {
            dayView.setTypeface(customTypeface);
            monthView.setTypeface(customTypeface);
            yearView.setTypeface(customTypeface);
            dayNameView.setTypeface(customTypeface);
            doneView.setTypeface(customTypeface);
            cancelView.setTypeface(customTypeface);
        }

        // The buttons and the header card all take the accent color, whether it was loaded here or
        // already set.
        doneView.setTextColor(accentColor);
        cancelView.setTextColor(accentColor);
        ret.findViewById(R.id.blue_card).setBackgroundColor(accentColor);

        dayMonthLayout.setOnClickListener(this);
        yearView.setOnClickListener(this);
        yearSelectView.setOnClickListener(this);

        doneView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // The header shows CalendarState's date before any child fragment appears.
        updateDisplay(CalendarState.getYear(), CalendarState.getMonth(), CalendarState.getDay());
        // performClick runs onClick for dayMonthBack, which dims the year and shows MonthFragment
        // as the first child.
        ret.findViewById(R.id.dayMonthBack).performClick();

        return ret;
    }

    @Override
    public void onClick(View v) {
        // Both year labels open the year picker. They bring the year to full opacity and dim day
        // and month to 0.5.
        if (v.getId() == R.id.year || v.getId() == R.id.tv_select_year) {
            dayView.setAlpha(0.5f);
            monthView.setAlpha(0.5f);
            yearView.setAlpha(1f);
            YearPickerFragment yearPickerFragment = new YearPickerFragment();
            yearPickerFragment.setRange(minYear, maxYear);
            showFragment(yearPickerFragment);
        } else if (v.getId() == R.id.dayMonthBack) {
            dayView.setAlpha(1f);
            monthView.setAlpha(1f);
            yearView.setAlpha(0.5f);
            showFragment(new MonthFragment());
        } else if (v.getId() == R.id.done) {
            if (dateSetListener != null) {
                // If toCalendar throws, calendar stays at Calendar.getInstance(), the current
                // time, while the year, month and day still come from CalendarState.
                Calendar calendar = Calendar.getInstance();
                BirthDateHelper pd = new BirthDateHelper();
                pd.updateDate(CalendarState.getYear(), CalendarState.getMonth(), CalendarState.getDay());
                try {
                    calendar = pd.toCalendar(CalendarState.getYear(), CalendarState.getMonth(), CalendarState.getDay());
                } catch (Exception e) {
                    Log.i("BirthDatePickerDialog", "-----> Exception onClosedItemClick: " + e);
                }
                dateSetListener.onDateSet(pickerId, calendar, CalendarState.getYear(), CalendarState.getMonth(), CalendarState.getDay());
            }
            // The dialog is closed after done or cancel only when isStateSaved() is false.
            if (!isStateSaved()) {
                dismissAllowingStateLoss();
            }
        } else if (v.getId() == R.id.cancel) {
            // Cancel closes the dialog without calling the listener.
            if (!isStateSaved()) {
                dismissAllowingStateLoss();
            }
        }
    }
}

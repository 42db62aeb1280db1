/*
 * Static helpers shared across the app's screens: preference reads and writes, date conversion,
 * session and login lookups, phone and Persian text normalization, and builders for intents, URLs
 * and dialogs. Preferences live in two places. The helpers that take a prefName use
 * Context.getSharedPreferences, while saveIntPref, saveLongPreference, saveStringPreference,
 * getBooleanPref and the *Default getters use the default preference file, so a key written
 * through one family is not visible through the other. Most timestamp helpers take seconds,
 * multiply them by 1000, load the result into a Calendar in the device time zone, and pass the
 * Gregorian year, 1-based month and day to DateSelector, whose fields supply the result. Session
 * helpers go through SessionManager and TokenManager, and logoutUser clears token, credit and
 * session before starting a TokenRefresher.
 */
package ir.lanririx.lanririx.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.datepicker2.DateSelector;
import ir.lanririx.lanririx.fragments.menu.LoginFragment;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.session.SessionManager;
import ir.lanririx.lanririx.session.TokenManager;
import ir.lanririx.lanririx.session.TokenRefresher;
import ir.lanririx.lanririx.session.UserCreditManager;
import ir.lanririx.lanririx.dialogs.BasketDialog;
import ir.lanririx.lanririx.dialogs.SingleButtonDialog;
import ir.lanririx.lanririx.dialogs.VoiceDialogFragment;

import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class AppUtils {

    public static boolean flag;
    public static String pendingText = "";

    /**
     * Expects a 1-based month: 1 picks the first entry of R.array.month_miladi and 12 the twelfth,
     * while 0 or 13 throws ArrayIndexOutOfBoundsException. getPersianMonthName, by contrast, takes
     * a 0-based index.
     */
    public static String getMonthName(Context context, int month) {
        String[] monthNames = context.getResources().getStringArray(R.array.month_miladi);
        return monthNames[month - 1];
    }

    /**
     * Reads the stored first and last name from SessionManager.getUserDetails() and writes them
     * back with the new mobile, so only the mobile changes. Any exception is logged under the
     * CallMethod tag and not rethrown.
     */
    public static void sendUserDetails(Context context, String mobile) {
        try {

            SessionManager sessionManager = new SessionManager(context);
            HashMap<String, String> user = sessionManager.getUserDetails();
            String first_name = user.get("fname");
            String last_name = user.get("lname");

            // Saving User Data with the new mobile
            sessionManager.saveUserDetails(first_name, last_name, mobile);

        } catch (Exception e) {
            Log.i("CallMethod", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the position of the abbreviation in R.array.country_abbreviations, or -1 when it is
     * not listed, since List.indexOf is used. The match is exact and case-sensitive.
     * getNationalityIndex does the same lookup.
     */
    public static int getCountryIndex(Context mContext, String countryAbbreviation) {
        String[] abbreviations = mContext.getResources().getStringArray(R.array.country_abbreviations);
        return Arrays.asList(abbreviations).indexOf(countryAbbreviation);
    }

    /**
     * Writes to the named preference file prefName, not the default one. apply() updates the
     * in-memory values at once and writes to disk in the background. Read it back with getLongPref
     * using the same prefName.
     */
    public static void saveLongPref(Context context, String prefName, String keyName, long keyValue) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(keyName, keyValue);
        editor.apply();
    }

    /**
     * Method for formatting phone number
     */
    public static String formatPhoneNumber(Context context, String phone) {

        // Finding out if IR
        if (phone.startsWith("00")) {
            // International prefix: "00441234" becomes "441234", which the country-code loop then
            // turns into "+44 1234".
            phone = phone.replaceFirst("00", "");
        } else if (phone.startsWith("0")) {
            // Domestic trunk zero: only the first "0" is replaced, so "09120000000" becomes
            // "989120000000" and ends as "+98 9120000000".
            phone = phone.replaceFirst("0", "98");
        } else if (!(phone.startsWith("98") || phone.startsWith("+")) && isInIran(context)) {
            // A bare local number gets 98 prepended only when the network country is Iran. Numbers
            // already starting with 98 or + skip this step.
            phone = String.format("98%s", phone);
        }

        // Strips every non-digit, including a leading +, spaces and dashes, so "+1 (555)" becomes
        // "1555" before the country code is matched.
        String phoneNumber = phone.replaceAll("\\D+", "");
        // Separating the country code from the rest of the number
        for (String item : PhoneCodes.COUNTRY_CODES) {
            // Entries are tried in array order. Once one matches, the number starts with "+", so
            // no later entry can match and at most one split is made. replaceFirst removes the
            // code from the front because the number starts with it. A number that matches no code
            // is returned as plain digits without a +.
            if (phoneNumber.startsWith(item)) {
                phoneNumber = String.format("+%s %s", item, phoneNumber.replaceFirst(item, ""));
            }
        }
        Log.i("CallMethod", "getNeededNumberFormat -----> " + phoneNumber);
        return phoneNumber;
    }

    /**
     * Stores a string in the named preference file prefName. getStringPref reads it back and falls
     * back to the key itself when the value is absent.
     */
    public static void saveStringPref(Context context, String prefName, String keyName, String keyValue) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(keyName, keyValue);
        editor.apply();
    }

    /**
     * Reads the int stored under "news_id" in the default preference file, giving 0 when nothing
     * has been saved.
     */
    public static int getNewsId(Context context) {
        return getIntPref(context, "news_id");
    }

    /**
     * Both calls are skipped when the dialog or its window is null. Window.requestFeature must run
     * before the dialog's content view is set, so call this before setContentView or show; after
     * that point Android throws an AndroidRuntimeException.
     */
    public static void makeDialogTransparent(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            //noinspection ConstantConditions
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
    }

    public static Intent buildViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            url = "http://" + url;
        }
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Wraps a plain-text ACTION_SEND in a chooser titled with R.string.share_ticket.
     * FLAG_ACTIVITY_NEW_TASK is set on the inner share intent, not on the chooser intent that is
     * actually started.
     */
    public static void shareText(Context context, String body) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, body);

        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_ticket)));
    }

    /**
     * Same lookup as getCountryIndex over R.array.country_abbreviations: it returns a 0-based
     * index, or -1 when the abbreviation is missing.
     */
    public static int getNationalityIndex(Context context, String abbreviation) {
        String[] abbreviations = context.getResources().getStringArray(R.array.country_abbreviations);
        return Arrays.asList(abbreviations).indexOf(abbreviation);
    }

    /**
     * Shows a BasketDialog keyed "get_city_error" with the localized R.string.get_city_error text,
     * under the fragment tag "SimpleDialog".
     */
    public static void showCityError(FragmentManager manager, Context context) {
        // Get City Error
        BasketDialog dialog = BasketDialog.newInstance("get_city_error", context.getResources().getString(R.string.get_city_error));
        dialog.show(manager, "SimpleDialog");
    }

    /**
     * Method for generating a Hotel Url for the given id
     */
    static String buildHotelUrl(String placeId) {
        Uri.Builder urll = new Uri.Builder();
        urll.scheme(AppConfig.websiteScheme)
                .authority(AppConfig.apiHost)
                .appendPath(AppConfig.paymentsPath)
                .appendPath(placeId)
                .build();
        Log.i("CallMethod", "Hotel - " + placeId + " URL -----> " + urll.toString());
        return urll.toString();
    }

    /**
     * The LoginFragment is created even when fm is null, but it is shown only when fm is non-null.
     * Any exception from show, such as one raised after the host has saved its state, is printed
     * and not rethrown.
     */
    public static void showFragmentDialog(FragmentManager fm, Class cls, LoginFragment.LoginCallback loginCallback) {
        DialogFragment frg = LoginFragment.newInstance(cls, loginCallback);
        if (fm != null) try {
            frg.show(fm, "tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes a 0-based index: 0 gives the farvardin string and 11 the esfand string, while 12 or a
     * negative value throws ArrayIndexOutOfBoundsException. All twelve strings are loaded on every
     * call.
     */
    public static String getPersianMonthName(Context context, int month) {
        String[] months = {
                context.getString(R.string.farvardin),
                context.getString(R.string.oridibehesht),
                context.getString(R.string.khordad),
                context.getString(R.string.tir),
                context.getString(R.string.mordad),
                context.getString(R.string.shahrivar),
                context.getString(R.string.mehr),
                context.getString(R.string.aban),
                context.getString(R.string.azar),
                context.getString(R.string.dey),
                context.getString(R.string.bahman),
                context.getString(R.string.esfand)
        };
        return months[month];
    }

    /**
     * A null or empty errorText falls back to R.string.server_not_respond. The single button
     * finishes the passed Activity, so tapping it closes the current screen.
     */
    public static void showErrorDialog(Activity context, FragmentManager fragmentManager, String errorText) {
        SingleButtonDialog dialogSuccess =
                SingleButtonDialog.newInstance(errorText == null || errorText.isEmpty() ? context.getString(R.string.server_not_respond) : errorText, context.getString(R.string.btn_return));
        dialogSuccess.setListener(new ActionListener() {
            @Override
            public void onTriggered() {
                context.finish();
            }
        });
        dialogSuccess.show(fragmentManager, "");
    }

    static String buildRentUrl(String placeId) {
        Uri.Builder urll = new Uri.Builder();
        urll.scheme("http")
                .authority(AppConfig.rentHost)
                .appendPath("rentapi")
                .appendPath(placeId)
                .build();
        Log.i("CallMethod", placeId + " Rent URL -----> " + urll.toString());
        return urll.toString();
    }

    /**
     * Method for showing Voice Dialog
     */
    public static void showVoiceDialog(FragmentManager fm, boolean stateSaved, int layoutResId, ConfirmListener resultListener) {
        // The dialog is shown only when stateSaved is false. The result listener is attached right
        // after showing it.
        if (fm != null && !stateSaved) {
            VoiceDialogFragment dialog = VoiceDialogFragment.newInstance(layoutResId);
            dialog.show(fm, "VoiceDialog");
            dialog.setResultListener(resultListener);
        }
    }

    /**
     * Parses sourceDate with the given pattern in the device's default locale. It then passes the
     * Gregorian year, Calendar's 0-based month plus one, and the day to DateSelector. With
     * includeTime the result is getDateTitle(...) plus two spaces plus getDateString(); without
     * it, the result is only getDateString().
     */
    public static String formatJalaliDate(String sourceDate, String format, boolean includeTime) {

        DateFormat dateFormat = new SimpleDateFormat(format);
        Date dateObject = null;
        try {
            dateObject = dateFormat.parse(sourceDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateObject.getTime());

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH is 0-based, so a January date is passed to DateSelector as month 1.
        DateSelector dateSelector = new DateSelector(year, month + 1, day);

        if (includeTime) {
            String dateTitle = "";
            try {
                dateTitle = dateSelector.getDateTitle(dateSelector.getYear(), dateSelector.getMonth(), dateSelector.getDay());
            } catch (ParseException e) {
                // A failing title lookup leaves dateTitle empty, so the returned text then starts
                // with the two spaces.
                Log.i("CallMethod", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }
            return dateTitle + "  " + dateSelector.getDateString();
        } else {
            return dateSelector.getDateString();
        }
    }

    /**
     * Method for smoothly scrolling a RecyclerView to the given position
     */
    public static void scrollRecyclerTo(Context context, RecyclerView recyclerView, int scrollItem) {
        // Requires a LinearLayoutManager or a subclass of it. A null layout manager is tolerated,
        // and nothing scrolls in that case.
        final LinearLayoutManager mRecyclerViewLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        try {
            RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(context) {
                @Override
                protected int getVerticalSnapPreference() {
                    // 0 is LinearSmoothScroller.SNAP_TO_ANY: the scroll stops as soon as the
                    // target is fully visible, instead of aligning it to the top or bottom edge.
                    return 0;
                }
            };
            scroller.setTargetPosition(scrollItem);
            if (mRecyclerViewLayoutManager != null) {
                mRecyclerViewLayoutManager.startSmoothScroll(scroller);
            }
        } catch (Exception e) {
            // Default behavior
            if (mRecyclerViewLayoutManager != null) {
                // The fallback jumps without animation and places the item 10 pixels below the
                // list's start edge.
                mRecyclerViewLayoutManager.scrollToPositionWithOffset(scrollItem, 10);
            }
            e.printStackTrace();
        }
    }

    /**
     * Stored values are compared after removing spaces and turning every 'آ' into 'ا', but value
     * itself is compared as given, so the caller must pass it already in that form. Returns the
     * key of the first match in the map's iteration order, or null when nothing matches.
     */
    public static String findKeyByValue(SharedPreferences prefs, String value) {
        Map<String, ?> allEntries = prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if ((value).equals(entry.getValue().toString().replaceAll(" ", "").replaceAll("آ", "ا"))) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The seconds value is scaled to milliseconds and read in the device's default time zone. The
     * remaining steps mirror formatJalaliDate, including an empty title followed by two spaces
     * when getDateTitle throws.
     */
    public static String formatTimestamp(long timeInSec, boolean includeTime) {
        long timeInMillis = new Date((long) timeInSec * 1000).getTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DateSelector dateSelector = new DateSelector(year, month + 1, day);

        if (includeTime) {
            String dateTitle = "";
            try {
                dateTitle = dateSelector.getDateTitle(dateSelector.getYear(), dateSelector.getMonth(), dateSelector.getDay());
            } catch (ParseException e) {
                Log.i("CallMethod", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }
            return dateTitle + "  " + dateSelector.getDateString();
        } else {
            return dateSelector.getDateString();
        }
    }

    /**
     * Reads from the named file prefName and returns 0 when the key is missing, the same as a
     * stored 0, so callers cannot tell the two apart.
     */
    public static long getLongPref(Context context, String prefName, String keyName) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE); // 0 - for private mode
        return pref.getLong(keyName, 0);
    }

    /**
     * Builds a DateSelector for the timestamp's local date and returns only its getDateTitle
     * result, or "" when that throws ParseException.
     */
    public static String getDayName(long timeInSec) {
        long timeInMillis = new Date(timeInSec * 1000).getTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DateSelector dateSelector = new DateSelector(year, month + 1, day);

        String dateTitle = "";
        try {
            dateTitle = dateSelector.getDateTitle(dateSelector.getYear(), dateSelector.getMonth(), dateSelector.getDay());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTitle;
    }

    /**
     * Unlike the other getters, a missing key returns keyName itself. So getCityAbbreviation gives
     * back the city name unchanged when no abbreviation is stored.
     */
    public static String getStringPref(Context context, String prefName, String keyName) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE); // 0 - for private mode
        String id = pref.getString(keyName, keyName); // the key itself is the default value
        return id;
    }

    /**
     * Returns DateSelector.getDay() for the timestamp's local date, not the Gregorian day of month
     * read from the Calendar.
     */
    public static int getDayOfMonth(long timeInSec) {
        long timeInMillis = new Date((long) timeInSec * 1000).getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DateSelector dateSelector = new DateSelector(year, month + 1, day);
        return dateSelector.getDay();
    }

    /**
     * Returns null when no TelephonyManager is available; otherwise it returns whatever
     * getNetworkCountryIso reports.
     */
    public static String getNetworkCountry(Context context) {
        String countryCode = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            countryCode = telephonyManager.getNetworkCountryIso();
        }
        return countryCode;
    }

    /**
     * Trace: if getTimestampMonth returns 1, the index becomes 0 and the first name from
     * getPersianMonthName is returned.
     */
    public static String getPersianMonthNameOf(Context context, long timeStamp) {
        // Month Jalali
        int month = getTimestampMonth(timeStamp);
        // Month names are indexed from zero
        int monthIndex = month - 1;
        // Month Name
        return getPersianMonthName(context, monthIndex);
    }

    /**
     * Returns DateSelector.getMonth() for the timestamp's local date. getPersianMonthNameOf treats
     * this value as 1-based.
     */
    public static int getTimestampMonth(long timeInSec) {
        long timeInMillis = new Date((long) timeInSec * 1000).getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DateSelector dateSelector = new DateSelector(year, month + 1, day);
        return dateSelector.getMonth();
    }

    /**
     * Resolves attrRes against the context's theme, following references because resolveRefs is
     * true, and returns the raw data word. For a color attribute that word is a packed color. An
     * attribute that does not resolve leaves data at 0.
     */
    public static int resolveThemeAttribute(Context context, int attrRes) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrRes, typedValue, true);
        return typedValue.data;
    }

    /**
     * Creates a new TokenManager on each call and returns its stored token.
     */
    public static String getDeviceToken(Context context) {
        return new TokenManager(context).getToken();
    }

    /**
     * Returns DateSelector.getYear() for the timestamp's local date.
     */
    public static int getYear(long timeInSec) {
        long timeInMillis = new Date((long) timeInSec * 1000).getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DateSelector dateSelector = new DateSelector(year, month + 1, day);
        return dateSelector.getYear();
    }

    /**
     * Method for getting mobile of Logged-in User
     */
    public static String getUserMobile(Context context) {
        SessionManager session = new SessionManager(context);
        // Stays "" rather than null when no user is logged in. getUserPassword returns null in the
        // same case.
        String mobile = "";

        if (isLoggedIn(context)) {
            HashMap<String, String> user = session.getLoginDetails();
            mobile = user.get("mobile");
            Log.i("CallMethod", "getUserMobile -----> " + user.get("mobile"));
        }

        return mobile;
    }

    /**
     * Locale.US keeps digits and month names in Latin form whatever the device language. The time
     * zone is the device default.
     */
    public static String formatTimestampWith(long timeInSec, String format) {
        Date date = new Date(timeInSec * 1000);

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return sdf.format(date);
    }

    /**
     * Returns null when no user is logged in; otherwise it returns the "password" entry from
     * getLoginDetails().
     */
    public static String getUserPassword(Context context) {
        SessionManager session = new SessionManager(context);
        String password = null;
        if (isLoggedIn(context)) {
            HashMap<String, String> user = session.getLoginDetails();
            password = user.get("password");
        }
        return password;
    }

    /**
     * 7 gives "07" and 12 gives "12". Values of 100 or more are returned at full length without
     * padding.
     */
    public static String padTwoDigits(int num) {
        String dateStr = "";
        if (num < 10) {
            dateStr = "0" + num;
        } else {
            dateStr = String.valueOf(num);
        }
        return dateStr;
    }

    /**
     * Returns false if any of the given permissions is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        try {
            // Below API 23, permissions are granted at install, so the loop is skipped and true is
            // returned. The same happens for a null context or a null permissions array, and an
            // empty list also gives true. Any exception makes the result false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (context != null && permissions != null)) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            Log.i("CallMethod", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Method for checking SIM availability
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager telephonyManager =
                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // A null TelephonyManager maps to 0, which is SIM_STATE_UNKNOWN, so the result is false.
        if ((telephonyManager != null ? telephonyManager.getSimState() : 0) == TelephonyManager.SIM_STATE_READY)
            return true;
        return false;
    }

    /**
     * Needs a view that currently has focus in the activity; without one, nothing is hidden and
     * only a log line is written. SOFT_INPUT_STATE_ALWAYS_HIDDEN is set first so the keyboard
     * stays hidden when the window regains focus.
     */
    public static void hideKeyboard(Activity con) {
        InputMethodManager imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && con.getCurrentFocus() != null) {
            try {
                con.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                imm.hideSoftInputFromWindow(con.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception ex) {
                Log.i("CallMethod", "hideKeyboard -----> ERROR - Catch");
            }
        } else {
            Log.i("CallMethod", "hideKeyboard -----> ERROR - Else");
        }
    }

    /**
     * Method for Hiding Keyboard for specific View in Activity
     */
    public static void hideKeyboardFor(Activity con, View view) {
        // Unlike hideKeyboard, this uses the given view's window token, so it does not need the
        // activity to have a focused view.
        if (con == null || view == null) {
            return;
        }

        try {
            InputMethodManager imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
            con.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Helper Method for checking if PackageExists
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            if (context != null) {
                // getPackageInfo throws NameNotFoundException when packagename is not installed,
                // and the catch turns that into false.
                context.getPackageManager().getPackageInfo(packagename, 0);
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Both limits are inclusive API levels: isSdkInRange(21, 22) is true on levels 21 and 22 only.
     */
    public static boolean isSdkInRange(int lowerLimit, int upperLimit) {
        return Build.VERSION.SDK_INT >= lowerLimit && Build.VERSION.SDK_INT <= upperLimit;
    }

    /**
     * The manufacturer comparison ignores case, so "Samsung" and "SAMSUNG" both match.
     */
    public static boolean isSamsungLegacy() {
        return Build.MANUFACTURER.equalsIgnoreCase("samsung") && isSdkInRange(21, 22);
    }

    /**
     * Helper method for checking if Valid email address has been inserted
     */
    public static boolean isValidEmail(CharSequence email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    /**
     * Accepts null. Volley's cancel() stops the response from being delivered to the request's
     * listener.
     */
    public static void cancelRequest(com.android.volley.toolbox.JsonArrayRequest network) {
        if (network != null) {
            network.cancel();
        }
    }

    /**
     * Decides by the network operator's country code, not by the SIM or the locale. Only the exact
     * lowercase string "ir" counts.
     */
    public static boolean isInIran(Context context) {
        // Finding out if IR or not
        String country = getNetworkCountry(context);
        return country.contentEquals("ir");
    }

    /**
     * Same null-tolerant cancel as the JsonArrayRequest overload.
     */
    public static void cancelRequest(com.android.volley.toolbox.JsonObjectRequest network) {
        if (network != null) {
            network.cancel();
        }
    }

    /**
     * Method for checking if User has Logged in
     */
    public static boolean isLoggedIn(Context context) {
        // Any exception from SessionManager is logged and the method reports false, so callers
        // treat a session that cannot be read as logged out.
        boolean loggedIn = false;
        try {
            SessionManager sessionManager = new SessionManager(context);
            loggedIn = sessionManager.isLoggedIn();
        } catch (Exception ex) {
            Log.i("CallMethod", "isLoggedIn Error Line ----->" + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + ex);
            ex.printStackTrace();
        }
        return loggedIn;
    }

    /**
     * Uppercases the first letter after each run of whitespace and leaves everything else as it
     * is. "big blue" becomes "Big Blue", while "x-ray" becomes "X-ray" because '-' is neither a
     * letter nor whitespace. Null and "" are returned unchanged.
     */
    private static String capitalizeWords(String string) {
        if (TextUtils.isEmpty(string))
            return string;
        char[] array = string.toCharArray();
        boolean foundSpace = true;
        for (int i = 0; i < array.length; i++) {
            if (Character.isLetter(array[i])) {
                if (foundSpace) {
                    array[i] = Character.toUpperCase(array[i]);
                    foundSpace = false;
                }
            } else if (Character.isWhitespace(array[i])) {
                foundSpace = true;
            }
        }
        return String.valueOf(array);
    }

    /**
     * The whole input must match Patterns.PHONE, because matches() rejects a partial match;
     * isValidEmail applies the same rule with Patterns.EMAIL_ADDRESS.
     */
    public static boolean isValidPhone(CharSequence target) {
        return Patterns.PHONE.matcher(target).matches();
    }

    /**
     * Acts only when message contains the exact lowercase text "session expired". A logged-in user
     * is logged out, which also refreshes the token, and is shown a toast. Otherwise only a
     * TokenRefresher runs.
     */
    public static void handleSessionExpired(Context context, String message) {
        if (message.contains("session expired")) {
            if (isLoggedIn(context)) {
                logoutUser(context);
                Toast.makeText(context, context.getString(R.string.you_are_logged_out), Toast.LENGTH_LONG).show();
            } else {
                // Refreshing Token
                new TokenRefresher(context).execute();
            }
        }
    }

    /**
     * setLenient(false) rejects out-of-range fields, such as month 13 or a 30th of February,
     * instead of rolling them into a later date. Leading and trailing spaces are trimmed before
     * parsing.
     */
    public static boolean isValidDate(String date, String format) {
        SimpleDateFormat strictFormat = new SimpleDateFormat(format, Locale.US);
        strictFormat.setLenient(false);
        try {
            strictFormat.parse(date.trim());
        } catch (ParseException e) {
            return false;
        }
        return true;
    }

    /**
     * Groups digits in threes with the default locale's grouping symbol: 1234567 gives "1,234,567"
     * and -5000 gives "-5,000".
     */
    public static String formatThousands(int priceValue) {
        String coefficient = String.valueOf(priceValue);
        String formattedNumber = "";

        if (!coefficient.isEmpty()) {
            double amount = Double.parseDouble(coefficient);
            DecimalFormat formatter = new DecimalFormat("###,###,###");
            formattedNumber = formatter.format(amount);
        }
        return formattedNumber;
    }

    /**
     * Method for determining if this build is related to Google Play Store
     */
    public static boolean isGooglePlayBuild() {
        // The loop sets the flag when it reaches "GooglePlay", which sits at index 5 of these six
        // entries, so the method returns true.
        final String[] channels = {"Direct", "Cafebazaar", "Myket", "IranApps", "Jhoobin", "GooglePlay"};
        boolean isGooglePlay = false;
        for (int i = 0; i < 6; i++) {
            String channel = channels[i];
            if ("GooglePlay".equals(channel)) {
                isGooglePlay = true;
            }
        }
        return isGooglePlay;
    }

    /**
     * Null gives "", while a non-numeric string throws NumberFormatException. The pattern has no
     * fraction digits, so DecimalFormat rounds half-even: "1234.5" gives "1,234" and "1235.5"
     * gives "1,236".
     */
    public static String formatThousandsString(String priceValue) {
        if (priceValue != null) {
            double amount = Double.parseDouble(priceValue);
            DecimalFormat formatter = new DecimalFormat("###,###,###");
            return formatter.format(amount);
        }
        return "";
    }

    /**
     * A moment up to one minute in the past still counts as future. For example, a calendar set 30
     * seconds ago is after now minus 60 seconds, so the result is true.
     */
    public static boolean isFutureTime(Calendar calendar) {
        Calendar today = Calendar.getInstance();

        // Subtracting one minute
        Date minuteBefore = new Date(today.getTimeInMillis() - 1 * 60 * 1000);

        Log.i("CallMethod", "calendar getTime -----> " + calendar.getTime());
        Log.i("CallMethod", "today            -----> " + minuteBefore);
        return calendar.getTime().compareTo(minuteBefore) > 0;
    }

    /**
     * Splits by UTF-16 char: "abc" gives ["a","b","c"], and "" gives an empty array.
     */
    public static String[] splitToChars(String input) {
        String[] output = new String[input.length()];
        for (int i = 0; i < input.length(); i++)
            output[i] = String.valueOf(input.charAt(i));
        return output;
    }

    /**
     * True only when endDate is strictly later than startDate; equal dates give false. Both
     * arguments must be non-null.
     */
    public static boolean isDateAfter(Date startDate, Date endDate) {
        Log.i("CallMethod", "date1 -----> " + startDate);
        Log.i("CallMethod", "date2 -----> " + endDate);
        return endDate.compareTo(startDate) > 0;
    }

    /**
     * Reads from the "shared_hotel" file and, like getStringPref, returns keyName when the key is
     * missing.
     */
    public static String getHotelPref(Context context, String keyName) {
        return getStringPref(context, "shared_hotel", keyName);
    }

    /**
     * Method for verifying if this device is using VPN
     */
    public static boolean isVpnConnected() {
        // Only interfaces that are up are collected, and tun0 and ppp0 are the names checked. If
        // the enumeration fails, the list stays empty and the result is false.
        List<String> networkList = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp())
                    networkList.add(networkInterface.getName());
            }
        } catch (Exception ex) {
            Log.i("CallMethod", "isVpnConnected -----> Network List didn't received");
        }

        return networkList.contains("tun0") || networkList.contains("ppp0");
    }

    /**
     * Looks up cityName as a key in the "key_cities_abbreviation" file.
     */
    public static String getCityAbbreviation(Context context, String cityName) {
        return getStringPref(context, "key_cities_abbreviation", cityName);
    }

    /**
     * Helper method for closing Activity
     */
    public static View.OnClickListener createFinishClickListener(final Activity context) {
        // The listener keeps the Activity reference and finishes that activity on any click.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        };
    }

    /**
     * Inverse of getCountryIndex. The index must lie within R.array.country_abbreviations,
     * otherwise ArrayIndexOutOfBoundsException is thrown; passing -1 from a failed lookup also
     * throws.
     */
    public static String getCountryAbbreviation(Context context, int index) {
        String[] abbreviations = context.getResources().getStringArray(R.array.country_abbreviations);
        return abbreviations[index];
    }

    /**
     * Method for handling Firebase Event
     */
    public static void logFirebaseEvent(Context context, String name, String keyItem, String valueOfItem) {
        // Events are logged only when isGooglePlayBuild() is true. Each event carries a single
        // string parameter, keyItem = valueOfItem.
        if (isGooglePlayBuild()) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();
            params.putString(keyItem, valueOfItem);
            mFirebaseAnalytics.logEvent(name, params);
        }
    }

    /**
     * Uses today's date in the device time zone, converted through DateSelector, and returns its
     * day field. getCurrentMonth and getCurrentYear return the month and year fields of the same
     * conversion.
     */
    public static int getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DateSelector todayJalDateSelector = new DateSelector(year, month + 1, day);
        return todayJalDateSelector.getDay();
    }

    /**
     * Clears the token, the credit and the session in that order, then starts a TokenRefresher, so
     * the refresh begins only after all three are cleared.
     */
    public static void logoutUser(Context context) {
        // Logout from Token Manager as well
        TokenManager tokenManager = new TokenManager(context);
        tokenManager.clearToken();

        // Clearing the user's credit
        UserCreditManager ucm = new UserCreditManager(context);
        ucm.clearCredit();

        // Clearing the user's session
        SessionManager sessionManager = new SessionManager(context);
        sessionManager.logout();

        // Refreshing Token
        new TokenRefresher(context).execute();
    }

    public static int getCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DateSelector todayJalDateSelector = new DateSelector(year, month + 1, day);
        return todayJalDateSelector.getMonth();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context. Any failure to start,
     * such as no app handling the URL, is printed and not rethrown.
     */
    public static void openUrl(Context context, String url) {
        String prefix = "http://";
        String suffix = "https://";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (!(url.startsWith(prefix) || url.startsWith(suffix))) {
            url = prefix + url;
        }

        intent.setData(Uri.parse(url));
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DateSelector todayJalDateSelector = new DateSelector(year, month + 1, day);
        return todayJalDateSelector.getYear();
    }

    /**
     * Maps Arabic letter variants of alef, kaf, yeh, waw and heh to single Persian forms, and
     * Persian digits to ASCII. Each replace runs over the whole string, and no replacement target
     * is changed again by a later call, so the order does not affect the result.
     */
    public static String normalizePersianChars(String str) {
        return str.replace('آ', 'ا')
                .replace('أ', 'ا')
                .replace('إ', 'ا')
                .replace('ك', 'ک')

                .replace('ى', 'ی')
                .replace('ي', 'ی')
                .replace('ئ', 'ی')
                .replace('ؤ', 'و')

                .replace('ة', 'ه')
                .replace('\ufeec', 'ه')
                .replace('ﻪ', 'ه')
                .replace('ﻫ', 'ه')

                .replace('۰', '0')
                .replace('۱', '1')
                .replace('۲', '2')
                .replace('۳', '3')
                .replace('۴', '4')
                .replace('۵', '5')
                .replace('۶', '6')
                .replace('۷', '7')
                .replace('۸', '8')
                .replace('۹', '9');
    }

    /**
     * Reads from the default preference file and returns defaultValue when the key is missing.
     */
    public static boolean getBooleanPref(Context context, String keyName, boolean defaultValue) {
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return myPrefs.getBoolean(keyName, defaultValue);
    }

    /**
     * Turns ASCII digits into Persian digits one digit at a time, leaving other characters
     * untouched, and always returns a String. "12,5" becomes "۱۲,۵" with the comma kept.
     */
    public static CharSequence toPersianDigits(CharSequence input) {
        input = input.toString().replace("0", "۰");
        input = input.toString().replace("1", "۱");
        input = input.toString().replace("2", "۲");
        input = input.toString().replace("3", "۳");
        input = input.toString().replace("4", "۴");
        input = input.toString().replace("5", "۵");
        input = input.toString().replace("6", "۶");
        input = input.toString().replace("7", "۷");
        input = input.toString().replace("8", "۸");
        input = input.toString().replace("9", "۹");
        return input;
    }

    /**
     * Reads from the default preference file and returns 0 when the key is missing. It pairs with
     * saveIntPref, not with the named-file helpers.
     */
    public static int getIntPref(Context context, String keyName) {
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return myPrefs.getInt(keyName, 0);
    }

    /**
     * Call only before the host's state is saved, since commit() throws IllegalStateException
     * after that. The replacement is scheduled and runs later on the main thread, not during this
     * call.
     */
    public static void replaceFragment(FragmentManager fm, int frameLayoutId, Fragment fragment) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(frameLayoutId, fragment);
        ft.commit();
    }

    /**
     * Reads a long from the default file, so it does not see values written by saveLongPref, which
     * uses a named file. It pairs with saveLongPreference.
     */
    public static long getLongPrefDefault(Context context, String prefName) {
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return myPrefs.getLong(prefName, 0);
    }

    /**
     * Besides mapping Persian digits to ASCII, this removes the Arabic thousands separator and
     * ASCII commas. So "۱٬۲۰۰" becomes "1200" and is ready for Integer.parseInt.
     */
    public static String toEnglishDigits(String input) {
        input = input.replace("۰", "0");
        input = input.replace("۱", "1");
        input = input.replace("۲", "2");
        input = input.replace("۳", "3");
        input = input.replace("۴", "4");
        input = input.replace("۵", "5");
        input = input.replace("۶", "6");
        input = input.replace("۷", "7");
        input = input.replace("۸", "8");
        input = input.replace("۹", "9");
        input = input.replace("٬", "");
        input = input.replace(",", "");
        return input;
    }

    /**
     * Reads from the default file and returns "" when the key is missing, unlike getStringPref,
     * which returns the key.
     */
    public static String getStringPrefDefault(Context context, String prefName) {
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return myPrefs.getString(prefName, "");
    }

    /**
     * Converts spoken Persian day numbers and digits into Latin numbers
     * and normalizes common spellings of city and airport names.
     */
    public static String trimVoiceText(final Context context, String text) {
        // Replacements run left to right over the whole string, so a longer phrase must come
        // before any shorter word it contains. "بیست و یکم" becomes "21" only because it runs
        // before "یک", which would otherwise leave "بیست و 1م". For the same reason, city names
        // holding number words run first, 11-20 runs before 1-10 so "یازده" is not cut by "ده",
        // and "سی" follows "سی و یک". Later city fixes also see earlier output: "تهرون امام خمینی"
        // becomes "تهران امام خمینی" and then IMAM_KHOMEINI_AIRPORT.
        return text
                // City names that hold a number word go before the numbers
                .replace("دوبی", "دبی")
                .replace("دوگنبدان", "گچساران")
                .replace("دو گنبدان", "گچساران")
                .replace("همدون", "همدان")

                // 13
                .replace("سیزدهم", "13")
                .replace("سینزهم", "13")
                .replace("سینزدهم", "13")
                .replace("سیزده", "13")
                .replace("سینزده", "13")
                .replace("سینزه", "13")

                // 21 - 29
                .replace("بیست و یکم", "21")
                .replace("بیست و یک", "21")
                .replace("بیست و دوم", "22")
                .replace("بیست و دو", "22")
                .replace("بیست و سوم", "23")
                .replace("بیست و سه", "23")
                .replace("بیست و چهارم", "24")
                .replace("بیست و چارم", "24")
                .replace("بیست و چهار", "24")
                .replace("بیست و چار", "24")
                .replace("بیست و پنجم", "25")
                .replace("بیست و پنج", "25")
                .replace("بیست و ششم", "26")
                .replace("بیست و شیشم", "26")
                .replace("بیست و شش", "26")
                .replace("بیست و شیش", "26")
                .replace("بیست و هفتم", "27")
                .replace("بیست و هفت", "27")
                .replace("بیست و هشتم", "28")
                .replace("بیست و هشت", "28")
                .replace("بیست و نهم", "29")
                .replace("بیست و نه", "29")

                // 30 - 31
                .replace("سی و یکم", "31")
                .replace("سی و یک", "31")
                .replace("سیوم", "30")
                .replace("سی ام", "30")
                .replace("سی", "30")

                // Persian digits
                .replace("۰", "0")
                .replace("۱", "1")
                .replace("۲", "2")
                .replace("۳", "3")
                .replace("۴", "4")
                .replace("۵", "5")
                .replace("۶", "6")
                .replace("۷", "7")
                .replace("۸", "8")
                .replace("۹", "9")
                .replace("٬", "")
                .replace(",", "")

                // 11 - 20
                .replace("یازدهم", "11")
                .replace("یازده", "11")
                .replace("دوازدهم", "12")
                .replace("دوازده", "12")
                .replace("چهاردهم", "14")
                .replace("چاردهم", "14")
                .replace("چهارده", "14")
                .replace("چارده", "14")
                .replace("پانزدهم", "15")
                .replace("پونزدهم", "15")
                .replace("پانزده", "15")
                .replace("پونزده", "15")
                .replace("شونزدهم", "16")
                .replace("شانزدهم", "16")
                .replace("شانزده", "16")
                .replace("هیفدهم", "17")
                .replace("هفدهم", "17")
                .replace("هفده", "17")
                .replace("هیفده", "17")
                .replace("هجدهم", "18")
                .replace("هیجدهم", "18")
                .replace("هژدهم", "18")
                .replace("هیژدهم", "18")
                .replace("هجده", "18")
                .replace("هیجده", "18")
                .replace("هژده", "18")
                .replace("هیژده", "18")
                .replace("نوزدهم", "19")
                .replace("نونزهم", "19")
                .replace("نونزدهم", "19")
                .replace("نوزده", "19")
                .replace("نونزه", "19")
                .replace("نونزده", "19")
                .replace("بیستم", "20")
                .replace("بیست", "20")

                // 1 - 10
                .replace("اول", "1")
                .replace("یکم", "1")
                .replace("یک", "1")
                .replace("دوم", "2")
                .replace("دو", "2")
                .replace("سوم", "3")
                .replace("سه", "3")
                .replace("چهارم", "4")
                .replace("چارم", "4")
                .replace("چهار", "4")
                .replace("چار", "4")
                .replace("پنجم", "5")
                .replace("پنج", "5")
                .replace("ششم", "6")
                .replace("شیشم", "6")
                .replace("شش", "6")
                .replace("شیش", "6")
                .replace("هفتم", "7")
                .replace("هفت", "7")
                .replace("هشتم", "8")
                .replace("هشت", "8")
                .replace("نهم", "9")
                .replace("نه", "9")
                .replace("دهم", "10")
                .replace("ده", "10")

                // Tehran
                .replace("طهران", "تهران")
                .replace("تهرون", "تهران")

                // Isfahan
                .replace("اصفهون", "اصفهان")

                // Kermanshah
                .replace("کرمونشاه", "کرمانشاه")

                // Bandar Abbas
                .replace("بندر عباس", "بندرعباس")
                .replace("کرمون", "کرمان")
                .replace("کوالامپور", "کوالالامپور")

                // Dezful
                .replace("دسبیل", "دزفول")
                .replace("دزفیل", "دزفول")

                // Mahshahr
                .replace("محشور", "ماهشهر")
                .replace("بندرمحشور", "ماهشهر")
                .replace("بندر محشور", "ماهشهر")
                .replace("بندر ماهشهر", "ماهشهر")
                .replace("بندرماهشهر", "ماهشهر")

                .replace("اوبودان", "آبادان")
                .replace("شهر کرد", "شهرکرد")
                .replace("سلیمونیه", "سليمانيه")
                .replace("ایران شهر", "ایرانشهر")
                .replace("مزار شریف", "مزارشریف")
                .replace("صابیها", "استانبول (صابیها)")
                .replace("بندر لنگه", "بندرلنگه")
                .replace("رفسنجون", "رفسنجان")
                .replace("خرم شهر", "خرمشهر")
                .replace("تربت حیدریه", "تربتحیدریه")
                .replace("خرم آباد", "خرمآباد")

                // IKA
                .replace("فرودگاه امام خمینی تهران", "IMAM_KHOMEINI_AIRPORT")
                .replace("فرودگاه امام خمینی", "IMAM_KHOMEINI_AIRPORT")
                .replace("تهران امام خمینی", "IMAM_KHOMEINI_AIRPORT")
                .replace("تهران امام\u200cخمینی", "IMAM_KHOMEINI_AIRPORT")
                .replace("تهران (امام\u200cخمینی)", "IMAM_KHOMEINI_AIRPORT")
                .replace("تهران (امام خمینی)", "IMAM_KHOMEINI_AIRPORT")
                .replace("امام خمینی", "IMAM_KHOMEINI_AIRPORT")

                // Omidiyeh
                .replace("آغاجاری", "امیدیه")
                .replace("آغاجری", "امیدیه")
                .replace("آقاجاری", "امیدیه")
                .replace("آقاجری", "امیدیه")
                .replace("خارگ", "خارک")

                .replace("بندر ترکمن", "بندرترکمن")
                .replace("درود", "دورود")

                .replace("قائم شهر", "قائمشهر")
                .replace("آزاد ور", "آزادور")
                .replace("سربندر", "بندرامام");
    }

    /**
     * Returns Build.MANUFACTURER in title case through capitalizeWords, so "big maker" gives "Big
     * Maker". "Android_Unknown_Co" is returned instead if reading the field throws.
     */
    public static String getDeviceCompany() {
        String COMPANY;
        try {
            COMPANY = Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
            COMPANY = "Android_Unknown_Co";
        }
        Log.i("CallMethod", "COMPANY -----> " + COMPANY);
        return capitalizeWords(COMPANY);
    }

    /**
     * Opens the messaging app through an sms: URI for number, with text preset in the "sms_body"
     * extra. NEW_TASK allows a non-Activity context, and any failure to start is printed and not
     * rethrown.
     */
    public static void sendSms(Context context, String text, String number) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
            sendIntent.putExtra("sms_body", text);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sendIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Capitalizes Build.MODEL, then removes every occurrence of the manufacturer followed by a
     * space. The replace is case-sensitive and uses the manufacturer as read, not capitalized. The
     * log line shows the same removal on the uncapitalized model. "Android_Unknown_Model" is
     * returned only if reading the fields throws.
     */
    public static String getDeviceModel() {
        String COMPANY, MODEL, intendedModel;
        try {

            COMPANY = Build.MANUFACTURER;
            MODEL = Build.MODEL;

            intendedModel = capitalizeWords(MODEL).replace(COMPANY + " ", "");

            Log.i("CallMethod", "MODEL   -----> " + MODEL.replace(COMPANY + " ", ""));
            return intendedModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Android_Unknown_Model";
    }

    /**
     * month is Calendar's 0-based value, and the other fields are left untouched. A lenient
     * Calendar rolls overflow forward, so month 0 with day 32 resolves to the first day of the
     * next month when read.
     */
    public static void setCalendarDate(Calendar calendarRef, int year, int month, int day) {
        calendarRef.set(Calendar.YEAR, year);
        calendarRef.set(Calendar.MONTH, month);
        calendarRef.set(Calendar.DAY_OF_MONTH, day);
    }

    /**
     * Locale.US keeps the output in Latin digits. The calendar's own time zone is not applied,
     * because SimpleDateFormat formats in its default zone.
     */
    public static String formatCalendar(Calendar calendar, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return sdf.format(calendar.getTime());
    }

    /**
     * Writes to the default preference file; read the value back with getBooleanPref.
     */
    public static void saveBooleanPref(Context context, String keyName, boolean keyValue) {
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putBoolean(keyName, keyValue); // Storing boolean - true/false
        editor.apply();
    }

    /**
     * Method for generating a Hotel Url for the given id
     */
    static String buildHotelAppUrl(String placeId) {
        Uri.Builder urll = new Uri.Builder();
        urll.scheme(AppConfig.websiteScheme)
                .authority(AppConfig.apiHost)
                .appendPath(AppConfig.hotelPath)
                .appendPath(placeId)
                .build();
        Log.i("CallMethod", "Hotel - " + placeId + " URL -----> " + urll.toString());
        return urll.toString();
    }

    /**
     * Writes to the default preference file, which getIntPref and getNewsId read.
     */
    public static void saveIntPref(Context context, String keyName, int keyValue) {
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putInt(keyName, keyValue);
        editor.apply();
    }

    /**
     * Takes the calendar's Gregorian fields, with the month shifted to 1-based, and returns
     * DateSelector.getDay(). getJalaliMonthOf and getJalaliYearOf do the same for the month and
     * year fields.
     */
    public static int getJalaliDayOf(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DateSelector jalDateSelector = new DateSelector(year, month + 1, day);
        return jalDateSelector.getDay();
    }

    /**
     * Writes to the default preference file; read it back with getLongPrefDefault, not
     * getLongPref.
     */
    public static void saveLongPreference(Context context, String keyName, long keyValue) {
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putLong(keyName, keyValue);
        editor.apply();
    }

    public static int getJalaliMonthOf(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DateSelector jalDateSelector = new DateSelector(year, month + 1, day);
        return jalDateSelector.getMonth();
    }

    /**
     * Writes to the default preference file; read it back with getStringPrefDefault.
     */
    public static void saveStringPreference(Context context, String keyName, String keyValue) {
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putString(keyName, keyValue);
        editor.apply();
    }

    public static int getJalaliYearOf(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DateSelector jalDateSelector = new DateSelector(year, month + 1, day);
        return jalDateSelector.getYear();
    }

    /**
     * The width comes from R.dimen.px_280 converted to pixels for the device density, and the
     * height wraps its content. Nothing happens when the dialog or its window is null.
     */
    public static void setDialogWidth(Context context, Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            int pixelWidth = context.getResources().getDimensionPixelSize(R.dimen.px_280);
            dialog.getWindow().setLayout(pixelWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Returns null when text is null or packageName is not installed, so callers must check the
     * result before starting it. The data URI is protocol followed directly by text: protocol
     * "tel:" and text "123" give "tel:123". setPackage limits resolution to that one app.
     */
    public static Intent buildAppIntent(Context context, String action, String text, String packageName, String protocol) {
        if (!(text == null) && AppUtils.isPackageInstalled(context, packageName)) {
            // Targeting the given app with the protocol and text as data
            Intent intent = new Intent(action);
            intent.setData(Uri.parse(protocol + text));
            intent.setPackage(packageName);
            return intent;
        }
        return null;
    }

    /**
     * Replaces every existing InputFilter on the field with a single LengthFilter, so any filters
     * set earlier are dropped.
     */
    public static void setMaxLength(EditText editText, final int maxLength) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(FilterArray);
    }

    /**
     * Returns the "id" entry of getUserDetails(), which is null if that entry is absent. "" is
     * returned only for a null context or when SessionManager throws.
     */
    public static String getUserId(Context con) {
        String userId = "";
        if (con != null) {
            try {
                SessionManager session = new SessionManager(con);
                HashMap<String, String> user = session.getUserDetails();
                return user.get("id");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return userId;
    }

    /**
     * Acts only when isGooglePlayBuild() is true. Both flags default to true when absent, and the
     * branch that runs writes true back under its key, so the default becomes an explicitly stored
     * value.
     */
    public static void updateExitDialogPrefs(Context mContext) {
        if (isGooglePlayBuild()) {
            final SharedPreferences.Editor prefsModify =
                    mContext.getSharedPreferences("EXIT_DIALOG", Context.MODE_PRIVATE).edit();
            SharedPreferences prefs =
                    mContext.getSharedPreferences("EXIT_DIALOG", Context.MODE_PRIVATE);
            boolean neverDisplayed = prefs.getBoolean("notDisplayed", true);
            boolean neverCommented = prefs.getBoolean("notCommented", true);
            if (neverDisplayed) {
                prefsModify.putBoolean("notDisplayed", true);
                prefsModify.apply();
            } else if (neverCommented) {
                prefsModify.putBoolean("notCommented", true);
                prefsModify.apply();
            }
        }
    }

    /**
     * Country calling codes (ITU E.164) that formatPhoneNumber splits off a number. No code is
     * the start of another, so at most one matches.
     */
    static class PhoneCodes {
        /**
         * formatPhoneNumber scans this array in order. Every entry is a plain digit string, so
         * replaceFirst treats it as a literal pattern.
         */
        static final String[] COUNTRY_CODES = {
            "1", "20", "211", "212", "213", "216", "218", "220", "221", "222", "223", "224", "225", "226",
            "227", "228", "229", "230", "231", "232", "233", "234", "235", "236", "237", "238", "239", "240",
            "241", "242", "243", "244", "245", "246", "247", "248", "249", "250", "251", "252", "253", "254",
            "255", "256", "257", "258", "260", "261", "262", "263", "264", "265", "266", "267", "268", "269",
            "27", "290", "291", "297", "298", "299",
            "30", "31", "32", "33", "34", "350", "351", "352", "353", "354", "355", "356", "357", "358",
            "359", "36", "370", "371", "372", "373", "374", "375", "376", "377", "378", "380", "381", "382",
            "383", "385", "386", "387", "389", "39",
            "40", "41", "420", "421", "423", "43", "44", "45", "46", "47", "48", "49",
            "500", "501", "502", "503", "504", "505", "506", "507", "508", "509", "51", "52", "53", "54",
            "55", "56", "57", "58", "590", "591", "592", "593", "594", "595", "596", "597", "598", "599",
            "60", "61", "62", "63", "64", "65", "66", "670", "672", "673", "674", "675", "676", "677", "678",
            "679", "680", "681", "682", "683", "685", "686", "687", "688", "689", "690", "691", "692",
            "7", "81", "82", "84", "850", "852", "853", "855", "856", "86", "880", "886",
            "90", "91", "92", "93", "94", "95", "960", "961", "962", "963", "964", "965", "966", "967", "968",
            "970", "971", "972", "973", "974", "975", "976", "977", "98", "992", "993", "994", "995", "996",
            "998"
        };
    }
}

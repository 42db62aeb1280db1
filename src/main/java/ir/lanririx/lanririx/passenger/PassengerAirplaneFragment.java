/*
 * Shows a dialog form for entering or editing one airplane passenger and hands the checked values
 * to the hosting ReserveAirplane activity. A factory method packs the mode and starting values
 * into the arguments, onCreate unpacks them into fields, and onCreateView binds the views,
 * prefills them, wires the spinner, date and save listeners, and loads earlier passengers for
 * autocomplete, either from the server or from a cached preference copy. Picking a suggestion
 * refills every field from the parsed Traveler list, which stays index-aligned with the two
 * suggestion lists. On save the validators run, and only when all of them pass is addPassenger or
 * updatePassenger called on the activity before the dialog closes.
 */
package ir.lanririx.lanririx.passenger;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import androidx.core.content.res.ResourcesCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.reserve.ReserveAirplane;
import ir.lanririx.lanririx.datepicker.BirthDatePickerDialog;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.Traveler;
import ir.lanririx.lanririx.session.TokenManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a ReserveAirplane, because passenger counts and the save result are
 * reached by casting getActivity(); any other host makes those casts throw ClassCastException.
 */
public class PassengerAirplaneFragment extends androidx.fragment.app.DialogFragment {
    private LinearLayout layoutPassport, layoutBirthDate;
    /**
     * Each factory sets exactly one of these: newAddInstance sets newMode, newEditInstance sets
     * editMode and newSuggestedInstance sets suggestedMode; onCreate reads any flag that was not
     * written as false.
     */
    private boolean newMode = false, editMode = false, suggestedMode = false;
    /**
     * Positions in countryAbbreviations for the passenger being parsed; indexOf gives -1 when the
     * server's abbreviation is not in the array.
     */
    private int nationalityIndex, passportPlaceIssueIndex;
    private EditText nationalCodeEdit, passportNumberEdit, passportExpDateEdit;
    private AutoCompleteTextView firstNameInput, lastNameInput, latinFirstNameInput, latinLastNameInput;
    private TextView nationalCodeError, passportError, firstNameError, lastNameError, nationalityError, latinFirstNameError, latinLastNameError, titleView, birthDateError, birthDateView;
    private Spinner ageSpinner, sexSpinner, nationalitySpinner, passportPlaceSpinner;
    private Button saveButton;
    private String nationalCode, passportNumber, passportExpDate;
    /**
     * domestic chooses between the national code rules and the passport rules. birthDateValid
     * starts true so that an adult with no birth date can be saved; the age listener and onDateSet
     * change it.
     */
    private boolean domestic = true, birthDateValid = true;
    /**
     * nameSuggestions and latinNameSuggestions are filled in step with passengers, so entry i of
     * each list describes passengers.get(i).
     */
    private List<String> countryAbbreviations, latinNameSuggestions, nameSuggestions;
    private ArrayAdapter<String> latinNameAdapter, nameAdapter;
    private List<Traveler> passengers;
    private BirthDatePickerDialog birthDatePicker;
    /**
     * The initial values come from the arguments. Bundle.getString returns null for a key that was
     * never put, so after newAddInstance initialLatinFirstName is null, and the age logic uses
     * that as its test for "nothing prefilled".
     */
    private String firstName, lastName, latinFirstName, latinLastName, initialFirstName = "", initialLastName = "", initialLatinFirstName = "", initialLatinLastName = "", initialNationalCode = "", initialPassportExpDate = "", initialPassportNumber = "";
    /**
     * updateMode is passed back unchanged to updatePassenger so the activity knows which passenger
     * to replace; sexIndex and ageType are spinner positions built while parsing suggestions.
     */
    private int updateMode, sexIndex, ageType, initialSex = 0, initialAge = 0, initialPassportPlaceIndex = 0, initialNationalityIndex = 0;
    private Traveler.Gender gender;
    private Traveler.PassengerType ageRange;
    /**
     * A value of 1 makes the Persian or Latin name inputs visible and required. Any other value
     * leaves their layout visibility as it is and makes the matching validator return true.
     */
    private int faNameRequired = 0, enNameRequired = 0;
    /**
     * Shared by the passport expiry picker and passportExpDateForSave: the picker writes the
     * chosen day into it, and the save path compares the field text with it.
     */
    private Calendar calendar;
    /**
     * Both hold seconds, not milliseconds: every comparison multiplies them by 1000, and onDateSet
     * stores birthdayMillis as milliseconds divided by 1000. Zero means no birth date.
     */
    private long timestamp = 0, birthdayMillis = 0;
    /**
     * The activity's support fragment manager, on which the birth date picker is shown.
     */
    private FragmentManager fragmentManager;

    /**
     * Copies the arguments into fields. Keys that a factory did not write read as 0, false or
     * null, so each factory's set of keys decides which defaults apply. An exception is logged and
     * leaves the fields after the failing read at their declared defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                domestic = getArguments().getBoolean("domestic");
                faNameRequired = getArguments().getInt("nameFa");
                enNameRequired = getArguments().getInt("nameEn");
                timestamp = getArguments().getLong("timestamp");
                initialSex = getArguments().getInt("sex");
                initialAge = getArguments().getInt("age");
                initialFirstName = getArguments().getString("fname");
                initialLastName = getArguments().getString("lname");
                initialLatinFirstName = getArguments().getString("latinfname");
                initialLatinLastName = getArguments().getString("latinlname");
                initialNationalCode = getArguments().getString("nationalcode");
                birthdayMillis = getArguments().getLong("birthday");
                initialPassportExpDate = getArguments().getString("passport_exp_date");
                initialPassportNumber = getArguments().getString("passport_number");
                initialNationalityIndex = getArguments().getInt("nationality_index");
                initialPassportPlaceIndex = getArguments().getInt("passport_place_issue_index");
                updateMode = getArguments().getInt("update");
                newMode = getArguments().getBoolean("is_add_new_passenger");
                editMode = getArguments().getBoolean("is_edit_passenger");
                suggestedMode = getArguments().getBoolean("is_add_suggested_passenger");
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("PassengerAirplaneFrag", "onCreate Catch -----> " + e);
            }
        }
    }

    /**
     * Builds the form in a fixed order. Views are bound first because every later step touches
     * them. Default spinner positions are set before the prefill so that a prefilled index
     * overrides them. Suggestions are loaded next, and the listeners are attached last. Returns
     * the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_passenger, container, false);

        // Removes the dialog title and stops taps outside the dialog from closing the form, so a
        // stray tap does not throw away partly typed data.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
        }

        bindViews(v);

        // getActivity() is used without a null check here; the fragment is attached while its view
        // is being created.
        fragmentManager = getActivity().getSupportFragmentManager();
        calendar = Calendar.getInstance();

        // Position 73 is the starting choice for both country spinners. validateNationalCode tests
        // the same position, so the two values must change together.
        nationalitySpinner.setSelection(73);
        passportPlaceSpinner.setSelection(73);

        // The name inputs stay at their layout visibility unless the flight needs them; the
        // validators read the same flags.
        if (faNameRequired == 1) {
            firstNameInput.setVisibility(View.VISIBLE);
            lastNameInput.setVisibility(View.VISIBLE);
        }

        if (enNameRequired == 1) {
            latinFirstNameInput.setVisibility(View.VISIBLE);
            latinLastNameInput.setVisibility(View.VISIBLE);
        }

        // The suggestion lists are recreated each time the view is built, which keeps them aligned
        // with passengers from index 0.
        if (getActivity() != null) {
            passengers = new ArrayList<>();
            latinNameSuggestions = new ArrayList<>();
            nameSuggestions = new ArrayList<>();

            // A logged-in user gets fresh suggestions from the server, which also refreshes the
            // cached copy. Otherwise the last cached response is parsed; with no cache,
            // parsePassengers never runs, so the inputs get no adapters.
            if (AppUtils.isLoggedIn(getContext())) {
                requestPassengerSuggestions();
            } else {
                try {
                    String savedPassengerSuggestions = AppUtils.getStringPref(getActivity(), "passenger_suggestion", "passenger_suggestion_response");
                    Log.i("PassengerAirplaneFrag", "Logout Passenger Suggestions -----> " + savedPassengerSuggestions);
                    if (savedPassengerSuggestions != null) {
                        parsePassengers(new JSONObject(savedPassengerSuggestions));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // Edit mode and suggested mode both prefill every field from the arguments; the title, and
        // in edit mode the button text, tell the two apart.
        if (!newMode) {
            firstNameInput.setText(initialFirstName);
            lastNameInput.setText(initialLastName);
            latinFirstNameInput.setText(initialLatinFirstName);
            latinLastNameInput.setText(initialLatinLastName);

            // Zero means no stored birthday, so the view is left blank instead of showing a
            // formatted zero time.
            if (birthdayMillis != 0) {
                try {
                    birthDateView.setText(AppUtils.formatTimestamp(birthdayMillis, false));
                } catch ( NumberFormatException e ) {
                    e.printStackTrace();
                }
            }

            passportNumberEdit.setText(initialPassportNumber);
            passportExpDateEdit.setText(initialPassportExpDate);
            passportPlaceSpinner.setSelection(initialPassportPlaceIndex);
            nationalitySpinner.setSelection(initialNationalityIndex);
            nationalCodeEdit.setText(initialNationalCode);
            sexSpinner.setSelection(initialSex);
            // Selecting a position here later fires the age listener, which sets ageRange and the
            // birth date row for the prefilled age.
            ageSpinner.setSelection(initialAge);

            if (editMode) {
                titleView.setText(R.string.edit_passenter);
                // Only edit mode renames the save button; suggested mode keeps the text from the
                // layout.
                saveButton.setText(R.string.edit);
            } else {
                titleView.setText(R.string.add_suggested_passenger);
            }

        }

        // In add mode initialLatinFirstName is null, so the age is reset to position 0 (adult).
        if ( initialLatinFirstName == null ) {
            ageSpinner.setSelection(0);
        }

        // Stays null if the activity is gone, and falls back to the default typeface only when
        // font loading throws.
        Typeface typeface = null;

        try {
            if ( getActivity() != null ) {
                typeface = ResourcesCompat.getFont(getContext(), R.font.iransans_mobile_medium);
            }
        } catch ( Exception e ) {
            typeface = Typeface.DEFAULT;
            e.printStackTrace();
        }

        try {
            // The picker is built once per view and reused on every tap of the birth date field;
            // its result goes to the listener from createDatePickerListener.
            birthDatePicker = BirthDatePickerDialog.newInstance(createDatePickerListener(), false);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        birthDatePicker.setTypeface(typeface);

        // The expiry date is picked, not typed, through the platform DatePickerDialog.
        passportExpDateEdit.setOnClickListener(createExpDateClickListener());

        // Opens the picker at the stored birthday, converted from seconds, or at today when none
        // is set. Once the fragment state is saved, showing a dialog fragment would throw
        // IllegalStateException, so a toast is shown instead.
        birthDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                if ( birthdayMillis != 0 ) {
                    now.setTimeInMillis(birthdayMillis * 1000);
                }

                birthDatePicker.setDate(now);
                if ( !isStateSaved() ) {
                    birthDatePicker.show(fragmentManager, "tag");
                } else {
                    Toast.makeText(getContext(), getActivity().getString(R.string.birthdate_picker_show_problem), Toast.LENGTH_LONG).show();
                }
            }
        });

        // On a domestic flight, a nationality whose spinner text contains "iran"
        // (case-insensitive) needs only the national code, and any other nationality needs the
        // passport block. On an international flight the passport block is always used.
        nationalitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if ( domestic && nationalitySpinner.getSelectedItem().toString().toLowerCase().contains("iran") ) {
                    layoutPassport.setVisibility(View.GONE);
                    nationalCodeEdit.setVisibility(View.VISIBLE);
                } else if ( domestic && !nationalitySpinner.getSelectedItem().toString().toLowerCase().contains("iran") ) {
                    layoutPassport.setVisibility(View.VISIBLE);
                    nationalCodeEdit.setVisibility(View.GONE);
                } else {
                    nationalCodeEdit.setVisibility(View.GONE);
                    layoutPassport.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each selection re-evaluates ageRange and the birth date row. An adult never needs a
        // birth date. A child or infant is refused while the host reports no passengers yet; the
        // spinner is then put back to adult, which fires this listener again with position 0.
        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Only when nothing was prefilled (add mode before any suggestion is picked) does
                // an age change discard the chosen birth date, so that a date checked against one
                // age range is not kept for another. fillFromSuggestion sets
                // initialLatinFirstName, which turns this reset off.
                if ( initialLatinFirstName == null ) {
                    birthDateView.setText("");
                    birthdayMillis = 0;
                    birthDateValid = false;
                }

                switch( position ) {
                    case 0 : {
                        ageRange = Traveler.PassengerType.ADULT;
                        layoutBirthDate.setVisibility(View.GONE);
                        // Any birth date is accepted for an adult, so it is marked valid
                        birthDateValid = true;
                        break;
                    }
                    case 1 : {
                        // When the activity holds no passengers yet, a child cannot be added
                        // first: a toast explains why and the spinner returns to position 0.
                        // Otherwise the birth date row is shown and must be filled before saving.
                        if ( getActivity() != null && ((ReserveAirplane)getActivity()).getPassengerCount() == 0 ) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.first_passenger_child), Toast.LENGTH_LONG).show();
                            ageSpinner.setSelection(0);
                        } else {
                            ageRange = Traveler.PassengerType.CHILD;
                            layoutBirthDate.setVisibility(View.VISIBLE);
                        }

                        break;
                    }
                    case 2 : {
                        // Applies the same first-passenger rule to infants, with its own message.
                        if ( getActivity() != null && ((ReserveAirplane)getActivity()).getPassengerCount() == 0 ) {
                            Toast.makeText(getActivity(), R.string.first_passenger, Toast.LENGTH_LONG).show();
                            ageSpinner.setSelection(0);
                        } else {
                            ageRange = Traveler.PassengerType.INFANT;
                            layoutBirthDate.setVisibility(View.VISIBLE);
                        }

                        break;
                    }
                    // Positions beyond the three known ones count as adult.
                    default : {
                        ageRange = Traveler.PassengerType.ADULT;
                        birthDateValid = true;
                        break;
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only positions 0 and 1 map to a gender. Any other position keeps the previous value,
        // which is null until the first selection.
        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch( position ) {
                    case 0 : {
                        gender = Traveler.Gender.MALE;
                        break;
                    }
                    case 1 : {
                        gender = Traveler.Gender.FEMALE;
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        saveButton.setOnClickListener(createSaveClickListener());

        // Shows the ten-character hint whenever focus enters or leaves the field with fewer than
        // ten trimmed characters; the full checksum runs only on save.
        nationalCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (nationalCodeEdit.getText().toString().trim().length() < 10)
                    nationalCodeEdit.setError(getActivity().getString(R.string.national_code_ten_chars));
                else
                    nationalCodeEdit.setError(null);
            }
        });

        return v;

    }

    /**
     * Arguments for a blank form. No values are prefilled, so onCreate reads names and codes as
     * null and indexes as 0. nameFa and nameEn are the required flags compared with 1, and
     * timestamp is the reference time, in seconds, against which child and infant ages are
     * measured.
     */
    public static PassengerAirplaneFragment newAddInstance(String reserveId, boolean domestic, final int nameFa, final int nameEn, long timestamp) {
        PassengerAirplaneFragment fragment = new PassengerAirplaneFragment();

        Bundle args = new Bundle();
        args.putBoolean("domestic", domestic);
        args.putInt("nameFa", nameFa);
        args.putInt("nameEn", nameEn);
        args.putLong("timestamp", timestamp);
        args.putString("reserve_id", reserveId);
        args.putBoolean("is_add_new_passenger", true);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Packs a full passenger plus update, the value handed back to updatePassenger. birthday is a
     * decimal string of seconds. Null or empty becomes 0, and a non-numeric string throws
     * NumberFormatException here, before the fragment exists.
     */
    public static PassengerAirplaneFragment newEditInstance(String reserveId, boolean domestic, final int nameFa, final int nameEn, long timestamp, int initialNationalityIndex, int sex, String fname, String lname, String latinfname, String latinlname, String nationalCode, int age, int update, String birthday, String passportNumber, String passportExpDate, int passportPlaceIssueIndex) {
        PassengerAirplaneFragment fragment = new PassengerAirplaneFragment();

        Bundle args = new Bundle();
        args.putInt("nationality_index", initialNationalityIndex);
        args.putInt("sex", sex);
        args.putString("fname", fname);
        args.putString("lname", lname);
        args.putString("latinfname", latinfname);
        args.putString("latinlname", latinlname);
        args.putString("nationalcode", nationalCode);

        if ( birthday != null && !birthday.equals("") ) {
            args.putLong("birthday", Long.parseLong(birthday));
        } else {
            args.putLong("birthday", 0);
        }

        args.putInt("age", age);
        args.putInt("update", update);
        args.putString("passport_number", passportNumber);
        args.putString("passport_exp_date", passportExpDate);
        args.putInt("passport_place_issue_index", passportPlaceIssueIndex);
        args.putBoolean("domestic", domestic);
        args.putInt("nameFa", nameFa);
        args.putInt("nameEn", nameEn);
        args.putLong("timestamp", timestamp);
        args.putString("reserve_id", reserveId);
        args.putBoolean("is_edit_passenger", true);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Works like newEditInstance but without update or reserve_id, and with
     * is_add_suggested_passenger set, so saving adds a new passenger instead of replacing one.
     */
    public static PassengerAirplaneFragment newSuggestedInstance(boolean domestic, final int nameFa, final int nameEn, long timestamp, int nationalityIndex, int sex, String fname, String lname, String latinfname, String latinlname, String nationalCode, int age, String birthday, String passportNumber, String passportExpDate, int passportPlaceIssueIndex) {
        PassengerAirplaneFragment fragment = new PassengerAirplaneFragment();

        Bundle args = new Bundle();
        args.putBoolean("is_add_suggested_passenger", true);
        args.putInt("nationality_index", nationalityIndex);
        args.putInt("sex", sex);
        args.putString("fname", fname);
        args.putString("lname", lname);
        args.putString("latinfname", latinfname);
        args.putString("latinlname", latinlname);
        args.putString("nationalcode", nationalCode);

        if ( birthday != null && !birthday.equals("") ) {
            args.putLong("birthday", Long.parseLong(birthday));
        } else {
            args.putLong("birthday", 0);
        }

        args.putInt("age", age);
        args.putString("passport_number", passportNumber);
        args.putString("passport_exp_date", passportExpDate);
        args.putInt("passport_place_issue_index", passportPlaceIssueIndex);
        args.putBoolean("domestic", domestic);
        args.putInt("nameFa", nameFa);
        args.putInt("nameEn", nameEn);
        args.putLong("timestamp", timestamp);
        args.putBoolean("is_add_suggested_passenger", true);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Looks up every widget once; all other methods rely on these fields being set, so this must
     * run before anything touches the views.
     */
    private void bindViews( View v ) {
        titleView = v.findViewById(R.id.tv_title);

        saveButton = v.findViewById(R.id.btn_save);

        nationalCodeEdit = v.findViewById(R.id.et_nationalcode);
        birthDateView = v.findViewById(R.id.et_birth_date);
        passportExpDateEdit = v.findViewById(R.id.et_passport_expdate);
        passportNumberEdit = v.findViewById(R.id.et_passport_number);

        firstNameError = v.findViewById(R.id.tv_fname);
        lastNameError = v.findViewById(R.id.tv_lname);
        latinFirstNameError = v.findViewById(R.id.tv_latinfname);
        latinLastNameError = v.findViewById(R.id.tv_latinlname);
        passportError = v.findViewById(R.id.tv_passport_number);
        nationalCodeError = v.findViewById(R.id.tv_nationalcode);
        birthDateError = v.findViewById(R.id.tv_birth_date);

        ageSpinner = v.findViewById(R.id.spinner_age);
        layoutBirthDate = v.findViewById(R.id.frag_passenger_birth_date);
        sexSpinner = v.findViewById(R.id.spinner_sex);
        passportPlaceSpinner = v.findViewById(R.id.spinner_passport_placeissue);
        nationalitySpinner = v.findViewById(R.id.spinner_nationality);
        nationalityError = v.findViewById(R.id.tv_nationality);

        layoutPassport = v.findViewById(R.id.layout_passenger_passport);

        countryAbbreviations = new ArrayList<>();
        // Parsed abbreviations become spinner positions through indexOf, so this array must list
        // countries in the same order as the two country spinners. Arrays.asList gives a
        // fixed-size list, which is only searched here.
        countryAbbreviations = Arrays.asList(getResources().getStringArray(R.array.country_abbreviations));

        latinFirstNameInput = v.findViewById(R.id.ac_latinfname);
        latinLastNameInput = v.findViewById(R.id.ac_latinlname);
        firstNameInput = v.findViewById(R.id.ac_fname);
        lastNameInput = v.findViewById(R.id.ac_lname);
    }

    /**
     * Handles a chosen birth date. It shows the date as yyyy/MM/dd built from the end values,
     * stores the day in seconds, and checks the age against timestamp for the current ageRange.
     * Any choice first clears the error and marks the date valid; the age check may then undo
     * that.
     */
    private BirthDatePickerDialog.OnDateSetListener createDatePickerListener() {
        return new BirthDatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int pickerId, Calendar calendar, int endYear, int endMonth, int endDay) {
                birthDateValid = true;
                birthDateError.setVisibility(View.GONE);

                String tempEndYear = String.valueOf(endYear);
                String tempEndMonth;
                String tempEndDay;

                // Month and day are zero-padded to two digits, so month 3 and day 9 give "03" and
                // "09".
                if (endMonth < 10) {
                    tempEndMonth = "0" + endMonth;
                } else {
                    tempEndMonth = String.valueOf(endMonth);
                }
                if (endDay < 10) {
                    tempEndDay = "0" + endDay;
                } else {
                    tempEndDay = String.valueOf(endDay);
                }

                Log.i("PassengerAirplaneFrag", "Age Range -----> " + String.valueOf(ageRange));

                // Both calendars are built from the picker calendar with its month minus one; date
                // is one day later than dateSec. date feeds the age window, and dateSec feeds the
                // stored birthday.
                GregorianCalendar date = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, calendar.get(Calendar.DAY_OF_MONTH) + 1);
                GregorianCalendar dateSec = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, calendar.get(Calendar.DAY_OF_MONTH));

                // 2 and 12 average Gregorian years in milliseconds
                long childYear = 63113904000L;
                long infantYear = 378683424000L;

                // Example: with t as timestamp, a birth 5 years before t gives date + 2 years < t
                // < date + 12 years and passes the child test; a birth 1 year before t fails it
                // because date + 2 years is after t.
                long dateTimeInMillis = date.getTimeInMillis();

                // Divided by 1000 so that birthdayMillis matches the seconds unit of timestamp and
                // of the birthday string the factories parse.
                birthdayMillis = dateSec.getTimeInMillis() / 1000;

                long childYearPlusDateTimeInMillis = childYear + dateTimeInMillis;
                long infantYearPlusDateTimeInMillis = infantYear + dateTimeInMillis;
                long timeStampMillisFromParent = timestamp * 1000;

                switch (ageRange) {
                    case ADULT: {
                        birthDateValid = true;
                        break;
                    }
                    case CHILD: {

                        // A child must be between 2 and 12 at timestamp and born before now. With
                        // infantYear as 12 years and childYear as 2 years, the check fails if date
                        // + 12 years is before t, if date + 2 years is after t, or if date lies in
                        // the future.
                        if ( infantYearPlusDateTimeInMillis < timeStampMillisFromParent || childYearPlusDateTimeInMillis > timeStampMillisFromParent || System.currentTimeMillis() < dateTimeInMillis ) {
                            birthDateError.setVisibility(View.VISIBLE);
                            birthDateError.setText(R.string.child_age_error);
                            birthDateValid = false;
                        } else {
                            birthDateValid = true;
                        }

                        break;
                    }
                    case INFANT: {

                        // An infant must be under 2 at timestamp and born by then: the check fails
                        // if date + 2 years is before t or if date is after t.
                        if (childYearPlusDateTimeInMillis < timeStampMillisFromParent || dateTimeInMillis > timeStampMillisFromParent) {
                            birthDateError.setVisibility(View.VISIBLE);
                            birthDateError.setText(R.string.infant_age_error);
                            birthDateValid = false;
                        } else {
                            birthDateValid = true;
                        }

                        break;
                    }

                }

                // The text is set whatever the outcome, so a rejected date stays visible beside
                // its error; the save path checks birthDateValid as well as this text.
                birthDateView.setText(String.format("%s/%s/%s", tempEndYear, tempEndMonth, tempEndDay));

            }
        };
    }

    /**
     * Validates the form, passes the field values to the activity according to the mode, and hides
     * the keyboard in every case.
     */
    private View.OnClickListener createSaveClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The || chain stops at the first failure, so only that check would show its
                // message. Rerunning every validator in the branch below makes all failing fields
                // show their errors at once.
                if ( !validateName(firstNameInput,
                        firstNameError) ||
                        !validateName(lastNameInput, lastNameError) ||
                        !validateLatinName(latinFirstNameInput, latinFirstNameError) ||
                        !validateLatinName(latinLastNameInput, latinLastNameError) ||
                        !validateNationalCode() || !validateBirthDate() || !validatePassport() || !validateNationality() || !validateBirthDateForAge()) {
                    validateName(firstNameInput, firstNameError);
                    validateName(lastNameInput, lastNameError);
                    validateLatinName(latinFirstNameInput, latinFirstNameError);
                    validateLatinName(latinLastNameInput, latinLastNameError);
                    validateNationalCode();
                    validateBirthDate();
                    validatePassport();
                    validateNationality();
                    validateBirthDateForAge();
                } else {
                    if ( getActivity() != null ) {
                        // Edit mode replaces the passenger at updateMode; suggested mode and new
                        // mode both add one. birthdayMillis goes out as a decimal string of
                        // seconds, the same form the factories parse back, and the expiry date
                        // passes through passportExpDateForSave.
                        if ( editMode ) {
                            ((ReserveAirplane)getActivity()).updatePassenger(updateMode, nationalitySpinner.getSelectedItemPosition(), ageRange, firstNameInput.getText().toString(), lastNameInput.getText().toString(), latinFirstNameInput.getText().toString(), latinLastNameInput.getText().toString(), nationalCodeEdit.getText().toString(), gender, String.valueOf(birthdayMillis), passportNumberEdit.getText().toString(), passportExpDateForSave(), passportPlaceSpinner.getSelectedItemPosition());
                            // The passenger has already been handed over; the dialog closes only
                            // if the fragment state is not yet saved.
                            if ( !isStateSaved() )
                                dismissAllowingStateLoss();
                        } else if ( suggestedMode ) {
                            titleView.setText(R.string.add_suggested_passenger);
                            ((ReserveAirplane)getActivity()).addPassenger(nationalitySpinner.getSelectedItemPosition(), ageRange, firstNameInput.getText().toString(), lastNameInput.getText().toString(), latinFirstNameInput.getText().toString(), latinLastNameInput.getText().toString(), nationalCodeEdit.getText().toString(), gender, String.valueOf(birthdayMillis), passportNumberEdit.getText().toString(), passportExpDateForSave(), passportPlaceSpinner.getSelectedItemPosition());
                            if ( !isStateSaved() )
                                dismissAllowingStateLoss();
                        } else {
                            ((ReserveAirplane)getActivity()).addPassenger(nationalitySpinner.getSelectedItemPosition(), ageRange, firstNameInput.getText().toString(), lastNameInput.getText().toString(), latinFirstNameInput.getText().toString(), latinLastNameInput.getText().toString(), nationalCodeEdit.getText().toString(), gender, String.valueOf(birthdayMillis), passportNumberEdit.getText().toString(), passportExpDateForSave(), passportPlaceSpinner.getSelectedItemPosition());
                            if ( !isStateSaved() )
                                dismissAllowingStateLoss();
                        }

                    }

                }

                // Runs after both the failing path and the saving path.
                hideKeyboard(v);
            }
        };
    }

    /**
     * Returns true without checking when Persian names are not required. Otherwise a blank or
     * one-character trimmed value fails, and the error text is the input's hint followed by a
     * resource message; for example, " A " trims to "A" and fails as too short.
     */
    private boolean validateName( AutoCompleteTextView et, TextView textView ) {
        if (faNameRequired == 1) {
            if (et.getText().toString().trim().isEmpty()) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(et.getHint());
                textView.append(getActivity().getString(R.string.enter_field));
                return false;
            } else if (et.getText().toString().trim().length() < 2) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(et.getHint());
                textView.append(getActivity().getString(R.string.can_not_be_too_short));
                return false;
            } else {
                textView.setVisibility(View.GONE);
                return true;
            }

        } else {
            textView.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Follows the same pattern with a minimum of three trimmed characters when Latin names are
     * required, so "Al" fails here even though it would pass validateName.
     */
    private boolean validateLatinName( AutoCompleteTextView et, TextView textView ) {
        if (enNameRequired == 1) {
            if (et.getText().toString().trim().isEmpty()) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(et.getHint());
                textView.append(getActivity().getString(R.string.enter_field));
                return false;
            } else if (et.getText().toString().trim().length() < 3) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(et.getHint());
                textView.append(getActivity().getString(R.string.can_not_be_too_short));
                return false;
            } else {
                textView.setVisibility(View.GONE);
                return true;
            }

        } else {
            textView.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Checks the code only for a domestic flight with the nationality spinner at position 73;
     * every other case returns true. The blank test trims, but the length test does not, so the
     * raw text must be exactly ten characters and pass the check-digit test below.
     */
    private boolean validateNationalCode() {
        if (domestic) {

            if ( nationalitySpinner.getSelectedItemPosition() == 73 ) {

                if (nationalCodeEdit.getText().toString().trim().isEmpty()) {
                    nationalCodeError.setVisibility(View.VISIBLE);
                    nationalCodeError.setText(getActivity().getString(R.string.field));
                    nationalCodeError.append(nationalCodeEdit.getHint());
                    nationalCodeError.append(getActivity().getString(R.string.enter_field));
                    return false;
                } else if (nationalCodeEdit.getText().toString().length() != 10) {
                    nationalCodeError.setVisibility(View.VISIBLE);
                    nationalCodeError.setText(R.string.national_code_ten_chars);
                    return false;
                } else {
                    nationalCodeError.setVisibility(View.GONE);

                    // The first nine digits are weighted 10 down to 2 and summed. With r = sum %
                    // 11, the expected last digit is r when r < 2 and 11 - r otherwise. For
                    // 123456789 the sum is 210 and r is 1, so 1234567891 passes and any other
                    // tenth digit fails.
                    String nationalCode = nationalCodeEdit.getText().toString();
                    int sum = 0;
                    int approve = 11;
                    for ( int i = 0; i < 9; i++ ) {
                        int digitNumber = Character.getNumericValue(nationalCode.charAt(i));
                        int multiplication = digitNumber * ( approve - 1 );
                        sum += multiplication;
                        approve--;
                    }
                    int last = sum % 11;
                    if ( last >= 2 ) {
                        last = 11 - last;
                    }
                    int lastDigit = Character.getNumericValue(nationalCode.charAt(9));
                    if ( lastDigit == last ) {
                        return true;
                    } else {
                        nationalCodeError.setVisibility(View.VISIBLE);
                        nationalCodeError.setText(R.string.national_code_not_valid);
                        return false;
                    }
                }

            }

            return true;

        } else
            return true;
    }

    /**
     * Position 0 counts as no choice and shows the error; every other position passes.
     */
    private boolean validateNationality() {
        if (nationalitySpinner.getSelectedItemPosition() == 0) {
            nationalityError.setVisibility(View.VISIBLE);
            return false;
        } else {
            nationalityError.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * By case: an empty number passes only for a domestic flight whose nationality text contains
     * "iran". On domestic flights any non-empty number passes. On international flights, a
     * passport whose place of issue contains "iran" must start with a letter, and other places of
     * issue accept any number.
     */
    private boolean validatePassport() {

        String passportNumber = passportNumberEdit.getText().toString().trim();

        if (passportNumber.isEmpty()) {
            if ( domestic && nationalitySpinner.getSelectedItem().toString().toLowerCase().contains("iran") ) {
                passportError.setVisibility(View.GONE);
                return true;
            }

            passportError.setVisibility(View.VISIBLE);
            passportError.setText(getActivity().getString(R.string.field));
            passportError.append(passportNumberEdit.getHint());
            passportError.append(getActivity().getString(R.string.enter_field));
            return false;
        } else if ( domestic && nationalitySpinner.getSelectedItem().toString().toLowerCase().contains("iran") ) {
            passportError.setVisibility(View.GONE);
            return true;
        } else if ( domestic && !nationalitySpinner.getSelectedItem().toString().toLowerCase().contains("iran") ) {
            passportError.setVisibility(View.GONE);
            return true;
        } else if ( !domestic && passportPlaceSpinner.getSelectedItem().toString().toLowerCase().contains("iran") ) {

            // The empty case returned earlier, so the number has at least one character.
            if ( Character.isLetter(passportNumber.charAt(0)) ) {
                passportError.setVisibility(View.GONE);
                return true;
            } else {
                passportError.setVisibility(View.VISIBLE);
                passportError.setText(R.string.iranian_passport_starts_with_char);
                return false;
            }

        } else if ( !domestic && !passportPlaceSpinner.getSelectedItem().toString().toLowerCase().contains("iran") ) {
            passportError.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Reports birthDateValid. When it is false, the shown date is also cleared, so the rejected
     * date leaves the view along with the error.
     */
    private boolean validateBirthDate() {
        if ( !birthDateValid ) {
            birthDateView.setText("");
            birthDateError.setVisibility(View.VISIBLE);
            birthDateError.setText(R.string.birthdate_is_empty);
        } else {
            birthDateError.setVisibility(View.GONE);
        }

        return birthDateValid;
    }

    /**
     * Turns a suggestion response, fresh or cached, into Traveler objects and two display lists,
     * then attaches the lists as autocomplete adapters and hooks item clicks to
     * fillFromSuggestion. A false state adds nothing. A JSON error stops at the failing passenger
     * and keeps those already added. The adapters are attached in either case.
     */
    private void parsePassengers ( JSONObject response ) {
        try {

            if (response.getBoolean("state")) {

                JSONArray passenger = response.getJSONArray("passengers");

                for (int i = 0; i < passenger.length(); i++) {
                    JSONObject passengerObj = passenger.getJSONObject(i);

                    firstName = passengerObj.getString("fname");
                    lastName = passengerObj.getString("lname");
                    latinFirstName = passengerObj.getString("latinfname");
                    latinLastName = passengerObj.getString("latinlname");
                    nationalCode = passengerObj.getString("nationalcode");
                    // Server genders start at 1 and spinner positions start at 0, so gender 1 maps
                    // to position 0.
                    sexIndex = passengerObj.getInt("gender") - 1;
                    // Age codes map to age spinner positions; unknown codes count as adult.
                    switch (passengerObj.getString("age")) {
                        case "adl": {
                            ageType = 0;
                            break;
                        }
                        case "chd": {
                            ageType = 1;
                            break;
                        }
                        case "inf": {
                            ageType = 2;
                            break;
                        }
                        default: {
                            ageType = 0;
                            break;
                        }
                    }
                    String birthday = passengerObj.getString("birthday");
                    String tempPassportExpDate = passengerObj.getString("passportexpdate");
                    // Reset for each passenger so a value cannot carry over from the previous one.
                    // A value in neither yyyy/MM/dd nor dd/MM/yyyy is read as a numeric timestamp
                    // and formatted as yyyy/MM/dd; if that parse fails, the expiry stays empty.
                    passportExpDate = "";
                    if ( !tempPassportExpDate.contentEquals("") ) {
                        if ( !AppUtils.isValidDate(tempPassportExpDate, "yyyy/MM/dd")
                                && !AppUtils.isValidDate(tempPassportExpDate, "dd/MM/yyyy") ) {
                            try {
                                passportExpDate = AppUtils.formatTimestampWith(Long.parseLong(tempPassportExpDate), "yyyy/MM/dd");
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else {
                            passportExpDate = tempPassportExpDate;
                        }
                    }


                    passportNumber = passengerObj.getString("passportnumber");
                    // indexOf returns -1 for an abbreviation that is missing from the array.
                    nationalityIndex = countryAbbreviations.indexOf(passengerObj.getString("nationality"));
                    passportPlaceIssueIndex = countryAbbreviations.indexOf(passengerObj.getString("passportplaceissue"));
                    Traveler traveler = new Traveler(nationalityIndex, ageType, sexIndex, birthday, firstName, lastName, latinFirstName, latinLastName, nationalCode, passportNumber, passportExpDate, passportPlaceIssueIndex);
                    passengers.add(traveler);
                    // Both lists gain one entry per passenger at the same index, which is how item
                    // clicks find the Traveler again. passengers.get(i) depends on the list being
                    // empty before the loop, which onCreateView ensures. The getNationalId and
                    // getEmail values form this entry, and getFirstName and getLastName form the
                    // other.
                    latinNameSuggestions.add(passengers.get(i).getNationalId() + " " + passengers.get(i).getEmail());
                    nameSuggestions.add(passengers.get(i).getFirstName() + " " +  passengers.get(i).getLastName());
                }

            }

        } catch (JSONException e) {
            Log.i("PassengerAirplaneFrag", "PASSENGER_SUGGESTION catch -----> " + e);
            e.printStackTrace();
        }

        if ( getActivity() != null ) {
            // Each pair of inputs shares one adapter, so the first-name box and the last-name box
            // offer the same entries.
            latinNameAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, latinNameSuggestions);
            latinFirstNameInput.setAdapter(latinNameAdapter);
            latinLastNameInput.setAdapter(latinNameAdapter);

            nameAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, nameSuggestions);
            firstNameInput.setAdapter(nameAdapter);
            lastNameInput.setAdapter(nameAdapter);
        }

        // The clicked text is looked up in the full list instead of using position, because the
        // adapter's position refers to its filtered entries. When two entries have the same text,
        // indexOf picks the first matching passenger.
        firstNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if ( nameAdapter != null ) {
                        fillFromSuggestion(nameSuggestions.indexOf(nameAdapter.getItem(position)));
                        hideKeyboard(view);
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        });

        lastNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if ( nameAdapter != null ) {
                        fillFromSuggestion(nameSuggestions.indexOf(nameAdapter.getItem(position)));
                        hideKeyboard(view);
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        });

        latinFirstNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if ( latinNameAdapter != null ) {
                        fillFromSuggestion(latinNameSuggestions.indexOf(latinNameAdapter.getItem(position)));
                        hideKeyboard(view);
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        });

        latinLastNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if ( latinNameAdapter != null ) {
                        fillFromSuggestion(latinNameSuggestions.indexOf(latinNameAdapter.getItem(position)));
                        hideKeyboard(view);
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server for the member's saved passengers with a GET carrying member_id, reseller_id
     * and token query parameters. A successful response is checked for an expired session, cached
     * in the passenger_suggestion preference, and parsed. Errors are only logged, so the lists
     * stay empty.
     */
    private void requestPassengerSuggestions() {
        TokenManager tokenManager = null;

        if ( getActivity() != null ) {
            tokenManager = new TokenManager(getActivity());
        }

        Uri.Builder builder = new Uri.Builder();

        if (tokenManager != null) {
            builder.scheme(AppConfig.apiScheme)
                    .authority(AppConfig.websiteHost)
                    .appendPath(getActivity().getString(R.string.api_language))
                    .appendPath(AppConfig.servicesPath)
                    .appendPath("passenger_suggestion")
                    .appendQueryParameter("member_id", AppUtils.getUserId(getContext()))
                    .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                    .appendQueryParameter("token", tokenManager.getToken())
                    .build();
        }

        Log.i("PassengerAirplaneFrag", "passenger_suggestion URL -----> " + builder.build().getPath());

        // Volley delivers these callbacks on the main thread, so they may update views directly.
        Request<JSONObject> jsonObjReq = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Replies that arrive after the fragment has left its activity are dropped,
                // because parsing touches both the views and the activity.
                if ( getActivity() != null ) {
                    AppUtils.handleSessionExpired(getActivity(), response.toString());
                    try {
                        // This cached raw response is what the logged-out branch of onCreateView
                        // parses later.
                        AppUtils.saveStringPref(getActivity(), "passenger_suggestion", "passenger_suggestion_response", response.toString());
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                    Log.i("PassengerAirplaneFrag", "passenger_suggestion Response -----> " + response.toString());
                    parsePassengers(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if ( isAdded() ) {
                    Log.i("PassengerAirplaneFrag", "PASSENGER_SUGGESTION onErrorResponse -----> " + error);
                }
            }
        });

        // Sets a 15 second timeout and one retry, with a backoff multiplier of 0 so the retry
        // keeps the same timeout.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(15000,
                1, 0f));

        // Adding request to request queue
        AppController.getInstance().addRequest(jsonObjReq);
    }

    /**
     * Copies the chosen Traveler into every field; index comes from the suggestion lists, which
     * share positions with passengers. An index of -1, from text that was not found, makes get
     * throw, and the calling click listener catches it. When getNationalId is non-null, storing it
     * in initialLatinFirstName stops later age changes from clearing the birth date filled here.
     */
    private void fillFromSuggestion( int index ) {
        Traveler traveler = passengers.get(index);

        nationalitySpinner.setSelection(traveler.getAge());
        sexSpinner.setSelection(traveler.getLuggageCount());
        ageSpinner.setSelection(traveler.getAdultCount());

        if ( traveler.getMiddleName() != null && !traveler.getMiddleName().equals("") ) {
            // The stored birthday is a decimal string of seconds; null or empty gives 0.
            birthdayMillis = Long.parseLong(traveler.getMiddleName());
        } else {
            birthdayMillis = 0;
        }
        birthDateView.setText(AppUtils.formatTimestamp(birthdayMillis, false));

        firstNameInput.setText(traveler.getFirstName());
        lastNameInput.setText(traveler.getLastName());
        initialLatinFirstName = traveler.getNationalId();
        latinFirstNameInput.setText(initialLatinFirstName);
        latinLastNameInput.setText(traveler.getEmail());
        nationalCodeEdit.setText(traveler.getPhone());
        passportNumberEdit.setText(traveler.getBirthDate());
        passportExpDateEdit.setText(traveler.getPassportExpDate());
        passportPlaceSpinner.setSelection(traveler.getMaxBags());

    }

    /**
     * Opens a DatePickerDialog at the day last stored in calendar, which is today at first. The
     * chosen day is written into calendar before the check, so even a rejected choice becomes the
     * picker's next starting day and the comparison base in passportExpDateForSave.
     */
    private View.OnClickListener createExpDateClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        AppUtils.setCalendarDate(calendar, year, monthOfYear, dayOfMonth);
                        // The day is accepted only when AppUtils.isDateAfter(now, chosen) holds,
                        // and the field then shows it as yyyy/MM/dd; otherwise a toast appears and
                        // the field keeps its text.
                        if ( AppUtils.isDateAfter(new Date(), calendar.getTime()) ) {
                            passportExpDateEdit.setText(AppUtils.formatCalendar(calendar, "yyyy/MM/dd"));
                        } else {
                            Log.i("PassengerAirplaneFrag", "onDateSet -----> Invalid Date");
                            Toast.makeText(getActivity(), getActivity().getString(R.string.pass_exp_date_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                DatePickerDialog dpDialog = new DatePickerDialog(getActivity(), dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dpDialog.show();
            }
        };
    }

    /**
     * A date picked in this dialog is shown as yyyy/MM/dd but handed on as dd/MM/yyyy: when the
     * field equals calendar in the display format, the same day is returned reordered. Any other
     * text, such as a prefilled or server value, is returned unchanged.
     */
    private String passportExpDateForSave() {
        String text = passportExpDateEdit.getText().toString();
        if ( text.equals(AppUtils.formatCalendar(calendar, "yyyy/MM/dd")) ) {
            return AppUtils.formatCalendar(calendar, "dd/MM/yyyy");
        }
        return text;
    }

    /**
     * Only a child or an infant needs a birth date, and here only its presence in the view is
     * checked; the range test lives in onDateSet. Adults and a null ageRange pass.
     */
    private boolean validateBirthDateForAge() {

        if ( ageRange == Traveler.PassengerType.INFANT || ageRange == Traveler.PassengerType.CHILD ) {
            if ( birthDateView.getText().toString().isEmpty() ) {
                birthDateError.setVisibility(View.VISIBLE);
                birthDateError.setText(R.string.birthdate_is_empty);
                return false;
            } else {
                birthDateError.setVisibility(View.GONE);
                return true;
            }
        } else {
            birthDateError.setVisibility(View.GONE);
            return true;
        }

    }

    /**
     * Sets the activity window to keep the soft keyboard hidden and hides the keyboard that is
     * open now, using the window token of the given view. Nothing happens when the view or the
     * activity is missing, and failures are only logged.
     */
    private void hideKeyboard(View v) {
        if ( getActivity() != null && v != null ) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                if ( inputMethodManager != null ) {
                    inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }

}

/*
 * Collects one train passenger's details in a dialog and hands them to the hosting ReserveTrain
 * activity, either as a new passenger or as an update to an existing one. A static factory packs
 * the mode flag, the trip options and any prefilled values into the arguments Bundle. onCreate
 * unpacks them into fields. onCreateView binds the views, prefills them, loads saved-passenger
 * suggestions from the network or a cached copy, and wires the spinner, picker and Save listeners.
 * The spinner listeners keep shared state such as passengerAge, passengerSex, isBirthDateValid and
 * which inputs are visible, and the validate methods read that state when Save is pressed.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.reserve.ReserveTrain;
import ir.lanririx.lanririx.datepicker.BirthDatePickerDialog;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.Traveler;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.session.TokenManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create it through one of the three static factories, because onCreateView reads ticketType from
 * the arguments and calls contains on it. The host activity must be a ReserveTrain, since it is
 * cast to one for passenger counts and for the save callbacks.
 */
public class PassengerTrainFragment extends DialogFragment {
    private FragmentManager fragmentManager;
    private Button saveButton;
    /**
     * Error labels shown under each input. Each validate method shows its label on failure and
     * hides it on success. birthDateError is shared by the birth date picker callback and both
     * birth date validators, so whichever runs last decides what it shows.
     */
    private TextView titleView, nationalCodeError, passportExpDateError, passportNumberError, sexError, birthDateError,
            firstNameError, lastNameError, latinFirstNameError, latinLastNameError, passportPlaceIssueError,
            nationalityError;
    private EditText nationalCodeInput, passportExpDateInput, passportNumberInput;
    private AutoCompleteTextView firstNameInput, lastNameInput, latinFirstNameInput, latinLastNameInput;
    private TextView birthDateView;
    /**
     * Working date for the passport expiry. setCalendarFromExpDate resets it and parses the expiry
     * text into it, the expiry picker moves it, and save sends it to the activity as dd/MM/yyyy.
     * When no expiry was parsed or picked, it still holds the moment it was created, and that day
     * is what gets sent.
     */
    private Calendar calendar;
    private Spinner sexSpinner, nationalitySpinner, passportPlaceIssueSpinner, ageSpinner;
    /**
     * The factory used sets exactly one of the three mode flags. isEditPassenger and
     * isAddSuggestedPassenger choose the save call, and isAddNewPassenger skips prefilling.
     * isBirthDateValid is written by the birth date picker and the age listener and read by
     * validateBirthDateValid. isGenderRestricted comes from the ticket type.
     */
    private boolean isEditPassenger = false, isAddNewPassenger = false, isAddSuggestedPassenger = false,
            isDomesticTrip = true, isBirthDateValid = true, isGenderRestricted = false;
    private LinearLayout framePassengerBirthDate, passportPlaceIssueLayout, passportLayout;
    private BirthDatePickerDialog datePicker;
    /**
     * Chosen gender and age class, written only by the sex and age spinner listeners and passed to
     * the activity on save. passengerAge also picks which age rule the birth date picker applies.
     */
    private Traveler.Gender passengerSex;
    private Traveler.PassengerType passengerAge;
    /**
     * passengers, latinSuggestions and persianSuggestions run in parallel: entry i of each name
     * list is built from passenger i, so an index found in a name list can be used directly in
     * passengers. countryCodes holds the country abbreviations whose positions are used as
     * nationality and place-of-issue spinner positions.
     */
    private List<String> countryCodes, persianSuggestions, latinSuggestions;
    private List<Traveler> passengers;
    /**
     * Prefill values from the arguments. onCreate replaces these empty defaults with whatever
     * getString returns, which is null for any key the factory did not put. In add-new mode
     * latinFirstName is therefore null, and the age listener and onCreateView treat that null as
     * meaning no passenger was prefilled.
     */
    private String firstName = "", lastName = "", latinFirstName = "", latinLastName = "", nationalCode = "",
            passportExpDate = "", passportNumber = "", ticketType = "";
    /**
     * Scratch values for the suggestion entry being parsed in handleSuggestions. They are
     * overwritten for every entry, and only their copies inside each Traveler are kept.
     */
    private String suggestedFirstName, suggestedLastName, suggestedLatinFirstName, suggestedLatinLastName,
            suggestedNationalCode, suggestedPassportNumber, suggestedPassportExpDate;
    /**
     * nameFaMode and nameEnMode equal to 1 make the Persian and Latin name inputs visible and
     * required; any other value skips their checks. updateId is the passenger id given to
     * updatePassenger in edit mode, and the other ints are spinner positions.
     */
    private int updateId, sex = 0, ageType = 0, passportPlaceIssue = 0, nationality = 0, nameFaMode = 0, nameEnMode = 0;
    private int suggestedNationality, suggestedGender, suggestedAgeType, suggestedPassportPlaceIssue;
    /**
     * timestamp is a reference time in seconds; it is multiplied by 1000 before the birth date
     * rules compare it with millisecond instants. birthdaySeconds is the birth date in epoch
     * seconds, with 0 meaning none, and save sends it as a decimal string.
     */
    private long timestamp = 0, birthdaySeconds = 0;
    private ArrayAdapter<String> latinSuggestionAdapter = null, persianSuggestionAdapter = null;

    /**
     * Builds the callback for the birth date picker. It clears the error, derives birth instants
     * from the picked date and checks them against the reference time using the rule for
     * passengerAge. It then writes the date as zero-padded year/month/day into birthDateView
     * whether or not the check passed; only isBirthDateValid records the outcome.
     */
    private BirthDatePickerDialog.OnDateSetListener createDatePickerListener() {
        return new BirthDatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(
                    int requestCode,
                    Calendar date,
                    int yearEnd,
                    int monthOfYearEnd,
                    int dayOfMonthEnd) {
                isBirthDateValid = true;
                birthDateError.setVisibility(View.GONE);
                String year = String.valueOf(yearEnd);
                // Pads single-digit values, so month 3 and day 7 are shown as 03 and 07.
                String month = monthOfYearEnd < 10 ? "0" + monthOfYearEnd : String.valueOf(monthOfYearEnd);
                String day = dayOfMonthEnd < 10 ? "0" + dayOfMonthEnd : String.valueOf(dayOfMonthEnd);
                Log.i("PassengerTrainFrag", "Age Range -----> " + passengerAge);
                long now = System.currentTimeMillis();
                // nowDate is the picked date plus one day, built from the picked Calendar's fields
                // with the month field reduced by one. The rules below use it as the birth
                // instant.
                long nowDate = new GregorianCalendar(date.get(Calendar.YEAR),
                        date.get(Calendar.MONTH) - 1,
                        date.get(Calendar.DAY_OF_MONTH) + 1)
                        .getTimeInMillis();
                // Same construction without the extra day, divided by 1000 to give the epoch
                // seconds that save sends.
                birthdaySeconds = new GregorianCalendar(date.get(Calendar.YEAR),
                        date.get(Calendar.MONTH) - 1,
                        date.get(Calendar.DAY_OF_MONTH))
                        .getTimeInMillis() / 1000;
                // Birth date shifted by two and by twelve years, in milliseconds
                long infant_born_on = 63113904000L + nowDate;
                long child_born_on = 378683424000L + nowDate;
                // Reference time in milliseconds; every rule below compares the shifted birth
                // instants against it. Example: for a birth five years before the reference,
                // infant_born_on is before it and child_born_on after it, so CHILD passes while
                // INFANT and an international ADULT fail.
                long age = timestamp * 1000;
                switch (passengerAge) {
                    case ADULT:
                        // Domestic adults skip every age check. International adults fail when the
                        // birth instant is still in the future, or when the twelve-year mark falls
                        // after the reference time.
                        if (isDomesticTrip) {
                            isBirthDateValid = true;
                        } else if (now < nowDate) {
                            birthDateError.setVisibility(View.VISIBLE);
                            birthDateError.setText(R.string.adult_age_future);
                            isBirthDateValid = false;
                        } else if (child_born_on > age) {
                            birthDateError.setVisibility(View.VISIBLE);
                            birthDateError.setText(R.string.adult_age_under_12_error);
                            isBirthDateValid = false;
                        } else {
                            isBirthDateValid = true;
                        }
                        break;
                    case CHILD:
                        // A child must reach twelve no earlier than the reference, be at least two
                        // by then, and have a birth instant not after the present moment.
                        if (child_born_on >= age && infant_born_on <= age && System.currentTimeMillis() >= nowDate) {
                            isBirthDateValid = true;
                        } else {
                            birthDateError.setVisibility(View.VISIBLE);
                            birthDateError.setText(R.string.child_age_error);
                            isBirthDateValid = false;
                        }
                        break;
                    case INFANT:
                        // An infant must still be under two at the reference time and be born no
                        // later than it.
                        if (infant_born_on >= age && nowDate <= age) {
                            isBirthDateValid = true;
                        } else {
                            birthDateError.setVisibility(View.VISIBLE);
                            birthDateError.setText(R.string.infant_age_error);
                            isBirthDateValid = false;
                        }
                        break;
                }
                // The text is written even after a failed check; validateBirthDateValid blanks it
                // later while the flag is false.
                birthDateView.setText(String.format("%s/%s/%s", year, month, day));
            }
        };
    }

    /**
     * Builds the Save handler. v is the dialog's root view and is used only to hide the keyboard
     * once the click is handled.
     */
    private View.OnClickListener createSaveClickListener(View v) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The && chain stops at the first failing check, so the else branch reruns every
                // check separately, letting every failing input show its label at once.
                if (validatePersianName(firstNameInput, firstNameError)
                        && validatePersianName(lastNameInput, lastNameError)
                        && validateLatinName(latinFirstNameInput, latinFirstNameError)
                        && validateLatinName(latinLastNameInput, latinLastNameError)
                        && validateNationalCode()
                        && validateBirthDateValid()
                        && validatePassportNumber()
                        && validatePassportExpDate()
                        && validatePassportPlaceIssue()
                        && validateNationality()
                        && validateBirthDateRequired()
                        && validateSex()) {
                    // The branches differ mainly in the call: edit calls updatePassenger with
                    // updateId, while the suggested and new modes call addPassenger with the same
                    // arguments. Nationality and place of issue are sent as spinner positions, and
                    // the expiry comes from calendar, not from the expiry text.
                    if (getActivity() != null) {
                        if (isEditPassenger) {
                            ((ReserveTrain) getActivity()).updatePassenger(updateId,
                                    nationalitySpinner.getSelectedItemPosition(),
                                    passengerAge,
                                    firstNameInput.getText().toString(),
                                    lastNameInput.getText().toString(),
                                    latinFirstNameInput.getText().toString(),
                                    latinLastNameInput.getText().toString(),
                                    nationalCodeInput.getText().toString(),
                                    passengerSex,
                                    String.valueOf(birthdaySeconds),
                                    passportNumberInput.getText().toString(),
                                    AppUtils.formatCalendar(calendar, "dd/MM/yyyy"),
                                    passportPlaceIssueSpinner.getSelectedItemPosition());
                            // dismiss is skipped once the fragment's state has been saved, because
                            // committing the dismissal after that point throws
                            // IllegalStateException. In that case the dialog stays open.
                            if (!isStateSaved())
                                dismiss();
                        } else if (isAddSuggestedPassenger) {
                            titleView.setText(R.string.add_suggested_passenger);
                            ((ReserveTrain) getActivity()).addPassenger(
                                    nationalitySpinner.getSelectedItemPosition(),
                                    passengerAge,
                                    firstNameInput.getText().toString(),
                                    lastNameInput.getText().toString(),
                                    latinFirstNameInput.getText().toString(),
                                    latinLastNameInput.getText().toString(),
                                    nationalCodeInput.getText().toString(),
                                    passengerSex,
                                    String.valueOf(birthdaySeconds),
                                    passportNumberInput.getText().toString(),
                                    AppUtils.formatCalendar(calendar, "dd/MM/yyyy"),
                                    passportPlaceIssueSpinner.getSelectedItemPosition());
                            if (!isStateSaved())
                                dismiss();
                        } else {
                            if (getActivity() != null) {
                                ((ReserveTrain) getActivity()).addPassenger(
                                        nationalitySpinner.getSelectedItemPosition(),
                                        passengerAge,
                                        firstNameInput.getText().toString(),
                                        lastNameInput.getText().toString(),
                                        latinFirstNameInput.getText().toString(),
                                        latinLastNameInput.getText().toString(),
                                        nationalCodeInput.getText().toString(),
                                        passengerSex,
                                        String.valueOf(birthdaySeconds),
                                        passportNumberInput.getText().toString(),
                                        AppUtils.formatCalendar(calendar, "dd/MM/yyyy"),
                                        passportPlaceIssueSpinner.getSelectedItemPosition());
                                if (!isStateSaved())
                                    dismiss();
                            }
                        }
                    }
                } else {
                    // Runs every check regardless of earlier failures. Order matters for the
                    // shared birth date label: validateBirthDateValid blanks the birth date text
                    // when the flag is false. validateBirthDateRequired then runs after it and
                    // finds the field empty wherever a birth date is required.
                    validatePersianName(firstNameInput, firstNameError);
                    validatePersianName(lastNameInput, lastNameError);
                    validateLatinName(latinFirstNameInput, latinFirstNameError);
                    validateLatinName(latinLastNameInput, latinLastNameError);
                    validateNationalCode();
                    validateBirthDateValid();
                    validatePassportNumber();
                    validatePassportExpDate();
                    validatePassportPlaceIssue();
                    validateNationality();
                    validateBirthDateRequired();
                    validateSex();
                }
                // Runs after both the success and the failure paths.
                hideKeyboard(v);
            }
        };
    }

    /**
     * Sets the activity window to keep the soft keyboard hidden, then asks InputMethodManager to
     * hide it for v's window token. It does nothing without an attached activity or with a null
     * view; any exception is printed and ignored.
     */
    private void hideKeyboard(View v) {
        if (getActivity() != null) {
            try {
                if (v != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets calendar to the current time, then tries to parse the expiry text year-first and then
     * day-first. Parsing is strict, so a day-first text fails the first pattern (its four-digit
     * year lands in the day field) and matches the second. Null, blank or unparseable text leaves
     * calendar at the current time.
     */
    private void setCalendarFromExpDate(String text) {
        calendar = Calendar.getInstance();
        if (text == null || text.trim().isEmpty()) return;
        for (String pattern : new String[]{"yyyy/MM/dd", "dd/MM/yyyy"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                calendar.setTime(format.parse(text.trim()));
                return;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up every view in the inflated layout and loads countryCodes from the
     * country_abbreviations array. It must run before anything touches these fields, which is why
     * onCreateView calls it right after inflating.
     */
    private void bindViews(View rootView) {
        titleView = rootView.findViewById(R.id.tv_title);
        saveButton = rootView.findViewById(R.id.btn_save);
        nationalCodeInput = rootView.findViewById(R.id.et_nationalcode);
        birthDateView = rootView.findViewById(R.id.et_birth_date);
        passportExpDateInput = rootView.findViewById(R.id.et_passport_expdate);
        passportNumberInput = rootView.findViewById(R.id.et_passport_number);
        firstNameError = rootView.findViewById(R.id.tv_fname);
        lastNameError = rootView.findViewById(R.id.tv_lname);
        latinFirstNameError = rootView.findViewById(R.id.tv_latinfname);
        latinLastNameError = rootView.findViewById(R.id.tv_latinlname);
        passportNumberError = rootView.findViewById(R.id.tv_passport_number);
        passportPlaceIssueError = rootView.findViewById(R.id.tv_passport_placeissue);
        passportExpDateError = rootView.findViewById(R.id.tv_passport_expdate);
        sexError = rootView.findViewById(R.id.tv_sex);
        nationalCodeError = rootView.findViewById(R.id.tv_nationalcode);
        birthDateError = rootView.findViewById(R.id.tv_birth_date);
        ageSpinner = rootView.findViewById(R.id.spinner_age);
        framePassengerBirthDate = rootView.findViewById(R.id.frag_passenger_birth_date);
        passportPlaceIssueLayout = rootView.findViewById(R.id.layout_passport_paceissue);
        sexSpinner = rootView.findViewById(R.id.spinner_sex);
        passportPlaceIssueSpinner = rootView.findViewById(R.id.spinner_passport_placeissue);
        nationalitySpinner = rootView.findViewById(R.id.spinner_nationality);
        nationalityError = rootView.findViewById(R.id.tv_nationality);
        passportLayout = rootView.findViewById(R.id.layout_passenger_passport);
        countryCodes = new ArrayList<>();
        // Arrays.asList gives a fixed-size list; it is only searched with indexOf.
        countryCodes = Arrays.asList(getResources().getStringArray(R.array.country_abbreviations));
        latinFirstNameInput = rootView.findViewById(R.id.ac_latinfname);
        latinLastNameInput = rootView.findViewById(R.id.ac_latinlname);
        firstNameInput = rootView.findViewById(R.id.ac_fname);
        lastNameInput = rootView.findViewById(R.id.ac_lname);
    }

    /**
     * Turns the flag left by the picker or the age listener into a result. On failure it also
     * blanks the birth date text and shows the empty-date message, so the date has to be picked
     * again.
     */
    private boolean validateBirthDateValid() {
        if (!isBirthDateValid) {
            birthDateView.setText("");
            birthDateError.setVisibility(View.VISIBLE);
            birthDateError.setText(R.string.birthdate_is_empty);
        } else {
            birthDateError.setVisibility(View.GONE);
        }

        return isBirthDateValid;
    }

    /**
     * Parses a passenger_suggestion response into Traveler entries and display names, then
     * attaches the name lists as autocomplete adapters. It expects passengers and both name lists
     * to be empty on entry, since entry i is read back with passengers.get(i). A false state adds
     * nothing. A JSONException stops parsing but keeps the entries already added, and the adapters
     * are attached either way.
     */
    private void handleSuggestions(JSONObject response) {
        try {
            if (response.getBoolean("state")) {
                JSONArray passengersJSONArray = response.getJSONArray("passengers");
                for (int i = 0; i < passengersJSONArray.length(); i++) {
                    JSONObject passengerJSONObject = passengersJSONArray.getJSONObject(i);
                    suggestedFirstName = passengerJSONObject.getString("fname");
                    suggestedLastName = passengerJSONObject.getString("lname");
                    suggestedLatinFirstName = passengerJSONObject.getString("latinfname");
                    suggestedLatinLastName = passengerJSONObject.getString("latinlname");
                    suggestedNationalCode = passengerJSONObject.getString("nationalcode");
                    suggestedGender = passengerJSONObject.getInt("gender");
                    String ageTypeString = passengerJSONObject.getString("age");
                    // Maps the age code to the age spinner's order: adl 0, chd 1, inf 2. Any other
                    // code counts as adult.
                    switch (ageTypeString) {
                        case "adl":
                            suggestedAgeType = 0;
                            break;
                        case "chd":
                            suggestedAgeType = 1;
                            break;
                        case "inf":
                            suggestedAgeType = 2;
                            break;
                        default:
                            suggestedAgeType = 0;
                            break;
                    }
                    String birthdateString = passengerJSONObject.getString("birthday");
                    String passportExpirationDateString = passengerJSONObject.getString("passportexpdate");
                    // The shared field is cleared for each entry, so an empty expiry stays empty.
                    suggestedPassportExpDate = "";
                    // Date texts in either accepted format are kept as they are; only other
                    // non-empty texts reach the numeric branch.
                    if (!passportExpirationDateString.contentEquals("")) {
                        if (AppUtils.isValidDate(passportExpirationDateString, "yyyy/MM/dd") ||
                                AppUtils.isValidDate(passportExpirationDateString, "dd/MM/yyyy")) {
                            suggestedPassportExpDate = passportExpirationDateString;
                        } else {
                            // Otherwise the expiration date comes as a timestamp
                            try {
                                // A numeric expiry is treated as a timestamp and reformatted as
                                // yyyy/MM/dd. Anything else is logged and the expiry is left
                                // empty.
                                suggestedPassportExpDate = AppUtils.formatTimestampWith(
                                        Long.parseLong(passportExpirationDateString), "yyyy/MM/dd");
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    suggestedPassportNumber = passengerJSONObject.getString("passportnumber");
                    // indexOf gives -1 when the code is not in countryCodes, and that -1 is stored
                    // in the Traveler and later passed to setSelection unchanged.
                    suggestedNationality = countryCodes.indexOf(passengerJSONObject.getString("nationality"));
                    suggestedPassportPlaceIssue = countryCodes.indexOf(passengerJSONObject.getString("passportplaceissue"));
                    Traveler passenger = new Traveler(suggestedNationality,
                            suggestedAgeType,
                            suggestedGender,
                            birthdateString,
                            suggestedFirstName,
                            suggestedLastName,
                            suggestedLatinFirstName,
                            suggestedLatinLastName,
                            suggestedNationalCode,
                            suggestedPassportNumber,
                            suggestedPassportExpDate,
                            suggestedPassportPlaceIssue);
                    passengers.add(passenger);
                    // Display strings are first and last name joined by a space. Two saved
                    // passengers with the same name give equal strings, and indexOf in the click
                    // listeners then finds the first one.
                    latinSuggestions.add(passengers.get(i).getLatinFirstName() + " " + passengers.get(i).getLatinLastName());
                    persianSuggestions.add(passengers.get(i).getFirstName() + " " + passengers.get(i).getLastName());
                }
            }
        } catch (JSONException e) {
            Log.i("PassengerTrainFrag", "PASSENGER_SUGGESTION catch -----> " + e);
            e.printStackTrace();
        }
        // The first and last name inputs of each script share one adapter, so typing in either
        // offers full names.
        if (getActivity() != null) {
            latinSuggestionAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, latinSuggestions);
            latinFirstNameInput.setAdapter(latinSuggestionAdapter);
            latinLastNameInput.setAdapter(latinSuggestionAdapter);
            persianSuggestionAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, persianSuggestions);
            firstNameInput.setAdapter(persianSuggestionAdapter);
            lastNameInput.setAdapter(persianSuggestionAdapter);
        }
        // The adapter filters as the user types, so position counts within the filtered list. The
        // clicked text is looked up again in the full list to recover the passenger index.
        // Exceptions, such as the one from a -1 index, are printed and ignored.
        firstNameInput.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (persianSuggestionAdapter != null) {
                        fillFromSuggestion(persianSuggestions.indexOf(persianSuggestionAdapter.getItem(position)));
                        hideKeyboard(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        lastNameInput.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (persianSuggestionAdapter != null) {
                        fillFromSuggestion(persianSuggestions.indexOf(persianSuggestionAdapter.getItem(position)));
                        hideKeyboard(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Same lookup for the Latin inputs, done against latinSuggestions.
        latinFirstNameInput.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (latinSuggestionAdapter != null) {
                        fillFromSuggestion(latinSuggestions.indexOf(latinSuggestionAdapter.getItem(position)));
                        hideKeyboard(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        latinLastNameInput.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (latinSuggestionAdapter != null) {
                        fillFromSuggestion(latinSuggestions.indexOf(latinSuggestionAdapter.getItem(position)));
                        hideKeyboard(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates the dialog in edit mode with every field prefilled; id becomes updateId for
     * updatePassenger. birthdate must be null, empty or a decimal string of epoch seconds. Empty
     * maps to 0, and non-numeric text makes Long.parseLong throw NumberFormatException here.
     */
    public static PassengerTrainFragment newEditPassengerInstance(String reserveId,
                                                                  boolean isDomestic,
                                                                  int nameFaMode,
                                                                  int nameEnMode,
                                                                  long timestamp,
                                                                  int nationality,
                                                                  int sex,
                                                                  String firstName,
                                                                  String lastName,
                                                                  String latinFirstName,
                                                                  String latinLastName,
                                                                  String nationalCode,
                                                                  int ageType,
                                                                  int id,
                                                                  String birthdate,
                                                                  String passportNumber,
                                                                  String passportExpDate,
                                                                  int passportPlaceIssue,
                                                                  String ticketType) {
        PassengerTrainFragment frag = new PassengerTrainFragment();
        Bundle args = new Bundle();
        args.putInt("nationality_index", nationality);
        args.putInt("sex", sex);
        args.putString("fname", firstName);
        args.putString("lname", lastName);
        args.putString("latinfname", latinFirstName);
        args.putString("latinlname", latinLastName);
        args.putString("nationalcode", nationalCode);
        if (birthdate != null && !birthdate.equals("")) {
            args.putLong("birthday", Long.parseLong(birthdate));
        } else {
            args.putLong("birthday", 0);
        }
        args.putInt("age", ageType);
        args.putInt("update", id);
        args.putString("passport_number", passportNumber);
        args.putString("passport_exp_date", passportExpDate);
        args.putInt("passport_place_issue_index", passportPlaceIssue);
        args.putBoolean("domestic", isDomestic);
        args.putInt("nameFa", nameFaMode);
        args.putInt("nameEn", nameEnMode);
        args.putString("ticket_type", ticketType);
        args.putLong("timestamp", timestamp);
        args.putString("reserve_id", reserveId);
        args.putBoolean("is_edit_passenger", true);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Creates the dialog for a blank new passenger. Only the trip options are stored, so onCreate
     * reads null strings and zero ints for the rest, and prefilling is skipped.
     */
    public static PassengerTrainFragment newAddPassengerInstance(String reserveId,
                                                                 boolean isDomestic,
                                                                 int nameFaMode,
                                                                 int nameEnMode,
                                                                 long timestamp,
                                                                 String ticketType) {
        PassengerTrainFragment frag = new PassengerTrainFragment();
        Bundle args = new Bundle();
        args.putBoolean("domestic", isDomestic);
        args.putInt("nameFa", nameFaMode);
        args.putInt("nameEn", nameEnMode);
        args.putString("ticket_type", ticketType);
        args.putLong("timestamp", timestamp);
        args.putString("reserve_id", reserveId);
        args.putBoolean("is_add_new_passenger", true);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Creates the dialog prefilled from a saved passenger; saving it adds a new passenger instead
     * of updating one. The birthdate rule is the same as in the edit factory.
     */
    public static PassengerTrainFragment newAddSuggestedPassengerInstance(boolean isDomestic,
                                                                          int nameFaMode,
                                                                          int nameEnMode,
                                                                          long timestamp,
                                                                          int nationality,
                                                                          int sex,
                                                                          String firstName,
                                                                          String lastName,
                                                                          String latinFirstName,
                                                                          String latinLastName,
                                                                          String nationalCode,
                                                                          int ageType,
                                                                          String birthdate,
                                                                          String passportNumber,
                                                                          String passportExpDate,
                                                                          int passportPlaceIssue,
                                                                          String ticketType) {
        PassengerTrainFragment frag = new PassengerTrainFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_add_suggested_passenger", true);
        args.putInt("nationality_index", nationality);
        args.putInt("sex", sex);
        args.putString("fname", firstName);
        args.putString("lname", lastName);
        args.putString("latinfname", latinFirstName);
        args.putString("latinlname", latinLastName);
        args.putString("nationalcode", nationalCode);
        if (birthdate != null && !birthdate.equals("")) {
            args.putLong("birthday", Long.parseLong(birthdate));
        } else {
            args.putLong("birthday", 0);
        }
        args.putInt("age", ageType);
        args.putString("passport_number", passportNumber);
        args.putString("passport_exp_date", passportExpDate);
        args.putInt("passport_place_issue_index", passportPlaceIssue);
        args.putBoolean("domestic", isDomestic);
        args.putInt("nameFa", nameFaMode);
        args.putInt("nameEn", nameEnMode);
        args.putLong("timestamp", timestamp);
        args.putBoolean("is_add_suggested_passenger", true);
        args.putString("ticket_type", ticketType);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Opens the platform date picker seeded from calendar. The picked date is written into
     * calendar before it is checked. The expiry text is set only when AppUtils.isDateAfter returns
     * true for the current time and that date; otherwise a toast is shown and the text keeps its
     * earlier value.
     */
    private View.OnClickListener createExpDateClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener dp = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        AppUtils.setCalendarDate(calendar, year, monthOfYear, dayOfMonth);
                        if (AppUtils.isDateAfter(new Date(), calendar.getTime())) {
                            passportExpDateInput.setText(AppUtils.formatCalendar(calendar, "yyyy/MM/dd"));
                        } else {
                            Log.i("PassengerTrainFrag", "onDateSet -----> Invalid Date");
                            Toast.makeText(getActivity(), getActivity().getString(R.string.pass_exp_date_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dp,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        };
    }

    /**
     * Requests the member's saved passengers with a GET built from AppConfig, the member id, the
     * reseller id and the session token. The URL parts are added only when a TokenManager could be
     * created. Errors are only logged.
     */
    private void fetchSuggestions() {
        TokenManager token = null;
        if (getActivity() != null) {
            token = new TokenManager(getActivity());
        }
        Uri.Builder builder = new Uri.Builder();
        if (token != null) {
            builder.scheme(AppConfig.apiScheme)
                    .authority(AppConfig.websiteHost)
                    .appendPath(getActivity().getString(R.string.api_language))
                    .appendPath(AppConfig.servicesPath)
                    .appendPath("passenger_suggestion")
                    .appendQueryParameter("member_id", AppUtils.getUserId(getContext()))
                    .appendQueryParameter("reseller_id", getActivity().getString(R.string.reseller_id))
                    .appendQueryParameter("token", token.getToken())
                    .build();
        }
        Log.i("PassengerTrainFrag", "passenger_suggestion URL -----> " + builder.build().getPath());
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject passengerSuggestionResponse) {
                // The response can arrive after the dialog is gone; the activity check keeps the
                // handler from touching a detached fragment.
                if (getActivity() != null) {
                    AppUtils.handleSessionExpired(getActivity(), passengerSuggestionResponse.toString());
                    try {
                        // The raw response is cached so that onCreateView can reuse it when the
                        // user is not logged in.
                        AppUtils.saveStringPref(getActivity(), "passenger_suggestion", "passenger_suggestion_response",
                                passengerSuggestionResponse.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.i("PassengerTrainFrag", "passenger_suggestion Response -----> " + passengerSuggestionResponse.toString());
                    handleSuggestions(passengerSuggestionResponse);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    Log.i("PassengerTrainFrag", "PASSENGER_SUGGESTION onErrorResponse -----> " + error);
                }
            }
        }
        );
        // 15 second timeout and one retry; a backoff multiplier of 0 keeps the same timeout for
        // the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 0.0F));
        AppController.getInstance().addRequest(request);
    }

    /**
     * Copies the stored passenger at index into every input. An index of -1 makes passengers.get
     * throw IndexOutOfBoundsException, which the calling click listener catches. The spinner
     * selections can fire their selection listeners, which then set passengerAge and passengerSex
     * from the new positions.
     */
    private void fillFromSuggestion(int index) {
        Traveler passenger = passengers.get(index);
        nationalitySpinner.setSelection(passenger.getNationalityIndex());
        sexSpinner.setSelection(passenger.getGenderId());
        ageSpinner.setSelection(passenger.getAgeId());
        // A missing birthday becomes 0; a non-numeric one throws NumberFormatException up to the
        // click listener.
        if (passenger.getBirthday() != null && !passenger.getBirthday().equals("")) {
            birthdaySeconds = Long.parseLong(passenger.getBirthday());
        } else {
            birthdaySeconds = 0;
        }
        birthDateView.setText(AppUtils.formatTimestamp(birthdaySeconds, false));
        firstNameInput.setText(passenger.getFirstName());
        lastNameInput.setText(passenger.getLastName());
        // Storing a non-null name here means later age changes no longer clear the birth date, as
        // they do for a blank new passenger.
        latinFirstName = passenger.getLatinFirstName();
        latinFirstNameInput.setText(latinFirstName);
        latinLastNameInput.setText(passenger.getLatinLastName());
        nationalCodeInput.setText(passenger.getNationalCode());
        passportNumberInput.setText(passenger.getPassportNumber());
        passportExpDateInput.setText(passenger.getPassportExpDate());
        // Keeps calendar in step with the expiry text, since save sends calendar and not the text.
        setCalendarFromExpDate(passenger.getPassportExpDate());
        passportPlaceIssueSpinner.setSelection(passenger.getPassportPlaceIssueIndex());
    }

    /**
     * A birth date is required on international trips and for children and infants; domestic
     * adults pass with the label hidden. Only the displayed text is checked, not birthdaySeconds.
     */
    private boolean validateBirthDateRequired() {
        if (!isDomesticTrip || passengerAge == Traveler.PassengerType.INFANT || passengerAge == Traveler.PassengerType.CHILD) {
            if (birthDateView.getText().toString().isEmpty()) {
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
     * Position 0 is the first entry, as in the four-entry list built in onCreateView, and counts
     * as no choice.
     */
    private boolean validateSex() {
        if (sexSpinner.getSelectedItemPosition() == 0) {
            sexError.setVisibility(View.VISIBLE);
            return false;
        }
        sexError.setVisibility(View.GONE);
        return true;
    }

    /**
     * Checked only when nameEnMode is 1: the trimmed name must be present and at least 3
     * characters, so "Al" fails and "Ali" passes. The message is the input's hint followed by a
     * suffix string. Any other mode passes.
     */
    private boolean validateLatinName(AutoCompleteTextView firstname, TextView firstNameError) {
        String name = firstname.getText().toString().trim();
        if (nameEnMode == 1) {
            if (name.isEmpty()) {
                firstNameError.setVisibility(View.VISIBLE);
                firstNameError.setText(firstname.getHint());
                firstNameError.append(getActivity().getString(R.string.enter_field));
                return false;
            } else if (name.length() < 3) {
                firstNameError.setVisibility(View.VISIBLE);
                firstNameError.setText(firstname.getHint());
                firstNameError.append(getActivity().getString(R.string.can_not_be_too_short));
                return false;
            }
            firstNameError.setVisibility(View.GONE);
            return true;
        }
        firstNameError.setVisibility(View.GONE);
        return true;
    }

    /**
     * Checked only when nameFaMode is 1 and the selected nationality's label, lower-cased,
     * contains "iran". The trimmed name then needs at least 2 characters. Every other case passes
     * and hides the label.
     */
    private boolean validatePersianName(AutoCompleteTextView firstname, TextView firstNameError) {
        String name = firstname.getText().toString().trim();
        if (nameFaMode == 1) {
            if (nationalitySpinner.getSelectedItem().toString().toLowerCase().contains("iran")) {
                if (name.isEmpty()) {
                    firstNameError.setVisibility(View.VISIBLE);
                    firstNameError.setText(firstname.getHint());
                    firstNameError.append(getActivity().getString(R.string.enter_field));
                    return false;
                } else if (name.length() < 2) {
                    firstNameError.setVisibility(View.VISIBLE);
                    firstNameError.setText(firstname.getHint());
                    firstNameError.append(getActivity().getString(R.string.can_not_be_too_short));
                    return false;
                }
            }
        }
        firstNameError.setVisibility(View.GONE);
        return true;
    }

    /**
     * Checked only on domestic trips with nationality spinner position 73; every other case passes
     * without touching the label. The code must be present, be exactly 10 characters and pass the
     * checksum below.
     */
    private boolean validateNationalCode() {
        if (isDomesticTrip) {
            if (nationalitySpinner.getSelectedItemPosition() == 73) {
                if (nationalCodeInput.getText().toString().trim().isEmpty()) {
                    nationalCodeError.setVisibility(View.VISIBLE);
                    nationalCodeError.setText(getActivity().getString(R.string.field));
                    nationalCodeError.append(nationalCodeInput.getHint());
                    nationalCodeError.append(getActivity().getString(R.string.enter_field));
                    return false;
                } else if (nationalCodeInput.getText().toString().length() != 10) {
                    nationalCodeError.setVisibility(View.VISIBLE);
                    nationalCodeError.setText(R.string.national_code_ten_chars);
                    return false;
                } else {
                    nationalCodeError.setVisibility(View.GONE);
                    String nationalCode = nationalCodeInput.getText().toString();
                    // Weighted sum of the first nine digits, checked against the tenth (mod 11)
                    int sum = 0, rem = 0;
                    for (int i = 0; i < 9; i++) {
                        sum += Character.getNumericValue(nationalCode.charAt(i)) * (10 - i);
                    }
                    // A remainder of 0 or 1 is used as is; otherwise the check digit is 11 minus
                    // the remainder. Example: 1234567891 gives 1*10+2*9+...+9*2 = 210, and 210 mod
                    // 11 is 1. The tenth digit is 1, so it passes, while 1234567890 fails.
                    rem = sum % 11;
                    if (rem >= 2) {
                        rem = 11 - rem;
                    }
                    if (Character.getNumericValue(nationalCode.charAt(9)) == rem) {
                        return true;
                    } else {
                        nationalCodeError.setVisibility(View.VISIBLE);
                        nationalCodeError.setText(R.string.national_code_not_valid);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Position 0 counts as no nationality chosen.
     */
    private boolean validateNationality() {
        if (nationalitySpinner.getSelectedItemPosition() == 0) {
            nationalityError.setVisibility(View.VISIBLE);
            return false;
        }
        nationalityError.setVisibility(View.GONE);
        return true;
    }

    /**
     * An empty expiry, or the literal dd/MM/yyyy placeholder text, counts as missing: domestic
     * trips pass and blank the text, international trips fail. Any other text passes without a
     * format check.
     */
    private boolean validatePassportExpDate() {
        if (passportExpDateInput.getText().toString().trim().isEmpty() ||
                passportExpDateInput.getText().toString().trim().equalsIgnoreCase("dd/MM/yyyy")) {
            if (isDomesticTrip) {
                passportExpDateError.setVisibility(View.GONE);
                passportExpDateInput.setText("");
                return true;
            } else {
                passportExpDateError.setVisibility(View.VISIBLE);
                passportExpDateError.setText(R.string.enter_passport_exp_date);
                return false;
            }
        } else {
            passportExpDateError.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * An empty number passes only on domestic trips whose nationality label contains "iran". A
     * non-empty number passes on domestic trips. On international trips it must start with a
     * letter when the place-of-issue label contains "iran", so "A1234" passes and "1234" fails.
     */
    private boolean validatePassportNumber() {
        String passportNumber = passportNumberInput.getText().toString().trim();
        if (passportNumber.isEmpty()) {
            if (isDomesticTrip) {
                if (nationalitySpinner.getSelectedItem().toString().toLowerCase().contains("iran")) {
                    passportNumberError.setVisibility(View.GONE);
                    return true;
                } else {
                    passportNumberError.setVisibility(View.VISIBLE);
                    passportNumberError.setText(getActivity().getString(R.string.field));
                    passportNumberError.append(passportNumberInput.getHint());
                    passportNumberError.append(getActivity().getString(R.string.enter_field));
                    return false;
                }
            } else {
                passportNumberError.setVisibility(View.VISIBLE);
                passportNumberError.setText(getActivity().getString(R.string.field));
                passportNumberError.append(passportNumberInput.getHint());
                passportNumberError.append(getActivity().getString(R.string.enter_field));
                return false;
            }
        } else {
            if (isDomesticTrip) {
                if (nationalitySpinner.getSelectedItem().toString().toLowerCase().contains("iran")) {
                    passportNumberError.setVisibility(View.GONE);
                    return true;
                } else {
                    passportNumberError.setVisibility(View.GONE);
                    return true;
                }
            } else {
                if (passportPlaceIssueSpinner.getSelectedItem().toString().toLowerCase().contains("iran")) {
                    if (Character.isLetter(passportNumber.charAt(0))) {
                        passportNumberError.setVisibility(View.GONE);
                        return true;
                    } else {
                        passportNumberError.setVisibility(View.VISIBLE);
                        passportNumberError.setText(R.string.iranian_passport_starts_with_char);
                        return false;
                    }
                } else {
                    passportNumberError.setVisibility(View.GONE);
                    return true;
                }
            }
        }
    }

    /**
     * The place of issue is required only on international trips, where position 0 counts as not
     * chosen.
     */
    private boolean validatePassportPlaceIssue() {
        if (isDomesticTrip) {
            passportPlaceIssueError.setVisibility(View.GONE);
            return true;
        } else {
            if (passportPlaceIssueSpinner.getSelectedItemPosition() == 0) {
                passportPlaceIssueError.setVisibility(View.VISIBLE);
                passportPlaceIssueError.setText(R.string.enter_passport_place_issue);
                return false;
            } else {
                passportPlaceIssueError.setVisibility(View.GONE);
                return true;
            }
        }
    }

    /**
     * Unpacks the arguments into fields. Keys the factory did not put read as false, 0 or null,
     * which is how add-new mode ends up with null names. If reading throws, the exception is
     * logged and the fields not yet read keep their defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                isDomesticTrip = getArguments().getBoolean("domestic");
                nameFaMode = getArguments().getInt("nameFa");
                nameEnMode = getArguments().getInt("nameEn");
                timestamp = getArguments().getLong("timestamp");
                sex = getArguments().getInt("sex");
                ageType = getArguments().getInt("age");
                firstName = getArguments().getString("fname");
                lastName = getArguments().getString("lname");
                latinFirstName = getArguments().getString("latinfname");
                latinLastName = getArguments().getString("latinlname");
                nationalCode = getArguments().getString("nationalcode");
                birthdaySeconds = getArguments().getLong("birthday");
                passportExpDate = getArguments().getString("passport_exp_date");
                passportNumber = getArguments().getString("passport_number");
                nationality = getArguments().getInt("nationality_index");
                passportPlaceIssue = getArguments().getInt("passport_place_issue_index");
                updateId = getArguments().getInt("update");
                ticketType = getArguments().getString("ticket_type");
                isAddNewPassenger = getArguments().getBoolean("is_add_new_passenger");
                isEditPassenger = getArguments().getBoolean("is_edit_passenger");
                isAddSuggestedPassenger = getArguments().getBoolean("is_add_suggested_passenger");
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("PassengerTrainFrag", "onCreate Catch -----> " + e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_train_passenger, container, false);
        // A ticket type containing train-woman or train-men restricts the seats to one gender;
        // train-family, checked in the sex listener, allows both.
        isGenderRestricted = ticketType.contains("train-woman") ||
                ticketType.contains("train-men");
        // Removes the dialog title and stops taps outside the dialog from closing it.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
        }
        bindViews(rootView);
        // The activity's manager is used later to show the birth date picker.
        fragmentManager = getActivity().getSupportFragmentManager();
        calendar = Calendar.getInstance();
        if (isGenderRestricted) {
            if (getActivity() != null) {
                // On gender-restricted tickets where a passenger already exists, the sex spinner
                // gets a four-entry list. Its fourth entry, position 3, selects the under-six mode
                // handled by the sex and age listeners.
                if (((ReserveTrain) getActivity()).getPassengerCount() != 0) {
                    String[] sexs = new String[]{"جنسیت", "آقا", "خانم", "کودک زیر 6 سال"};
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, sexs);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sexSpinner.setAdapter(adapter);
                }
            }
        }
        // Preselects position 73; in every mode except add-new, the prefilled nationality replaces
        // it below.
        nationalitySpinner.setSelection(73);
        // International trips show the passport and birth date inputs and hide the national code;
        // the nationality listener adjusts this again when the selection changes.
        if (!isDomesticTrip) {
            passportLayout.setVisibility(View.VISIBLE);
            framePassengerBirthDate.setVisibility(View.VISIBLE);
            nationalCodeInput.setVisibility(View.GONE);
        }
        if (nameFaMode == 1) {
            firstNameInput.setVisibility(View.VISIBLE);
            lastNameInput.setVisibility(View.VISIBLE);
        }
        if (nameEnMode == 1) {
            latinFirstNameInput.setVisibility(View.VISIBLE);
            latinLastNameInput.setVisibility(View.VISIBLE);
        }
        // The lists are created fresh here before handleSuggestions fills them, which keeps the
        // index pairing between passengers and the name lists. Logged-in users fetch from the
        // network; others reuse the last cached response, if any.
        if (getActivity() != null) {
            passengers = new ArrayList<>();
            latinSuggestions = new ArrayList<>();
            persianSuggestions = new ArrayList<>();
            if (AppUtils.isLoggedIn(getContext())) {
                fetchSuggestions();
            } else {
                try {
                    String passengerSuggestions = AppUtils.getStringPref(getActivity(), "passenger_suggestion",
                            "passenger_suggestion_response");
                    Log.i("PassengerTrainFrag", "Logout Passenger Suggestions -----> " + passengerSuggestions);
                    if (passengerSuggestions != null) {
                        handleSuggestions(new JSONObject(passengerSuggestions));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Prefills every input in edit and suggested modes. sex and ageType are positions in the
        // spinners' adapters as they stand at this point.
        if (!isAddNewPassenger) {
            firstNameInput.setText(firstName);
            lastNameInput.setText(lastName);
            latinFirstNameInput.setText(latinFirstName);
            latinLastNameInput.setText(latinLastName);
            if (birthdaySeconds != 0) {
                try {
                    birthDateView.setText(AppUtils.formatTimestamp(birthdaySeconds, false));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            passportNumberInput.setText(passportNumber);
            passportExpDateInput.setText(passportExpDate);
            // Parses the prefilled expiry so that calendar, which save sends, matches the shown
            // text.
            setCalendarFromExpDate(passportExpDate);
            passportPlaceIssueSpinner.setSelection(passportPlaceIssue);
            nationalitySpinner.setSelection(nationality);
            nationalCodeInput.setText(nationalCode);
            sexSpinner.setSelection(sex);
            ageSpinner.setSelection(ageType);
            if (isEditPassenger) {
                titleView.setText(R.string.edit_passenter);
                saveButton.setText(R.string.edit);
            } else {
                titleView.setText(R.string.add_suggested_passenger);
            }
        }
        // latinFirstName is null when no name was passed, as in add-new mode; the age spinner then
        // starts on its first entry.
        if (latinFirstName == null) {
            ageSpinner.setSelection(0);
        }
        // Font for the birth date picker; falls back to the default typeface if loading throws.
        Typeface faceMedium = null;
        try {
            if (getActivity() != null) {
                faceMedium = ResourcesCompat.getFont(getContext(), R.font.iransans_mobile_medium);
            }
        } catch (Exception e) {
            faceMedium = Typeface.DEFAULT;
            e.printStackTrace();
        }
        try {
            datePicker = BirthDatePickerDialog.newInstance(createDatePickerListener(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        datePicker.setTypeface(faceMedium);
        passportExpDateInput.setOnClickListener(createExpDateClickListener());
        // Opens the birth date picker at the stored birthday. With no birthday it opens 25 years
        // back for an international adult and at today's date otherwise. Showing a dialog after
        // the state is saved would throw, so a toast is shown instead.
        birthDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                if (birthdaySeconds != 0) {
                    now.setTimeInMillis(birthdaySeconds * 1000);
                } else {
                    if (!isDomesticTrip) {
                        if (passengerAge == Traveler.PassengerType.ADULT) {
                            now.add(Calendar.YEAR, -25);
                        }
                    }
                }
                datePicker.setDate(now);
                if (!isStateSaved())
                    datePicker.show(fragmentManager, "tag");
                else
                    Toast.makeText(getContext(), getActivity().getString(R.string.birthdate_picker_show_problem),
                            Toast.LENGTH_LONG).show();
            }
        });
        // Rearranges the inputs for the chosen nationality. A domestic trip with a label
        // containing "iran" shows the national code and hides the passport block. A domestic trip
        // with any other nationality shows only the passport number and Latin names and hides the
        // Persian names and national code. International trips show the passport and birth date
        // and hide the national code.
        nationalitySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                if (isDomesticTrip && nationalitySpinner.getSelectedItem().toString().toLowerCase().contains("iran")) {
                    passportLayout.setVisibility(View.GONE);
                    nationalCodeInput.setVisibility(View.VISIBLE);
                } else if (isDomesticTrip && !nationalitySpinner.getSelectedItem().toString().toLowerCase().contains("iran")) {
                    passportLayout.setVisibility(View.VISIBLE);
                    passportPlaceIssueLayout.setVisibility(View.GONE);
                    passportNumberInput.setVisibility(View.VISIBLE);
                    passportExpDateInput.setVisibility(View.GONE);
                    latinFirstNameInput.setVisibility(View.VISIBLE);
                    latinLastNameInput.setVisibility(View.VISIBLE);
                    firstNameInput.setVisibility(View.GONE);
                    lastNameInput.setVisibility(View.GONE);
                    nationalCodeInput.setVisibility(View.GONE);
                } else {
                    nationalCodeInput.setVisibility(View.GONE);
                    framePassengerBirthDate.setVisibility(View.VISIBLE);
                    passportLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });
        // Maps the age spinner position to passengerAge; what a position means depends on which
        // adapter the sex listener installed. For a blank new passenger (latinFirstName null), any
        // change clears the birth date and marks it invalid, so a date picked under another age
        // class is not kept.
        ageSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                if (latinFirstName == null) {
                    birthDateView.setText("");
                    birthdaySeconds = 0;
                    isBirthDateValid = false;
                }
                // With "under six" chosen the age spinner only lists child and infant
                if (sexSpinner.getSelectedItemPosition() == 3) {
                    Log.i("PassengerTrainFrag", "onItemSelected -----> " + position);
                    switch (position) {
                        case 0:
                            Log.i("PassengerTrainFrag", "onItemSelected -----> 0 Clicked");
                            // The first passenger may not be a child or infant. With no passengers
                            // yet, a toast is shown and the spinner goes back to position 0.
                            if (getActivity() != null && ((ReserveTrain) getActivity()).getPassengerCount() == 0) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.first_passenger_child),
                                        Toast.LENGTH_SHORT).show();
                                ageSpinner.setSelection(0);
                            } else {
                                passengerAge = Traveler.PassengerType.CHILD;
                                framePassengerBirthDate.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 1:
                            Log.i("PassengerTrainFrag", "onItemSelected -----> 1 Clicked");
                            if (getActivity() != null && ((ReserveTrain) getActivity()).getPassengerCount() == 0) {
                                Toast.makeText(getActivity(), R.string.first_passenger, Toast.LENGTH_SHORT).show();
                                ageSpinner.setSelection(0);
                            } else {
                                passengerAge = Traveler.PassengerType.INFANT;
                                framePassengerBirthDate.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Positions beyond the list fall back to child and accept the birth date
                        // as valid.
                        default:
                            Log.i("PassengerTrainFrag", "onItemSelected -----> Def Clicked");
                            passengerAge = Traveler.PassengerType.CHILD;
                            framePassengerBirthDate.setVisibility(View.VISIBLE);
                            isBirthDateValid = true;
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            // Domestic adults need no birth date, so the frame is hidden and the
                            // date counts as valid.
                            passengerAge = Traveler.PassengerType.ADULT;
                            if (isDomesticTrip) {
                                framePassengerBirthDate.setVisibility(View.GONE);
                            }
                            isBirthDateValid = true;
                            break;
                        case 1:
                            if (getActivity() != null && ((ReserveTrain) getActivity()).getPassengerCount() == 0) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.first_passenger_child),
                                        Toast.LENGTH_SHORT).show();
                                ageSpinner.setSelection(0);
                            } else {
                                passengerAge = Traveler.PassengerType.CHILD;
                                framePassengerBirthDate.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 2:
                            if (getActivity() != null && ((ReserveTrain) getActivity()).getPassengerCount() == 0) {
                                Toast.makeText(getActivity(), R.string.first_passenger, Toast.LENGTH_SHORT).show();
                                ageSpinner.setSelection(0);
                            } else {
                                passengerAge = Traveler.PassengerType.INFANT;
                                framePassengerBirthDate.setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            passengerAge = Traveler.PassengerType.ADULT;
                            isBirthDateValid = true;
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });
        // Sets passengerSex. On gender-restricted tickets with passengers already added, it also
        // swaps the age list: three classes for men or women, and only child and infant for
        // under-six. A gender the ticket type does not allow is refused with a toast, and the
        // spinner returns to position 0, which matches no case and leaves passengerSex at its
        // earlier value.
        sexSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 1:
                        if (isGenderRestricted && ((ReserveTrain) getActivity()).getPassengerCount() != 0) {
                            String[] ageM = new String[]{getActivity().getString(R.string.age_adl),
                                    getActivity().getString(R.string.age_chd),
                                    getActivity().getString(R.string.age_inf)};
                            ArrayAdapter<String> age = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, ageM);
                            age.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            ageSpinner.setAdapter(age);
                        }
                        // Men are accepted only on family or men tickets, so a train-woman ticket,
                        // or one naming neither, refuses position 1.
                        if (ticketType.contains("train-family") ||
                                ticketType.contains("train-men")) {
                            passengerSex = Traveler.Gender.MALE;
                        } else {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.for_women), Toast.LENGTH_LONG).show();
                            sexSpinner.setSelection(0);
                        }
                        break;
                    case 2:
                        if (isGenderRestricted && ((ReserveTrain) getActivity()).getPassengerCount() != 0) {
                            String[] ageF = new String[]{getActivity().getString(R.string.age_adl),
                                    getActivity().getString(R.string.age_chd),
                                    getActivity().getString(R.string.age_inf)};
                            ArrayAdapter<String> age = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, ageF);
                            age.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            ageSpinner.setAdapter(age);
                        }
                        if (ticketType.contains("train-family") ||
                                ticketType.contains("train-woman")) {
                            passengerSex = Traveler.Gender.FEMALE;
                        } else {
                            Toast.makeText(getActivity(), R.string.for_men, Toast.LENGTH_LONG).show();
                            sexSpinner.setSelection(0);
                        }
                        break;
                    case 3:
                        if (isGenderRestricted && ((ReserveTrain) getActivity()).getPassengerCount() != 0) {
                            String[] ageD = new String[]{getActivity().getString(R.string.age_chd),
                                    getActivity().getString(R.string.age_inf)};
                            ArrayAdapter<String> age = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, ageD);
                            age.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            ageSpinner.setAdapter(age);
                        }
                        // Under-six is accepted on any ticket type.
                        passengerSex = Traveler.Gender.UNDER_SIX;
                        break;
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });
        // The root view is passed so the handler can hide the keyboard after Save.
        saveButton.setOnClickListener(createSaveClickListener(rootView));
        // Shows an inline error on every focus change, gained or lost, while the trimmed code is
        // shorter than 10 characters. This is separate from the label that validateNationalCode
        // sets.
        nationalCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (nationalCodeInput.getText().toString().trim().length() < 10) {
                    nationalCodeInput.setError(getActivity().getString(R.string.national_code_ten_chars));
                } else {
                    nationalCodeInput.setError(null);
                }
            }
        });
        return rootView;
    }
}

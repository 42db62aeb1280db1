/*
 * Drives a hotel passenger form in which each PassengerEntry row is bound in one of three modes,
 * all inflated from passenger_item_hotel with the expanded and collapsed sections switched by
 * visibility. ADD shows only the form, EDIT shows the form and the summary, and any other mode
 * shows only the summary with an edit button. Text watchers and spinner listeners created on each
 * bind write input straight into the bound entry, unless its view type is COLLAPSED. The edit
 * button puts an entry in EDIT and rebinds it. The accept button validates the inputs, collapses
 * the entry, rebinds it and calls OnPassengersSavedListener.onSaved. Entries keyed "chd" also get
 * a birthday from a picker dialog, checked against a stored check-in time.
 */
package ir.lanririx.lanririx.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.datepicker.BirthDatePickerDialog;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.AgeLabels;
import ir.lanririx.lanririx.model.PassengerEntry;
import ir.lanririx.lanririx.model.status.Gender;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PassengerHotelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference as passed in; the listeners below change its entries in place.
     */
    private ArrayList<PassengerEntry> passengers;

    private PassengerHotelAdapter.OnPassengersSavedListener listener;
    /**
     * Must be an AppCompatActivity, because the date picker casts it to get the support fragment
     * manager. It is also the source of strings, toasts and preferences.
     */
    private Activity activity;

    public PassengerHotelAdapter(Activity activity, ArrayList<PassengerEntry> passengers, PassengerHotelAdapter.OnPassengersSavedListener listener) {
        this.passengers = passengers;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves all three holder kinds; each bind decides which of its sections is
        // visible.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.passenger_item_hotel, parent, false);
        if (viewType == PassengerEntry.EditMode.ADD.getCode())
            return new AddViewHolder(view);
        else if (viewType == PassengerEntry.EditMode.EDIT.getCode())
            return new EditViewHolder(view);
        else
            return new CollapsedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's adapter position drives the entry lookup, the index label and the save
        // listener. The collapsed branch instead passes the bind argument position to the edit
        // listener.
        final int pos = holder.getAdapterPosition();
        if (pos != RecyclerView.NO_POSITION) {
            final PassengerEntry passenger = passengers.get(pos);
            if (holder instanceof AddViewHolder) {
                Log.i("PassengerHotelAdapter", "onBindViewHolder -----> AddViewHolder - pos: " + pos + " - passenger's name: " + passenger.getFullName());
                AddViewHolder addHolder = (AddViewHolder) holder;
                addHolder.expandedLayout.setVisibility(View.VISIBLE);
                addHolder.collapsedLayout.setVisibility(View.GONE);
                // The index label counts from one, so position 0 shows 1.
                addHolder.indexText.setText(String.valueOf(pos + 1));
                addHolder.ageRangeText.setText(AgeLabels.getAgeLabel(addHolder.ageRangeText.getContext(), passenger.getKey()));
                // The watchers are attached before the fields are cleared below, so each
                // setText("") passes through them and also empties the entry's fullName,
                // ticketClass, ticketNumber and subtitle.
                replaceTextWatcher(addHolder.firstNameInput, createFirstNameWatcher(passenger));
                replaceTextWatcher(addHolder.lastNameInput, createLastNameWatcher(passenger));
                replaceTextWatcher(addHolder.codeInput, createCodeWatcher(passenger));
                replaceTextWatcher(addHolder.birthdayText, createBirthdayWatcher(passenger));
                addHolder.nationalitySpinner.setOnItemSelectedListener(createIdTypeSelectedListener(passenger, addHolder.codeTitle, addHolder.codeInput));
                addHolder.genderSpinner.setOnItemSelectedListener(createGenderSelectedListener(passenger));
                // Preselects nationality index 73, which the ID-type listener treats as national
                // code. Gender is set by its code, so UNSPECIFIED's code must also be its spinner
                // index.
                addHolder.nationalitySpinner.setSelection(73);
                addHolder.genderSpinner.setSelection(Gender.UNSPECIFIED.getCode());
                addHolder.firstNameInput.setText("");
                addHolder.lastNameInput.setText("");
                addHolder.codeInput.setText("");
                addHolder.birthdayText.setText("");
                // The save listener captures this bind's position and this holder's inputs and
                // titles.
                addHolder.acceptButton.setOnClickListener(createSaveClickListener(pos, addHolder.firstNameInput, addHolder.firstNameTitle, addHolder.lastNameInput, addHolder.lastNameTitle, addHolder.codeInput));
                // Only entries keyed "chd" make the birthday section visible and wire the date
                // picker to it.
                if (passenger.getKey().equals("chd")) {
                    addHolder.birthdayLayout.setVisibility(View.VISIBLE);
                    addHolder.birthdayText.setText("");
                    addHolder.birthdayText.setOnClickListener(createDatePickerListener(activity, holder, passenger));
                }
            } else if (holder instanceof EditViewHolder) {
                Log.i("PassengerHotelAdapter", "onBindViewHolder -----> EditViewHolder - pos: " + pos + " - passenger's name: " + passenger.getFullName());
                EditViewHolder editHolder = (EditViewHolder) holder;
                editHolder.expandedLayout.setVisibility(View.VISIBLE);
                // Edit mode shows both sections and hides the edit button with INVISIBLE, so the
                // button keeps its space.
                editHolder.collapsedLayout.setVisibility(View.VISIBLE);
                editHolder.editButton.setVisibility(View.INVISIBLE);
                editHolder.indexText.setText(String.valueOf(pos + 1));
                editHolder.ageRangeText.setText(AgeLabels.getAgeLabel(editHolder.ageRangeText.getContext(), passenger.getKey()));
                replaceTextWatcher(editHolder.firstNameInput, createFirstNameWatcher(passenger));
                replaceTextWatcher(editHolder.lastNameInput, createLastNameWatcher(passenger));
                replaceTextWatcher(editHolder.codeInput, createCodeWatcher(passenger));
                TextWatcher birthdayWatcher = createBirthdayWatcher(passenger);
                replaceTextWatcher(editHolder.birthdayText, birthdayWatcher);
                editHolder.nationalitySpinner.setOnItemSelectedListener(createIdTypeSelectedListener(passenger, editHolder.codeTitle, editHolder.codeInput));
                editHolder.genderSpinner.setOnItemSelectedListener(createGenderSelectedListener(passenger));
                // Edit mode restores the spinners from the entry: getNationality picks the nationality
                // and the passenger status code picks the gender. The gender code must match the
                // spinner index.
                editHolder.nationalitySpinner.setSelection(passenger.getNationality());
                editHolder.genderSpinner.setSelection(passenger.getPassengerStatus().getCode());
                // The stored values pass back through the watchers just attached, so each field is
                // written onto itself with the same value.
                editHolder.firstNameInput.setText(passenger.getFullName());
                editHolder.lastNameInput.setText(passenger.getTicketClass());
                editHolder.codeInput.setText(passenger.getTicketNumber());
                // The summary line is the full name and the ticket class joined by a space, the
                // same as in the collapsed branch.
                editHolder.nameText.setText(String.format("%s %s", passenger.getFullName(), passenger.getTicketClass()));
                // Only nationality 73 shows the flag_iran drawable; any other value clears the
                // icon with a transparent color.
                if (passenger.getNationality() == 73) {
                    editHolder.flagIcon.setImageResource(R.drawable.flag_iran);
                } else {
                    editHolder.flagIcon.setImageResource(android.R.color.transparent);
                }
                editHolder.genderIcon.setImageResource(getIconResource(passenger));
                editHolder.codeText.setText(passenger.getTicketNumber());
                editHolder.acceptButton.setOnClickListener(createSaveClickListener(pos, editHolder.firstNameInput, editHolder.firstNameTitle, editHolder.lastNameInput, editHolder.lastNameTitle, editHolder.codeInput));
                if (passenger.getKey().equals("chd")) {
                    editHolder.birthdayLayout.setVisibility(View.VISIBLE);
                    // The watcher is removed while getRemark's display date is set. Otherwise that
                    // string would overwrite subtitle, which holds the yyyy-MM-dd form written by
                    // the picker.
                    editHolder.birthdayText.removeTextChangedListener(birthdayWatcher);
                    editHolder.birthdayText.setText(passenger.getRemark());
                    editHolder.birthdayText.addTextChangedListener(birthdayWatcher);
                    editHolder.birthdayText.setOnClickListener(createDatePickerListener(activity, holder, passenger));
                }
            } else {
                Log.i("PassengerHotelAdapter", "onBindViewHolder -----> CollapsedViewHolder - pos: " + pos + " - passenger's name: " + passenger.getFullName());
                CollapsedViewHolder collapsedHolder = (CollapsedViewHolder) holder;
                collapsedHolder.expandedLayout.setVisibility(View.GONE);
                collapsedHolder.collapsedLayout.setVisibility(View.VISIBLE);
                collapsedHolder.editButton.setVisibility(View.VISIBLE);
                collapsedHolder.nameText.setText(String.format("%s %s", passenger.getFullName(), passenger.getTicketClass()));
                collapsedHolder.codeText.setText(passenger.getTicketNumber());
                if (passenger.getNationality() == 73) {
                    collapsedHolder.flagIcon.setImageResource(R.drawable.flag_iran);
                } else {
                    collapsedHolder.flagIcon.setImageResource(android.R.color.transparent);
                }
                collapsedHolder.genderIcon.setImageResource(getIconResource(passenger));
                // Uses the bind argument position, which is fixed when this row was last bound.
                collapsedHolder.editButton.setOnClickListener(createEditClickListener(position));
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // getViewType must not be null; its code selects the holder kind in onCreateViewHolder.
        return passengers.get(position).getViewType().getCode();
    }

    @Override
    public int getItemCount() {
        return passengers.size();
    }

    /**
     * Keeps at most one adapter watcher per view. The last watcher added is stored in a tag keyed
     * by R.id.et_first_name and removed on the next bind, so a recycled view stops writing into
     * its previous entry.
     */
    private static void replaceTextWatcher(TextView view, TextWatcher watcher) {
        Object old = view.getTag(R.id.et_first_name);
        if (old instanceof TextWatcher) view.removeTextChangedListener((TextWatcher) old);
        view.addTextChangedListener(watcher);
        view.setTag(R.id.et_first_name, watcher);
    }

    /**
     * For MALE, key "chd" gives the boy icon and any other key gives the man icon. Other genders
     * get the girl icon for "chd" and the woman icon for "adl". Any other key, for example a
     * FEMALE entry keyed "inf", falls through to the man icon. A null key throws here, because a
     * switch on a null String throws NullPointerException.
     */
    private int getIconResource(PassengerEntry entry) {
        if (entry.getPassengerStatus() == Gender.MALE)
            if ("chd".equals(entry.getKey()))
                return R.drawable.ic_child_boy;
            else
                return R.drawable.ic_adult_man;
        else {
            switch (entry.getKey()) {
                case "chd":
                    return R.drawable.ic_child_girl;
                case "adl":
                    return R.drawable.ic_adult_woman;
            }
        }

        return R.drawable.ic_adult_man;
    }

    private android.widget.AdapterView.OnItemSelectedListener createIdTypeSelectedListener(final PassengerEntry entry, final TextView codeTitle, final EditText codeInput) {
        return new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Selections made while the entry is COLLAPSED leave the entry and the code field
                // untouched.
                if (entry.getViewType() == PassengerEntry.EditMode.COLLAPSED) return;
                entry.setViewType(position);
                // national code
                if (position == 73) {
                    codeTitle.setText(R.string.national_code);
                    AppUtils.setMaxLength(codeInput, 10);

                } else {
                    codeTitle.setText(R.string.passport_number);
                    AppUtils.setMaxLength(codeInput, 100);
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                entry.setViewType(73);
            }
        };
    }

    private android.widget.AdapterView.OnItemSelectedListener createGenderSelectedListener(final PassengerEntry entry) {
        return new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                if (entry.getViewType() == PassengerEntry.EditMode.COLLAPSED) return;
                // Spinner indexes map to Gender constants in declaration order. An index at or
                // past Gender.values().length throws ArrayIndexOutOfBoundsException.
                entry.setPassengerStatus(Gender.values()[position]);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                entry.setPassengerStatus(Gender.UNSPECIFIED);
            }
        };
    }

    /**
     * The first-name input is stored in the entry's fullName, which edit mode reads back into the
     * same input.
     */
    private TextWatcher createFirstNameWatcher(final PassengerEntry entry) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (entry.getViewType() == PassengerEntry.EditMode.COLLAPSED) return;
                entry.setFullName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * The last-name input is stored in ticketClass, which edit mode reads back and the summary
     * shows after the full name.
     */
    private TextWatcher createLastNameWatcher(final PassengerEntry entry) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (entry.getViewType() == PassengerEntry.EditMode.COLLAPSED) return;
                entry.setTicketClass(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * The identifier input is stored in ticketNumber, whether it is a national code or a passport
     * number, and the summary shows it as codeText.
     */
    private TextWatcher createCodeWatcher(final PassengerEntry entry) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (entry.getViewType() == PassengerEntry.EditMode.COLLAPSED) return;
                entry.setTicketNumber(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Birthday text goes into subtitle. When a date is picked, the picker then writes subtitle
     * itself, so its yyyy-MM-dd form replaces the display text this watcher stored.
     */
    private TextWatcher createBirthdayWatcher(final PassengerEntry entry) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (entry.getViewType() == PassengerEntry.EditMode.COLLAPSED) return;
                entry.setSubtitle(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    private Button.OnClickListener createEditClickListener(final int position) {
        return new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this entry is put in EDIT before notifyItemChanged rebinds its row; other
                // open rows are not collapsed, so several can be edited at once.
                passengers.get(position).setEditMode(PassengerEntry.EditMode.EDIT);
                notifyItemChanged(position);
            }
        };
    }

    private Button.OnClickListener createSaveClickListener(final int position, final EditText firstNameInput, final TextView firstNameTitle, final EditText lastNameInput, final TextView lastNameTitle, final EditText codeInput) {
        return new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = firstNameInput.getText().toString();
                String lastName = lastNameInput.getText().toString();
                // The checks run in order and stop at the first failure, so each tap shows only
                // one error or toast: first name, last name, gender, nationality, then identifier.
                if (validateRequiredField(firstNameInput, firstNameTitle, firstName) &&
                        validateRequiredField(lastNameInput, lastNameTitle, lastName)
                ) {
                    final PassengerEntry entry = passengers.get(position);
                    // getNationality decides which identifier check applies: 73 means national
                    // code and 0 means nothing was chosen.
                    final int idType = entry.getNationality();
                    if (isGenderSelected(entry.getPassengerStatus()) &&
                            isNationalitySelected(idType) &&
                            validateIdentifier(idType, codeInput)) {
                        // From here on, the watchers and spinner listeners ignore further changes
                        // to this entry.
                        entry.setEditMode(PassengerEntry.EditMode.COLLAPSED);
                        notifyItemChanged(position);
                        listener.onSaved();
                    }
                }
            }
        };
    }

    /**
     * Holds the last Calendar the picker delivered, shared by every row. It stays null until a
     * date is first picked.
     */
    private Calendar calendar = null;

    private android.view.View.OnClickListener createDatePickerListener(final Activity activity, final RecyclerView.ViewHolder holder, final PassengerEntry passenger) {
        return new android.view.View.OnClickListener() {

            private BirthDatePickerDialog.OnDateSetListener createDateSetListener(final TextView birthdayText) {
                return new BirthDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int requestId, Calendar c, int year, int month, int day) {
                        // Stored before validation, so a rejected date still becomes the next
                        // dialog's starting point.
                        calendar = c;
                        if (!validateBirthDate(c, birthdayText)) return;
                        // Locale.US keeps the digits ASCII; year 5, month 3 and day 7 give "5 / 03
                        // / 07".
                        String birthdayString = String.format(Locale.US, "%d / %02d / %02d", year, month, day);
                        // Only Add and Edit rows get this listener, so any other holder reaching
                        // this point is an EditViewHolder.
                        if (holder instanceof AddViewHolder) {
                            ((AddViewHolder) holder).birthdayText.setText(birthdayString);
                        } else {
                            ((EditViewHolder) holder).birthdayText.setText(birthdayString);
                        }
                        // Remark keeps the display text for edit mode to show again. Subtitle gets
                        // the picked instant, converted to seconds and formatted as yyyy-MM-dd.
                        passenger.setRemark(birthdayString);
                        passenger.setSubtitle(
                                AppUtils.formatTimestampWith(c.getTimeInMillis() / 1000, "yyyy-MM-dd")
                        );
                    }
                };
            }

            @Override
            public void onClick(View v) {
                BirthDatePickerDialog birthDatePickerDialog = BirthDatePickerDialog.newInstance(createDateSetListener((TextView) v), false);
                Typeface face = ResourcesCompat.getFont(activity, R.font.iransans_mobile_medium);
                birthDatePickerDialog.setTypeface(face);
                // The dialog opens on the last shared pick moved back one month, or on eight years
                // before now if nothing has been picked yet.
                Calendar c = Calendar.getInstance();
                if (calendar != null) {
                    c = calendar;
                    c.add(Calendar.MONTH, -1);
                } else
                    c.add(Calendar.YEAR, -8);
                birthDatePickerDialog.setDate(c);
                birthDatePickerDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
            }
        };
    }

    private boolean validateBirthDate(Calendar calendar, final TextView birthdayText) {
        // The month is taken one lower and the day one higher. For example, MONTH 6 and
        // DAY_OF_MONTH 10 build a GregorianCalendar with month index 5 and day 11, at local
        // midnight.
        GregorianCalendar cal = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, calendar.get((Calendar.DAY_OF_MONTH)) + 1);
        long timestamp = cal.getTimeInMillis();
        // The check-in instant is read from preferences under hotel_checkin_calendar and compared
        // in milliseconds.
        long checkinTimestamp = AppUtils.getLongPrefDefault(activity, "hotel_checkin_calendar");
        // 378683424000 ms is twelve years
        if (((timestamp + 378683424000L) < checkinTimestamp) ||
                (timestamp > checkinTimestamp) ||
                (System.currentTimeMillis() < timestamp)) {
            // The birth time is rejected if it is more than twelve years before check-in, after
            // check-in, or in the future. The error appears both on the field and as a toast.
            birthdayText.setError(activity.getString(R.string.hotel_birthday_error));
            Toast.makeText(activity, R.string.hotel_birthday_error, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private boolean isGenderSelected(Gender gender) {
        if (gender == Gender.UNSPECIFIED) {
            Toast.makeText(activity, R.string.error_gender, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Nationality 73 needs a valid national code; any other value that reaches this check needs
     * only a non-blank passport number.
     */
    private boolean validateIdentifier(int passType, EditText codeInput) {
        if (isNationalIdType(passType))
            return isValidNationalCode(codeInput);// national code
        return validatePassportNumber(codeInput);// passport

    }

    private boolean isNationalitySelected(int passType) {
        if (passType == 0) {
            Toast.makeText(activity, R.string.error_nationality, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Length is counted on the raw text without trimming, so "a" fails as too short while " a"
     * passes. Each message starts with the field's title text.
     */
    private boolean validateRequiredField(EditText fieldInput, TextView titleTextView, String input) {
        if (input.isEmpty()) {
            fieldInput.setError(String.format("%s%s", titleTextView.getText().toString(), activity.getString(R.string.enter_field)));
            return false;
        } else if (input.length() < 2) {
            fieldInput.setError(String.format("%s%s", titleTextView.getText().toString(), activity.getString(R.string.can_not_be_too_short)));
            return false;
        }
        return true;
    }


    /**
     * Called once per successful save, after the entry has been collapsed and its row rebound.
     */
    public interface OnPassengersSavedListener {
        void onSaved();
    }

    // validation

    private boolean isNationalIdType(int idType) {
        return (idType == 73);
    }

    /**
     * A national code needs exactly 10 characters. The first nine digits, weighted 10 down to 2,
     * are summed and s is that sum mod 11. The tenth digit must equal s when s is below 2, and 11
     * - s otherwise. For example, 100000000 sums to 10, so s is 10 and the code must end in 1:
     * 1000000001.
     */
    private boolean isValidNationalCode(EditText codeInput) {
        String nationalCode = codeInput.getText().toString();
        if (nationalCode.isEmpty()) {
            codeInput.setError(activity.getString(R.string.enter_national_code));
            return false;
        }
        if (nationalCode.length() != 10) {
            codeInput.setError(activity.getString(R.string.national_code_ten_chars));
            return false;
        }
        int chk = 0, s = 0;
        for (int i = 0; i < 9; i++) chk += Character.getNumericValue(nationalCode.charAt(i)) * (10 - i);
        s = chk % 11;
        chk = s < 2 ? s : 11 - s;
        if (Character.getNumericValue(nationalCode.charAt(9)) != chk) {
            codeInput.setError(activity.getString(R.string.national_code_not_valid));
            return false;
        }
        return true;
    }

    private boolean validatePassportNumber(EditText codeInput) {
        // Trimmed first, so input made only of whitespace counts as empty.
        String passportNumber = codeInput.getText().toString().trim();
        if (passportNumber.isEmpty()) {
            codeInput.setError(activity.getString(R.string.enter_passport_number));
            return false;
        }
        return true;
    }

    /**
     * Holds only the summary views; its edit button starts editing the row.
     */
    private static class CollapsedViewHolder extends RecyclerView.ViewHolder {
        private ImageView genderIcon;
        private ImageView flagIcon;
        private TextView nameText;
        private TextView codeText;
        private Button editButton;

        private ConstraintLayout expandedLayout, collapsedLayout;

        CollapsedViewHolder(View view) {
            super(view);
            genderIcon = view.findViewById(R.id.iv_gender);
            flagIcon = view.findViewById(R.id.iv_flag);
            nameText = view.findViewById(R.id.tv_name);
            codeText = view.findViewById(R.id.tv_code);
            editButton = view.findViewById(R.id.btn_edit);
            expandedLayout = view.findViewById(R.id.layout_expanded);
            collapsedLayout = view.findViewById(R.id.layout_collapsed);
        }
    }

    /**
     * Holds both the summary and the form views, since edit mode shows both sections.
     */
    private static class EditViewHolder extends RecyclerView.ViewHolder {
        private TextView indexText;
        private ImageView flagIcon;
        private ImageView genderIcon;
        private TextView codeText;
        private TextView codeTitle;
        private TextView nameText;
        private TextView firstNameTitle;
        private TextView lastNameTitle;

        private Button acceptButton;
        private Button editButton;
        private Spinner nationalitySpinner;
        private Spinner genderSpinner;
        private EditText firstNameInput;
        private EditText lastNameInput;
        private EditText codeInput;
        private TextView birthdayText;
        private TextView ageRangeText;

        private ConstraintLayout expandedLayout, collapsedLayout, birthdayLayout;

        EditViewHolder(View view) {
            super(view);
            firstNameTitle = view.findViewById(R.id.tv_title_first_name);
            lastNameTitle = view.findViewById(R.id.tv_title_last_name);
            genderIcon = view.findViewById(R.id.iv_gender);
            flagIcon = view.findViewById(R.id.iv_flag);
            nameText = view.findViewById(R.id.tv_name);
            codeText = view.findViewById(R.id.tv_code);
            codeTitle = view.findViewById(R.id.tv_title_code);
            indexText = view.findViewById(R.id.tv_index);

            // buttons
            editButton = view.findViewById(R.id.btn_edit);
            acceptButton = view.findViewById(R.id.btn_accept);

            // spinners
            nationalitySpinner = view.findViewById(R.id.sp_nationality);
            genderSpinner = view.findViewById(R.id.sp_gender);

            // info text views
            ageRangeText = view.findViewById(R.id.tv_age_range);

            // inputs
            firstNameInput = view.findViewById(R.id.et_first_name);
            lastNameInput = view.findViewById(R.id.et_last_name);
            codeInput = view.findViewById(R.id.et_code);
            birthdayText = view.findViewById(R.id.tv_birthday);

            // layouts
            expandedLayout = view.findViewById(R.id.layout_expanded);
            collapsedLayout = view.findViewById(R.id.layout_collapsed);
            birthdayLayout = view.findViewById(R.id.layout_birthday);
        }
    }

    /**
     * Holds only the form views, since an added row shows no summary.
     */
    private static class AddViewHolder extends RecyclerView.ViewHolder {
        private TextView indexText;
        private TextView codeTitle;
        private TextView firstNameTitle;
        private TextView lastNameTitle;

        private Spinner nationalitySpinner;
        private Spinner genderSpinner;
        private EditText firstNameInput;
        private EditText lastNameInput;
        private EditText codeInput;
        private TextView birthdayText;
        private TextView ageRangeText;

        private Button acceptButton;

        private ConstraintLayout expandedLayout, collapsedLayout, birthdayLayout;

        private AddViewHolder(View view) {
            super(view);
            firstNameTitle = view.findViewById(R.id.tv_title_first_name);
            lastNameTitle = view.findViewById(R.id.tv_title_last_name);
            nationalitySpinner = view.findViewById(R.id.sp_nationality);
            genderSpinner = view.findViewById(R.id.sp_gender);
            ageRangeText = view.findViewById(R.id.tv_age_range);
            codeTitle = view.findViewById(R.id.tv_title_code);
            indexText = view.findViewById(R.id.tv_index);

            // inputs
            firstNameInput = view.findViewById(R.id.et_first_name);
            lastNameInput = view.findViewById(R.id.et_last_name);
            codeInput = view.findViewById(R.id.et_code);
            birthdayText = view.findViewById(R.id.tv_birthday);
            acceptButton = view.findViewById(R.id.btn_accept);

            // layouts
            expandedLayout = view.findViewById(R.id.layout_expanded);
            collapsedLayout = view.findViewById(R.id.layout_collapsed);
            birthdayLayout = view.findViewById(R.id.layout_birthday);
        }
    }
}

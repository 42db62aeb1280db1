/*
 * Shows a dialog that captures one spoken phrase with Android's SpeechRecognizer, picks out up to
 * two cities, a day and a month from the recognized text, and shows them for the user to confirm.
 * onCreate reads the layout id, and onCreateView inflates that layout, binds the views and builds
 * the recognizer and its intent. A mic click starts listening, and the RecognitionListener's
 * onResults or onError then updates the shared fields (cities, originCity, destinationCity,
 * hasError, dateRecognized) and the views. Confirm passes the parsed values to the ConfirmListener
 * given through setResultListener and dismisses, cancel only dismisses, and onDestroyView releases
 * the recognizer.
 */
package ir.lanririx.lanririx.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.datepicker2.DateSelector;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.helper.ConfirmListener;

public class VoiceDialogFragment extends DialogFragment {

    private TextView micText, dateTitle, dateValue, originTitle, originValue,
            destinationValue, destinationTitle;

    private ImageView micIcon;

    private Button confirmButton;
    private Button cancelButton;
    private View micBack;

    /**
     * Both are view backgrounds cast in onCreateView; onError calls startTransition on them and
     * the next mic click calls reverseTransition, so they toggle between the normal and the error
     * look.
     */
    private TransitionDrawable backTransition;
    private TransitionDrawable micTransition;
    private SpeechRecognizer speechRecognizer;
    private Intent recognizerIntent;

    private ConfirmListener resultListener;

    /**
     * Holds the codes of the first and second recognized cities: slot 0 is origin and slot 1 is
     * destination. onResults fills it by index, and the mic click resets the name fields below but
     * not this array.
     */
    private String[] cities = new String[2];
    /**
     * Display names for the recognized cities, used for the views and for the same-city check; a
     * mic click resets them to null only when no error is pending.
     */
    private String originCity = null, destinationCity = null;

    private boolean hasError = false;
    private boolean dateRecognized = false;
    private int layoutResId;


    /**
     * Must run right after inflation, because onCreateView reads the backgrounds of micIcon and
     * micBack straight after this call.
     */
    private void bindViews(View view){
        micText = view.findViewById(R.id.tv_mic);
        dateTitle = view.findViewById(R.id.tv_date_title);
        dateValue = view.findViewById(R.id.tv_date_value);
        originTitle = view.findViewById(R.id.tv_origin_title);
        originValue = view.findViewById(R.id.tv_origin_value);
        destinationValue = view.findViewById(R.id.tv_destination_value);
        destinationTitle = view.findViewById(R.id.tv_destination_title);
        micIcon = view.findViewById(R.id.iv_mic);
        micBack = view.findViewById(R.id.mic_back);
        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_cancel);
    }

    /**
     * onCreate falls back to fragment_voice_dialog_blue when this key is missing.
     */
    public static VoiceDialogFragment newInstance(int layoutResId){
        VoiceDialogFragment voiceDialogFragment = new VoiceDialogFragment();
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate exactly, including its spelling.
        args.putInt("layousResId",layoutResId);
        voiceDialogFragment.setArguments(args);
        return voiceDialogFragment;
    }

    /**
     * Needs speechRecognizer and recognizerIntent from onCreateView; the 1.3x, 500 ms grow of
     * micBack is undone in onEndOfSpeech by a 400 ms return to 1.0.
     */
    private void startListening(){
        speechRecognizer.startListening(recognizerIntent);
        micBack.animate().scaleX(1.3f).scaleY(1.3f).setDuration(500).start();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every onResume call so the window setup is reapplied each time.
        AppUtils.setDialogWidth(getContext(),getDialog());
    }

    @Override
    public void onDestroyView() {
        // Setting the field to null after destroy means a later onDestroyView skips the call.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments, layoutResId stays 0.
        if (getArguments()!=null)
            layoutResId = getArguments().getInt("layousResId",R.layout.fragment_voice_dialog_blue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is made transparent, not cancelable by an outside touch, and full-screen
        // before the content is inflated.
        AppUtils.makeDialogTransparent(getDialog());
        if (getDialog()!=null && getDialog().getWindow()!=null){
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        final View view = inflater.inflate(layoutResId, container, false);

        bindViews(view);

        // These casts assume the layout gives both views TransitionDrawable backgrounds; any other
        // drawable throws ClassCastException here.
        micTransition = (TransitionDrawable) micIcon.getBackground();
        backTransition = (TransitionDrawable) micBack.getBackground();

        // With no context, no recognizer is built and the mic gets no click listener, so tapping
        // it does nothing.
        if (getContext() != null){

            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
            speechRecognizer.setRecognitionListener(createRecognitionListener());

            recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Asks for recognition in the "fa_IR" language tag.
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa_IR");
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getContext().getPackageName());

            micIcon.setOnClickListener(createMicClickListener());

        }

        return view;
    }

    private View.OnClickListener createMicClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listening starts first. On a clean state the previous parse is cleared; after an
                // error the red text and background transitions are reversed instead, and the
                // earlier city and date fields stay as they were.
                startListening();
                if (!hasError){
                    originCity = null;
                    destinationCity = null;
                    dateRecognized = false;
                }else {
                    micText.setTextColor(getResources().getColor(R.color.black_text));
                    micTransition.reverseTransition(200);
                    backTransition.reverseTransition(200);
                    hasError = false;
                }
            }
        };
    }

    private RecognitionListener createRecognitionListener(){
        return new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                Log.i("VoiceDialog", "onReadyForSpeech -----> ");
            }

            @Override
            public void onBeginningOfSpeech() {
                Log.i("VoiceDialog", "onBeginningOfSpeech -----> ");
            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }

            @Override
            public void onBufferReceived(byte[] buffer) {
                Log.i("VoiceDialog", "onBufferReceived -----> ");
            }

            @Override
            public void onEndOfSpeech() {
                Log.i("VoiceDialog", "onEndOfSpeech -----> ");
                // Returns micBack to normal size once speech ends, matching the grow in
                // startListening.
                micBack.animate().scaleX(1.0f).scaleY(1.0f).setDuration(400).start();
            }

            @Override
            public void onError(int error) {
                // Also called directly by onResults with ERROR_NO_MATCH when no usable city pair
                // is found, so both paths give the same "try again" state.
                Log.i("VoiceDialog", "onError -----> "+error);
                // Stays true until the next mic click undoes the error colours.
                hasError = true;
                micTransition.startTransition(200);
                backTransition.startTransition(200);
                micText.setText(R.string.voice_try_again);
                if (getContext() != null)
                    micText.setTextColor(getContext().getResources().getColor(R.color.red_error));
            }

            @Override
            public void onResults(Bundle results) {
                if (getContext() != null){

                    // A month's number is its position in this array plus one, for example index 0
                    // gives 1. Words matched against days are passed to Integer.parseInt, so every
                    // entry there must be numeric.
                    List<String> months = new ArrayList<>(Arrays.asList(getContext().getResources().getStringArray(R.array.months)));
                    String[] days = getContext().getResources().getStringArray(R.array.days);

                    int sysMonth = AppUtils.getCurrentMonth();
                    int sysDay = AppUtils.getCurrentDay();

                    ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    if (data != null){

                        // Only the top hypothesis is parsed; the other alternatives are ignored.
                        String voiceText = data.get(0);
                        Log.i("VoiceDialog", "Voice Text -----> "+voiceText);
                        String trimmedStr = AppUtils.trimVoiceText(getContext(),voiceText);
                        Log.i("VoiceDialog", "trimmedStr -----> "+trimmedStr);

                        // One fixed phrase is swapped for the abbreviation returned for the code
                        // IKA before the text is split on spaces.
                        trimmedStr = trimmedStr.replaceAll("\u0641\u0631\u0648\u062f\u06af\u0627\u0647\u0627\u0645\u0627\u0645\u062e\u0645\u06cc\u0646\u06cc",AppUtils.getCityAbbreviation(getContext(),"IKA"));

                        String[] voiceWords = trimmedStr.split(" ");
                        String month = null, day = null, monthNumber = null;
                        int i = 0;
                        int monthInt = -1, dayInt = -1;

                        // Each word is tested as a city, then a day, then a month. After two
                        // cities are found, any further city word falls through to the day and
                        // month tests, and a later day or month word overwrites an earlier one.
                        for (String word: voiceWords){

                            String cityCode;

                            if (word.equals("IMAM_KHOMEINI_AIRPORT")) {
                                cityCode = "IKA";
                            } else
                                cityCode = AppUtils.findKeyByValue(getContext().getSharedPreferences("key_cities_full", Context.MODE_PRIVATE), word.replaceAll("\u0622", "\u0627"));

                            // the first two recognized cities are origin and destination
                            if (cityCode != null && i<2){
                                // The two fixed substitutions change only the display name; the
                                // code stored in cities comes from the lookup on the original
                                // word.
                                String cityName = word.replaceAll("\u062e\u0631\u0645\u0622\u0628\u0627\u062f","\u062e\u0631\u0645 \u0622\u0628\u0627\u062f").replaceAll("\u062a\u0631\u0628\u062a\u062d\u06cc\u062f\u0631\u06cc\u0647","\u062a\u0631\u0628\u062a \u062d\u06cc\u062f\u0631\u06cc\u0647");

                                if (i == 0)
                                    originCity = cityName;
                                else if (i == 1)
                                    destinationCity = cityName;

                                cities[i] = cityCode;

                                i++;

                            }else if (Arrays.asList(days).contains(word)){

                                dayInt = Integer.parseInt(word);
                                day = AppUtils.padTwoDigits(dayInt);

                            }else if (months.contains(word)){

                                monthInt = months.indexOf(word)+1;
                                monthNumber = AppUtils.padTwoDigits(monthInt);
                                month = word;

                            }

                        }

                        // a date before today, or no recognized date, falls in next year
                        int year;
                        // Worked example with today as month 5, day 10: spoken 5/10 or any day of
                        // month 7 keeps the current year, while 5/9 or month 3 gives next year, as
                        // does a phrase missing either the day or the month.
                        if (monthInt == -1 || dayInt == -1)
                            year = AppUtils.getCurrentYear() + 1;
                        else if (monthInt > sysMonth)
                            year = AppUtils.getCurrentYear();
                        else if ((monthInt == sysMonth) && (dayInt >= sysDay))
                            year = AppUtils.getCurrentYear();
                        else
                            year = AppUtils.getCurrentYear() + 1;

                        Log.i("VoiceDialog", "Result -----> Src: "+cities[0]+" Dest: "+cities[1]+" Day: "
                                +day+" Month: "+monthNumber);

                        // A date counts as recognized only when both a day and a month were heard.
                        dateRecognized = day != null && monthNumber != null;

                        String dateType = null;
                        // Runs even when no date was recognized; on ParseException, dateType stays
                        // null.
                        try {
                            dateType = new DateSelector().getWeekDayName(year,monthInt,dayInt);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // A missing city, or the same city twice, is treated as no match. The
                        // views then keep their previous contents and only the error state is
                        // shown.
                        if (originCity == null || destinationCity == null || originCity.equals(destinationCity)){
                            onError(SpeechRecognizer.ERROR_NO_MATCH);
                        }else {
                            originTitle.setText(R.string.origin);
                            destinationTitle.setText(R.string.destination);
                            micText.setText(voiceText);
                            if (originCity.equals("IMAM_KHOMEINI_AIRPORT"))
                                originValue.setText(AppUtils.getCityAbbreviation(getContext(),"IKA"));
                            else
                                originValue.setText(originCity);

                            if (destinationCity.equals("IMAM_KHOMEINI_AIRPORT"))
                                destinationValue.setText(AppUtils.getCityAbbreviation(getContext(),"IKA"));
                            else
                                destinationValue.setText(destinationCity);

                            if (dateRecognized){
                                // Joins the week-day name, day number, month word and year for
                                // display.
                                dateValue.setText(String.format(new Locale("fa_IR"),"%s\u060c %d %s %d",dateType, dayInt, month, year));
                                dateTitle.setVisibility(View.VISIBLE);
                                dateValue.setVisibility(View.VISIBLE);
                            }else {
                                dateTitle.setVisibility(View.GONE);
                                dateValue.setVisibility(View.GONE);
                            }
                            confirmButton.setVisibility(View.VISIBLE);
                            cancelButton.setVisibility(View.VISIBLE);

                        }

                        // Both listeners are set on the error path too, replacing any from an
                        // earlier result.
                        confirmButton.setOnClickListener(createConfirmListener(dateRecognized, cities[0], cities[1], dateType, day, monthNumber, year));
                        cancelButton.setOnClickListener(createCancelListener());

                    }

                }
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                Log.i("VoiceDialog", "onPartialResults -----> ");
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
                Log.i("VoiceDialog", "onEvent -----> ");
            }
        };
    }

    /**
     * The city codes passed on are read from the cities field when the button is clicked; the date
     * values are the ones captured when the listener was built.
     */
    private View.OnClickListener createConfirmListener(final boolean dateHasRecognized, final String originCity, final String destinationCity, final String dateType, final String startDate, final String mm, final int year){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resultListener != null)
                    resultListener.onConfirm(dateHasRecognized, VoiceDialogFragment.this.cities[0], VoiceDialogFragment.this.cities[1], dateType, startDate, mm, year);
                // When the state is already saved, the dialog is not dismissed and stays open.
                if (!isStateSaved())
                    dismissAllowingStateLoss();
            }
        };
    }

    private View.OnClickListener createCancelListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isStateSaved())
                    dismissAllowingStateLoss();
            }
        };
    }

    /**
     * With no listener set, confirm only dismisses the dialog.
     */
    public void setResultListener(ConfirmListener resultListener){
        this.resultListener = resultListener;
    }
}

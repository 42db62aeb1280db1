/*
 * Shows a non-cancelable reservation progress dialog built from the fragment_loading_dialog
 * layout: a coloured circular progress bar, a message from a string resource and a countdown in
 * minutes and seconds. The factory stores colour, duration, message and banBack in arguments, and
 * onCreate reads them. onAttach keeps the host activity, and onCreateView styles the window before
 * setClick binds the views and starts the countdown. banBack decides whether back only shows a
 * wait-for-reserve toast, or whether a second press within two seconds dismisses the dialog and
 * finishes the host activity.
 */
package ir.lanririx.lanririx.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;

public class ReserveDialog extends DialogFragment {
    /**
     * When true, back cannot cancel. It stays true if the fragment has no arguments.
     */
    private boolean banBack = true;
    private long timeMillis;
    private int textResId;
    private int color;
    private TextView timerView;
    TextView messageView;
    /**
     * Host activity set in onAttach. It is needed before onCreateDialog builds the Dialog on it,
     * and the back handler finishes it.
     */
    Activity activity;
    /**
     * Marks that the is-reserving hint was shown. It resets after 2000 ms, so only a second press
     * inside that window cancels.
     */
    private boolean cancelHintShown = false;


    // factory
    public static ReserveDialog newInstance(int color, long timeMillis, int textResId, boolean banBack) {
        ReserveDialog frag = new ReserveDialog();
        Bundle args = new Bundle();
        args.putInt("color", color);
        args.putLong("time", timeMillis);
        args.putInt("text", textResId);
        args.putBoolean("banBack", banBack);
        frag.setArguments(args);
        return frag;
    }


    // count down timer
    private void startCountdown(long millisInFuture) {
        // Updates the text once per second from the remaining time. Example: 61000 ms is 61 s,
        // which gives minutes 1 and seconds 1, shown as 01':01". The empty onFinish leaves the
        // last tick's text on screen.
        new CountDownTimer(millisInFuture, 1000) {
            public void onTick(long millis) {
                int minutes = (int) (millis / 1000) / 60;
                int seconds = (int) ((millis / 1000) % 60);
                String min = String.valueOf(minutes);
                String sec = String.valueOf(seconds);
                if (seconds < 10) sec = "0" + sec;
                if (minutes < 10) min = "0" + min;
                String finalCountdownTime = min + "':" + sec + "\"";
                timerView.setText(finalCountdownTime);
            }

            public void onFinish() {
            }
        }.start();
    }

    // view helper
    private void setClick(View view) {
        timerView = view.findViewById(R.id.tv_timer);
        timerView.setTextColor(color);
        messageView = view.findViewById(R.id.tv_text);
        messageView.setText(textResId);
        ProgressBarCircular progressBar = view.findViewById(R.id.progress);
        progressBar.setBackgroundColor(color);
        startCountdown(timeMillis);


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(activity, getTheme()) {
            @Override
            public void onBackPressed() {

                // With banBack set, a press only shows the wait toast. Otherwise the first press
                // shows the reserving hint, and a press within the next two seconds dismisses the
                // dialog and finishes the host activity. dismiss is skipped once the state is
                // saved, since it would then throw.
                if (banBack) {
                    Toast.makeText(activity, R.string.have_to_wait_for_reserve, Toast.LENGTH_LONG).show(); // show have to wait toast
                } else if (!cancelHintShown) {
                    cancelHintShown = true;
                    Toast.makeText(activity, R.string.is_reserving, Toast.LENGTH_LONG).show(); // show is reserving toast
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cancelHintShown = false;
                        }
                    }, 2000);
                } else {
                    if (!isStateSaved()) {
                        dismiss();
                    }
                    activity.finish();
                }
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            activity = (Activity) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            color = getArguments().getInt("color");
            timeMillis = getArguments().getLong("time");
            textResId = getArguments().getInt("text");
            banBack = getArguments().getBoolean("banBack");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading_dialog, container, false);
        // Disables the default cancel on back and outside touch, so leaving goes only through the
        // overridden onBackPressed.
        setCancelable(false);
        try {
            // Transparent background with no dimming behind the dialog. Errors are printed and do
            // not stop the view from being built.
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setClick(view);
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }
}

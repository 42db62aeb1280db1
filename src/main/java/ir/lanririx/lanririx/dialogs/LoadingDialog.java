/*
 * Shows a non-cancelable loading dialog with a coloured circular progress bar, a message and a
 * minutes-and-seconds countdown. newInstance packs colour, duration, text resource and the
 * back-press policy into arguments, and onCreate unpacks them. onAttach keeps the host activity,
 * and onCreateView styles the window, then calls setClick, which binds the views and starts the
 * timer. banBack decides what back does: either it only shows a wait toast, or a second press
 * dismisses the dialog and finishes the host activity.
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

public class LoadingDialog extends DialogFragment {
    /**
     * When true, back cannot cancel. It stays true when no arguments were given.
     */
    private boolean banBack = true;
    private long timeMillis;
    private int textResId;
    private int color;
    private TextView timerView;
    TextView messageView;
    /**
     * Host activity captured in onAttach. onCreateDialog builds the Dialog on it and the back
     * handler finishes it, so it must be set before onCreateDialog runs; the fragment lifecycle
     * guarantees that when the host is an Activity.
     */
    Activity activity;
    /**
     * Set by the first allowed back press and cleared 2000 ms later. A second press while it is
     * true cancels.
     */
    private boolean cancelHintShown = false;


    // factory
    public static LoadingDialog newInstance(int color, long timeMillis, int textResId, boolean banBack) {
        LoadingDialog frag = new LoadingDialog();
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
        // Ticks every second with the time remaining, shown as two-digit minutes and seconds.
        // Example: 125000 ms is 125 s, which gives minutes 2 and seconds 5, shown as 02':05".
        // Minutes above 99 keep all their digits. onFinish does nothing, so the text is not
        // updated when the time runs out.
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
                // shows the canceling toast and opens a two-second window. A second press inside
                // that window dismisses the dialog and always finishes the host activity; dismiss
                // is skipped if the state is already saved, since it would then throw.
                if (banBack) {
                    Toast.makeText(activity, R.string.have_to_wait_for_cancel, Toast.LENGTH_LONG).show(); // show have to wait toast
                } else if (!cancelHintShown) {
                    cancelHintShown = true;
                    Toast.makeText(activity, R.string.is_canceling, Toast.LENGTH_LONG).show(); // show is canceling toast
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
        // setCancelable(false) turns off the default cancel on back and on outside touch. The back
        // key still reaches the overridden onBackPressed.
        setCancelable(false);
        try {
            // Makes the window background transparent and removes the dimming behind it. Any
            // failure is printed and the view is still built.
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

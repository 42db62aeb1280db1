/*
 * Shows an exit prompt that asks whether the user is satisfied and ends in one of three ways:
 * rating the app in an installed store, writing a feedback email, or closing. onCreateView
 * inflates the layout and gives each button its own listener. The rate and not-satisfied listeners
 * also subscribe the device to a Firebase Messaging topic, so the answer is recorded as a topic
 * membership. Back presses go through handleBackPress, and so does the rate path when no store is
 * found; that method uses the backPressCount field so that two quick presses close the app. Every
 * closing path finishes the host activity, and all but the email path also end the process.
 */
package ir.lanririx.lanririx.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.FirebaseMessaging;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.AppUtils;

public class ExitDialog extends DialogFragment {

    /**
     * Kept as a field rather than a local because the not-satisfied listener hides it when
     * clicked. It is null until onCreateView runs.
     */
    Button yesButton;
    /**
     * Number of presses in the current two-second window. Only handleBackPress and the delayed
     * reset it posts read or write it.
     */
    int backPressCount = 0;

    /**
     * Finishes the host activity and then ends the process with exit code 0. Does nothing when the
     * fragment is no longer attached, because getActivity() is then null.
     */
    private void exitApp() {
        if (getActivity() != null) {
            getActivity().finish();
            System.exit(0);

        }
    }

    /**
     * The close button does the same finish-and-exit as exitApp, without subscribing to any topic
     * or saving a preference.
     */
    private View.OnClickListener createCloseListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().finish();
                    System.exit(0);
                }
            }
        };
    }

    // a second press within two seconds closes the app
    private void handleBackPress() {
        // Only the first press shows the hint toast. The counter is then raised, and a reset to 0
        // is posted 2000 ms later on the calling thread's looper; each press posts its own reset.
        // Example: presses at 0 s and 1.5 s give counts 1 and 2, so the second one exits. Presses
        // at 0 s and 2.5 s find the counter already reset, so the second counts as 1 and shows the
        // toast again.
        if (backPressCount == 0) {
            Toast.makeText(getActivity(),
                    R.string.click_again_to_exit, Toast.LENGTH_SHORT).show();

        }
        backPressCount++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressCount = 0;
            }
        }, 2000);
        // Exits only on exactly the second press. The reset posted above runs later on the looper,
        // so it cannot clear the count before this check.
        if (backPressCount == 2) {
            if (getActivity() != null) {
                getActivity().finish();
                System.exit(0);
            }
        }
    }

    /**
     * Plain factory; the dialog reads nothing from an arguments Bundle.
     */
    public static ExitDialog newInstance() {
        return new ExitDialog();
    }

    /**
     * Switches the dialog into feedback mode. It subscribes to the "dissatisfied" topic, replaces
     * the message with the email prompt, hides both answer buttons and reveals the send button,
     * whose own listener sends the email. The views are passed in because they are locals of
     * onCreateView.
     */
    private View.OnClickListener createNotSatisfiedListener(final Button button2,
                                                            final TextView tvMessage,
                                                            final Button sendButton) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseMessaging.getInstance().subscribeToTopic("dissatisfied");
                tvMessage.setText(R.string.exit_message_email);
                button2.setVisibility(View.GONE);
                ExitDialog.this.yesButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
            }
        };
    }

    private View.OnClickListener createEmailListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Typing the intent as message/rfc822 makes the chooser offer mail apps.
                // Recipient, subject and body come from string resources, and the subject gets the
                // user's mobile from AppUtils appended.
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.setType("message/rfc822");
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{getActivity().getString(R.string.mail_address)});
                Email.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.mail_subject) + AppUtils.getUserMobile(getActivity()));
                Email.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.mail_body));

                // Once the chooser starts, the host activity is finished but the process is left
                // running. If no app can take the intent, ActivityNotFoundException is caught, a
                // long toast explains it, and the dialog stays open.
                try {
                    startActivity(Intent.createChooser(Email, getActivity().getString(R.string.send_mail_via)));
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(),
                            getActivity().getString(R.string.not_exist_mail_app), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Records a positive answer: subscribes to the "satisfied" topic and writes notCommented=false
     * into the private EXIT_DIALOG preferences, stored asynchronously by apply(). It then checks
     * store packages in a fixed order and opens only the first one installed. The intent comes
     * from AppUtils.buildAppIntent, given an action, this app's package, the store package and a
     * link prefix; the first store uses ACTION_EDIT and the rest ACTION_VIEW.
     */
    private View.OnClickListener createRateListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FirebaseMessaging.getInstance().subscribeToTopic("satisfied");

                if (getActivity() != null) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("EXIT_DIALOG", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("notCommented", false);
                    editor.apply();
                }

                // open the rating page of the first installed market
                if (AppUtils.isPackageInstalled(getContext(), "com.farsitel.bazaar")) {
                    // If starting the intent throws, the exception is printed and the app stays
                    // open. exitApp and the log line run only after a successful start.
                    try {
                        startActivity(AppUtils.buildAppIntent(getContext(),
                                Intent.ACTION_EDIT,
                                "ir.lanririx.lanririx",
                                "com.farsitel.bazaar",
                                "bazaar://details?id="));
                        exitApp();
                        Log.i("ExitDialog", "exitApp -----> Cafebazaar Is Installed");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (AppUtils.isPackageInstalled(getContext(), "ir.mservices.market")) {
                    try {
                        startActivity(AppUtils.buildAppIntent(getContext(),
                                Intent.ACTION_VIEW,
                                "ir.lanririx.lanririx",
                                "ir.mservices.market",
                                "myket://comment?id="));
                        exitApp();
                        Log.i("ExitDialog", "exitApp -----> Myket Is Installed");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (AppUtils.isPackageInstalled(getContext(), "ir.tgbs.android.iranapp")) {

                    try {
                        startActivity(AppUtils.buildAppIntent(getContext(),
                                Intent.ACTION_VIEW,
                                "ir.lanririx.lanririx",
                                "ir.tgbs.android.iranapp",
                                "ir.tgbs.android.iranapp"));
                        exitApp();
                        Log.i("ExitDialog", "exitApp -----> IranApps Is Installed");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (AppUtils.isPackageInstalled(getContext(), "net.jhoobin.jhub")) {

                    try {
                        startActivity(AppUtils.buildAppIntent(getContext(),
                                Intent.ACTION_VIEW,
                                "ir.lanririx.lanririx",
                                "net.jhoobin.jhub",
                                "jhoobin://comment?q="));
                        exitApp();
                        Log.i("ExitDialog", "exitApp -----> ParsHub Is Installed");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    // With no store installed, the tap counts as a back press. The first one shows
                    // the press-again toast, and a second tap within two seconds exits.
                    handleBackPress();
                    Log.i("ExitDialog", "exitApp -----> No Market Is Installed");

                }

            }
        };
    }

    /**
     * Returns a plain Dialog whose back key calls handleBackPress instead of cancelling, so back
     * must be pressed twice within two seconds to leave.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                handleBackPress();

            }
        };
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setCanceledOnTouchOutside(false) stops a tap outside from dismissing the prompt, so it
        // closes only through its buttons or the back handling.
        AppUtils.makeDialogTransparent(getDialog());

        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.exit_dialog, container, false);

        TextView btnClose = view.findViewById(R.id.btn_close);
        yesButton = view.findViewById(R.id.btn_yes);
        Button button2 = view.findViewById(R.id.btn_no);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        Button btnSend = view.findViewById(R.id.btn_send);

        // yesButton must already be assigned before any click, because the not-satisfied listener
        // reads that field when it runs.
        yesButton.setOnClickListener(createRateListener());
        btnSend.setOnClickListener(createEmailListener());
        button2.setOnClickListener(createNotSatisfiedListener(button2, tvMessage, btnSend));
        btnClose.setOnClickListener(createCloseListener());


        return view;
    }


}

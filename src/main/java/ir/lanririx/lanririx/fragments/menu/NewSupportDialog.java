/*
 * Dialog that collects a contact value and a message body and submits them as a support ticket. On
 * Send, the click listener normalises the contact field into username, and validateUsername sets
 * loginType. Both values, the title and the body then go to ApiRequests.addSupportTicket. On
 * success it shows an animated check (API 21+), then dismisses and opens SupportListActivity,
 * finishing the host activity. On failure it re-enables Send. Devices with a ready SIM outside
 * Iran also accept an email address; others accept only a mobile number.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.android.volley.VolleyError;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.support.SupportListActivity;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSupportDialog extends DialogFragment {

    /**
     * Taken from the "title" argument, or the android_title string when the dialog has no
     * arguments.
     */
    private String title;

    private EditText phoneInput;
    private TextView mobileTitle;
    private TextView foreignSimLabel;
    private ConstraintLayout mobileLayout;
    private EditText bodyInput;
    private Button sendButton;
    private ImageView checkImage;
    private ProgressBarCircular progressBar;
    private String username;
    /**
     * Stays "mobile" unless the foreign-SIM path sees an "@" in the username.
     */
    private String loginType = "mobile";

    private ApiRequests.ObjectCallback createResponseCallback() {
        return new ApiRequests.ObjectCallback() {
            @Override
            public void onError(VolleyError error) {
                // Callbacks may arrive after the dialog is removed; isAdded() keeps them from
                // touching detached views.
                if (isAdded()) {
                    Toast.makeText(getContext(), getActivity().getString(R.string.ticket_not_sent), Toast.LENGTH_LONG).show();
                    sendButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (isAdded()) {
                    Log.i("NewSupportDialog", "askAdd URL -----> " + response);
                    progressBar.setVisibility(View.GONE);
                    // A missing or non-boolean state is treated as a failure.
                    boolean state = false;
                    try {
                        state = response.getBoolean("state");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (state) {
                        // Below API 21 the list opens at once; otherwise the check animation plays
                        // and the list opens after 1500 ms.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            openSupportList();
                        } else {
                            checkImage.setVisibility(View.VISIBLE);
                            checkImage.setImageResource(R.drawable.animated_check);
                            Animatable animatable = (Animatable) checkImage.getDrawable();
                            animatable.start();

                            // new Handler() uses the looper of the thread running this callback.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openSupportList();
                                }
                            }, 1500);
                        }

                        Toast.makeText(getContext(), getActivity().getString(R.string.ticket_sent), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), getActivity().getString(R.string.ticket_not_sent), Toast.LENGTH_LONG).show();
                        // Re-enabling Send lets the user retry after a rejected ticket.
                        sendButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    /**
     * Trimming means a body of only whitespace counts as empty; the untrimmed text is what gets
     * sent.
     */
    private boolean validateBody() {
        String body = bodyInput.getText().toString().trim();

        if (body.isEmpty()) {
            bodyInput.setError(getActivity().getString(R.string.xml_new_conversation_text_cant_be_empty));
            bodyInput.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Reads the username field, so the click listener must set it before calling this.
     */
    private boolean validateUsername() {
        // Focus moves to the contact field first, so any error set below shows there.
        phoneInput.requestFocus();
        if(AppUtils.isSimReady(getContext()) && !AppUtils.isInIran(getContext())) {
            if (username.isEmpty()) {
                phoneInput.setError(getString(R.string.error_mobile_or_email));
                return false;
            } else if (username.contains("@")) {
                loginType = "email";
                if (!Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
                    phoneInput.setError(getString(R.string.error_email));
                    return false;
                }
            } else {
                loginType = "mobile";
                username = AppUtils.formatPhoneNumber(getContext(), username);
                Log.i("NewSupportDialog", "Username -----> " + username);
                if (!Patterns.PHONE.matcher(username).matches()) {
                    phoneInput.setError(getString(R.string.error_mobile));
                    return false;
                }
            }
        }else{
            if (username.isEmpty()) {
                phoneInput.setError(getString(R.string.register_error_phone_number));
                return false;
            }else if ((username.startsWith("0") && username.length() < 11) || (username.startsWith("9") && username.length() < 10)) {
                phoneInput.setError(getString(R.string.invalid_mobile));
                return false;
            }
        }

        return true;
    }

    public static NewSupportDialog newInstance() {
        return new NewSupportDialog();
    }

    public static NewSupportDialog newInstance(String title) {
        NewSupportDialog frag = new NewSupportDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        // Title goes into the arguments so it survives re-creation; onCreate reads it back.
        frag.setArguments(args);
        return frag;
    }

    private View.OnClickListener createSendClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spaces are removed and letters lowercased, then toEnglishDigits converts the
                // digits before validation.
                username = phoneInput.getText().toString().replace(" ", "").toLowerCase();
                username = AppUtils.toEnglishDigits(username);
                if(getContext()!=null) {
                    // Short-circuit: the body is only checked once the username passes.
                    if (validateUsername() && validateBody()) {
                        progressBar.setVisibility(View.VISIBLE);
                        // Send stays disabled until a callback reports failure, which blocks
                        // duplicate submissions.
                        sendButton.setEnabled(false);
                        ApiRequests.addSupportTicket(
                                getActivity(),
                                loginType,
                                username,
                                title,
                                bodyInput.getText().toString(),
                                createResponseCallback()
                        );
                    }
                }
            }
        };
    }

    private void openSupportList() {
        // Dismisses only while the dialog is still added and its state is not saved. The activity
        // switch below runs as long as an activity is present.
        if (isAdded() && !isStateSaved()) {
            dismissAllowingStateLoss();
        }
        if(getActivity()!=null) {
            Intent intent = new Intent(getActivity(), SupportListActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    public void bindViews(View view) {
        phoneInput = view.findViewById(R.id.et_mobile);
        mobileTitle = view.findViewById(R.id.tv_mobile_title);
        foreignSimLabel = view.findViewById(R.id.tv_foreign_sim);
        bodyInput = view.findViewById(R.id.et_body);
        sendButton = view.findViewById(R.id.btn_send);
        mobileLayout = view.findViewById(R.id.layout_mobile);
        checkImage = view.findViewById(R.id.iv_check);
        progressBar = view.findViewById(R.id.progress);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            title = getArguments().getString("title");
        }else{
            // Without arguments the default title is read through getActivity() in onCreate.
            title = getActivity().getString(R.string.android_title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is made transparent, full-screen and not cancelable by outside taps before
        // the content is inflated.
        AppUtils.makeDialogTransparent(getDialog());
        if(getDialog()!=null && getDialog().getWindow()!=null) {
            getDialog().getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
            );
            getDialog().setCanceledOnTouchOutside(false);
        }
        View view = inflater.inflate(R.layout.new_support_dialog, container, false);

        bindViews(view);
        sendButton.setOnClickListener(createSendClickListener());

        // For a logged-in user, the stored mobile fills the hidden field, and it still goes
        // through validation on Send.
        if (AppUtils.isLoggedIn(getContext())) {
            phoneInput.setText(AppUtils.getUserMobile(getContext()));
            mobileLayout.setVisibility(View.GONE);
        }
        // Uses the same condition as validateUsername, so the field accepts free text up to 254
        // characters exactly when email is allowed.
        if(AppUtils.isSimReady(getContext()) && !AppUtils.isInIran(getContext())){
            foreignSimLabel.setVisibility(View.VISIBLE);
            mobileTitle.setText(R.string.mobile_or_email);
            phoneInput.setInputType(InputType.TYPE_CLASS_TEXT);
            phoneInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(254)});
            phoneInput.setHint("");
        }
        return view;
    }
}

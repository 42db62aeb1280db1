/*
 * Shows a full-screen dialog where the user types a new password and sends it to the server.
 * onCreateView inflates the layout, binds the views and attaches a click listener. The listener
 * validates the input, shows the progress bar, disables the button and calls
 * ApiRequests.changePassword with a callback. On an error, or a reply that is not both state true
 * and resultCode "ok", the callback re-enables the button and shows an error. On success it plays
 * a check animation, shows a toast and dismisses the dialog 1500 ms later. bindViews must run
 * before any click, since every handler uses the bound fields.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.volley.VolleyError;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

//ask for change user password from server
public class ChangePasswordDialog extends DialogFragment {
    private EditText passwordInput;
    private TextView errorText;
    private Button changeButton;
    private ImageView checkImage;
    private ProgressBarCircular progressBar;

    /**
     * rootView is captured so the delayed dismiss can hide the keyboard for the dialog's own
     * views.
     */
    private View.OnClickListener createClickListener(final View rootView){
        return new View.OnClickListener() {
            // A fresh callback is built on each click and reads the dialog's view fields at reply
            // time.
            private ApiRequests.ObjectCallback createCallback() {
                return new ApiRequests.ObjectCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        // isAdded() guards every view update, since the reply can arrive after the
                        // dialog is gone.
                        if (isAdded()) {
                            progressBar.setVisibility(View.GONE);
                            changeButton.setEnabled(true);
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(R.string.server_error);
                        }
                    }
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (isAdded()) {
                            Log.i("ChangePasswordDialog", "changePassword onResponse -----> " + response);
                            progressBar.setVisibility(View.GONE);
                            // A missing key leaves isOK false or resultCode empty, so a malformed
                            // reply is treated as a failure instead of throwing.
                            boolean isOK = false;
                            try {
                                isOK = response.getBoolean("state");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String resultCode = "";
                            try {
                                resultCode = response.getString("resultCode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (isOK && resultCode.equals("ok")) {
                                errorText.setVisibility(View.GONE);
                                checkImage.setVisibility(View.VISIBLE);
                                checkImage.setImageResource(R.drawable.animated_check);
                                Animatable check = (Animatable) checkImage.getDrawable();
                                check.start();
                                Toast.makeText(getContext(), getActivity().getString(R.string.password_is_changed), Toast.LENGTH_LONG).show();
                                // new Handler() binds to the looper of the thread running this
                                // callback. The dialog closes 1500 ms after the check animation
                                // starts, and dismissAllowingStateLoss does not throw if state was
                                // saved in the meantime.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded()) {
                                            dismissAllowingStateLoss();
                                            AppUtils.hideKeyboardFor(getActivity(), rootView);
                                        }
                                    }
                                }, 1500);
                            } else {
                                changeButton.setEnabled(true);
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText(R.string.error_change_password);
                            }
                        }
                    }
                };
            }
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    if (validatePassword()) {
                        progressBar.setVisibility(View.VISIBLE);
                        changeButton.setEnabled(false);
                        // The raw text is sent untrimmed, as it was validated, so leading or
                        // trailing spaces count as part of the password.
                        ApiRequests.changePassword(getActivity(), passwordInput.getText().toString(), createCallback());
                    }
                }
            }
        };
    }
    /**
     * Checks length only. An empty field gets the register-password error, and fewer than 6
     * characters gets the too-short error. For example, "abc12" (5 characters) fails and "abc123"
     * (6) passes, and the errors show on the field itself.
     */
    private boolean validatePassword(){
        boolean isValid = true;
        String password = passwordInput.getText().toString();

        if (password.isEmpty()){
            passwordInput.setError(getString(R.string.register_error_password));
            isValid = false;
        } else if (password.length() < 6){
            passwordInput.setError(getString(R.string.recovery_pass_error_pass_short));
            isValid = false;
        }

        return isValid;
    }
    public static ChangePasswordDialog newInstance() {
        return new ChangePasswordDialog();
    }
    /**
     * Get references to UI
     * @param rootView {@link View} is a parent view of each UI item
     */
    public void bindViews(View rootView){
        passwordInput = rootView.findViewById(R.id.et_new_password);
        errorText = rootView.findViewById(R.id.tv_error);
        changeButton = rootView.findViewById(R.id.btn_change);
        checkImage = rootView.findViewById(R.id.iv_check);
        progressBar = rootView.findViewById(R.id.progress);
    }

    /**
     * Create a transparent dialog for changing password form user
     * @param inflater {@link LayoutInflater} is an inflater object
     * @param container {@link ViewGroup} is an container view of this fragment
     * @param savedInstanceState {@link Bundle} with the previously saved state of the Fragment
     * @see Bundle
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This runs before the null check below, so getDialog() and its window may still be null
        // here.
        AppUtils.makeDialogTransparent(this.getDialog());
        View rootView;

        // The full-screen layout and the ban on closing by an outside touch apply only when a
        // dialog window already exists.
        if(this.getDialog() != null && this.getDialog().getWindow() != null){
            this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.getDialog().setCanceledOnTouchOutside(false);
        }
        rootView = inflater.inflate(R.layout.change_password_dialog, container, false);
        bindViews(rootView);
        // Attached after bindViews, so the fields used by the listener and its callback are
        // already set.
        changeButton.setOnClickListener(createClickListener(rootView));
        return rootView;
    }
}

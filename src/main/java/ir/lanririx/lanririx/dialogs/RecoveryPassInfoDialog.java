/*
 * Shows a recovery code and offers two ways to use it. The send button passes the code and a
 * destination number to AppUtils.sendSms, and the OK button copies the code to the clipboard and
 * shows a confirmation toast. Both values arrive in the arguments Bundle and are read in onCreate.
 * Each button then dismisses the dialog unless the state is already saved, where dismiss() would
 * throw.
 */
package ir.lanririx.lanririx.dialogs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.AppUtils;

public class RecoveryPassInfoDialog extends DialogFragment {

    private String smsCode;
    private String smsNumber;

    public static RecoveryPassInfoDialog newInstance(String smsCode, String smsNumber) {

        RecoveryPassInfoDialog frag = new RecoveryPassInfoDialog();
        Bundle args = new Bundle();
        args.putString("sms_code", smsCode);
        args.putString("sms_number", smsNumber);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            smsCode = getArguments().getString("sms_code");
            smsNumber = getArguments().getString("sms_number");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.makeDialogTransparent(getDialog());
        View view = inflater.inflate(R.layout.fragment_recovery_pass_info, container, false);

        TextView tvSmsCode = view.findViewById(R.id.tv_sms_code);
        Button btnSendSms = view.findViewById(R.id.change_password_layout_btn_send_sms);
        Button btnOk = view.findViewById(R.id.change_password_layout_btn_ok);

        tvSmsCode.setText(smsCode);

        btnSendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sending needs an activity. When the fragment is detached the send is skipped,
                // but the dialog is still dismissed.
                if (getActivity() != null)
                    AppUtils.sendSms(getActivity(), smsCode, smsNumber);

                if (!isStateSaved()) {
                    dismiss();
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getActivity() != null) {
                    ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                    if (clipboardManager != null) {
                        // The clip holds the raw code under the label "acme_code". The toast
                        // appears only if the clipboard reports a primary clip afterwards, as a
                        // check that the copy took.
                        ClipData clipData = ClipData.newPlainText("acme_code", smsCode);
                        clipboardManager.setPrimaryClip(clipData);
                        if (clipboardManager.hasPrimaryClip()) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.recover_info_copy), Toast.LENGTH_SHORT).show();
                        }

                    }

                }

                if (!isStateSaved()) {
                    dismiss();
                }
            }
        });

        return view;
    }
}

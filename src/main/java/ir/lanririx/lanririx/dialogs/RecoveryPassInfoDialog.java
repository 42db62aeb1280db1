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

/**
 * Shows a recovery code and lets the user either send it by SMS or copy it to the clipboard. Both
 * buttons close the dialog afterwards.
 */
public class RecoveryPassInfoDialog extends DialogFragment {

    private String smsCode;
    private String smsNumber;

    public static RecoveryPassInfoDialog newInstance(String smsCode, String smsNumber) {

        RecoveryPassInfoDialog frag = new RecoveryPassInfoDialog();
        Bundle args = new Bundle();
        args.putString("sms_code", smsCode);
        args.putString("sms_number", smsNumber);
        frag.p1(args);
        return frag;
    }

    @Override
    public void E0() {
        super.E0();
    }

    @Override
    public void j0(Bundle savedInstanceState) {
        super.j0(savedInstanceState);

        if (q() != null) {
            smsCode = q().getString("sms_code");
            smsNumber = q().getString("sms_number");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.prepareDialog(I1());
        View view = inflater.inflate(R.layout.fragment_recovery_pass_info, container, false);

        TextView tvSmsCode = view.findViewById(R.id.tv_sms_code);
        Button btnSendSms = view.findViewById(R.id.change_password_layout_btn_send_sms);
        Button btnOk = view.findViewById(R.id.change_password_layout_btn_ok);

        tvSmsCode.setText(smsCode);

        btnSendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The SMS is skipped when the fragment is detached, but the dialog is still
                // dismissed.
                if (l() != null)
                    AppUtils.sendSms(l(), smsCode, smsNumber);

                if (!a0()) {
                    F1();
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (l() != null) {
                    ClipboardManager clipboardManager = (ClipboardManager) l().getSystemService(Context.CLIPBOARD_SERVICE);

                    if (clipboardManager != null) {
                        // The clip label is fixed; the copied text is the code. The toast is shown
                        // only if the clipboard reports that it holds a clip.
                        ClipData clipData = ClipData.newPlainText("acme_code", smsCode);
                        clipboardManager.setPrimaryClip(clipData);
                        if (clipboardManager.hasPrimaryClip()) {
                            Toast.makeText(l(), l().getString(R.string.recover_info_copy), Toast.LENGTH_SHORT).show();
                        }

                    }

                }

                if (!a0()) {
                    F1();
                }
            }
        });

        return view;
    }
}

/*
 * Shows one message and one button, both taken from the arguments bundle, and runs an optional
 * ActionListener on a button press before dismissing itself. The listener is kept only in a field,
 * not in the arguments, so it must be set again with setListener after the fragment is recreated,
 * and onDetach clears it.
 */
package ir.lanririx.lanririx.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.ActionListener;
import ir.lanririx.lanririx.helper.AppUtils;

public class SingleButtonDialog extends DialogFragment {

    private String text, buttonText;
    private Button button;
    private TextView textView;
    private ActionListener listener;


    public SingleButtonDialog() {
        // Required empty public constructor
    }

    public static SingleButtonDialog newInstance(String text, String btnText) {
        SingleButtonDialog fragment = new SingleButtonDialog();
        Bundle args = new Bundle();
        args.putString("textview_text", text);
        args.putString("button_text", btnText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width is reapplied on every resume, not only when the dialog first appears.
        AppUtils.setDialogWidth(getContext(), getDialog());
    }

    /**
     * A null argument is ignored, so this method cannot clear an existing listener; only onDetach
     * does that.
     */
    public void setListener(ActionListener listener) {
        if (listener != null)
            this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.text = getArguments().getString("textview_text");
            this.buttonText = getArguments().getString("button_text");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppUtils.makeDialogTransparent(getDialog());
        View v = inflater.inflate(R.layout.single_button_dialog, container, false);
        bindViews(v);

        textView.setText(text);
        button.setText(buttonText);
        button.setOnClickListener(createButtonListener());

        return v;
    }

    private View.OnClickListener createButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set the tap only closes the dialog, so callers should call
                // setListener before the user can press the button.
                if (listener != null)
                    listener.onTriggered();
                // The dismiss is still guarded, so a tap after the state was saved runs the
                // listener but leaves the dialog open.
                if (!isStateSaved())
                    dismissAllowingStateLoss();
            }
        };
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach stops the dialog from calling into a caller that may be
        // gone; a recreated dialog starts with no listener.
        listener = null;
    }

    private void bindViews(View v) {
        textView = v.findViewById(R.id.tv);
        button = v.findViewById(R.id.btn);
    }
}

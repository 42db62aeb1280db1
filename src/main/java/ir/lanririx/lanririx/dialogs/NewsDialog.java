/*
 * Shows a title and a body text, both passed in the arguments Bundle, in a transparent dialog that
 * fills the screen and ignores taps outside it. The close button dismisses it.
 */
package ir.lanririx.lanririx.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.AppUtils;

public class NewsDialog extends DialogFragment {

    private String title;
    private String text;

    private View.OnClickListener createCloseListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isStateSaved check skips dismissing once the state has been saved, so a
                // click at that point leaves the dialog open.
                if (!isStateSaved())
                    dismissAllowingStateLoss();
            }
        };
    }

    /**
     * Both strings travel in the arguments, so they are restored when the fragment is recreated.
     */
    public static NewsDialog newInstance(String title, String text) {

        NewsDialog frag = new NewsDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            title = getArguments().getString("title");
            text = getArguments().getString("text");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.makeDialogTransparent(getDialog());
        // Guarded against a missing dialog or window. MATCH_PARENT on both axes makes the dialog
        // fill the screen.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        View view = inflater.inflate(R.layout.news_dialog, container, false);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvText = view.findViewById(R.id.tv_text);
        Button btnClose = view.findViewById(R.id.btn_close);

        tvTitle.setText(title);
        tvText.setText(text);

        btnClose.setOnClickListener(createCloseListener());

        return view;
    }
}

/*
 * Shows a list of facility strings in a RecyclerView inside a transparent dialog with a close
 * button. newInstance stores the list in the arguments under "facilities", onCreate reads it back,
 * and onCreateView hands it to FacilityAdapter. onResume resizes the dialog width each time the
 * fragment resumes.
 */
package ir.lanririx.lanririx.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.adapter.FacilityAdapter;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.decoration.ScreenSpacingDecoration;
import ir.lanririx.lanririx.helper.AppUtils;

import java.util.ArrayList;

public class FacilityDialog extends DialogFragment {

    private RecyclerView facilitiesList;
    private Button closeButton;
    /**
     * Starts as an empty list, so the adapter still gets a list when the fragment was created
     * without an arguments Bundle.
     */
    ArrayList<String> facilities = new ArrayList<>();

    private View.OnClickListener createCloseListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismissAllowingStateLoss lets the close button work even after the state has
                // been saved, where dismiss() would throw.
                dismissAllowingStateLoss();
            }
        };
    }


    private void bindViews(View view) {
        facilitiesList = view.findViewById(R.id.rv_facilities);
        closeButton = view.findViewById(R.id.btn);
    }

    public static FacilityDialog newInstance(ArrayList<String> facilities) {

        FacilityDialog frag = new FacilityDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("facilities", facilities);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width is set here rather than in onCreateView, so it is applied once the dialog window
        // is showing and again after every resume.
        AppUtils.setDialogWidth(getContext(), getDialog());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            facilities = getArguments().getStringArrayList("facilities");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.makeDialogTransparent(getDialog());
        View view = inflater.inflate(R.layout.hotel_facility_dialog, container, false);
        // bindViews must run first, because the close listener and the list setup below use the
        // fields it fills.
        bindViews(view);


        closeButton.setOnClickListener(createCloseListener());

        FacilityAdapter adapter = new FacilityAdapter(facilities);
        facilitiesList.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        facilitiesList.setItemAnimator(new DefaultItemAnimator());
        facilitiesList.addItemDecoration(new ScreenSpacingDecoration(8, getActivity(), 1.0));
        facilitiesList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

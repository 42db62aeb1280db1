/*
 * Shows a refund header with the user's credit and a back icon that finishes the activity. When
 * the view is created, it requests the credit through ApiRequests. The result goes to an optional
 * listener and into the credit TextView.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;

public class RefundHeaderFragment extends Fragment {
    // UI
    private TextView creditView, backView;

    // Vars
    private CreditListener listener = null;
    public interface CreditListener {
        void onCreditLoaded (String credit);
    }

    public static RefundHeaderFragment newInstance() {
        return new RefundHeaderFragment();
    }


    public void bindViews(View view) {
        creditView = view.findViewById(R.id.tv_charge_amount);
        backView = view.findViewById(R.id.icon_back);
    }

    /**
     * A null argument is ignored, so an already set listener stays in place.
     */
    public void setListener(CreditListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate (R.layout.fragment_refund_header, container, false);

        bindViews (view);

        backView.setOnClickListener (AppUtils.createFinishClickListener(getActivity()));

        // The check uses getContext() but passes getActivity(); both are non-null only while the
        // fragment is attached.
        if (getContext() != null)
            ApiRequests.getCredit (getActivity(), createCreditCallback());

        return view;
    }

    private ApiRequests.CreditListener createCreditCallback() {
        return new ApiRequests.CreditListener() {
            @Override
            public void onCredit(String credit) {
                Log.i("ProfileHeaderFragment", "getCredit Response -----> " + credit);
                // The listener is notified before the isAdded check, so it still receives the
                // credit after this fragment has been removed.
                if (listener != null)
                    listener.onCreditLoaded (credit);
                // Guards the TextView update and the getActivity() call in formatCredit when the
                // fragment is no longer added.
                if (isAdded()) {
                    creditView.setText(formatCredit (credit));
                }
            }
        };
    }

    /**
     * Unlike the profile header, the credit is shown as received, with no thousands grouping,
     * followed by a space and the unit string.
     */
    private String formatCredit(String chargeAmount) {
        return chargeAmount + " " + getActivity().getString(R.string.profile_toman);
    }
}

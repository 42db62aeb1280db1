/*
 * Shows a profile header with the user's name and credit, and passes further profile details to an
 * optional listener. When the view is created, it binds the views, makes the back icon finish the
 * activity and requests the profile through ApiRequests. The success callback reads each JSON
 * field into the instance fields, then builds the display strings with the private helpers. A
 * factory argument read in onCreate picks which credit field is shown, so it must be set before
 * the view is created.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileHeaderFragment extends Fragment {
    // UI
    private TextView nameView, chargeAmountView, backView;

    // Vars
    private ProfileListener listener = null;
    /**
     * Each parsed field keeps its previous value when its key is missing or has the wrong type, so
     * these initial values are what reach the UI in that case.
     */
    private String name = "";
    private String family = "";
    private String chargeAmount = "";
    private String phoneNumber = "";
    private String emailAddress = "";
    private String accountCreatedDateStr = "";
    private int countInt = 0;
    private int accountTypeInt = 0;
    private long accountDaysRemainingLong = 0;
    private boolean isUsableCredit = false;
    /**
     * Receives strings already built by the helpers below, except chargeAmount and phoneNumber,
     * which come straight from the response without formatting.
     */
    public interface ProfileListener {
        void onProfileLoaded(String chargeAmount, String accountType, String phoneNumber, String emailAddress, String remainingLinks);
    }

    public static ProfileHeaderFragment newInstance() {
        return new ProfileHeaderFragment();
    }

    /**
     * True makes the profile callback read "usable_credit" instead of "credit"; fragments made
     * with newInstance() have no arguments and use "credit".
     */
    public static ProfileHeaderFragment newInstanceWithUsableCreditCheck(boolean isUsableCredit) {
        ProfileHeaderFragment fragment = new ProfileHeaderFragment();
        Bundle args = new Bundle();
        args.putBoolean("checkUsableCredit", isUsableCredit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A missing argument or missing key leaves isUsableCredit false.
        if (getArguments() != null) {
            isUsableCredit = getArguments().getBoolean("checkUsableCredit");
        }
    }

    /**
     * A null argument is ignored, so an already set listener cannot be cleared this way.
     */
    public void setListener(ProfileListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public void bindViews(View view) {
        nameView = view.findViewById(R.id.tv_name);
        chargeAmountView = view.findViewById(R.id.tv_charge_amount);
        backView = view.findViewById(R.id.icon_back);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate (R.layout.fragment_profile_header, container, false);

        bindViews (view);

        backView.setOnClickListener (AppUtils.createFinishClickListener(getActivity()));

        // The request needs the activity, so no request is made while the fragment is detached,
        // and the header keeps its layout text.
        if (getActivity() != null)
            ApiRequests.getProfile (getActivity(), createProfileCallback());

        return view;
    }

    private ApiRequests.ObjectCallback createProfileCallback() {
        return new ApiRequests.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.i("ProfileHeaderFragment", "Profile Response -----> " + result);
                // Every field has its own try, so one bad or missing key does not stop the fields
                // after it from being read.
                try {
                    family = result.getString ("fname");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    name = result.getString("lname");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (isUsableCredit)
                        chargeAmount = result.getString("usable_credit");
                    else
                        chargeAmount = result.getString("credit");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    phoneNumber = result.getString("mobile");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    emailAddress = result.getString("email");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    countInt = result.getInt("restLink");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    accountTypeInt = result.getInt("type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    accountCreatedDateStr = result.getString("use");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    accountDaysRemainingLong = result.getLong("restDay");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The response can arrive after the fragment is removed, and the helpers below
                // call getActivity(), so nothing is built or shown unless the fragment is still
                // added.
                if (isAdded()) {
                    if (listener != null)
                        listener.onProfileLoaded (chargeAmount,
                            buildAccountLabel(accountCreatedDateStr, accountTypeInt), phoneNumber,
                            emailAddress, buildRemainingText(countInt, accountDaysRemainingLong));
                    nameView.setText(buildFullName(family, name));
                    chargeAmountView.setText (formatCredit (chargeAmount));
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Errors after detachment are dropped silently, because a toast needs the activity
                // context.
                if (isAdded() && getActivity() != null) {
                    Log.i("ProfileHeaderFragment", "Profile onError -----> " + error);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Joins two labels with " / ". For example, use "personal" with type 1 gives the personal
     * label, then " / ", then the free label. Any other use or type value adds an empty piece, so
     * both unknown gives just " / ".
     */
    private String buildAccountLabel(String use, int type) {
        String accountType = "";
        if (use.contentEquals("personal"))
            accountType = getActivity().getString(R.string.accpunt_personal);
        else if (use.contentEquals("agency"))
            accountType = getActivity().getString(R.string.account_agency);

        String freeString = "";
        if (type == 0)
            freeString = getActivity().getString(R.string.account_non_free);
        else if (type == 1)
            freeString = getActivity().getString(R.string.account_free);
        return accountType + " / " + freeString;
    }

    /**
     * A zero link count returns only the zero_link text. Otherwise restDay is added to the current
     * Unix time in seconds, so restDay 86400 gives a timestamp one day from now, formatted by
     * AppUtils.formatTimestamp and placed between the count and fixed text pieces.
     */
    private String buildRemainingText(int countInt, long accountDaysRemainingLong) {
        if (countInt == 0)
            return getActivity().getString(R.string.zero_link);
        else {
            String remainingDateStr = AppUtils.formatTimestamp((System.currentTimeMillis() / 1000) + accountDaysRemainingLong, false);
            return getActivity().getString(R.string.profile_text_1) + " " +
                countInt + " " +
                getActivity().getString(R.string.profile_text_2) + " " +
                remainingDateStr + " " +
                getActivity().getString(R.string.profile_text_5);
        }
    }

    /**
     * The credit string goes through AppUtils.formatThousandsString unchanged from the response,
     * and the unit string is added after a space.
     */
    private String formatCredit(String chargeAmount) {
        return AppUtils.formatThousandsString(chargeAmount) + " " + getActivity().getString(R.string.profile_toman);
    }

    /**
     * org.json returns the text "null" for a JSON null. If both parts are "null", two placeholder
     * strings are shown instead. If only one is, that part becomes empty, leaving a leading or
     * trailing space around the other.
     */
    private String buildFullName(String family, String name) {
        if (family.equals("null") && name.equals("null")) {
            family = getActivity().getString(R.string.without);
            name = getActivity().getString(R.string.name);
        } else {
            if (family.equals("null"))
                family = "";
            if (name.equals("null"))
                name = "";
        }
        return family + " " + name;
    }
}

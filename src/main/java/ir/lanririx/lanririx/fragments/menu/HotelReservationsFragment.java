/*
 * Shows the signed-in device's hotel reservations as a list of cards. onCreateView sets up the
 * RecyclerView's layout manager and spacing decoration, then starts the reservations request using
 * the device token. The response callback posts its work to the main thread. There it parses the
 * code, data and list JSON into ReservationItem objects, hides the progress bar and installs a
 * MyTicketAdapter. The adapter's click listener reads the same reservations list and adapter
 * fields. It is created only after parsing has filled them, and it either toggles a card's
 * expanded flag or opens that card's print file URL.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.adapter.MyTicketAdapter;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.decoration.ScreenSpacingDecoration;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.ReservationItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelReservationsFragment extends Fragment {

    private TextView errorText;
    private ProgressBarCircular progressBar;
    private RecyclerView recyclerView;
    private MyTicketAdapter adapter;

    /**
     * Replaced with a fresh list on each response; the click listener indexes into it by adapter
     * position.
     */
    private List<ReservationItem> reservations;
    /**
     * Sized by the number of top-level keys in the response object and filled with false.
     */
    private List<Boolean> expandedStates;

    /**
     * Needs no arguments, so the fragment can be re-created with the default constructor.
     */
    public static HotelReservationsFragment newInstance() {
        return new HotelReservationsFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_my_reservations_hotel, container, false);
        progressBar=view.findViewById(R.id.my_ticket_progressBar);
        WrapContentLinearLayoutManager llm=new WrapContentLinearLayoutManager(getActivity());
        // Extra item spacing that offsets the shadow padding of cards before Lollipop
        double elevationOverlayFactor = 0.0;
        // The factor is computed only below API 21 with an activity present; otherwise it stays
        // 0.0 and the decoration gets no extra offset.
        if(getActivity()!=null) {
            // A throwaway CardView whose radius is set to 2, so the formula works from a known
            // radius and that view's max elevation: 1.5 × max elevation plus (1 − Math.cos(45)) ×
            // radius.
            CardView cardView = new CardView(getActivity());
            cardView.setRadius(2);
            float cardCornerRadius = cardView.getRadius();
            if(Build.VERSION.SDK_INT<21) {
                float maxCardElevation;
                try {
                    maxCardElevation = cardView.getMaxCardElevation();
                    elevationOverlayFactor = 1.5 * ((double) maxCardElevation) + (1 - Math.cos(45)) * ((double) cardCornerRadius);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        recyclerView= view.findViewById(R.id.fragment_my_ticket_recycler);
        try {
            recyclerView.setLayoutManager(llm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isCompactLayout returns false here, so the 8 spacing branch is the one taken unless a
        // subclass overrides it.
        if (isCompactLayout()){
            try {
                recyclerView.addItemDecoration(new ScreenSpacingDecoration(2, getActivity(), elevationOverlayFactor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                recyclerView.addItemDecoration(new ScreenSpacingDecoration(8, getActivity(), elevationOverlayFactor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // errorText and progressBar must both be bound before the request starts, because the
        // callback writes to both.
        errorText = view.findViewById(R.id.my_ticket_error_text);
        // The request starts on every view creation, with no cancellation; the callback guards
        // view access with isAdded() instead.
        ApiRequests.getHotelReservations(getActivity(), AppUtils.getDeviceToken(getActivity()), createResponseCallback());
        return view;
    }

    /**
     * Public and non-final, so a subclass can switch to the 2 spacing decoration.
     */
    public boolean isCompactLayout() {
        return false;
    }

    private MyTicketAdapter.TicketClickListener createItemClickListener() {
        return new MyTicketAdapter.TicketClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a stale position after the list has been replaced by a newer
                // response.
                if (position < reservations.size()) {
                    try {
                        ReservationItem item = reservations.get(position);
                        // The same listener serves the whole card and its show button, so the
                        // clicked view's id picks the action.
                        switch (view.getId()) {
                            case R.id.my_ticket_item_parent_layout:
                                // Expanded is an int flag, 0 or 1; flipping it and calling
                                // notifyItemChanged rebinds only that row.
                                if(item.getExpanded()==1){
                                    item.setExpanded(0);
                                }else{
                                    item.setExpanded(1);
                                }
                                adapter.notifyItemChanged(position);
                                break;
                            case R.id.my_ticket_item_btn_show:
                                // An empty printFile is the default whenever the response had no
                                // print_file, and in that case a toast replaces the viewer.
                                if(!reservations.get(position).getPrintFile().equals("")) {
                                    // Hands the URL to whatever app handles ACTION_VIEW; if no app
                                    // can, startActivity throws and the catch just logs it.
                                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(reservations.get(position).getPrintFile()));
                                    try {
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        try {
                                            e.printStackTrace();
                                        } catch (Resources.NotFoundException e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                } else {
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.voucher_not_exist), Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                    } catch (Resources.NotFoundException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        };
    }

    private ApiRequests.ObjectCallback createResponseCallback() {
        // Bound to the main looper so the UI work below runs on the main thread, whatever thread
        // delivers the callback.
        final Handler handler = new Handler(Looper.getMainLooper());
        return new ApiRequests.ObjectCallback() {
            @Override
            public void onError(VolleyError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The request is never cancelled, so a late reply after the fragment is
                        // detached is dropped here.
                        if (isAdded()) {
                            progressBar.setVisibility(View.GONE);
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(R.string.my_ticket_error);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final JSONObject response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            Log.i("MyTickets", "reserveReport onResponse -----> " + response);
                            // Each response builds a new list, so items from an earlier load are
                            // not kept.
                            reservations = new ArrayList<>();
                            expandedStates = new ArrayList<>(Arrays.asList(new Boolean[response.length()]));
                            Collections.fill(expandedStates, false);
                            // A missing code leaves it at 0, which goes to the error dialog
                            // branch; a missing message_fa leaves messageFa null.
                            int code = 0;
                            try {
                                code = response.getInt("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String messageFa = null;
                            try {
                                messageFa = response.getString("message_fa");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only code 200 is parsed. If data or list is missing, the list stays
                            // empty and an empty adapter is still installed.
                            if (code == 200) {
                                JSONObject data = null;
                                try {
                                    data = response.getJSONObject("data");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (data != null) {
                                    JSONArray list = null;
                                    try {
                                        list = data.getJSONArray("list");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (list != null) {
                                        // An entry that is not an object is logged and skipped, so
                                        // the item count can be lower than list.length().
                                        for (int i = 0; i < list.length(); i++) {
                                            JSONObject item = null;
                                            try {
                                                item = list.getJSONObject(i);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (item != null) {
                                                // Every field starts as an empty string, so one
                                                // missing key blanks that field without dropping the
                                                // whole item.
                                                String destination = "";
                                                String hotelName = "";
                                                String date = "";
                                                String status = "";
                                                String created = "";
                                                String roomName = "";
                                                String reference = "";
                                                String printFile = "";
                                                try {
                                                    // Strips the literal prefix "ایران / " from the city
                                                    // value and keeps the rest.
                                                    destination = item.getString("city").replace("ایران / ", "");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    hotelName = item.getString("hotel_name");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    // Formats start_date and end_date from yyyy-MM-dd
                                                    // and joins them with a single space. If either key
                                                    // is missing, the whole date stays empty.
                                                    date = String.format("%s %s",
                                                            AppUtils.formatJalaliDate(item.getString("start_date"), "yyyy-MM-dd", false),
                                                            AppUtils.formatJalaliDate(item.getString("end_date"), "yyyy-MM-dd", false)
                                                    );
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    status = item.getString("status");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    created = AppUtils.formatJalaliDate(item.getString("created"), "yyyy-MM-dd", false);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    roomName = item.getString("room_name");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    reference = item.getString("reference");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    printFile = item.getString("print_file");
                                                    Log.i("MyTickets", "print_file -----> " + printFile);
                                                } catch (JSONException e) {
                                                    // Reset to empty so the show button falls back to
                                                    // the voucher_not_exist toast.
                                                    printFile = "";
                                                    Log.i("MyTickets", "print_file -----> " + e);
                                                    e.printStackTrace();
                                                }
                                                // Passed on as null when the item has no passengers
                                                // array.
                                                JSONArray passengers = null;
                                                try {
                                                    passengers = item.getJSONArray("passengers");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // New items start with expanded set to 0, that is
                                                // collapsed.
                                                ReservationItem ticketItem =
                                                        new ReservationItem(destination, hotelName, date, status, created, roomName, reference, printFile, 0, passengers);
                                                reservations.add(ticketItem);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A non-200 code shows the server's message_fa in a dialog, then
                                // still falls through to hide the progress bar and install an
                                // empty adapter.
                                AppUtils.showErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), messageFa);
                            }
                            progressBar.setVisibility(View.GONE);

                            try {
                                // The listener is created here so it captures the list just
                                // filled. If the constructor throws, setAdapter receives the
                                // previous adapter value, possibly null.
                                adapter = new MyTicketAdapter(getActivity(), reservations, createItemClickListener());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            recyclerView.setAdapter(adapter);
                        }
                    }
                });
            }
        };
    }
}

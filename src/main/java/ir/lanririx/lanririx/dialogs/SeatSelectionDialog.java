/*
 * Shows a seat map, parsed from a JSON string, as a grid, lets the user pick seats and sends the
 * picks to the server. newInstance packs the map string, passenger count and credit flag into the
 * fragment arguments, and onCreate reads them back. onCreateView flattens the map's rows into one
 * list of Banner cells and hands it to a SeatAdapter, together with a listener that keeps
 * selectedSeats in step with clicks. The confirm button passes selectedSeats and the reservation
 * id to ApiRequests.selectSeats; the reply callback runs on the main thread, hides the progress
 * bar and closes the dialog.
 */
package ir.lanririx.lanririx.dialogs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.adapter.SeatAdapter;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.model.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Summary: Dialog box to display the seat map selection to user.
 * Confirm and cancel buttons are drawn here.
 * When user clicks confirm, the selected seats is sent to the server for reservation.
 */
public class SeatSelectionDialog extends DialogFragment {

    /**
     * One entry per grid cell in row-major order, "space" cells included, so a cell's index is row
     * * columnCount + column; with 3 column labels, row 1 column 2 sits at index 5.
     */
    private List<Banner> seats = new ArrayList<>();
    /**
     * Parsed in onCreate from the "seatMapStr" argument; stays null if there were no arguments or
     * the string was not valid JSON.
     */
    private JSONObject seatMap;
    /**
     * Filled and emptied by the seat toggle listener; its contents are what the confirm button
     * sends.
     */
    private List<Banner> selectedSeats = new ArrayList<>();

    private ProgressBarCircular pCircularInfinite;
    /**
     * Read from the map's "reservationId"; if that key is missing it stays empty and is sent as
     * the empty string.
     */
    private String resId = "";
    /**
     * Passed on unchanged to SeatAdapter.
     */
    private int passengersCount;
    /**
     * Only the value 0 is checked: 0 gives the payment label on the confirm button, any other
     * value the plain confirm label.
     */
    private int sufficientCredit;

    // Callback interface for the DialogFragment to be registered with the activity to listen for user clicks
    public interface OnConfirmListener {
        void onConfirm();
    }

    // Object of OnConfirmListener type for callback functions
    private OnConfirmListener mOnConfirmListener;

    /**
     * Creates a new instance of the dialog.
     * It adds the seatMap, passengerCount and sufficientCredit values to the arguments bundle of the dialog.
     */
    public static SeatSelectionDialog newInstance(String seatMap, int passengerCount, int sufficientCredit) {
        // Values go through the arguments bundle rather than fields, so they are read back in
        // onCreate and survive the fragment being recreated by the framework.
        Bundle args = new Bundle();
        args.putString("seatMapStr", seatMap);
        args.putInt("passengersCount", passengerCount);
        args.putInt("sufficientCredit", sufficientCredit);
        SeatSelectionDialog seatDialog = new SeatSelectionDialog();
        seatDialog.setArguments(args);
        return seatDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receives the Bundle passed to the DialogFragment with the above function to have data to create UI.
        try {
            if(getArguments() != null) {
                // A JSONException here is only logged, leaving seatMap null.
                seatMap = new JSONObject(getArguments().getString("seatMapStr"));
                passengersCount = getArguments().getInt("passengersCount");
                sufficientCredit = getArguments().getInt("sufficientCredit");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.seat_dialog, container, false);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the dialog does not close it; the buttons and the server reply close it.
        getDialog().setCanceledOnTouchOutside(false);

        pCircularInfinite = view.findViewById(R.id.progressbar);
        Button confirm = view.findViewById(R.id.btn_ok);
        Button cancel = view.findViewById(R.id.btn_cancel);

        if(sufficientCredit ==0){
            confirm.setText(R.string.seat_ok_payment);
        }
        else confirm.setText(R.string.seat_ok_confirm);

        confirm.setOnClickListener(createConfirmClickListener());
        cancel.setOnClickListener(createCancelClickListener());

        JSONArray seatList = null;
        JSONArray rowLabels = null;
        JSONArray columnLabels = null;
        JSONArray exitRows = null;

        // The reservation id is read in its own try block, so a missing id does not stop the seat
        // arrays from being read.
        try {
            resId = seatMap.getString("reservationId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // All four arrays share one try block, in this order; if "columnLabels" is missing,
        // rowLabels and exitRows stay null as well, so no cells are built and no adapter is set.
        try {
            seatList = seatMap.getJSONArray("seats");
            columnLabels = seatMap.getJSONArray("columnLabels");
            rowLabels = seatMap.getJSONArray("rowLabels");
            exitRows = seatMap.getJSONArray("exitRows");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(seatList != null) {
            // The grid size comes from the label arrays, not from the seats array, and a cell that
            // cannot be read adds nothing to seats.
            int rowCount = 0, columnCount = 0;
            if(rowLabels != null) rowCount = rowLabels.length();
            if(columnLabels != null) columnCount = columnLabels.length();

            for (int i = 0; i < rowCount; i++) {
                JSONArray aRow = null;
                try {
                    aRow = seatList.getJSONArray(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (int j = 0; j < columnCount; j++) {
                    JSONObject seatObj = null;
                    try {
                        if (aRow != null) {
                            seatObj = aRow.getJSONObject(j);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String place = null;
                    try {
                        if (seatObj != null) {
                            place = seatObj.getString("status");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (place != null) {
                        // A "space" cell keeps only its status; any other status also reads code,
                        // class and id, and each one left unreadable defaults to the empty string.
                        if(place.contentEquals("space")){
                            seats.add(new Banner(place));
                        }
                        else {
                            String code = "";
                            try {
                                code = seatObj.getString("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String seatClass = "";
                            try {
                                seatClass = seatObj.getString("class");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String seatId = "";
                            try {
                                seatId = seatObj.getString("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            seats.add(new Banner(place, code, seatClass, seatId));
                        }
                    }
                }

            }
            // The adapter is built only when column labels exist, since their count sets the grid
            // width.
            if(columnLabels != null) {
                SeatAdapter tblAdapter = new SeatAdapter(getActivity(), seats, exitRows, rowLabels, columnLabels, passengersCount,createSeatToggleListener());
                RecyclerView gridview = view.findViewById(R.id.recyclerview);
                // spanCount is columnCount, so the flat seats list wraps into rows of exactly that
                // many cells, matching the order in which they were added.
                GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), columnCount, GridLayoutManager.VERTICAL, false);
                gridview.setLayoutManager(mLayoutManager);
                gridview.setAdapter(tblAdapter);
            }
        }
        return view;
    }

    /**
     * Registers the listener that is notified when the user confirms the selected seats.
     */
    public void setOnConfirmListener(OnConfirmListener onConfirmListener){
        this.mOnConfirmListener = onConfirmListener;
    }

    /**
     * Callback function that will be triggered when a seat is clicked in SeatAdapter.
     * It adds to or removes from the list of selected seats based on the current status of seats.
     */
    private SeatAdapter.OnSeatToggleListener createSeatToggleListener(){

        return new SeatAdapter.OnSeatToggleListener() {

            @Override
            public void onSeatClick(Banner seat) {
                // Goes by the title the adapter hands over at click time: "available" adds the
                // seat, any other title removes it; removing a seat not in the list changes
                // nothing.
                if(seat.getTitle().contentEquals("available")){
                    selectedSeats.add(seat);
                }
                else
                    selectedSeats.remove(seat);
            }
        };
    }

    /**
     * Click Listener attached to the Cancel button.
     * Closes the dialog when allowed.
     */
    private View.OnClickListener createCancelClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismissal is attempted once the host's state has been saved.
                if (!isStateSaved())
                    dismissAllowingStateLoss();
            }
        };
    }

    /**
     * Click Listener attached to the Confirm button.
     * It tries to send selected seats to the server.
     */
    private View.OnClickListener createConfirmClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, only a toast is shown and no request goes out.
                if (selectedSeats.size() > 0){
                    // createReservationCallback shows the progress bar as it is built here. The
                    // confirm listener is called right after the request is queued, without
                    // waiting for the server reply.
                    ApiRequests.selectSeats(getActivity(), selectedSeats, resId, createReservationCallback());
                    if (mOnConfirmListener != null)
                        mOnConfirmListener.onConfirm();
                }
                else{
                    Toast.makeText(getContext(), getActivity().getString(R.string.seat_not_selected), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Defines the callback function to be executed as a response of seat booking request sent to the server.
     * Shows the progress bar and creates a new handler which waits for a Message or Runnable object to be posted to its MessageQueue
     *
     */
    private ApiRequests.StringCallback createReservationCallback() {
        // Shown when the callback is created, i.e. when the request is sent; both onError and
        // onSuccess hide it again.
        pCircularInfinite.setVisibility(View.VISIBLE);
        // Both results are posted to the main looper, so the view and toast calls below run on the
        // UI thread whatever thread delivers the reply.
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        return new ApiRequests.StringCallback() {
            @Override
            public void onError(VolleyError error) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The reply may arrive after the dialog has been closed; without this
                        // check getActivity() and getContext() could be null.
                        if (!isAdded()) return;
                        Toast.makeText(getContext(), getActivity().getString(R.string.error_selectseat), Toast.LENGTH_LONG).show();
                        pCircularInfinite.setVisibility(View.GONE);
                        if (!isStateSaved())
                            dismissAllowingStateLoss();
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Only a parsed reply whose "state" is false shows the error toast. A
                            // reply that is not JSON, or has no "state" key, shows nothing, and
                            // the dialog closes in every case.
                            if (obj != null && !obj.getBoolean("state"))
                                Toast.makeText(getContext(), getActivity().getString(R.string.error_selectseat), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        pCircularInfinite.setVisibility(View.GONE);
                        if (!isStateSaved())
                            dismissAllowingStateLoss();
                    }
                });
            }
        };
    }
}

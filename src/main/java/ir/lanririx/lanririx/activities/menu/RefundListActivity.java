/*
 * Shows the refund requests for the user id from AppUtils and lets the user reorder the list by
 * column or expand single rows. Each onResume resets the sort indicator, fetches the list through
 * ApiRequests and attaches a new profile header fragment. The fetch callback posts back through a
 * main-looper Handler, rebuilds the shared refunds list and refreshes the adapter. The four column
 * header listeners sort or reverse that same list in place, using their icon's visibility and
 * arrow text as the sort state. The header's profile callback reveals the add button and stores
 * the credit it reports, which the add button passes to RefundAddActivity.
 */
package ir.lanririx.lanririx.activities.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.adapter.RefundListAdapter;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.decoration.ScreenSpacingDecoration;
import ir.lanririx.lanririx.fragments.menu.ProfileHeaderFragment;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.RefundInfo;
import ir.lanririx.lanririx.model.status.OpenCloseState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundListActivity extends AppCompatActivity {
    private ProgressBarCircular progressBar;
    private RecyclerView recyclerView;
    private LinearLayout idLayout;
    private LinearLayout amountLayout;
    private LinearLayout createdLayout;
    private LinearLayout statusLayout;
    private TextView idSortIcon;
    private TextView amountSortIcon;
    private TextView createdSortIcon;
    private TextView statusSortIcon;
    private FloatingActionButton fab;

    private RefundListAdapter adapter;
    /**
     * Shared by the adapter, the fetch callback and every sort listener; it is only changed in
     * place, on this one list handed to the adapter, and each change is followed by a notify call.
     */
    private List<RefundInfo> refunds = new ArrayList<>();
    /**
     * Stays "0" until onProfileLoaded replaces it with the credit the header reports.
     */
    private String credit = "0";

    private void setupRecyclerView() {
        adapter = new RefundListAdapter(this, refunds, createItemClickListener());
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.addItemDecoration(new ScreenSpacingDecoration(8, this, 1.0));
        recyclerView.setAdapter(adapter);
    }

    private View.OnClickListener createAddClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This list is finished before RefundAddActivity starts, so it leaves the back
                // stack, and the credit known at click time goes along as the "credit" extra.
                finish();
                Intent intent = new Intent(RefundListActivity.this, RefundAddActivity.class);
                intent.putExtra("credit", credit);

                startActivity(intent);
            }
        };
    }

    private ProfileHeaderFragment.ProfileListener createCreditListener() {
        return new ProfileHeaderFragment.ProfileListener() {
            @Override
            public void onProfileLoaded(String credit, String firstName, String lastName, String mobile, String emailAddress) {
                // The add button is made visible here, so it appears together with the credit
                // value it will pass on.
                fab.setVisibility(View.VISIBLE);

                RefundListActivity.this.credit = credit;
            }
        };
    }

    private void bindViews() {
        progressBar = findViewById(R.id.progressbar);
        recyclerView = findViewById(R.id.rv_refund);
        idLayout = findViewById(R.id.layout_id);
        amountLayout = findViewById(R.id.layout_amount);
        createdLayout = findViewById(R.id.layout_created_time);
        statusLayout = findViewById(R.id.layout_status);
        idSortIcon = findViewById(R.id.icon_id);
        amountSortIcon = findViewById(R.id.icon_amount);
        createdSortIcon = findViewById(R.id.icon_created_time);
        statusSortIcon = findViewById(R.id.icon_status);
        fab = findViewById(R.id.fab);
    }

    private RefundListAdapter.OnRefundItemClickListener createItemClickListener() {
        return new RefundListAdapter.OnRefundItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Tapping a row scrolls it into view and flips its OPEN/CLOSE state; only that
                // position is rebound, and the adapter draws it expanded or collapsed from the
                // flag.
                AppUtils.scrollRecyclerTo(getApplicationContext(), recyclerView, pos);

                // Toggle the item between its collapsed and expanded state
                RefundInfo refund = refunds.get(pos);
                if (refund.getRefundType() == OpenCloseState.CLOSE)
                    refund.setRefundType(OpenCloseState.OPEN);
                else
                    refund.setRefundType(OpenCloseState.CLOSE);

                adapter.notifyItemChanged(pos);
            }
        };
    }

    private ApiRequests.ArrayCallback createRequestCallback() {
        // The Handler is tied to the main looper, so both callback paths touch the list and views
        // on the main thread whatever thread delivers the response.
        final Handler handler = new Handler(getMainLooper());

        return new ApiRequests.ArrayCallback() {
            @Override
            public void onError(VolleyError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On error the list keeps its previous contents; only the dialog is shown
                        // and the spinner hidden.
                        AppUtils.showErrorDialog(RefundListActivity.this, getSupportFragmentManager(), null);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onSuccess(final JSONArray response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first replaces the old rows, so repeated onResume fetches do
                        // not pile up duplicates.
                        refunds.clear();
                        parseRefunds(response);
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            // Turns each JSON object into a collapsed RefundInfo and appends it to refunds,
            // keeping the server's order.
            void parseRefunds(JSONArray array) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = null;
                    // An element that is not an object leaves object null and is skipped, so the
                    // list can be shorter than the array.
                    try { object = array.getJSONObject(i); } catch (JSONException e) { e.printStackTrace(); }

                    if (object != null) {
                        String id = null;
                        // Each key is read on its own: a missing or unreadable key leaves just
                        // that field null, and the entry is still added.
                        try { id = object.getString("id"); } catch (JSONException e) { e.printStackTrace(); }

                        String amount = null;
                        try { amount = object.getString("price"); } catch (JSONException e) { e.printStackTrace(); }

                        String created_time = null;
                        try { created_time = object.getString("created"); } catch (JSONException e) { e.printStackTrace(); }

                        String status = null;
                        try { status = object.getString("status"); } catch (JSONException e) { e.printStackTrace(); }

                        String type = null;
                        try { type = object.getString("type"); } catch (JSONException e) { e.printStackTrace(); }

                        String modified = null;
                        try { modified = object.getString("modified"); } catch (JSONException e) { e.printStackTrace(); }

                        // New rows start CLOSE, so any rows expanded before a reload come back
                        // collapsed.
                        RefundInfo info = new RefundInfo(id, created_time, amount, status, type, modified, OpenCloseState.CLOSE);
                        refunds.add(info);
                    }
                }
            }
        };
    }

    private void setupListeners() {
        idLayout.setOnClickListener(createIdSortListener());
        amountLayout.setOnClickListener(createAmountSortListener());
        createdLayout.setOnClickListener(createCreatedSortListener());
        statusLayout.setOnClickListener(createStatusSortListener());
        fab.setOnClickListener(createAddClickListener());
    }

    private View.OnClickListener createAmountSortListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is the sort state. If it is visible and not the up arrow (already
                // sorted ascending here), the list is reversed and the arrow set to up. Otherwise
                // a fresh ascending sort runs and the arrow set to down. Trace: first click on a
                // hidden icon sorts, arrow down; second click reverses, arrow up; third click
                // finds the up arrow and sorts ascending again.
                if (amountSortIcon.getVisibility() != View.INVISIBLE && !amountSortIcon.getText().toString().contentEquals(getResources().getString(R.string.arrow_upward))) {
                    amountSortIcon.setText(R.string.arrow_upward);

                    Collections.reverse(refunds);
                } else {
                    Collections.sort(refunds, new Comparator<RefundInfo>() {
                        @Override
                        public int compare(RefundInfo refundInfo, RefundInfo refundInfo2) {
                            // The amount column orders by getCurrency parsed as an int, so each
                            // value must be a numeric string or parseInt throws.
                            return Integer.parseInt(refundInfo.getCurrency()) - Integer.parseInt(refundInfo2.getCurrency());
                        }
                    });

                    // Hiding the other icons leaves only this column marked, so a later click on
                    // another column always starts with a fresh sort.
                    idSortIcon.setVisibility(View.INVISIBLE);
                    createdSortIcon.setVisibility(View.INVISIBLE);
                    statusSortIcon.setVisibility(View.INVISIBLE);
                    amountSortIcon.setText(R.string.arrow_downward);
                }

                amountSortIcon.setVisibility(View.VISIBLE);
                // Rows keep their positions but their data moves, so every position is rebound.
                adapter.notifyItemRangeChanged(0, refunds.size());
            }
        };
    }

    private View.OnClickListener createCreatedSortListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (createdSortIcon.getVisibility() != View.INVISIBLE && !createdSortIcon.getText().toString().contentEquals(getResources().getString(R.string.arrow_upward))) {
                    createdSortIcon.setText(R.string.arrow_upward);

                    Collections.reverse(refunds);
                } else {
                    Collections.sort(refunds, new Comparator<RefundInfo>() {
                        @Override
                        public int compare(RefundInfo refundInfo, RefundInfo refundInfo2) {
                            // The created column orders by getAmount with String.compareTo, which
                            // is character by character: "10" sorts before "9".
                            return refundInfo.getAmount().compareTo(refundInfo2.getAmount());
                        }
                    });

                    idSortIcon.setVisibility(View.INVISIBLE);
                    amountSortIcon.setVisibility(View.INVISIBLE);
                    statusSortIcon.setVisibility(View.INVISIBLE);
                    createdSortIcon.setText(R.string.arrow_downward);
                }

                createdSortIcon.setVisibility(View.VISIBLE);
                adapter.notifyItemRangeChanged(0, refunds.size());
            }
        };
    }

    private View.OnClickListener createIdSortListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (idSortIcon.getVisibility() != View.INVISIBLE && !idSortIcon.getText().toString().contentEquals(getResources().getString(R.string.arrow_upward))) {
                    idSortIcon.setText(R.string.arrow_upward);

                    Collections.reverse(refunds);
                } else {
                    Collections.sort(refunds, new Comparator<RefundInfo>() {
                        @Override
                        public int compare(RefundInfo refundInfo, RefundInfo refundInfo2) {
                            // Ids are parsed as ints for numeric order, so 9 comes before 10; a
                            // non-numeric id makes parseInt throw.
                            return Integer.parseInt(refundInfo.getRefundId()) - Integer.parseInt(refundInfo2.getRefundId());
                        }
                    });

                    amountSortIcon.setVisibility(View.INVISIBLE);
                    createdSortIcon.setVisibility(View.INVISIBLE);
                    statusSortIcon.setVisibility(View.INVISIBLE);
                    idSortIcon.setText(R.string.arrow_downward);
                }

                idSortIcon.setVisibility(View.VISIBLE);
                adapter.notifyItemRangeChanged(0, refunds.size());
            }
        };
    }

    private View.OnClickListener createStatusSortListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (statusSortIcon.getVisibility() != View.INVISIBLE && !statusSortIcon.getText().toString().contentEquals(getResources().getString(R.string.arrow_upward))) {
                    statusSortIcon.setText(R.string.arrow_upward);

                    Collections.reverse(refunds);
                } else {
                    Collections.sort(refunds, new Comparator<RefundInfo>() {
                        @Override
                        public int compare(RefundInfo refundInfo, RefundInfo refundInfo2) {
                            // Status is ordered by its display text for the current context.
                            return refundInfo.getStatusText(getApplicationContext()).compareTo(refundInfo2.getStatusText(getApplicationContext()));
                        }
                    });

                    idSortIcon.setVisibility(View.INVISIBLE);
                    amountSortIcon.setVisibility(View.INVISIBLE);
                    createdSortIcon.setVisibility(View.INVISIBLE);
                    statusSortIcon.setText(R.string.arrow_downward);
                }

                statusSortIcon.setVisibility(View.VISIBLE);
                adapter.notifyItemRangeChanged(0, refunds.size());
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_list);

        bindViews();

        // When started with source_activity set to RefundAddActivity's simple name, finish() is
        // requested but onCreate still goes on to set up the views.
        String sourceActivity = getIntent().getStringExtra("source_activity");
        if (sourceActivity != null && sourceActivity.equals(RefundAddActivity.class.getSimpleName()))
            finish();

        setupRecyclerView();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Matches the initial sort state of the created column: the icon shows the up arrow, so
        // its first click runs an ascending sort instead of a reverse.
        createdSortIcon.setText(R.string.arrow_upward);

        createdSortIcon.setVisibility(View.VISIBLE);
        idSortIcon.setVisibility(View.INVISIBLE);
        amountSortIcon.setVisibility(View.INVISIBLE);
        statusSortIcon.setVisibility(View.INVISIBLE);

        // The list is fetched on every resume, so it is refreshed after returning from other
        // screens.
        ApiRequests.getRefundList(AppUtils.getUserId(this), this, createRequestCallback());

        // A new header fragment replaces the old one on each resume, and the credit listener is
        // attached to this new instance.
        ProfileHeaderFragment fragment = ProfileHeaderFragment.newInstanceWithUsableCreditCheck(true);
        AppUtils.replaceFragment(getSupportFragmentManager(), R.id.container, fragment);
        fragment.setListener(createCreditListener());
    }
}

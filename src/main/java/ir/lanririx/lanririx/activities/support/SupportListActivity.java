/*
 * Lists the logged-in user's support entries in pages of ten and opens a tapped one in
 * SupportDetailActivity. onCreate sets up the toolbar, the floating button that opens
 * NewSupportDialog, and the adapter over supportItems. For a logged-in user it requests the first
 * page and adds a scroll listener that asks for the next page near the end of the list; otherwise
 * it shows the login and add guides. loadSupportList puts a placeholder row at the end of
 * supportItems and requests the page named by page, advancing it at once. On response it appends
 * the parsed rows and removes the placeholder. canLoadMore is cleared by the scroll listener
 * before a load and set again by the response.
 */
package ir.lanririx.lanririx.activities.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.adapter.SupportListAdapter;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.fragments.menu.LoginFragment;
import ir.lanririx.lanririx.fragments.menu.NewSupportDialog;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.ReserveRequest;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.session.SessionManager;
import ir.lanririx.lanririx.session.TokenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportListActivity extends AppCompatActivity{

    TextView titleText, backIcon, homeIcon;
    LinearLayout addGuideLayout;
    RecyclerView supportList;
    private SupportListAdapter adapter;


    LinearLayoutManager layoutManager;
    /**
     * Scroll snapshot refreshed on each downward scroll and used only for the end-of-list check.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;


    /**
     * Next page number to ask for. loadSupportList sends the current value and increments it
     * immediately, so after the first request it is 2.
     */
    int page = 1;
    /**
     * Rows behind the adapter: real entries, plus one placeholder at the end while a page is
     * loading.
     */
    private List<ReserveRequest> supportItems = new ArrayList<>();
    private boolean canLoadMore = true;

    private void loadSupportList() {
        // The placeholder goes at the current end, and its index is captured so the response can
        // remove exactly that row.
        int loadingIndex = supportItems.size();
        // placeholder row shown while the page loads; removed when the response arrives
        supportItems.add(loadingIndex, new ReserveRequest(0));

        try {
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            Log.i("SupportList", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            Log.i("SupportList", "getData Exception -----> " + e);
            e.printStackTrace();
        }

        TokenManager tk = new TokenManager(getApplicationContext());

        Uri.Builder uri = new Uri.Builder();
        // page is incremented as the request is built, not when it succeeds: the first call sends
        // page 1 and leaves page at 2. limit 10 sets the page size.
        uri.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("askList")
                .appendQueryParameter("member_id", getMemberId())
                .appendQueryParameter("page", String.valueOf(page++))
                .appendQueryParameter("limit", "10")
                .appendQueryParameter("reseller_id", getString(R.string.reseller_id))
                .appendQueryParameter("token", tk.getToken())
                .build();
        // only the path is logged so the token stays out of the log
        Log.i("SupportList", "askList URL -----> " + uri.build().getPath());

        final Handler handler = new Handler(getMainLooper());
        Request<JSONArray> updateWebService =
                new JsonArrayRequest(uri.toString(),
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(final JSONArray array) {
                                // Called with the raw array text before the UI work is posted to
                                // the handler.
                                AppUtils.handleSessionExpired(SupportListActivity.this, array.toString());

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("SupportList", "askList Response -----> " + String.valueOf(array));
                                        // Re-allows scroll loading as soon as any successful
                                        // response is handled, an empty page included.
                                        canLoadMore = true;


                                        // page is 2 once only the first request has been built, so
                                        // an empty answer at that point means there are no
                                        // entries, and the add guide is shown.
                                        if (page == 2 && array.length() == 0) {
                                            addGuideLayout.setVisibility(View.VISIBLE);
                                        }

                                        // Each entry is parsed in its own try, so a JSONException
                                        // skips just that entry and the rest are still added.
                                        for (int i = 0; i < array.length(); i++) {

                                            try {

                                                JSONObject object = array.getJSONObject(i);

                                                ReserveRequest request = new ReserveRequest(
                                                        object.getString("id"),
                                                        object.getString("title"),
                                                        object.getString("body"),
                                                        object.getString("created"),
                                                        object.getString("modified"),
                                                        object.getString("status"),
                                                        1);


                                                // Maps the status to a number through setPassengers:
                                                // new gives 1, closed 2, lock 3, and both spellings
                                                // of processing give 4. Any other status skips the
                                                // call.
                                                switch (object.getString("status")) {

                                                    case "new":
                                                        request.setPassengers(1);
                                                        break;
                                                    case "closed":
                                                        request.setPassengers(2);
                                                        break;
                                                    case "processing":
                                                    case "proccessing":
                                                        request.setPassengers(4);
                                                        break;
                                                    case "lock":
                                                        request.setPassengers(3);
                                                        break;

                                                }

                                                supportItems.add(request);

                                            } catch (JSONException e) {
                                                Log.i("SupportList", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                                e.printStackTrace();
                                            }


                                        }// for

                                        // Worked example: with 10 rows, the placeholder sat at
                                        // index 10 and new rows were appended from 11 on.
                                        // remove(10) drops the placeholder and shifts them down to
                                        // start at 10.
                                        supportItems.remove(loadingIndex);

                                        adapter.notifyDataSetChanged();
                                    }
                                });// run
                            }
                        }, new Response.ErrorListener() { // Error

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the error is logged and a long toast is shown from
                                // the main-looper handler.
                                Log.i("SupportList", "askList onErrorResponse -----> " + String.valueOf(error));
                                Toast.makeText(SupportListActivity.this, R.string.error_show_basket_dialog, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });

        // 15000 ms timeout, one retry and zero backoff, so the retry waits 15000 ms as well.
        updateWebService.setRetryPolicy(new DefaultRetryPolicy(15000,
                1,
                0.0F));
        AppController.getInstance().addRequest(updateWebService);
    }

    /**
     * Login guide click: shows LoginFragment as a dialog; an exception from show is only printed.
     */
    private View.OnClickListener createLoginListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogFragment df = LoginFragment.newInstance(true);
                FragmentManager rm = getSupportFragmentManager();
                try {
                    df.show(getSupportFragmentManager(), "tag");
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        };
    }

    /**
     * Pull-to-refresh restarts the screen: the new instance starts with page 1 and an empty list,
     * and this one finishes.
     */
    private SwipeRefreshLayout.OnRefreshListener createRefreshListener(){
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startActivity(new Intent(SupportListActivity.this, SupportListActivity.class));
                finish();
            }
        };
    }


    /**
     * super.onBackPressed finishes this activity, then TabActivity is started and AppUtils.flag is
     * cleared, the same as the back icon.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(SupportListActivity.this, TabActivity.class));
        finish();
        AppUtils.flag = false;
    }

    /**
     * Member id is the "id" entry of the session's user details, read fresh for every page
     * request.
     */
    public String getMemberId() {
        SessionManager sessionManager = new SessionManager(getApplicationContext());
        HashMap<String, String> user = sessionManager.getUserDetails();
        return user.get("id");
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_list);

        homeIcon = findViewById(R.id.toolbar_nav_home_icon);
        backIcon = findViewById(R.id.toolbar_nav_back_icon);
        titleText = findViewById(R.id.toolbar_nav_title);
        addGuideLayout = findViewById(R.id.layout_add_guide);
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());

        titleText.setText(R.string.support_list);

        // Set by SupportDetailActivity's home icon; with it this activity finishes as soon as it
        // is created.
        if (getIntent().getBooleanExtra("FINISH_ACTIVITY", false))
            finish();

        // The home icon is hidden on this screen, and only the back icon is wired.
        homeIcon.setVisibility(View.INVISIBLE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SupportListActivity.this, TabActivity.class);
                startActivity(intent);
                finish();
                AppUtils.flag = false;
            }
        });

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogFragment df = NewSupportDialog.newInstance();
                try {
                    df.show(getSupportFragmentManager(), "support_dialog");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        supportList = findViewById(R.id.rv_support_list);
        layoutManager = new WrapContentLinearLayoutManager(SupportListActivity.this);
        try {
            supportList.setLayoutManager(layoutManager);
        }catch (Exception e){
            Log.i("SupportList", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        try {
            // Clicks act only on positions inside supportItems. The row's getOrigin value becomes
            // the "id" extra that SupportDetailActivity reads, and this screen finishes; the
            // detail screen starts a new list on its way back.
            adapter = new SupportListAdapter(supportItems, new SupportListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (position < supportItems.size()) {
                        Intent intent = new Intent(SupportListActivity.this, SupportDetailActivity.class);
                        intent.putExtra("id", supportItems.get(position).getOrigin());
                        startActivity(intent);
                        finish();
                    }
                }

            }); // custom adapter
        } catch (Exception e) {
            Log.i("SupportList", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }
        supportList.setAdapter(adapter);



        // Logged-in users get the first page at once and further pages on scroll. Others see the
        // login and add guides, and no request is made.
        if (AppUtils.isLoggedIn(getApplicationContext())) {
            LinearLayout loginLayout =  findViewById(R.id.layout_login_guide);
            loginLayout.setVisibility(View.GONE);
            loadSupportList();

            try {
                supportList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Only downward scrolls can trigger a page load.
                        if (dy > 0) {

                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                            if (canLoadMore) {
                                // Worked example: 5 children visible, first visible at 5, 10 rows
                                // in total gives 5 + 5 >= 10, so the next page loads once the last
                                // row comes into view.
                                if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                    // Cleared before the call so further scroll events do not
                                    // start another page before this one answers.
                                    canLoadMore = false;
                                    loadSupportList();
                                }
                            }
                        }
                    }
                });
            }catch (Exception e){
                Log.i("SupportList", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }


        } else {
            TextView loginButton =  findViewById(R.id.tv_login);
            loginButton.setOnClickListener(createLoginListener());

            // The add guide is shown alongside the login guide when the user is not logged in.
            addGuideLayout.setVisibility(View.VISIBLE);
        }


    }

}

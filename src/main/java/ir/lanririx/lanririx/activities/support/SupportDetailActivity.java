/*
 * Shows one support conversation and lets the user add replies to it. onCreate binds the views,
 * reads the id extra into ticketId and attaches a ConversationAdapter backed by the messages list.
 * It then calls loadTicketDetails, which fetches the opening message and its replies and appends
 * them to that list. The send listener refreshes contact details through loadContactInfo and posts
 * the typed text. On a "true" state it appends the text to the list locally instead of reloading.
 * The back, home and up actions all lead to SupportListActivity and differ only in how this screen
 * and the list are left.
 */
package ir.lanririx.lanririx.activities.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.adapter.ConversationAdapter;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.ReserveInfo;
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

public class SupportDetailActivity extends AppCompatActivity{

    /**
     * Hidden once the details request finishes, whether it succeeds or fails; nothing in this
     * class makes it visible again.
     */
    private ProgressBarCircular progressBar;

    TextView ticketIdText, ticketTitleText, createdTimeText, backIcon, homeIcon, sendButton;
    RecyclerView conversationList;
    EditText messageInput;

    ConversationAdapter conversationAdapter;
    /**
     * Backing list shared with conversationAdapter; every addition is followed by
     * notifyDataSetChanged so the list view stays in step with it.
     */
    List<ReserveInfo> messages = new ArrayList<>();
    /**
     * Set from the "id" extra in onCreate and sent as the id parameter by both the details request
     * and the send request; stays null when the intent has no extras.
     */
    String ticketId = null;
    /**
     * contactType is used as a query parameter name and contactValue as its value in the send
     * request; loadContactInfo may overwrite both just before each send.
     */
    String contactType = "mobile", contactValue = "";


    /**
     * Builds a GET to the askDetails service with the id, reseller id and device token, then fills
     * the header views and the message list from the "Ask" object and the "Reply" array. onCreate
     * calls it after the adapter is attached, because the response handler notifies
     * conversationAdapter.
     */
    private void loadTicketDetails() {

        final Uri.Builder uri = new Uri.Builder();
        uri.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("askDetails")
                .appendQueryParameter("id", ticketId)
                .appendQueryParameter("reseller_id", getString(R.string.reseller_id))
                .appendQueryParameter("token", AppUtils.getDeviceToken(getApplicationContext()))
                .build();
        // only the path is logged so the token stays out of the log
        Log.i("SupportDetail", "askDetails URL -----> " + uri.build().getPath());

        // Handler on the main looper; both listeners post their work to it so view updates run on
        // the UI thread.
        final Handler handler = new Handler(getMainLooper());
        Request<JSONObject> updateWebService =
                new JsonObjectRequest(Request.Method.GET, uri.toString(), null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("SupportDetail", "askDetails Response -----> " + String.valueOf(response));

                                        // The raw response text goes to
                                        // AppUtils.handleSessionExpired before any parsing, and
                                        // the parsing below still runs afterwards.
                                        AppUtils.handleSessionExpired(SupportDetailActivity.this, response.toString());


                                        // One try covers the whole parse, so a missing key or a
                                        // wrong type stops it at that point. Entries already added
                                        // stay in the list, the rest are skipped, and the progress
                                        // bar is still hidden after the catch.
                                        try {

                                            JSONObject ask = response.getJSONObject("Ask");

                                            ticketIdText.setText(ask.getString("id"));
                                            ticketTitleText.setText(ask.getString("title"));
                                            // The opening message is always the first list entry
                                            // and gets code 1, the same code a non-admin reply
                                            // gets below.
                                            ReserveInfo info = new ReserveInfo(0, ask.getString("id"), ask.getString("body"), ask.getString("created"), "sender");
                                            info.setCode(1);
                                            messages.add(info);
                                            conversationAdapter.notifyDataSetChanged();


                                            // Only the exact status "lock" blocks input: the
                                            // button and the field are both disabled and the field
                                            // shows the locked text, so no reply can be typed or
                                            // sent. Any other status leaves them as they are.
                                            String status = ask.getString("status") ;
                                            if (status.contentEquals("lock")){
                                                sendButton.setEnabled(false);
                                                messageInput.setEnabled(false);
                                                messageInput.setText(R.string.ticket_is_locket);
                                            }


                                            // Only the part before the first space is shown, so a
                                            // created value made of a date and a time shows just
                                            // the date; a value with no space is shown whole.
                                            String[] created = ask.getString("created").split(" ");
                                            createdTimeText.setText(created[0]);


                                            // getJSONArray throws if "Reply" is missing or is not
                                            // an array, which ends parsing with the opening
                                            // message already shown.
                                            JSONArray replys = response.getJSONArray("Reply");
                                            for (int i = 0; i < replys.length(); i++) {
                                                JSONObject reply = replys.getJSONObject(i);

                                                ReserveInfo replyItem = new ReserveInfo(0, reply.getString("id"), reply.getString("body"), reply.getString("created"), "sender");
                                                // Replies that carry an "admin" key get code 0 and
                                                // store that key's value through setTime; every
                                                // other reply gets code 1.
                                                if (reply.has("admin")) {
                                                    replyItem.setCode(0);
                                                    replyItem.setTime(reply.getString("admin"));
                                                }else {
                                                    replyItem.setCode(1);
                                                }

                                                messages.add(replyItem);
                                                conversationAdapter.notifyDataSetChanged();

                                            }



                                        } catch (JSONException e) {
                                            // The line number is taken by building a Throwable and
                                            // reading its first stack frame, which points at this
                                            // handler.
                                            Log.i("SupportDetail", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                            e.printStackTrace();
                                        }// Exception

                                        progressBar.setVisibility(View.GONE);
                                    }
                                });// run
                            }
                        }, new Response.ErrorListener() { // Error

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // On failure the progress bar is hidden and a short notice is shown.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("SupportDetail", "onErrorResponse -----> " + String.valueOf(error));
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(SupportDetailActivity.this, R.string.server_not_respond, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

        // 15000 ms timeout, one retry and a backoff multiplier of 0. Volley grows the timeout by
        // timeout times the multiplier, so the retry also waits 15000 ms, about 30 s at most in
        // total.
        updateWebService.setRetryPolicy(new DefaultRetryPolicy(15000,
                1,
                0.0F));
        // Queued on the app-wide AppController queue; the listeners above run when the request
        // completes or fails.
        AppController.getInstance().addRequest(updateWebService);
    }


    /**
     * Back icon: starts a fresh SupportListActivity and finishes this screen, so the list is shown
     * and this screen is not returned to.
     */
    private View.OnClickListener createBackListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SupportDetailActivity.this, SupportListActivity.class);
                startActivity(intent);
                finish();
            }
        };
    }

    /**
     * Home icon: the FINISH_ACTIVITY extra makes the started SupportListActivity call finish in
     * its onCreate, and this screen finishes as well, so neither stays open. CLEAR_TOP also clears
     * any activities above an existing list instance in the task.
     */
    private View.OnClickListener createHomeListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SupportDetailActivity.this, SupportListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FINISH_ACTIVITY", true);
                startActivity(intent);
                finish();
            }
        };
    }

    private View.OnClickListener createSendListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Refreshes contactType and contactValue from the session right before they are
                // put into the request.
                loadContactInfo();

                // A one-element final array lets the anonymous response listener read the sent
                // text and clear it, which a plain local variable could not allow.
                final String[] body = {""};
                body[0] = messageInput.getText().toString();

                // Only an exactly empty input is ignored; text made of spaces alone is still sent.
                if (!body[0].equals("")){
                    // The button is disabled only while a non-empty reply is being sent; the
                    // response and error listeners turn it back on.
                    sendButton.setSelected(true);
                    sendButton.setEnabled(false);

                    // This request uses TokenManager's token, while loadTicketDetails uses
                    // AppUtils.getDeviceToken.
                    TokenManager tk = new TokenManager(getApplicationContext());

                    final Uri.Builder uri = new Uri.Builder();
                    // Every field, the message body included, goes in the query string of the
                    // POST. The first parameter is named by contactType, so it is "mobile" or
                    // "email".
                    uri.scheme(AppConfig.apiScheme)
                            .authority(AppConfig.websiteHost)
                            .appendPath(getString(R.string.api_language))
                            .appendPath(AppConfig.servicesPath)
                            .appendPath("askAdd")
                            .appendQueryParameter(contactType, contactValue)
                            .appendQueryParameter("body", body[0])
                            .appendQueryParameter("id", ticketId)
                            .appendQueryParameter("reseller_id", getString(R.string.reseller_id))
                            .appendQueryParameter("token", tk.getToken())
                            .build();

                    // only the path is logged so the token stays out of the log
                    Log.i("SupportDetail", "askAdd URL -----> " + uri.build().getPath());
                    Request<String> send = new StringRequest(StringRequest.Method.POST, uri.toString(),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Session check on the raw text, as in loadTicketDetails. A
                                    // body that is not JSON or lacks "state" lands in the catch
                                    // below, and the input keeps its text.
                                    AppUtils.handleSessionExpired(SupportDetailActivity.this, response.toString());

                                    try {

                                        JSONObject object = new JSONObject(response);
                                        String state = object.getString("state");

                                        // The reply is added to the list only when the server
                                        // answers with state "true". Otherwise the input keeps
                                        // the text so it can be sent again.
                                        if (state.equals("true")) {

                                            // Fixed success text shown as a short toast.
                                            Toast.makeText(SupportDetailActivity.this, "پیام ارسال شد", Toast.LENGTH_SHORT).show();
                                            // The local entry is built with first argument 1,
                                            // sender type "you" and a fixed time label in place of
                                            // a server created value, so it appears without
                                            // reloading the conversation.
                                            messages.add(new ReserveInfo(1, ticketId, body[0], "هم اکنون", "you"));
                                            conversationAdapter.notifyDataSetChanged();
                                            // The holder and the field are cleared only here, on a
                                            // confirmed send.
                                            body[0] = "";
                                            messageInput.setText("");

                                        }
                                    } catch (JSONException e) {
                                        Log.i("SupportDetail", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                                        e.printStackTrace();
                                    }


                                    // Reached whether parsing succeeded or threw, so the button is
                                    // released after any response this listener receives.
                                    sendButton.setSelected(false);
                                    // After a handled response the button is enabled again, so
                                    // further replies can be sent from this screen.
                                    sendButton.setEnabled(true);
                                    Log.i("SupportDetail", "askAdd Response -----> " + response);


                                } // Response

                            },
                            new Response.ErrorListener() { // Error
                                @Override
                                public void onErrorResponse(final VolleyError error) {

                                    // A network error enables the button again, so the text
                                    // kept in the input can be sent again.
                                    sendButton.setSelected(false);
                                    sendButton.setEnabled(true);
                                    Toast.makeText(SupportDetailActivity.this, R.string.send_again, Toast.LENGTH_SHORT).show();
                                    Log.i("SupportDetail", "askAdd error -----> " + error);
                                }

                            }// Errorlistener
                    );
                    // 30000 ms timeout, one retry and zero backoff, so each attempt waits 30 s.
                    send.setRetryPolicy(new DefaultRetryPolicy(30000,
                            1,
                            0.0F));
                    AppController.getInstance().addRequest(send);
                }


            }
        };
    }

    /**
     * Must run before onCreate attaches listeners or sets the adapter, since every view field
     * starts out null.
     */
    private void bindViews (){
        sendButton =  findViewById(R.id.conversation_btn_send);
        backIcon =  findViewById(R.id.conversation_back_icon);
        homeIcon =  findViewById(R.id.conversation_home_icon);
        progressBar =  findViewById(R.id.progressbar_detail);

        ticketIdText =  findViewById(R.id.conversation_ticket_id);
        ticketTitleText =  findViewById(R.id.conversation_ticket_title);
        createdTimeText =  findViewById(R.id.conversation_created_time);

        conversationList =  findViewById(R.id.conversation_list);
        messageInput =  findViewById(R.id.conversation_edt);

    }

    /**
     * Reads the "mobile" entry of the login details and picks the parameter name from its content:
     * a value with "@" sets contactType to "email", and any other non-null value sets "mobile". A
     * null entry makes contactValue null and leaves contactType unchanged. When the user is not
     * logged in, both fields keep their earlier values, which start as "mobile" and "".
     */
    public void loadContactInfo() {
        SessionManager sessionManager = new SessionManager(getApplicationContext());
        if (AppUtils.isLoggedIn(getApplicationContext())) {
            try {
                HashMap<String, String> passengerInfo = sessionManager.getLoginDetails();
                contactValue = passengerInfo.get("mobile");

                if (contactValue != null) {
                    if (contactValue.contains("@")) {
                        contactType = "email";
                    } else {
                        contactType = "mobile";
                    }
                }

            } catch (Exception e) {
                Log.i("SupportDetail", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }

        }
    }

    /**
     * super.onBackPressed finishes this activity, and a new SupportListActivity is then started,
     * so Back always lands on the list.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(SupportDetailActivity.this, SupportListActivity.class));
    }

    /**
     * Order matters: views are bound before listeners are set, and the adapter and layout manager
     * are attached before loadTicketDetails, whose handler writes into messages and notifies
     * conversationAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_detail);

        bindViews ();

        backIcon.setOnClickListener(createBackListener());
        homeIcon.setOnClickListener(createHomeListener());
        sendButton.setOnClickListener(createSendListener());

        try{
            // getStringExtra returns null when the extras lack "id", which also leaves ticketId
            // null.
            if (getIntent().getExtras() != null) {
                ticketId = getIntent().getStringExtra("id");
            }

        }catch (Exception e){
            Log.i("SupportDetail", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        if (getApplicationContext() != null) {
            // The adapter holds the same messages list that loadTicketDetails and the send
            // listener append to.
            conversationAdapter = new ConversationAdapter(messages);
        }

        try {
            conversationList.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext()));
        } catch (Exception e) {
            Log.i("SupportDetail", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }
        conversationList.setAdapter(conversationAdapter);




        loadTicketDetails();

    }


    /**
     * Toolbar up arrow: navigates up to SupportListActivity; other items fall through to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            try {
                NavUtils.navigateUpTo(SupportDetailActivity.this, new Intent(SupportDetailActivity.this,SupportListActivity.class));
            } catch (Exception e) {
                Log.i("SupportDetail", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }

            // The event is reported as handled even if navigation threw.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

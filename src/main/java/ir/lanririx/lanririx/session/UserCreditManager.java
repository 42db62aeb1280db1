/*
 * Tracks a credit count, stored as a decimal string under "restLink" in a private preferences
 * file, and reports each user selection to the server's userSelection service. updateCredit adds
 * to the count. submitSelection subtracts one, then sends a GET carrying the selection, the user
 * id from SessionManager and the token from TokenManager. The server's reply is only logged and
 * passed to AppUtils.handleSessionExpired. getCreditInfo reads the count back along with two keys
 * this class never writes.
 */
package ir.lanririx.lanririx.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.AppController;

import java.util.HashMap;

/**
 * Manage User Credit process
 **/

public class UserCreditManager {
    private SharedPreferences creditPrefs;
    private SharedPreferences.Editor creditEditor;

    /**
     * Used to open the preference file, read string resources and build the session and token
     * managers.
     */
    private Context context;

    private String pendingCredit = null;

    public UserCreditManager(Context context) {
        this.context = context;
        creditPrefs = this.context.getSharedPreferences("user_credit", Context.MODE_PRIVATE);
        creditEditor = creditPrefs.edit();
        creditEditor.apply();

    }

    /**
     * Both strings must parse as ints, or NumberFormatException reaches the caller. With "5"
     * stored and Credit "3", "8" is saved; with nothing stored, Credit is saved unchanged.
     */
    public void updateCredit(String Credit) {
        String storedCredit = creditPrefs.getString("restLink", null);
        if (storedCredit != null) {
            int oldCredit = Integer.parseInt(storedCredit);
            int newCredit = oldCredit + Integer.parseInt(Credit);
            creditEditor.putString("restLink", String.valueOf(newCredit));
            creditEditor.commit();
        } else {
            pendingCredit = Credit;
            creditEditor.putString("restLink", Credit);
            creditEditor.commit();
        }

    }

    /**
     * Removes every key in the file, including restDay and credit.
     */
    public void clearCredit() {
        // Clear all data from preferences
        creditEditor.clear();
        // Save changes
        creditEditor.commit();
    }

    /**
     * The decrement is committed before the request is sent and is not undone if the request
     * fails.
     */
    public void submitSelection(String serverId, String time, String fromCity, String destination, String flight, String price) {
        try {
            String linkCredit = creditPrefs.getString("restLink", null);
            if (linkCredit != null) {
                // There is no lower bound, so "0" becomes "-1". A non-numeric stored value is
                // logged and left unchanged, and the request is still sent.
                int newCredit = Integer.parseInt(linkCredit) - 1;
                creditEditor.putString("restLink", String.valueOf(newCredit));
                creditEditor.commit();
            }
        } catch (NumberFormatException ex) {
            // Reports the line of this new Throwable inside the catch block, not the line where
            // parsing failed.
            int line = new Throwable().getStackTrace()[0].getLineNumber();
            Log.i("UserCreditManager", "Error Line -----> " + line + " -----> " + ex);
            ex.printStackTrace();
        }

        // Get Stored Details
        SessionManager sessionManager = new SessionManager(context);
        // id is null when no user details have been saved.
        HashMap<String, String> user = sessionManager.getUserDetails();
        String id = user.get("id");

        TokenManager tokenManager = new TokenManager(context);
        // Build userSelection URL
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(context.getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("userSelection")
                .appendQueryParameter("id", id)
                .appendQueryParameter("serverId", serverId)
                .appendQueryParameter("time", time)
                .appendQueryParameter("fromCity", fromCity)
                .appendQueryParameter("toCity", destination)
                .appendQueryParameter("flight", flight)
                .appendQueryParameter("browser", "android_app")
                .appendQueryParameter("OS", "android")
                .appendQueryParameter("finalPrice", price)
                .appendQueryParameter("reseller_id", context.getString(R.string.reseller_id))
                .appendQueryParameter("token", tokenManager.getToken())
                .build();
        Log.i("UserCreditManager", "userSelection URL -----> " + builder.build().getPath());

        // Initialize a new StringRequest instance
        Request<String> creditReq = new StringRequest(
                Request.Method.GET,
                builder.toString(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("UserCreditManager", "userSelection Response -----> " + response);
                        AppUtils.handleSessionExpired(context, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Failure Callback
                        if (context != null)
                            Log.i("UserCreditManager", "userSelection onErrorResponse -----> " + error);
                    }
                });

        // 15000 ms timeout, one retry and no timeout growth. The "userSelection" tag lets the
        // queue cancel these requests as a group.
        creditReq.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                0));
        // Add the request to the RequestQueue.
        AppController.getInstance().addRequestWithTag(creditReq, "userSelection");
    }

    /**
     * restDay and credit are never written by this class, so they are null unless set elsewhere.
     * restLink holds the count maintained above.
     */
    public HashMap<String, String> getCreditInfo() {
        HashMap<String, String> crdDtail = new HashMap<>();
        crdDtail.put("restDay", creditPrefs.getString("restDay", null));
        crdDtail.put("restLink", creditPrefs.getString("restLink", null));
        crdDtail.put("credit", creditPrefs.getString("credit", null));

        return crdDtail;
    }
}

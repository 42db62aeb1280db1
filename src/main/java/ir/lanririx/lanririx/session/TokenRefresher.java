/*
 * Requests a fresh API token from the server's tokenGenerator service and stores it through
 * TokenManager. The background step does nothing. onPostExecute runs on the main thread, takes the
 * context from a weak reference, URL-encodes the device maker and model, and builds the request
 * URL with the OS version, device kind, reseller id and language segment. Volley runs the GET and
 * delivers the response on the main thread, where the first element of the returned JSON array is
 * saved as the token. Constructing with cancel = true still sends the request but ignores its
 * response.
 */
package ir.lanririx.lanririx.session;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.AppController;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Token Refresher Call to set a Refreshed Token
 **/

public class TokenRefresher extends AsyncTask<Void, Void, Void> {

    /**
     * Held weakly, so a finished Activity can be garbage-collected. If it already has been by
     * onPostExecute, no request is sent.
     */
    private WeakReference<Context> contextRef;
    /**
     * Set only through the two-argument constructor and checked when the response arrives.
     */
    private boolean cancelled = false;

    public TokenRefresher(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Nothing runs off the main thread; all the work happens in onPostExecute after this
        // returns.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        try {
            Context context = contextRef.get();
            if (context == null) return;
            // UTF-8 is always available in Java, so the catch below only satisfies the checked
            // exception.
            String company = URLEncoder.encode(AppUtils.getDeviceCompany(), "UTF-8");
            String model = URLEncoder.encode(AppUtils.getDeviceModel(), "UTF-8");
            requestToken(company, model, context);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.i("TokenReseter", "getToken ERROR -----> " + e);
        }

    }

    private void requestToken(String brand, String model, final Context mContext) {
        // Build full tokenGenerator URL
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(AppConfig.apiScheme)
                .authority(AppConfig.websiteHost)
                .appendPath(mContext.getString(R.string.api_language))
                .appendPath(AppConfig.servicesPath)
                .appendPath("tokenGenerator")
                .appendQueryParameter("description", Build.VERSION.RELEASE)
                .appendQueryParameter("name", brand)
                .appendQueryParameter("model", model)
                .appendQueryParameter("os", "Android")
                .appendQueryParameter("pushtoken", AppUtils.pendingText)
                .appendQueryParameter("reseller_id", mContext.getString(R.string.reseller_id));
        // Large and xlarge screens report "tablet"; all other sizes report "phone".
        if (!isTablet(mContext))
            builder.appendQueryParameter("type", "phone");
        else
            builder.appendQueryParameter("type", "tablet");
        Uri reqURL = builder.build();
        // Only the path is logged, so the query values are left out of the log.
        Log.i("TokenReseter", "tokenGenerator URL -----> " + reqURL.getPath());

        // Initialize a new JsonArrayRequest instance
        Request<JSONArray> tokenReq = new JsonArrayRequest(
                builder.toString(),
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // A refresher built with cancel = true drops the response here, before any
                        // session handling or token write.
                        if (cancelled) return;
                        AppUtils.handleSessionExpired(mContext, response.toString());

                        try {
                            TokenManager tokenManager = new TokenManager(mContext);
                            // The token is read from index 0. An empty array raises JSONException,
                            // which is only printed, and the stored token stays unchanged.
                            String tokenGenerator = response.getString(0);
                            tokenManager.saveToken(tokenGenerator);
                            Log.i("TokenReseter", "tokenGenerator Response received");

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Failure Callback
                        Log.i("TokenReseter", "onErrorResponse -----> " + error);
                    }
                });

        // 15000 ms timeout, one retry, and a backoff multiplier of 0, so the retry uses the same
        // timeout. The request is queued under the default "AppController" tag.
        tokenReq.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                0));
        // Add the request to the RequestQueue.
        AppController.getInstance().addRequest(tokenReq);
    }

    public boolean isTablet(Context context) {
        try {
            // SCREENLAYOUT_SIZE_MASK isolates the size bits of screenLayout, and only LARGE or
            // XLARGE count as a tablet.
            boolean xLarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
            boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
            return (xLarge || large);
        } catch (Exception ex) {
            Log.i("TokenReseter", "isTablet Exception: " + ex);
            ex.printStackTrace();
            return false;
        }
    }

    // Additional Constructor
    public TokenRefresher(Context context, boolean cancel) {
        // Same as the one-argument constructor, but lets the caller mark the response to be
        // ignored.
        contextRef = new WeakReference<>(context);
        cancelled = cancel;
    }

}

/*
 * Application subclass that exposes itself through a static accessor and lazily creates one Volley
 * request queue, tagging each request it adds.
 */
package ir.lanririx.lanririx.internet;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * AppController includes all Volley Request Requirements
 **/

public class AppController extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before the application is created.
     */
    private static AppController instance;

    private RequestQueue volleyQueue;


    public static synchronized AppController getInstance() {
        return instance;
    }


    public <T> void addRequest(Request<T> request) {
        request.setTag("AppController");
        getRequestQueue().add(request);
    }

    public <T> void addRequestWithTag(Request<T> request, String tag) {
        // A null or empty tag falls back to "AppController", the same tag that addRequest uses.
        request.setTag(TextUtils.isEmpty(tag) ? "AppController" : tag);
        getRequestQueue().add(request);
    }

    public RequestQueue getRequestQueue() {
        // Created on first use with the application context and reused afterwards.
        if (volleyQueue == null)
            volleyQueue = Volley.newRequestQueue(getApplicationContext());

        return volleyQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
    }
}

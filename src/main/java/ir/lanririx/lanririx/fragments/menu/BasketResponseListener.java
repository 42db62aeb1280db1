/*
 * Receives the basket JSON array from Volley and posts a BasketParseRunnable on the fragment's
 * main-looper handler. The runnable gets this listener, so it can reach the fragment, root view
 * and recycler held in these fields.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;

import org.json.JSONArray;

class BasketResponseListener implements Response.Listener<JSONArray> {
    final BasketFragment fragment;
    final Handler handler;
    final View view;
    final RecyclerView recyclerView;

    BasketResponseListener(BasketFragment fragment, Handler handler, View view, RecyclerView recyclerView) {
        this.fragment = fragment;
        this.handler = handler;
        this.view = view;
        this.recyclerView = recyclerView;

    }

    @Override
    public void onResponse(JSONArray array) {
        // Parsing and view work are deferred to a later main-thread message instead of running
        // inside this callback.
        handler.post(new BasketParseRunnable(this, array));
    }
}

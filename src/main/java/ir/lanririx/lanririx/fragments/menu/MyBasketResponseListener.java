/*
 * Receives the usages JSON array from Volley and posts a BasketResponseRunnable to the stored
 * main-looper handler. That runnable parses the array, fills the fragment's list and reads the
 * fragment and RecyclerView back from this listener.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

class MyBasketResponseListener implements com.android.volley.Response.Listener<JSONArray> {
    final MyBasketFragment fragment;
    final Handler handler;
    final RecyclerView recyclerView;

    MyBasketResponseListener(MyBasketFragment fragment, Handler handler, RecyclerView recyclerView) {
        this.fragment = fragment;
        this.handler = handler;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onResponse(JSONArray response) {
        this.handler.post(new BasketResponseRunnable(this, response));
    }
}

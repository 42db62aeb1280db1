/*
 * Receives the reserveList JSON array from Volley and posts a TicketsResponseRunnable to the
 * stored main-looper handler. That runnable rebuilds the fragment's tickets and sets the adapter
 * on the RecyclerView kept here.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

class TicketsResponseListener implements com.android.volley.Response.Listener<JSONArray> {
    final MyTicketsFragment fragment;
    final Handler handler;
    final RecyclerView recyclerView;

    TicketsResponseListener(MyTicketsFragment fragment, Handler handler, RecyclerView recyclerView) {
        this.fragment = fragment;
        this.handler = handler;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onResponse(JSONArray response) {
        this.handler.post(new TicketsResponseRunnable(this, response));
    }
}

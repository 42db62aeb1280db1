/*
 * Receives a ticket reply and posts a TicketsResponseRunnable to the handler from loadTickets. It
 * keeps that request's fragment, realtime flag, page and placeholder position for the runnable.
 */
package ir.lanririx.lanririx.datelist;

import android.os.Handler;

import com.android.volley.Response;

import org.json.JSONObject;

class TicketsResponseListener implements Response.Listener<JSONObject> {
    final DateListAllFragment fragment;
    final Handler handler;
    final int realtime;
    final int page;
    final int position;

    TicketsResponseListener(DateListAllFragment fragment, Handler handler, int realtime, int page, int position) {
        this.fragment = fragment;
        this.handler = handler;
        this.realtime = realtime;
        this.page = page;
        this.position = position;
    }

    @Override
    public void onResponse(final JSONObject response) {
        handler.post(new TicketsResponseRunnable(this, response));
    }
}

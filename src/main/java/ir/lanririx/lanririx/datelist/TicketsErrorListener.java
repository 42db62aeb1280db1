/*
 * Receives a failed ticket request and posts a TicketsErrorRunnable to the handler from
 * loadTickets. It keeps that request's fragment, realtime flag, placeholder position and page for
 * the runnable.
 */
package ir.lanririx.lanririx.datelist;

import android.os.Handler;

import com.android.volley.VolleyError;
import com.android.volley.Response;

class TicketsErrorListener implements Response.ErrorListener {
    final DateListAllFragment fragment;
    final Handler handler;
    final int realtime;
    final int position;
    final int page;

    TicketsErrorListener(DateListAllFragment fragment, Handler handler, int realtime, int position, int page) {
        this.fragment = fragment;
        this.handler = handler;
        this.realtime = realtime;
        this.position = position;
        this.page = page;
    }

    @Override
    public void onErrorResponse(final VolleyError volleyError) {
        handler.post(new TicketsErrorRunnable(this, volleyError));
    }
}

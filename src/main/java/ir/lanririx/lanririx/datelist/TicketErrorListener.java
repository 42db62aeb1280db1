/*
 * Receives a failed ticket request from Volley and posts a TicketErrorTask to the fragment's
 * main-looper handler, carrying that call's realtime flag, placeholder position and page so the
 * task can react to it.
 */
package ir.lanririx.lanririx.datelist;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class TicketErrorListener implements Response.ErrorListener {

    final DateListTrainFragment fragment;

    final Handler handler;

    final int realtime, position, page;

    TicketErrorListener(DateListTrainFragment fragment, Handler handler, int realtime, int position, int page) {

        this.fragment = fragment;
        this.handler = handler;
        this.realtime = realtime;
        this.position = position;
        this.page = page;

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        handler.post(new TicketErrorTask(this, volleyError));

    }

}

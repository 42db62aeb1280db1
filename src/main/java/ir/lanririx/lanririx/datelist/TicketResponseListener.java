/*
 * Receives a successful ticket reply from Volley and posts a TicketResponseTask to the main-looper
 * handler, keeping that call's realtime flag, page and placeholder position for the task.
 */
package ir.lanririx.lanririx.datelist;

import android.os.Handler;

import com.android.volley.Response;

import org.json.JSONObject;

class TicketResponseListener implements Response.Listener<JSONObject> {

    final DateListTrainFragment fragment;

    final Handler handler;

    final int realtime, page, position;

    TicketResponseListener(DateListTrainFragment fragment, Handler handler, int realtime, int page, int position) {

        this.fragment = fragment;
        this.handler = handler;
        this.realtime = realtime;
        this.page = page;
        this.position = position;

    }

    @Override
    public void onResponse(JSONObject response) {

        handler.post(new TicketResponseTask(this, response));

    }

}

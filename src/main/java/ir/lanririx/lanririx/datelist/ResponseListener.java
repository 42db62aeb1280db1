/*
 * Volley success callback for a single loadTickets request. It captures the realtime flag, page
 * and list size at request time and posts a ResponseRunnable to the main-thread handler. Its
 * constructor takes page before size.
 */
package ir.lanririx.lanririx.datelist;

import android.os.Handler;

import com.android.volley.Response;

import org.json.JSONObject;

class ResponseListener implements Response.Listener<JSONObject> {
   final DateListAirplaneFragment fragment;
   final Handler handler;
   final int realtime;
   final int size;
   final int page;

   ResponseListener(DateListAirplaneFragment fragment, Handler handler, int realtime, int page, int size) {
      this.fragment = fragment;
      this.handler = handler;
      this.realtime = realtime;
      this.page = page;
      this.size = size;
   }

   @Override
   public void onResponse(JSONObject response) {
      handler.post(new ResponseRunnable(this, response));
   }
}

/*
 * Volley error callback for a single loadTickets request. It keeps that request's fragment,
 * main-thread handler, realtime flag, list size and page, and posts an ErrorRunnable to the
 * handler.
 */
package ir.lanririx.lanririx.datelist;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorListener implements Response.ErrorListener {
   final DateListAirplaneFragment fragment;
   final Handler handler;
   final int realtime;
   final int size;
   final int page;

   ErrorListener(DateListAirplaneFragment fragment, Handler handler, int realtime, int size, int page) {
      this.fragment = fragment;
      this.handler = handler;
      this.realtime = realtime;
      this.size = size;
      this.page = page;
   }

   @Override
   public void onErrorResponse(VolleyError error) {
      handler.post(new ErrorRunnable(this, error));
   }
}

/*
 * Handles a failed ticket request on the main thread. It removes the loading placeholder, then
 * either retries page 1 as a realtime request or shows the no-ticket, timeout or connectivity
 * message.
 */
package ir.lanririx.lanririx.datelist;

import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.internet.NetworkUtils;

class ErrorRunnable implements Runnable {
   final ErrorListener listener;
   final VolleyError error;

   ErrorRunnable(ErrorListener listener, VolleyError error) {
      this.listener = listener;
      this.error = error;
   }

   @Override
   public void run() {
      // The fragment may have been removed before the error arrived, and then nothing is touched.
      if (!listener.fragment.isAdded())
         return;

      if (listener.realtime == 1) {
         listener.fragment.hideShimmer();
         Log.i("DateListAirplane", "volleyError -----> " + error.toString());
      }

      try {
         Log.i("DateListAirplane", "INTERNET CONNECTIVITY -----> " + NetworkUtils.isConnected(listener.fragment.getActivity()));

         // A non-zero saved size marks where loadTickets put the loading row for later pages, and
         // that entry is taken out again.
         if (listener.size != 0) {
            listener.fragment.tickets.remove(listener.fragment.tickets.get(listener.size));
            listener.fragment.adapter.notifyItemRemoved(listener.size);
            listener.fragment.adapter.notifyItemRangeChanged(listener.size, listener.fragment.tickets.size());
         }

         if (NetworkUtils.isConnected(listener.fragment.getActivity())) {
            // A failed later page while online only loses its placeholder, and no message is
            // shown.
            if (listener.page == 1) {
               // On page 1, an error text containing "[]" while only the first request has run
               // (requestCount 1) leads to a second request with realtime 1. After that, the same
               // error shows the no-ticket message instead.
               if (error.toString()
                     .contains("[]")) {
                  if (listener.fragment.requestCount == 1) {
                     listener.fragment.loadTickets(listener.page, 15, 1);
                  } else {
                     listener.fragment.errorText.setVisibility(View.VISIBLE);
                     listener.fragment.errorText.setText(R.string
                           .date_list_no_ticket2);
                  }
               } else {
                  listener.fragment.hideShimmer();
                  listener.fragment.errorText.setVisibility(View.VISIBLE);
                  listener.fragment.errorText.setText(R.string.date_list_timeout_error);
               }
            }
         } else {
            listener.fragment.hideShimmer();
            listener.fragment.errorText.setVisibility(View.VISIBLE);
            listener.fragment.errorText.setText(R.string.internet_connectivity);
         }
      } catch (Exception exception) {
         Log.i("DateListAirplane", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
         exception.printStackTrace();
      }
   }
}

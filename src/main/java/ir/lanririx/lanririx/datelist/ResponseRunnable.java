/*
 * Parses one ticket response on the main thread and applies it to the fragment. A realtime 0
 * response appends its tickets and, if it was the first request since a reset, triggers the
 * realtime 1 follow-up. The follow-up's response replaces the list only while it is still the
 * current request (requestCount 2). For later pages, the loading row that loadTickets inserted is
 * removed after the new tickets are appended.
 */
package ir.lanririx.lanririx.datelist;

import android.util.Log;
import android.view.View;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.PassengerInfo;
import ir.lanririx.lanririx.model.status.GuarantyState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResponseRunnable implements Runnable {
   final ResponseListener listener;
   final JSONObject response;

   ResponseRunnable(ResponseListener listener, JSONObject response) {
      this.listener = listener;
      this.response = response;
   }

   @Override
   public void run() {
      // Without an activity the fragment can no longer update its views, so the response is
      // dropped.
      if (listener.fragment.getActivity() == null)
         return;

      // The raw response text is passed on for the session check before any parsing.
      AppUtils.handleSessionExpired(listener.fragment.getActivity(),
            response.toString());

      listener.fragment.hideShimmer();
      // Re-enables scroll paging whether or not the response is used below. Example: after a
      // reset, request 1 (realtime 0) is accepted and starts request 2 (realtime 1). Request 2's
      // response is accepted only while requestCount is still 2, so a load started in the meantime
      // makes it dismissed.
      listener.fragment.canLoadMore = true;

      // if it's real time results but it's not the second request's response, dismiss it
      if (listener.realtime == 0
            || (listener.realtime == 1 && listener.fragment.requestCount == 2)) {
         // if it's real time results, clear the current array
         if (listener.realtime == 1) {
            // The realtime result is a full replacement of the first response's rows, not an
            // addition to them.
            listener.fragment.tickets.clear();
            listener.fragment.adapter.notifyDataSetChanged();
         }

         // set the displayType boolean
         JSONObject displaySource = response.has("displayType") ? response
               : response.optJSONObject("Commen");
         // displayType is read from the top level when present, otherwise from the "Commen"
         // object. If neither has it, the fragment keeps its previous value.
         if (displaySource != null && displaySource.has("displayType")) {
            try {
               listener.fragment.displayType = displaySource.getBoolean("displayType");
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }

         // set tickets response data into tickets ArrayList
         JSONArray ticketsArray;
         JSONObject jsonTicket;
         try {
            // getString throws JSONException for a missing key. That exits the loop, keeps the
            // rows already added and skips the notify and visibility updates below.
            ticketsArray = new JSONArray(response.getString("Tickets"));

            for (int i = 0; i < ticketsArray.length(); i++) {
               jsonTicket = new JSONObject(ticketsArray.get(i).toString());

               PassengerInfo passengerInfo = new PassengerInfo();

               // Each JSON key is stored through the setter paired with it here, whatever the
               // setter's name. For example, "finalprice" goes into setPassportNumber and "time"
               // into setFirstName. Readers of these objects must use the matching getters.
               passengerInfo.setEmail(jsonTicket.getString("server_id"));
               passengerInfo.setPhone(jsonTicket.getString("realprice"));
               passengerInfo.setBirthDate(jsonTicket.getString("airplane"));
               passengerInfo.setPassportExpiry(jsonTicket.getString("available"));
               passengerInfo.setGender(jsonTicket.getString("type"));
               passengerInfo.setSeatPreference(jsonTicket.getString("url"));
               passengerInfo.setDiscount(jsonTicket.getString("discount"));
               passengerInfo.setPassportNumber(jsonTicket.getString("finalprice"));
               passengerInfo.setLastName(jsonTicket.getString("flight"));
               passengerInfo.setDocumentType(jsonTicket.getString("airlineico"));
               passengerInfo.setFrequentFlyerNumber(jsonTicket.getString("airline"));
               passengerInfo.setFirstName(jsonTicket.getString("time"));
               passengerInfo.setNationality(jsonTicket.getString("price"));
               passengerInfo.setDietaryNeeds(jsonTicket.getString("description"));
               passengerInfo.setCountryCode(jsonTicket.getString("ts"));
               passengerInfo.setCountryOfResidence(jsonTicket.getString("classCode"));
               // Origin and destination come from the fragment, not from the ticket JSON.
               passengerInfo.setSpecialRequest(listener.fragment.originCity);
               passengerInfo.setTicketNumber(listener.fragment.destinationCity);

               // A type containing "warranty" starts as GUARANTY_CLOSE. Otherwise realprice "0"
               // gives FREE_REFRESH_CLOSE and "1" gives FREE_CLOSE. Any other realprice leaves the
               // payment state unset here.
               if (jsonTicket.getString("type").contains("warranty")) {
                  passengerInfo.setPaymentInfo(GuarantyState.GUARANTY_CLOSE);
               } else {
                  if (jsonTicket.getString("realprice")
                        .equals("0")) {
                     passengerInfo.setPaymentInfo(GuarantyState
                           .FREE_REFRESH_CLOSE);
                  } else if (jsonTicket.getString("realprice")
                        .equals("1")) {
                     passengerInfo.setPaymentInfo(GuarantyState.FREE_CLOSE);
                  }
               }

               listener.fragment.tickets.add(passengerInfo);
            }

            listener.fragment.adapter.notifyDataSetChanged();
            if (listener.realtime == 1) {
               Log.i("DateListAirplane", "Finish Response 2nd Call -----> " + response.toString());
            } else {
               Log.i("DateListAirplane", "Finish Response 1st Call -----> " + response.toString());
            }

            // A response that leaves the list empty shows the no-ticket message. The list is still
            // made visible.
            if (listener.fragment.tickets.isEmpty()) {
               listener.fragment.errorText.setVisibility(View.VISIBLE);
               listener.fragment.errorText.setText(R.string.date_list_no_ticket);
            }

            listener.fragment.recyclerView.setVisibility(View.VISIBLE);
         } catch (JSONException e) {
            Log.i("DateListAirplane", "Error Line -----> " +
                  new Throwable().getStackTrace()[0]
                        .getLineNumber() + " " +
                  "-----> " + e);
            e.printStackTrace();
         }

         // Only the first request after a reset starts the realtime follow-up, with the same page.
         // That call raises requestCount to 2, which the follow-up's response needs in order to be
         // accepted.
         if (listener.realtime == 0 && listener.fragment.requestCount == 1) {
            listener.fragment.loadTickets(listener.page, 15, 1);
         }

         // Removes the loading row by index. Example: with 15 rows loaded, the placeholder sat at
         // index 15 and the new page was appended at 16 to 30, so removing index 15 leaves 30
         // tickets.
         if (listener.page > 1) {
            listener.fragment.tickets.remove(listener.size);
            listener.fragment.adapter.notifyItemRemoved(listener.size);
            listener.fragment.adapter.notifyItemRangeChanged(listener.size, listener.fragment.tickets
                  .size());
         }
      } else {
         // A stale realtime response arrives here and leaves the list unchanged.
         Log.i("DateListAirplane", "Finish Response 2nd Call -----> " +
               "Response Dismissed");
      }
   }
}

/*
 * Applies a ticket reply to the fragment while it has an activity. A realtime 0 reply is always
 * applied. A realtime 1 reply is applied only when requestCount is 2, meaning it answers the
 * follow-up sent right after the first page-1 reply, and it replaces the list instead of
 * appending. The Tickets array becomes PassengerInfo rows with an initial payment state. The
 * LOADING row of a later page is removed, and the first page-1 reply triggers the realtime
 * follow-up.
 */
package ir.lanririx.lanririx.datelist;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.PassengerInfo;
import ir.lanririx.lanririx.model.status.GuarantyState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TicketsResponseRunnable implements Runnable {
    final TicketsResponseListener listener;
    final JSONObject response;

    TicketsResponseRunnable(TicketsResponseListener listener, JSONObject response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        if (listener.fragment.getActivity() != null) {
            String s = response.toString();
            AppUtils.handleSessionExpired(listener.fragment.getActivity(), s);
            // The check-price guide is offered once per fragment instance, on its first reply.
            if (listener.fragment.checkPriceNeeded) {
                listener.fragment.showCheckPriceIntro();
                listener.fragment.checkPriceNeeded = false;
            }
            listener.fragment.hideShimmer();
            // Set before the realtime check, so even a dismissed reply lets scrolling request
            // another page.
            listener.fragment.canLoadMore = true;
            if (listener.realtime == 0 ||
                    (listener.realtime == 1 &&
                            listener.fragment.requestCount == 2)) {
                if (listener.realtime == 1) {
                    listener.fragment.tickets.clear();
                    listener.fragment.ticketAdapter.notifyDataSetChanged();
                }
                // displayType is taken from the top level, or from the Commen object when the top
                // level lacks it; otherwise the field keeps its value.
                JSONObject displaySource = response.has("displayType") ? response
                        : response.optJSONObject("Commen");
                if (displaySource != null && displaySource.has("displayType")) {
                    try {
                        listener.fragment.displayType = displaySource.getBoolean("displayType");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    JSONArray ticketArray = new JSONArray(response.getString("Tickets"));
                    for (int i = 0; i < ticketArray.length(); i++) {
                        JSONObject flight = new JSONObject(ticketArray.get(i).toString());
                        PassengerInfo passenger = new PassengerInfo();
                        String flightKey = flight.getString("server_id");

                        String realPriceString = flight.getString("realprice");

                        String airplaneString = flight.getString("airplane");

                        String availableString = flight.getString("available");

                        String flightTypeTicket = flight.getString("type");

                        String flightUrl = flight.getString("url");

                        String discount = flight.getString("discount");

                        String finalPriceString = flight.getString("finalprice");

                        String flightString = flight.getString("flight");
                        String arrivalIconUrl = flight.getString("airlineico");
                        String airlineString = flight.getString("airline");
                        String timeString = flight.getString("time");
                        String priceString = flight.getString("price");
                        String flightDescription = flight.getString("description");
                        String multiServer = flight.getString("ts");
                        String classCode = flight.getString("classCode");

                        // The JSON keys are stored under setters whose names differ from them,
                        // e.g. server_id via setEmail, time via setFirstName and finalprice via
                        // setPassportNumber; keep this pairing unless every reader of these
                        // properties changes with it. Every key read above is required: a missing
                        // one throws JSONException, which ends the loop and leaves the rows added
                        // so far in the list.
                        passenger.setEmail(flightKey);
                        passenger.setPhone(realPriceString);
                        passenger.setBirthDate(airplaneString);
                        passenger.setPassportExpiry(availableString);
                        passenger.setGender(flightTypeTicket);
                        passenger.setSeatPreference(flightUrl);
                        passenger.setDiscount(discount);
                        passenger.setPassportNumber(finalPriceString);
                        passenger.setLastName(flightString);
                        passenger.setDocumentType(arrivalIconUrl);
                        passenger.setFrequentFlyerNumber(airlineString);
                        passenger.setFirstName(timeString);
                        passenger.setNationality(priceString);
                        passenger.setDietaryNeeds(flightDescription);
                        passenger.setCountryCode(multiServer);
                        passenger.setCountryOfResidence(classCode);
                        passenger.setSpecialRequest(listener.fragment.originCity);
                        passenger.setTicketNumber(listener.fragment.destinationCity);

                        // A type containing warranty wins. Otherwise a realprice of "0" or "1"
                        // picks the FREE_REFRESH or FREE state, and any other realprice leaves the
                        // payment state unset here.
                        if (flight.getString("type").contains("warranty")) {
                            passenger.setPaymentInfo(GuarantyState.GUARANTY_CLOSE);
                        } else if (flight.getString("realprice").equals("0")) {
                            passenger.setPaymentInfo(GuarantyState.FREE_REFRESH_CLOSE);
                        } else if (flight.getString("realprice").equals("1")) {
                            passenger.setPaymentInfo(GuarantyState.FREE_CLOSE);
                        }

                        listener.fragment.tickets.add(passenger);
                    }
                    listener.fragment.ticketAdapter.notifyDataSetChanged();
                    if (listener.realtime == 1) {
                        Log.i(DateListAllFragment.DATE_LIST_ALL_TAG, "Finish Response 2nd Call -----> " +
                                response.toString());
                    } else {
                        Log.i(DateListAllFragment.DATE_LIST_ALL_TAG, "Finish Response 1st Call -----> " +
                                response.toString());
                    }
                    // Checked after every applied reply, so an empty first page shows the
                    // no-ticket text.
                    if (listener.fragment.tickets.isEmpty()) {
                        listener.fragment.errorText.setVisibility(View.VISIBLE);
                        listener.fragment.errorText.setText(R.string.date_list_no_ticket);
                    }
                    listener.fragment.recyclerView.setVisibility(View.VISIBLE);
                } catch (JSONException error) {
                    Log.i(DateListAllFragment.DATE_LIST_ALL_TAG, "Error Line -----> " +
                            new Throwable().getStackTrace()[0].getLineNumber() +
                            " -----> " + error);
                    error.printStackTrace();
                }
                // Only the first page-1 reply after a reset (requestCount 1) sends the realtime
                // follow-up. That raises requestCount to 2, so the follow-up's reply passes the
                // check above.
                if (listener.realtime == 0 && listener.fragment.requestCount == 1)
                    listener.fragment.loadTickets(listener.page, DateListAllFragment.ON_DO_MORE_PAGE_SIZE, 1);
                // Removes the LOADING row by index; it still sits at position because the new rows
                // were appended after it.
                if (listener.page > 1) {
                    listener.fragment.tickets.remove(listener.position);
                    listener.fragment.ticketAdapter.notifyItemRemoved(listener.position);
                    RecyclerView.Adapter<?> adapter = listener.fragment.ticketAdapter;
                    adapter.notifyItemRangeChanged(listener.position, listener.fragment.tickets.size());
                }
            } else {
                // A realtime reply that arrives after another request was sent is only logged.
                Log.i(DateListAllFragment.DATE_LIST_ALL_TAG, "Finish Response 2nd Call -----> Response Dismissed");
            }
        }
    }
}

/*
 * Applies a ticket reply to the fragment on the main thread: it parses the Tickets array into
 * PassengerInfo entries, decides whether a realtime follow-up call is needed and removes the
 * next-page placeholder. A first-call reply is used as it comes; a follow-up reply replaces the
 * list, but only if no other fetch has started since.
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

class TicketResponseTask implements Runnable {

    final TicketResponseListener listener;

    final JSONObject response;

    TicketResponseTask(TicketResponseListener listener, JSONObject response) {

        this.listener = listener;
        this.response = response;

    }

    @Override
    public void run() {

        if (listener.fragment.getActivity() != null) {

            // Every reply, used or dismissed, first goes to the session check, hides the shimmer
            // and re-enables scroll paging.
            AppUtils.handleSessionExpired(listener.fragment.getActivity(), response.toString());
            listener.fragment.hideShimmer();
            listener.fragment.canLoadMore = true;

            // realtime 0 is the first call, realtime 1 the follow-up call
            if (listener.realtime == 0 ||
                    (listener.realtime == 1 &&
                            listener.fragment.requestCount == 2)) {

                if (listener.realtime == 1) {
                    // The follow-up reply replaces the first call's tickets instead of adding to
                    // them.
                    listener.fragment.tickets.clear();
                    listener.fragment.adapter.notifyDataSetChanged();

                }
                try {

                    // A missing Tickets key throws JSONException; the catch logs it, and the code
                    // after the catch still sends the follow-up and removes the placeholder.
                    JSONArray jsonArray = new JSONArray(response.
                            getString("Tickets"));

                    for (int i = 0; i < jsonArray.length(); i++) {

                        // A missing key in any entry throws JSONException and ends the loop;
                        // entries added before it stay in the list.
                        JSONObject info = new JSONObject(jsonArray.get(i).toString());

                        PassengerInfo passengerInfo = new PassengerInfo();

                        // Each JSON key is stored through the setter beside it; the pairing, not
                        // the setter name, decides which PassengerInfo property holds which ticket
                        // value.
                        passengerInfo.setEmail(info.
                                getString("server_id"));

                        passengerInfo.setPhone(info.
                                getString("realprice"));

                        passengerInfo.setBirthDate(info.
                                getString("airplane"));

                        passengerInfo.setPassportExpiry(info.
                                getString("available"));

                        passengerInfo.setGender(info.
                                getString("type"));

                        passengerInfo.setSeatPreference(info.
                                getString("url"));

                        passengerInfo.setDiscount(info.
                                getString("discount"));

                        passengerInfo.setPassportNumber(info.
                                getString("finalprice"));

                        passengerInfo.setLastName(info.
                                getString("flight"));

                        passengerInfo.setDocumentType(info.
                                getString("airlineico"));

                        passengerInfo.setFrequentFlyerNumber(info.
                                getString("airline"));

                        passengerInfo.setFirstName(info.
                                getString("time"));

                        passengerInfo.setNationality(info.
                                getString("price"));

                        passengerInfo.setDietaryNeeds(info.
                                getString("description"));

                        passengerInfo.setCountryCode(info.
                                getString("ts"));

                        passengerInfo.setCountryOfResidence(info.
                                getString("classCode"));

                        // The route cities come from the fragment, not from the reply.
                        passengerInfo.setSpecialRequest(this.listener.fragment.originCity);

                        passengerInfo.setTicketNumber(this.listener.fragment.destinationCity);

                        passengerInfo.setTitle(info.
                                getString("id"));

                        // A type containing "warranty" wins over the realprice checks; a realprice
                        // of "0" or "1" gives FREE_CLOSE; otherwise no payment state is set.
                        if (info.
                                getString("type").
                                contains("warranty")) {

                            passengerInfo.setPaymentInfo(GuarantyState.GUARANTY_CLOSE);

                        } else if (info.
                                getString("realprice").
                                equals("0")) {

                            passengerInfo.setPaymentInfo(GuarantyState.FREE_CLOSE);

                        } else if (info.
                                getString("realprice").
                                equals("1")) {

                            passengerInfo.setPaymentInfo(GuarantyState.FREE_CLOSE);

                        }

                        listener.fragment.tickets.add(passengerInfo);

                    }

                    listener.fragment.adapter.notifyDataSetChanged();
                    if (listener.realtime == 1) {

                        Log.i("DateListTrain", "Finish Response 2nd Call -----> " +
                                response.toString());

                    } else {

                        Log.i("DateListTrain", "Finish Response 1st Call -----> " +
                                response.toString());

                    }
                    // Checked after both first and follow-up replies, so an empty follow-up also
                    // shows the no-ticket text.
                    if (listener.fragment.tickets.isEmpty()) {

                        listener.fragment.errorText.setVisibility(View.VISIBLE);
                        listener.fragment.errorText.setText(R.string.date_list_no_ticket);

                    }
                    listener.fragment.recyclerView.setVisibility(View.VISIBLE);

                } catch (JSONException e) {

                    Log.i("DateListTrain", "Error Line -----> " +
                            new Throwable().
                                    getStackTrace()[0].
                                    getLineNumber() + " -----> " +
                            e);
                    e.printStackTrace();

                }

                // Sends the realtime follow-up for the same page, which raises requestCount to 2,
                // the count the follow-up reply needs in order to be used.
                if ((listener.realtime == 0 &&
                        listener.fragment.requestCount == 1)) {

                    listener.fragment.fetchTickets(listener.page,
                            15, 1);

                }

                // On later pages the new tickets were appended after the placeholder, so it is
                // still at the captured position and is removed there.
                if (listener.page > 1) {

                    listener.fragment.tickets.remove(listener.position);
                    listener.fragment.adapter.notifyItemRemoved(listener.position);
                    listener.fragment.adapter.notifyItemRangeChanged(listener.position, listener.fragment.tickets.size());

                }

            } else {

                // A follow-up reply is dropped when another fetch has started since, because
                // requestCount is then not 2.
                Log.i("DateListTrain", "Finish Response 2nd Call -----> Response Dismissed");

            }

        }

    }

}

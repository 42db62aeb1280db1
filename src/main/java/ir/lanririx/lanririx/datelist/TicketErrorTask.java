/*
 * Handles a failed ticket request on the main thread: it removes the next-page placeholder, then
 * shows an error or sends the follow-up, depending on connectivity, page and requestCount. It does
 * nothing unless the fragment is added.
 */
package ir.lanririx.lanririx.datelist;

import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.internet.NetworkUtils;

class TicketErrorTask implements Runnable {

    final TicketErrorListener listener;

    final VolleyError volleyError;

    TicketErrorTask(TicketErrorListener listener, VolleyError volleyError) {

        this.listener = listener;
        this.volleyError = volleyError;

    }

    @Override
    public void run() {

        if (listener.fragment.isAdded()) {

            // A failed follow-up always hides the shimmer. After a failed first call the
            // follow-up is usually still sent, so the shimmer is hidden there only on a timeout
            // error or when offline.
            if (listener.realtime == 1) {
                listener.fragment.hideShimmer();
                Log.i("DateListTrain", "volleyError -----> " + volleyError.toString());

            }
            try {

                Log.i("DateListTrain", "INTERNET CONNECTIVITY -----> " +
                        NetworkUtils.isConnected(listener.fragment.getActivity()));

                // Position 0 means a page 1 call, which adds no placeholder; any other position is
                // where fetchTickets put the LOADING item.
                if (listener.position != 0) {

                    listener.fragment.tickets.remove(listener.fragment.tickets.get(listener.position));
                    listener.fragment.adapter.notifyItemRemoved(listener.position);
                    listener.fragment.adapter.notifyItemRangeChanged(listener.position, listener.fragment.tickets.size());

                }

                if (NetworkUtils.isConnected(listener.fragment.getActivity())) {

                    // Errors on later pages only remove the placeholder; the tickets already shown
                    // stay.
                    if (listener.page == 1) {

                        // An error whose string form contains "[]" is treated as no result: after
                        // the first call it sends the realtime follow-up for the same page, after
                        // later calls it shows the no-ticket message.
                        if (volleyError.toString().contains("[]")) {

                            if (listener.fragment.requestCount == 1) {
                                listener.fragment.fetchTickets(listener.page,
                                        15, 1);

                            } else {
                                listener.fragment.errorText.setVisibility(View.VISIBLE);
                                listener.fragment.errorText.setText(R.string.date_list_no_ticket2);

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

            } catch (Exception e) {

                Log.i("DateListTrain", "Error Line -----> " +
                        new Throwable().
                                getStackTrace()[0].
                                getLineNumber() + " -----> " +
                        e);
                e.printStackTrace();

            }

        }

    }

}

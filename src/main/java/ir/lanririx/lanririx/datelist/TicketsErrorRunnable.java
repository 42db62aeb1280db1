/*
 * Handles a failed ticket request on the handler's thread, and only while the fragment is added.
 * It first removes the loading row of a later page, then picks what to show. With no connection it
 * shows the connectivity message. With a connection on page 1, an error text containing "[]" leads
 * to the realtime follow-up or the no-ticket message, and any other error to the timeout message.
 * Any exception is logged.
 */
package ir.lanririx.lanririx.datelist;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.internet.NetworkUtils;

class TicketsErrorRunnable implements Runnable {
    final TicketsErrorListener listener;
    final VolleyError error;

    TicketsErrorRunnable(TicketsErrorListener listener, VolleyError error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        if (listener.fragment.isAdded()) {
            if (listener.realtime == 1) {
                listener.fragment.hideShimmer();
                Log.i(DateListAllFragment.DATE_LIST_ALL_TAG, "volleyError -----> " +
                        error.toString());
            }
            try {
                Log.i(DateListAllFragment.DATE_LIST_ALL_TAG, "INTERNET CONNECTIVITY -----> "
                        + NetworkUtils.isConnected(listener.fragment.getActivity()));
                // A nonzero position means the list was not empty at send time; the item at that
                // index, which for a later page is the LOADING row, is removed by object.
                if (listener.position != 0) {
                    listener.fragment.tickets.remove(listener.fragment.tickets.get(listener.position));
                    listener.fragment.ticketAdapter.notifyItemRemoved(listener.position);
                    RecyclerView.Adapter<?> adapter = listener.fragment.ticketAdapter;
                    adapter.notifyItemRangeChanged(listener.position, listener.fragment.tickets.size());
                }
                if (NetworkUtils.isConnected(listener.fragment.getActivity())) {
                    // Failures of later pages show no message; only the row removal above applies
                    // to them.
                    if (listener.page == 1) {
                        if (error.toString().contains("[]")) {
                            // requestCount 1 means the failed request was the first page-1 load
                            // after a reset, so the realtime follow-up is tried; otherwise the
                            // no-ticket text is shown.
                            if (listener.fragment.requestCount == 1)
                                listener.fragment.loadTickets(listener.page, DateListAllFragment.ON_DO_MORE_PAGE_SIZE,
                                        1);
                            else {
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
            } catch (Exception volleyError) {
                Log.i(DateListAllFragment.DATE_LIST_ALL_TAG, "Error Line -----> " +
                        new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + volleyError);
                volleyError.printStackTrace();
            }
        }
    }
}

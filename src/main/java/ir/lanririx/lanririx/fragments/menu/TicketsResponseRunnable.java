/*
 * Runs on the main thread after reserveList succeeds. It replaces the fragment's tickets and
 * selections, turns each JSON element into an OrderInfo, hides the progress bar and installs a new
 * TicketAdapter wired to the fragment's click listener. Elements that fail to parse are skipped
 * one by one, so tickets may end up shorter than the response while selections keeps one flag per
 * element.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.util.Log;
import android.view.View;

import ir.lanririx.lanririx.adapter.TicketAdapter;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.OrderInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TicketsResponseRunnable implements Runnable {
    final TicketsResponseListener listener;
    final JSONArray response;

    TicketsResponseRunnable(TicketsResponseListener listener, JSONArray response) {
        this.listener = listener;
        this.response = response;
    }

    public void run() {
        // Without an activity, the response is dropped and the progress bar is left as it is.
        if (this.listener.fragment.getActivity() == null) {
            return;
        }
        Log.i("MyTickets", "reserveList Response -----> " + this.response.toString());
        AppUtils.handleSessionExpired(this.listener.fragment.getActivity(), this.response.toString());
        this.listener.fragment.tickets = new ArrayList();
        // A new Boolean array starts with null entries. Collections.fill on the next line turns
        // each one into false, which the cancel click reads with get() and unboxes.
        this.listener.fragment.selections = new ArrayList(Arrays.asList(new Boolean[this.response.length()]));
        Collections.fill(this.listener.fragment.selections, Boolean.valueOf(false));
        for (int i = 0; i < this.response.length(); i++) {
            try {
                JSONObject jsonObject = this.response.getJSONObject(i);
                OrderInfo item = new OrderInfo();
                // A count of 0 means the row starts collapsed.
                item.setCount(0);
                // "date" and "ts" must contain a space. Otherwise split[1] throws
                // ArrayIndexOutOfBoundsException, and the catch below skips the item. For example,
                // "2020-01-01 10:00" becomes "2020-01-01\n10:00" in one-column mode.
                String[] split = jsonObject.getString("date").split(" ");

                item.setPaymentDate(this.listener.fragment.isTwoColumnLayout() ? new StringBuilder().append(split[0]).append(" ").append(split[1]).toString() : new StringBuilder().append(split[0]).append("\n").append(split[1]).toString());
                // Keys go to setters with other names. For example, "id" goes to customerName,
                // which later serves as the reservation id for the fine and passenger requests,
                // and "ticket_url" goes to currency.
                item.setOrderStatus(jsonObject.getString("member_id"));
                item.setOrderType(jsonObject.getString("fromcity"));
                item.setCustomerName(jsonObject.getString("id"));
                item.setCustomerEmail(jsonObject.getString("status"));
                item.setCustomerPhone(jsonObject.getString("tocity"));
                item.setCancelDeadline(jsonObject.getString("totalprice"));
                item.setCurrency(jsonObject.getString("ticket_url"));
                // need_delay_button is optional and defaults to false.
                if (jsonObject.has("need_delay_button")) {
                    item.setPaid(jsonObject.getBoolean("need_delay_button"));
                } else {
                    item.setPaid(false);
                }

                // The same space split applies to "ts", which ends up as the order id.
                split = jsonObject.getString("ts").split(" ");
                item.setOrderId(this.listener.fragment.isTwoColumnLayout() ? new StringBuilder().append(split[0]).append(" ").append(split[1]).toString() : new StringBuilder().append(split[0]).append("\n").append(split[1]).toString());
                item.setTotalPrice(jsonObject.getString("refrence"));
                this.listener.fragment.tickets.add(item);
            } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        this.listener.fragment.progressBar.setVisibility(View.GONE);

        try {
            // If the adapter constructor throws, the field keeps its previous value, which the
            // next line still sets on the RecyclerView.
            this.listener.fragment.adapter = new TicketAdapter(this.listener.fragment.getActivity(), this.listener.fragment.tickets, this.listener.fragment.createItemClickListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.listener.recyclerView.setAdapter(this.listener.fragment.adapter);
    }
}

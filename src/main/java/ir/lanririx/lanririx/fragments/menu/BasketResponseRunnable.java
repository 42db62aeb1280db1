/*
 * Runs on the main thread after the usages request succeeds. It turns each element of the JSON
 * array into a PriceDetail and appends it to the fragment's items list. It then hides the progress
 * bar and sets a new MyBasketAdapter on the RecyclerView kept by the listener that posted it.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.util.Log;
import android.view.View;

import ir.lanririx.lanririx.adapter.MyBasketAdapter;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.PriceDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BasketResponseRunnable implements Runnable {
    final MyBasketResponseListener listener;
    final JSONArray response;

    BasketResponseRunnable(MyBasketResponseListener listener, JSONArray response) {
        this.listener = listener;
        this.response = response;
    }

    public void run() {
        // A detached fragment has no activity to give to the session check or the adapter, so the
        // whole response is dropped.
        if (this.listener.fragment.getActivity() == null) {
            return;
        }
        Log.i("MyBasket", "usages Response -----> " + this.response.toString());
        AppUtils.handleSessionExpired(this.listener.fragment.getActivity(), this.response.toString());
        try {
            // A missing key throws JSONException and ends the loop. Items already appended stay in
            // the list and are still shown.
            for (int i = 0; i < this.response.length(); i++) {
                PriceDetail item = new PriceDetail();
                // Each key is stored through a setter with another name. For example, "stime" goes
                // to taxes and "usable" goes to total; quantity always starts at zero.
                JSONObject jsonObject = new JSONObject(this.response.get(i).toString());
                item.setCurrency(jsonObject.getString("name"));
                item.setTaxes(jsonObject.getString("stime"));
                item.setBaseFare(jsonObject.getString("etime"));
                item.setTotal(jsonObject.getString("usable"));
                item.setFees(jsonObject.getString("links"));
                item.setDiscount(jsonObject.getString("status"));
                item.setQuantity(0);

                this.listener.fragment.items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.listener.fragment.progressBar.setVisibility(View.GONE);

        if (this.listener.fragment.getActivity() != null) {
            this.listener.fragment.adapter = new MyBasketAdapter(this.listener.fragment.items, this.listener.fragment.getActivity());
            this.listener.recyclerView.setAdapter(this.listener.fragment.adapter);
        }
    }
}

/*
 * Runs on the main thread once the basket reply arrives. It turns each JSON element into a
 * TripInfo on the fragment's basketItems, then wires the list to the screen. It reaches the
 * fragment, root view and recycler through the BasketResponseListener that posted it. It hides the
 * progress bar and sets a BasketAdapter whose ItemClickHandler points back to this runnable. It
 * stops at once if the fragment is detached.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.adapter.BasketAdapter;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.TripInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BasketParseRunnable implements Runnable {
    final JSONArray array;
    final BasketResponseListener responseListener;

    BasketParseRunnable(BasketResponseListener listener, JSONArray array) {
        this.responseListener = listener;
        this.array = array;
    }

    @Override
    public void run() {
        FragmentActivity context = responseListener.fragment.getActivity();
        if (context == null)
            return;
        AppUtils.handleSessionExpired(context, array.toString());
        Log.i("Basket", "basket Response -----> " + array.toString());
        // Each element is re-parsed from its string form; an element missing any of the seven keys
        // throws JSONException and is skipped, and the rest still load.
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject tripObject = new JSONObject(array.get(i).toString());
                // Create trips objects and add to basketItems list with information from server
                TripInfo trip = new TripInfo(tripObject.getString("id"),
                        tripObject.getString("name"),
                        tripObject.getString("links"),
                        tripObject.getString("day"),
                        tripObject.getString("agencyprice"),
                        tripObject.getString("personprice"),
                        tripObject.getString("disposable"));
                responseListener.fragment.basketItems.add(trip);
            }catch (IndexOutOfBoundsException e) {
                Log.i("Basket", "IndexOutOfBoundsException -----> " + e);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Still reached when the array is empty, so the bar is hidden and an empty list is shown.
        responseListener.fragment.progressBar = responseListener.view.findViewById(R.id.basket_progressBar);
        responseListener.fragment.progressBar.setVisibility(View.GONE);
        try {
            if (responseListener.fragment.getActivity() != null)
                responseListener.fragment.adapter = new BasketAdapter(responseListener.fragment.getActivity(), responseListener.fragment.basketItems, new ItemClickHandler(BasketParseRunnable.this));
        } catch (IndexOutOfBoundsException e) {
            Log.i("Basket", "IndexOutOfBoundsException -----> " + e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when building the adapter failed, and then sets whatever adapter the fragment
        // already holds, null on a first load.
        responseListener.recyclerView.setAdapter(responseListener.fragment.adapter);
    }
}

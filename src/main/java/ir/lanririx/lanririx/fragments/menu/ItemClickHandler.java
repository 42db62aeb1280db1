/*
 * Turns a tap on a basket row into an activation request. It reaches the fragment through the
 * parse runnable and its response listener. When the position lies inside basketItems, it calls
 * requestBasketActive with that trip's getOrigin() value as the item id.
 */
package ir.lanririx.lanririx.fragments.menu;

import ir.lanririx.lanririx.adapter.BasketAdapter;
import ir.lanririx.lanririx.model.TripInfo;

class ItemClickHandler implements BasketAdapter.ItemClickListener {
    final BasketParseRunnable parseRunnable;

    ItemClickHandler(BasketParseRunnable parseRunnable) {
        this.parseRunnable = parseRunnable;

    }

    @Override
    public void onItemClick(int position) {
        BasketFragment activeFragment = parseRunnable.responseListener.fragment;
        //*****Send request for activate trip*****//
        if (activeFragment.basketItems.size() > position) {
            TripInfo trip = activeFragment.basketItems.get(position);
            activeFragment.requestBasketActive(trip.getOrigin(), position);
        }
    }
}

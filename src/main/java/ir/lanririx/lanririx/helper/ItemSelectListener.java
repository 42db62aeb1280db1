/*
 * Callback that hands over the Hotel object the user selected.
 */
package ir.lanririx.lanririx.helper;

import ir.lanririx.lanririx.model.Hotel;

public interface ItemSelectListener {
    void onSelect(Hotel hotel);
}

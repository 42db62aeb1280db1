/*
 * Callback that reports the new integer index after a change.
 */
package ir.lanririx.lanririx.helper;

public interface IndexChangeListener {
    void onIndexChanged(int index);
}

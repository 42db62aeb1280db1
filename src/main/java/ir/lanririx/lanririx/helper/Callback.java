/*
 * Single no-argument callback that signals some work has completed.
 */
package ir.lanririx.lanririx.helper;

public interface Callback {
    void onComplete();
}

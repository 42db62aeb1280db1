/*
 * Single no-argument callback that signals an action was triggered.
 */
package ir.lanririx.lanririx.helper;

public interface ActionListener {
    void onTriggered();
}

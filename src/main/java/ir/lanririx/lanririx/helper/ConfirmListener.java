/*
 * Callback that carries a confirmed route, the date parts, and whether the date was recognized.
 */
package ir.lanririx.lanririx.helper;

public interface ConfirmListener {
    void onConfirm(boolean dateRecognized, String originCode, String destinationCode, String weekDay, String day, String month, int year);
}

/*
 * Pairs the two door states with int codes, OPEN as 0 and CLOSE as 1.
 */
package ir.lanririx.lanririx.model.status;

public enum DoorState {
    OPEN(0),
    CLOSE(1);

    private final int code;

    DoorState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

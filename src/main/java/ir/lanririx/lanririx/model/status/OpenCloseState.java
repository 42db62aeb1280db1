/*
 * Gives int codes for open and closed, with CLOSE as 0 and OPEN as 1, the reverse of DoorState.
 */
package ir.lanririx.lanririx.model.status;

public enum OpenCloseState {
    CLOSE(0),
    OPEN(1);

    private final int code;

    OpenCloseState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

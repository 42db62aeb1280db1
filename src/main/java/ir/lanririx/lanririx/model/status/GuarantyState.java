/*
 * Maps seven states, three open/close pairs plus LOADING, to int codes 0 through 6 in declaration
 * order.
 */
package ir.lanririx.lanririx.model.status;

public enum GuarantyState {

    GUARANTY_OPEN(0),
    GUARANTY_CLOSE(1),
    FREE_REFRESH_OPEN(2),
    FREE_REFRESH_CLOSE(3),
    FREE_OPEN(4),
    FREE_CLOSE(5),
    LOADING(6);

    private final int code;

    GuarantyState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}

/*
 * Maps gender choices to int codes 0 to 2, with UNSPECIFIED as 0.
 */
package ir.lanririx.lanririx.model.status;

public enum Gender {
    UNSPECIFIED(0),
    MALE(1),
    FEMALE(2);

    private final int code;

    Gender(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

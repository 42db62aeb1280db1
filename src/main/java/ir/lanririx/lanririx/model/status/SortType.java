/*
 * Enumerates the sort choices NAME_ADDRESS, STAR and PRICE.
 */
package ir.lanririx.lanririx.model.status;

public enum SortType {
    NAME_ADDRESS(0),
    STAR(1),
    PRICE(2);

    SortType(int nameAddress) {
    }
}

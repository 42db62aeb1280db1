/*
 * Maps each service kind to the lowercase string that getValue returns. DOMESTIC_HOTEL_RESERVE
 * maps to hotel_reserve with no domestic prefix, while the foreign hotel entry keeps its foreign_
 * prefix.
 */
package ir.lanririx.lanririx.model.status;

public enum ServiceType {

    FLIGHT_RESERVE("flight_reserve"),
    TRAIN_RESERVE("train_reserve"),
    DOMESTIC_HOTEL_RESERVE("hotel_reserve"),
    FOREIGN_HOTEL_RESERVE("foreign_hotel_reserve"),
    FOREIGN_RENT_RESERVE("foreign_rent_reserve"),
    PAYMENT("payment"),
    RESELLER_PAYMENT("reseller_payment");

    private final String value;

    ServiceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

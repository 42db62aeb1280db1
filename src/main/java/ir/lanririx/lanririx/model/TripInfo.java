/*
 * Holds one trip search: origin, destination, dates, cabin class, airline and currency, all
 * strings set once by the constructor and never changed afterwards, since the class has no
 * setters.
 */
package ir.lanririx.lanririx.model;

public class TripInfo {
    private String origin;
    private String destination;
    private String cabinClass;
    private String departureDate;
    private String returnDate;
    private String currency;
    private String airline;

    /**
     * Parameter order is origin, destination, departure, return, cabin class, airline, currency,
     * which differs from the field order, so callers must follow it.
     */
    public TripInfo(String origin, String destination, String departureDate, String returnDate, String cabinClass, String airline, String currency) {
        this.origin=origin;
        this.destination=destination;
        this.departureDate=departureDate;
        this.returnDate=returnDate;
        this.cabinClass=cabinClass;
        this.airline=airline;
        this.currency =currency;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    public String getCabinClass() {
        return cabinClass;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public String getAirline() {
        return airline;
    }
}

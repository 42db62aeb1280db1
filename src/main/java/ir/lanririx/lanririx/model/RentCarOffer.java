/*
 * Holds one rent-car offer card. Every field is set by the constructor and only read back.
 */
package ir.lanririx.lanririx.model;

/**
 * Rent-car offer card: a country with its station (name and code) and the price.
 */
public class RentCarOffer {
    private String country;
    private String stationName;
    private String stationCode;
    private String price;

    public RentCarOffer(String country, String stationName, String stationCode, String price) {
        this.country = country;
        this.stationName = stationName;
        this.stationCode = stationCode;
        this.price = price;
    }

    public String getCountry() {
        return country;
    }

    public String getStationName() {
        return stationName;
    }

    /**
     * Returns the station name, the same value as getStationName.
     */
    public String getStation() {
        return stationName;
    }

    public String getStationCode() {
        return stationCode;
    }

    /**
     * Returns the station code, the same value as getStationCode.
     */
    public String getCode() {
        return stationCode;
    }

    public String getPrice() {
        return price;
    }
}

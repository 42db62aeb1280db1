/*
 * Describes one rent-car station. It is built empty and filled field by field through setters, and
 * only country, station code and station name have getters.
 */
package ir.lanririx.lanririx.model;

/**
 * Rent-car station as listed by the stations service.
 */
public class Station {
    /**
     * Like every field here, this stays null until its setter is called.
     */
    private String country;
    private String cityName;
    private String stationCode;
    private String stationName;
    private String areaType;
    private String address;
    private String phoneNumber;
    private String email;

    public String getCountry() {
        return country;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

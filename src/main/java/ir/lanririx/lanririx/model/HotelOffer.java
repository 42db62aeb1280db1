/*
 * Holds one hotel offer card. Every field is set by the constructor and only read back.
 */
package ir.lanririx.lanririx.model;

/**
 * Hotel offer card: the price is in rials for all nights and rooms together.
 */
public class HotelOffer {
    private String cityId;
    private String hotel;
    /**
     * An average per room and night needs a division by days times rooms, for example 12,000,000
     * over 3 days and 2 rooms gives 2,000,000.
     */
    private int price;
    private int days;
    private int rooms;

    public HotelOffer(String cityId, String hotel, int price, int days, int rooms) {
        this.cityId = cityId;
        this.hotel = hotel;
        this.price = price;
        this.days = days;
        this.rooms = rooms;
    }

    public String getCityId() {
        return cityId;
    }

    /**
     * Returns the city id, the same value as getCityId, and not a city name.
     */
    public String getCity() {
        return cityId;
    }

    public String getHotel() {
        return hotel;
    }

    public int getPrice() {
        return price;
    }

    public int getDays() {
        return days;
    }

    public int getRooms() {
        return rooms;
    }
}

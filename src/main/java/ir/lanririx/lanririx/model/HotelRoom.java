/*
 * Holds one hotel room. Every field but the state is fixed at construction, and the state can be
 * swapped later through setState.
 */
package ir.lanririx.lanririx.model;

import ir.lanririx.lanririx.model.status.OpenCloseState;

/**
 * Room of a hotel; prices are in rials. The state tells whether the row is shown expanded.
 */
public class HotelRoom {
    private String roomCode;
    private String roomName;
    private String roomType;
    private String facilities;
    private String description;
    /**
     * Price for the whole stay, kept separately from the daily price. Neither value is computed
     * from the other here.
     */
    private int totalPrice;
    private int dailyPrice;
    /**
     * The only mutable field. Replacing it opens or closes the row without building a new room
     * object.
     */
    private OpenCloseState state;

    public HotelRoom(String roomCode, String roomName, String roomType, String facilities,
                     String description, int totalPrice, int dailyPrice, OpenCloseState state) {
        this.roomCode = roomCode;
        this.roomName = roomName;
        this.roomType = roomType;
        this.facilities = facilities;
        this.description = description;
        this.totalPrice = totalPrice;
        this.dailyPrice = dailyPrice;
        this.state = state;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public String getRoomName() {
        return roomName;
    }

    /**
     * Returns the same room name as getRoomName.
     */
    public String getName() {
        return roomName;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getFacilities() {
        return facilities;
    }

    public String getDescription() {
        return description;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public int getDailyPrice() {
        return dailyPrice;
    }

    public OpenCloseState getState() {
        return state;
    }

    public void setState(OpenCloseState state) {
        this.state = state;
    }
}

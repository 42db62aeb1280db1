/*
 * Holds one hotel reservation row. Only the expanded flag can change after construction. Several
 * getters use generic names for hotel fields, so go by what each one returns.
 */
package ir.lanririx.lanririx.model;

import org.json.JSONArray;

/**
 * Hotel reservation row of my reservations. Expanded is 1 when the row is open and is also its
 * view type; the print file is the voucher URL, empty when there is none.
 */
public class ReservationItem {
    private String destination;
    private String hotelName;
    private String date;
    private String status;
    private String created;
    private String roomName;
    private String reference;
    private String printFile;
    /**
     * The same value serves as the row's view type, so setExpanded also changes the view type.
     */
    private int expanded;
    /**
     * Stored and returned as the same array object, so changes made through one reference show
     * through the other.
     */
    private JSONArray passengers;

    public ReservationItem(String destination, String hotelName, String date, String status, String created,
                           String roomName, String reference, String printFile, int expanded, JSONArray passengers) {
        this.destination = destination;
        this.hotelName = hotelName;
        this.date = date;
        this.status = status;
        this.created = created;
        this.roomName = roomName;
        this.reference = reference;
        this.printFile = printFile;
        this.expanded = expanded;
        this.passengers = passengers;
    }

    public String getTo() {
        return destination;
    }

    /**
     * Returns the hotel name, not an origin.
     */
    public String getFrom() {
        return hotelName;
    }

    /**
     * Returns the reservation date.
     */
    public String getTime() {
        return date;
    }

    public String getState() {
        return status;
    }

    /**
     * Returns the creation value.
     */
    public String getStartValue() {
        return created;
    }

    /**
     * Returns the room name.
     */
    public String getRestPassValue() {
        return roomName;
    }

    /**
     * Returns the reservation reference.
     */
    public String getCode() {
        return reference;
    }

    public String getPrintFile() {
        return printFile;
    }

    /**
     * Returns the same voucher URL as getPrintFile, and it is empty when there is no voucher.
     */
    public String getTicketUrl() {
        return printFile;
    }

    public int getExpanded() {
        return expanded;
    }

    /**
     * Returns the expanded value, so an open row and a closed row report different view types.
     */
    public int getViewType() {
        return expanded;
    }

    public void setExpanded(int expanded) {
        this.expanded = expanded;
    }

    public JSONArray getPassengers() {
        return passengers;
    }
}

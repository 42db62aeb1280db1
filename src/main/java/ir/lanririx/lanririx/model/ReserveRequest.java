/*
 * Carries a trip reservation request: origin, destination, departure and return dates as strings,
 * a passenger count and a note. The full constructor fills these through the public setters, and
 * the same setters let callers change any field afterwards.
 */
package ir.lanririx.lanririx.model;

public class ReserveRequest {

    private String origin;
    private String destination;
    private String departureDate;
    private String returnDate;
    private int passengers;
    private String note;




    /**
     * Assigns each field through its setter. The parameter order is origin, note, destination,
     * then the dates, so a call that passes destination second stores it as the note instead.
     */
    public ReserveRequest(
            String origin,
            String note,
            String destination,
            String departureDate,
            String returnDate,
            String additionalInfo,
            int passengers) {

        this.setOrigin(origin);
        this.setNote(note);
        this.setDestination(destination);
        this.setDepartureDate(departureDate);
        this.setReturnDate(returnDate);
        this.setAdditionalInfo(additionalInfo);
        this.setPassengers(passengers);


    }

    public String getDestination() {
        return destination;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public String getOrigin() {
        return origin;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public int getPassengers() {
        return passengers;
    }



    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }


    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public void setPassengers(int passengers) {
        this.passengers = passengers;
    }

    /**
     * Only passengers is set here, so origin, destination, both dates and the note stay null until
     * their setters are called.
     */
    public ReserveRequest(int passengers) {
        this.passengers = passengers;
    }

    public void setAdditionalInfo(String additionalInfo) {
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * The title is the stored note, since there is no separate title field.
     */
    public String getTitle() {
        return note;
    }

}

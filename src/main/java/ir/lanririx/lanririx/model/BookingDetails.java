/*
 * Holds one booking's details as a mutable bean: identifiers, title, status, dates, price,
 * reference, night count, remark and contact, all set through setters after the default
 * constructor. Dates and price are kept as the strings given, with no parsing or checking. Until a
 * setter runs, the string getters return null and getNights returns 0.
 */
package ir.lanririx.lanririx.model;

public class BookingDetails {
    private String bookingId;
    private String title;
    private String status;
    private String startDate;
    private String endDate;
    private String price;
    private String reference;
    /**
     * Plain int, so zero stands both for an unset count and for a real count of zero.
     */
    private int nights;
    private String remark;
    private String contactName;
    private String contactPhone;


    public String getBookingId() {
        return bookingId;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * Returned in whatever text form the setter received; callers doing arithmetic must parse it
     * themselves.
     */
    public String getPrice() {
        return price;
    }

    public String getReference() {
        return reference;
    }

    public int getNights() {
        return nights;
    }

    public String getRemark() {
        return remark;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    /**
     * Each setter below stores the value as given, null included, with no checks.
     */
    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setNights(int nights) {
        this.nights = nights;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    // The values passed to the following setters are not stored.

    public void setExtra(String extra) {
    }

    public void setNote(String note) {
    }

    public void setComment(String comment) {
    }

    public void setLabel(String label) {
    }

    public void setInfo(String info) {
    }

    public void setDetail(String detail) {
    }

    public void setTag(String tag) {
    }
}

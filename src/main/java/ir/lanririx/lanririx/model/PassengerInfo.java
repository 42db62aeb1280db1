/*
 * Holds one passenger's booking data as a mutable bean: a GuarantyState plus title, names, gender,
 * birth date, travel documents, contact details and preferences, all as strings. Either
 * constructor leaves every string field null until its setter runs; the one-argument form also
 * sets the GuarantyState. A second set of getters at the end returns the same fields under
 * ticket-style names, so one setter can feed several getters at once.
 */
package ir.lanririx.lanririx.model;

import ir.lanririx.lanririx.model.status.GuarantyState;

public class PassengerInfo {

  /**
   * Null with the no-argument constructor until setPaymentInfo runs.
   */
  private GuarantyState paymentInfo;
    private String title;
    private String firstName;
    private String lastName;
    private String gender;
    private String birthDate;
    private String frequentFlyerNumber;
    private String nationality;
    private String countryOfResidence;
    private String passportNumber;
    private String passportExpiry;
    private String countryCode;
    private String phone;
    private String email;
    private String seatPreference;
    private String dietaryNeeds;
    private String specialRequest;
    private String ticketNumber;
    private String documentType;

    public GuarantyState getPaymentInfo() {
        return paymentInfo;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getTitle() {
        return title;
    }



    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }

    public String getNationality() {
        return nationality;
    }

    public String getPassportNumber() {
        return passportNumber;
    }


    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public void setPaymentInfo(GuarantyState paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }


    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setPassportNumber(String passportNumber) {
        this.passportNumber = passportNumber;
    }


    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFrequentFlyerNumber() {
        return frequentFlyerNumber;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getPassportExpiry() {
        return passportExpiry;
    }

    public String getCountryOfResidence() {
        return countryOfResidence;
    }

    public String getDietaryNeeds() {
        return dietaryNeeds;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getSpecialRequest() {
        return specialRequest;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public String getSeatPreference() {
        return seatPreference;
    }

    public void setFrequentFlyerNumber(String frequentFlyerNumber) {
        this.frequentFlyerNumber = frequentFlyerNumber;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setPassportExpiry(String passportExpiry) {
        this.passportExpiry = passportExpiry;
    }

    public void setCountryOfResidence(String countryOfResidence) {
        this.countryOfResidence = countryOfResidence;
    }

    public void setDietaryNeeds(String dietaryNeeds) {
        this.dietaryNeeds = dietaryNeeds;
    }

    public void setSpecialRequest(String specialRequest) {
        this.specialRequest = specialRequest;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public void setSeatPreference(String seatPreference) {
        this.seatPreference = seatPreference;
    }

    /**
     * paymentInfo is the only field this constructor sets.
     */
    public PassengerInfo(GuarantyState paymentInfo) {

        this.paymentInfo = paymentInfo;
    }

    public PassengerInfo() {


    }

    // The passed value is not stored.
    public void setDiscount(String discount){

    }

    // The ticket lists read the fields under the names of the ticket data they hold.
    public String getServerId() { return email; }
    /**
     * getAgencyFlag and getStatus both return phone, so setPhone changes both; getServerId above
     * returns email.
     */
    public String getAgencyFlag() { return phone; }
    public String getStatus() { return phone; }
    public String getAirplaneName() { return birthDate; }
    public String getAvailable() { return passportExpiry; }
    public String getType() { return gender; }
    /**
     * getUrl and getSellerUrl both return seatPreference, so they always agree.
     */
    public String getUrl() { return seatPreference; }
    public String getSellerUrl() { return seatPreference; }
    /**
     * getFinalPrice returns the passport number text and getFlightNumber the last name, with no
     * formatting applied.
     */
    public String getFinalPrice() { return passportNumber; }
    public String getFlightNumber() { return lastName; }
    public String getAirlineIcon() { return documentType; }
    /**
     * getAirline and getAirlineName share frequentFlyerNumber, while getAirlineIcon above reads
     * documentType.
     */
    public String getAirline() { return frequentFlyerNumber; }
    public String getAirlineName() { return frequentFlyerNumber; }
    public String getTime() { return firstName; }
    /**
     * getPrice and getOldPrice both read nationality, so comparing the two always finds them
     * equal.
     */
    public String getPrice() { return nationality; }
    public String getOldPrice() { return nationality; }
    /**
     * Both type-text getters return dietaryNeeds.
     */
    public String getTypeDescription() { return dietaryNeeds; }
    public String getTypeText() { return dietaryNeeds; }
    /**
     * Returns countryCode as stored; nothing converts it to a time.
     */
    public String getTimestamp() { return countryCode; }
    public String getClassCode() { return countryOfResidence; }
    /**
     * getFromCity reads specialRequest, getToCity reads ticketNumber and getTicketId reads title.
     */
    public String getFromCity() { return specialRequest; }
    public String getToCity() { return ticketNumber; }
    public String getTicketId() { return title; }
}

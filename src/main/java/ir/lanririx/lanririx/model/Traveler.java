/*
 * Holds one traveler for the passenger screens: names, ids, contact, birth date, nationality,
 * passenger type, gender, counts, a bag limit and a DoorState that starts as CLOSE. Four
 * constructors fill different subsets, and fields a constructor does not take stay null or 0. The
 * title argument is stored in middleName and the age-range code in age. A block of getters near
 * the end exposes these same fields under passenger-form names.
 */
package ir.lanririx.lanririx.model;

import ir.lanririx.lanririx.model.status.DoorState;

public class Traveler {
    private String firstName;
    private String lastName;
    private String nationalId;
    private String email;
    private String phone;
    private int luggageCount;
    private Gender gender;
    private String middleName;
    private String nationality;
    private String birthDate;
    private String frequentFlyer;
    private String remarks;
    private PassengerType passengerType;
    private int adultCount;
    /**
     * New travelers start closed; only setState or setDoorState changes it.
     */
    private DoorState state = DoorState.CLOSE;
    private int age;
    private int maxBags;

    /**
     * Sets type, gender and the basic fields; adultCount, luggageCount, frequentFlyer and remarks
     * stay 0 or null.
     */
    public Traveler(int ageRangeCode, PassengerType passengerType, Gender gender, String title, String firstName,
                   String lastName, String nationalId, String email, String phone, String birthDate, String nationality,int maxBags) {
        this.passengerType = passengerType;
        this.middleName = title;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.nationalId = nationalId;
        this.email = email;
        this.phone = phone;
        this.age = ageRangeCode;
        this.birthDate = birthDate;
        this.nationality = nationality;
        this.maxBags = maxBags;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNationalId() {
        return nationalId;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public int getAge() {
        return age;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public int getNationality() {
        return age;
    }

    public int getMaxBags() {
        return maxBags;
    }


    /**
     * The fullest form: it also sets adultCount, luggageCount and frequentFlyer, so only remarks
     * stays null.
     */
    public  Traveler(int ageRangeCode, PassengerType passengerType, int adultCount, Gender gender, int luggageCount, String title, String firstName,
                     String lastName, String nationalId, String email, String phone, String birthDate, String nationality,String frequentFlyer,int maxBags) {
        this.passengerType = passengerType;
        this.adultCount = adultCount;
        this.middleName = title;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.nationalId = nationalId;
        this.email = email;
        this.phone = phone;
        this.age = ageRangeCode;
        this.birthDate = birthDate;
        this.nationality = nationality;
        this.luggageCount = luggageCount;
        this.frequentFlyer = frequentFlyer;
        this.maxBags = maxBags;
    }

    /**
     * Like the first constructor plus remarks; adultCount, luggageCount and frequentFlyer stay 0
     * or null.
     */
    public  Traveler(int ageRangeCode, PassengerType passengerType, Gender gender, String title, String firstName,
                     String lastName, String nationalId, String email, String phone, String birthDate, String nationality,int maxBags,String remarks,int numb) {
        this.passengerType = passengerType;
        this.middleName = title;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.nationalId = nationalId;
        this.email = email;
        this.phone = phone;
        this.age = ageRangeCode;
        this.birthDate = birthDate;
        this.nationality = nationality;
        this.maxBags = maxBags;
        this.remarks = remarks;
    }

    /**
     * Takes no type or gender, so getPassengerType and getGender return null for travelers built
     * this way.
     */
    public  Traveler(int ageRangeCode, int adultCount, int luggageCount, String title, String firstName,
                     String lastName, String nationalId, String email, String phone, String birthDate, String nationality,int maxBags) {

        this.firstName = firstName;
        this.lastName = lastName;
        this.nationalId = nationalId;
        this.email = email;
        this.phone = phone;
        this.age = ageRangeCode;
        this.middleName = title;
        this.birthDate = birthDate;
        this.nationality = nationality;
        this.maxBags = maxBags;

        this.adultCount = adultCount;
        this.luggageCount = luggageCount;
    }

    /**
     * getState and getDoorState read the same field, and setState and setDoorState write it, so
     * either pair may be used.
     */
    public DoorState getState() {
        return state;
    }

    public void setState(DoorState state) {
        this.state = state;
    }

    public Gender getGender() {
        return gender;
    }

    public int getAdultCount() {
        return adultCount;
    }

    public PassengerType getPassengerType() {
        return passengerType;
    }

    public int getLuggageCount() {
        return luggageCount;
    }

    public String getFrequentFlyer() {
        return frequentFlyer;
    }

    public String getRemarks() {
        return remarks;
    }

    // The passenger screens read the fields under the names of the passenger data they hold.
    public String getLatinFirstName() { return nationalId; }
    /**
     * getLatinFirstName returns nationalId, getLatinLastName returns email and getNationalCode
     * returns phone.
     */
    public String getLatinLastName() { return email; }
    public String getNationalCode() { return phone; }
    /**
     * getBirthday returns middleName, which holds the title argument, while getPassportNumber
     * returns birthDate and getPassportExpDate returns nationality.
     */
    public String getBirthday() { return middleName; }
    public String getPassportNumber() { return birthDate; }
    public String getPassportExpDate() { return nationality; }
    /**
     * Both passport index getters return maxBags, so they always agree.
     */
    public int getPassportCountryId() { return maxBags; }
    public int getPassportPlaceIssueIndex() { return maxBags; }
    /**
     * getNationalityIndex returns age, the age-range code; getGenderId returns luggageCount and
     * getAgeId returns adultCount, and both are 0 for constructors that do not take them.
     */
    public int getNationalityIndex() { return age; }
    public int getGenderId() { return luggageCount; }
    public int getAgeId() { return adultCount; }
    public DoorState getDoorState() { return state; }
    public void setDoorState(DoorState state) { this.state = state; }

    /**
     * UNDER_SIX sits beside FEMALE and MALE in the same enum.
     */
    public enum Gender {
        FEMALE, MALE,UNDER_SIX
    }

    public enum PassengerType {
        ADULT, CHILD, INFANT
    }
}

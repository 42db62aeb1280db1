package ir.lanririx.lanririx.model;

/**
 * One day of a days list: the date key as the server sends it (year, month and day at fixed
 * places, for example "1402/07/15"), the weekday name and the lowest price of that day.
 */
public class DayItem {
    private String date;
    private String dayName;
    private String price;

    public DayItem(String date, String dayName, String price) {
        this.date = date;
        this.dayName = dayName;
        this.price = price;
    }

    public String getDate() {
        return date;
    }

    public String getDayName() {
        return dayName;
    }

    /**
     * Same value as getDayName: both return the weekday name, not a day number.
     */
    public String getDay() {
        return dayName;
    }

    public String getPrice() {
        return price;
    }
}

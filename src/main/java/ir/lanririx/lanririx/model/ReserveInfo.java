/*
 * Holds one reservation's code, name, date and time as plain values. Code and time have setters
 * and can change after construction, but name and date are fixed once the constructor sets them.
 */
package ir.lanririx.lanririx.model;

public class ReserveInfo {

    private int code;
    private String name;
    private String date;
    private String time;

    public ReserveInfo(int code, String number, String name, String date, String time) {
        this.code = code;
        this.name = name;
        this.date = date;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setTime(String time) {
        this.time = time;
    }

}

/*
 * Holds one passenger row keyed by a string, with name, ticket class, ticket number, a Gender
 * status, subtitle, remark, an int index and an EditMode. New entries start in ADD mode with empty
 * strings, Gender.UNSPECIFIED and the index 73, so those getters return null only if a setter
 * passes null. The key is fixed at construction; everything else is mutable.
 */
package ir.lanririx.lanririx.model;

import ir.lanririx.lanririx.model.status.Gender;

public class PassengerEntry {

        private String key;

        private String fullName = "";
        private String ticketClass = "";
        private String ticketNumber = "";

        private Gender passengerStatus = Gender.UNSPECIFIED;

        private String subtitle = "";
        private String remark = "";
        /**
         * The nationality index, 73 by default; callers can override it with setViewType.
         */
        private int viewType = 73;

        private EditMode editMode;

        /**
         * Each mode carries its own int code, ADD 0, EDIT 1 and COLLAPSED 2, which stays the same
         * if the constants are reordered, unlike ordinal().
         */
        public enum EditMode {
            ADD(0),
            EDIT(1),
            COLLAPSED(2);

            private final int code;

            EditMode(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }
        }



        /**
         * The key has no setter, so it identifies the entry for its whole life; ADD is the
         * starting mode.
         */
        public PassengerEntry(String key) {
            this.key = key;
            this.editMode = EditMode.ADD;
        }
    public String getKey() {
        return key;
    }

    public String getSubtitle() {
        return subtitle;
    }

        // --- Getters و Setters ---

        public String getFullName() {
            return fullName;
        }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
    public Gender getPassengerStatus() {
        return passengerStatus;
    }

    public void setPassengerStatus(Gender passengerStatus) {
        this.passengerStatus = passengerStatus;
    }
        public String getTicketClass() {
            return ticketClass;
        }

        public void setTicketClass(String ticketClass) {
            this.ticketClass = ticketClass;
        }


        public String getTicketNumber() {
        return ticketNumber;
        }


    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    /**
     * Both getViewType and getEditMode return the edit mode, so setEditMode changes both results.
     */
    public EditMode getViewType() {
        return editMode;
    }

    public int getNationality() {
        return viewType;
    }

    public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public EditMode getEditMode() {
            return editMode;
        }

        public void setEditMode(EditMode editMode) {
            this.editMode = editMode;
        }

        public String getRemark() {
            return remark;
        }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

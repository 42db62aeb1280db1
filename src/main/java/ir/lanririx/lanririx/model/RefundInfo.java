/*
 * Holds one refund request, filled by its constructor, and turns its status code into display text
 * and a color. Only refundType can change later. getStatusText and getStatusColor switch on the
 * same three codes, new, check and cancel; for any other code the text falls back to the raw
 * status and the color to black.
 */
package ir.lanririx.lanririx.model;

import android.content.Context;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.model.status.OpenCloseState;

public class RefundInfo {

    private String amount;
    private String currency;
    private String description;
    private String note;
    private String refundId;
    private String status;
    private OpenCloseState refundType;


    public String getRefundId() {
        return refundId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getNote() {
        return note;
    }

    public String getAmount() {
        return amount;
    }

    public OpenCloseState getRefundType() {
        return refundType;
    }

    public String getStatus() {
        return status;
    }

    public void setRefundType(OpenCloseState refundType) {
        this.refundType = refundType;
    }

    /**
     * Argument order differs from field order: status comes fourth and note comes before
     * description, so callers must match it exactly.
     */
    public RefundInfo(String refundId, String amount, String currency, String status, String note, String description, OpenCloseState refundType) {
        this.refundId = refundId;
        this.amount = amount;
        this.currency = currency;
        this.description = description;
        this.note = note;
        this.status = status;
        this.refundType = refundType;
    }

    public String getStatusText(Context context) {
        // Switching on a String throws NullPointerException when it is null, so status must be
        // non-null before either status method is called.
        switch (getStatus()) {
            case "new":
                return context.getString(R.string.refund_new);
            case "check":
                return context.getString(R.string.refund_check);
            case "cancel":
                return context.getString(R.string.refund_cancel);

            // An unknown code such as "done" is shown as is, untranslated.
            default:
                return status;
        }
    }

    /**
     * "new" and unknown codes both give black, "check" gives green and "cancel" gives red_error.
     */
    public int getStatusColor(Context context) {
        switch (getStatus()) {
            case "new":
                return androidx.core.content.ContextCompat.getColor(context, R.color.black);
            case "check":
                return androidx.core.content.ContextCompat.getColor(context, R.color.green);
            case "cancel":
                return androidx.core.content.ContextCompat.getColor(context, R.color.red_error);
            default:
                return androidx.core.content.ContextCompat.getColor(context, R.color.black);
        }
    }


}

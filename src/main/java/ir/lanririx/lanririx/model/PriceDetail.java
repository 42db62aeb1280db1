/*
 * Holds a price breakdown: quantity, base fare, taxes, discount, fees, total and currency. Amounts
 * are kept as the strings given, so nothing checks that the total matches the other parts. Callers
 * must parse them for arithmetic, and any amount not set is null.
 */
package ir.lanririx.lanririx.model;

public class PriceDetail {
    /**
     * Defaults to 0 until setQuantity runs.
     */
    private int quantity;
    private String baseFare;
    private String taxes;
    private String discount;
    private String fees;
    private String total;
    private String currency;

    public int getQuantity() {
        return quantity;
    }

    public String getCurrency() {
        return currency;
    }

    public String getBaseFare() {
        return baseFare;
    }

    public String getTaxes() {
        return taxes;
    }

    public String getDiscount() {
        return discount;
    }

    public String getFees() {
        return fees;
    }

    public String getTotal() {
        return total;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setBaseFare(String baseFare) {
        this.baseFare = baseFare;
    }

    public void setTaxes(String taxes) {
        this.taxes = taxes;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}

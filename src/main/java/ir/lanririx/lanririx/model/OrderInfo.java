/*
 * Holds one order's summary as a mutable bean: count, cancellation deadline, currency, customer
 * contact, id, status, type, payment date, total price and a paid flag, plus a JSON object. Dates
 * and the total are kept as strings, unparsed. Nothing links the typed fields to rawResponse;
 * setting one leaves the others unchanged, so callers must keep them consistent.
 */
package ir.lanririx.lanririx.model;

import org.json.JSONObject;

public class OrderInfo {
    /**
     * Defaults to 0 until setCount runs.
     */
    private int count;
    private String cancelDeadline;
    private String currency;
    private String customerEmail;
    private String customerName;
    private String customerPhone;
    private String orderId;
    private String orderStatus;
    private String orderType;
    private String paymentDate;
    private String totalPrice;
    /**
     * Defaults to false until setPaid runs.
     */
    private boolean paid;

    /**
     * Stored by reference, so later changes to the passed JSONObject show through getRawResponse.
     */
    private JSONObject rawResponse;

    // getters
    public int getCount() { return count; }
    public String getCancelDeadline() { return cancelDeadline; }
    public String getCurrency() { return currency; }
    public String getCustomerEmail() { return customerEmail; }
    public String getCustomerName() { return customerName; }
    public String getCustomerPhone() { return customerPhone; }
    public String getOrderId() { return orderId; }
    public String getOrderStatus() { return orderStatus; }
    public String getOrderType() { return orderType; }
    public String getPaymentDate() { return paymentDate; }
    public String getTotalPrice() { return totalPrice; }
    public boolean isPaid() { return paid; }

    // setters
    public void setCount(int count) { this.count = count; }
    public void setCancelDeadline(String cancelDeadline) { this.cancelDeadline = cancelDeadline; }
    public void setCurrency(String currency) { this.currency = currency; }
    public void setCustomerEmail(String customerEmail) { this.customerEmail = customerEmail; }
    public void setCustomerName(String customerName) { this.customerName = customerName; }
    public void setCustomerPhone(String customerPhone) { this.customerPhone = customerPhone; }
    public void setPaid(boolean paid) { this.paid = paid; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public void setOrderStatus(String orderStatus) { this.orderStatus = orderStatus; }
    public void setOrderType(String orderType) { this.orderType = orderType; }
    public void setPaymentDate(String paymentDate) { this.paymentDate = paymentDate; }
    public void setTotalPrice(String totalPrice) { this.totalPrice = totalPrice; }
    public JSONObject getRawResponse() {
        return rawResponse;
    }
    public void setRawResponse(JSONObject rawResponse) {
        this.rawResponse = rawResponse;
    }

}

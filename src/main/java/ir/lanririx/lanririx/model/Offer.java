/*
 * Holds one route offer card. Every field is set by the constructor and only read back.
 */
package ir.lanririx.lanririx.model;

/**
 * Route offer card: origin and destination are city codes.
 */
public class Offer {
    private String origin;
    private String destination;
    /**
     * Kept as text exactly as it arrives and paired with priceUnit for display, so no arithmetic
     * is done on it here.
     */
    private String price;
    private String imageUrl;
    private String priceUnit;

    public Offer(String origin, String destination, String price, String imageUrl, String priceUnit) {
        this.origin = origin;
        this.destination = destination;
        this.price = price;
        this.imageUrl = imageUrl;
        this.priceUnit = priceUnit;
    }

    public String getOrigin() {
        return origin;
    }

    /**
     * Returns the origin code, the same value as getOrigin.
     */
    public String getFrom() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    /**
     * Returns the destination code, the same value as getDestination.
     */
    public String getTo() {
        return destination;
    }

    public String getPrice() {
        return price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPriceUnit() {
        return priceUnit;
    }
}

/*
 * Holds one hotel search result. Every field is set once by the constructor and only read back
 * through getters, since the class has no setters.
 */
package ir.lanririx.lanririx.model;

/**
 * Hotel search result; the price is the lowest room price in rials.
 */
public class Hotel {
    private String imageUrl;
    private String name;
    private String address;
    /**
     * Star rating, returned by both getStars and getStar.
     */
    private int stars;
    /**
     * Held as an int, so the largest price it can carry is 2,147,483,647 rials.
     */
    private int price;
    private String id;
    private String applicationId;
    private String description;
    /**
     * Kept as one string in whatever form the caller passes it, with no parsing here.
     */
    private String coordinate;

    public Hotel(String imageUrl, String name, String address, int stars, int price, String id,
                 String applicationId, String description, String coordinate) {
        this.imageUrl = imageUrl;
        this.name = name;
        this.address = address;
        this.stars = stars;
        this.price = price;
        this.id = id;
        this.applicationId = applicationId;
        this.description = description;
        this.coordinate = coordinate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getStars() {
        return stars;
    }

    /**
     * Returns the same stars value as getStars.
     */
    public int getStar() {
        return stars;
    }

    public int getPrice() {
        return price;
    }

    public String getId() {
        return id;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getDescription() {
        return description;
    }

    public String getCoordinate() {
        return coordinate;
    }
}

/*
 * Pairs an image URL with its title. Both are fixed at construction and only read back.
 */
package ir.lanririx.lanririx.model;

public class HotelImage {
    private String title;
    private String imageUrl;

    public HotelImage(String title, String imageUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

/*
 * Holds one banner's title, description, image URL and link; only the title can change after
 * construction. The one-argument constructor sets just the title, leaving the other three getters
 * returning null.
 */
package ir.lanririx.lanririx.model;

public class Banner {
    private String title;
    private String description;
    private String imageUrl;
    private String link;

    public Banner(String title, String description, String imageUrl, String link) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public Banner(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

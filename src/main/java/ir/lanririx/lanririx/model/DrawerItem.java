package ir.lanririx.lanririx.model;

/**
 * One row of the navigation drawer. The icon is a glyph name shown as text; the header title id
 * is the row's view type, 1 for a menu entry and anything else for a divider.
 */
public class DrawerItem {
    private String title;
    private String icon;
    private int viewType;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public int getViewType() {
        return viewType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconName(String icon) {
        this.icon = icon;
    }

    /**
     * Despite its name, this sets the view type: 1 makes a menu entry, any other value a divider.
     */
    public void setHeaderTitleId(int viewType) {
        this.viewType = viewType;
    }
}

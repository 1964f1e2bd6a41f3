/*
 * Holds a title, url and image; only getters exist, so nothing in it sets the fields.
 */
package tai.mengzhu.circle.entity;

/**
 * One tutorial of assets/1.json.
 */
public class DataModel {
    private String title;
    private String url;
    private String img;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }
}

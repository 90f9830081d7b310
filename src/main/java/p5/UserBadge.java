/*
 * An immutable medal record: its fields are set once in the constructor, with getters for the id
 * and the picture.
 */
package p5;

/** A medal that a user wears: its id, name, picture and whether it is the user's own choice. */
public class UserBadge {
    private final String id;
    private final String name;
    private final String url;
    private final boolean selected;

    /**
     * Values are stored as given; nulls are not checked.
     */
    public UserBadge(String id, String name, String url, boolean selected) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}

/*
 * An immutable value with a video's id, title and file path; being Serializable, it can travel as
 * an Intent or Bundle extra.
 */
package models;

import java.io.Serializable;

/** One video of the player's playlist. */
public class VideoItem implements Serializable {
    private final String id;
    private final String title;
    private final String path;

    public VideoItem(String id, String title, String path) {
        this.id = id;
        this.title = title;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}

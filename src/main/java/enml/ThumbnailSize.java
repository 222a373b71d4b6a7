package enml;

/** The size, in dp, that pictures of a note are shown at. */
public class ThumbnailSize {
    public final int width;
    public final int height;

    public ThumbnailSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

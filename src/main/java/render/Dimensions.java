package render;

/**
 * A width and height in pixels. As a rule, it matches sizes that fit inside it.
 */
public class Dimensions {
    public final int width;
    public final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** True when size is known and fits within this width and height. */
    public boolean matches(Dimensions size) {
        return size != null && size.width <= width && size.height <= height;
    }
}

/*
 * Holds a rendered picture together with the rectangle it spans. Both are fixed in the constructor
 * and handed back as the same references.
 */
package app.render;

import android.graphics.Picture;
import android.graphics.RectF;

/**
 * A rendered drawing and its bounds.
 */
public class RenderResult {

    private final Picture picture;
    private final RectF bounds;

    public RenderResult(Picture picture, RectF bounds) {
        this.picture = picture;
        this.bounds = bounds;
    }

    public Picture getPicture() {
        return picture;
    }

    public RectF getBounds() {
        return bounds;
    }
}

package app.render;

import android.content.res.Resources;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * Reads an SVG drawing from a raw resource and renders it to a picture, through AndroidSVG.
 */
public class RenderBuilder {

    private SVG svg;

    public RenderBuilder readFromResource(Resources resources, int rawId) throws SVGParseException {
        svg = SVG.getFromResource(resources, rawId);
        return this;
    }

    /** The picture at the drawing's own size; its bounds are the drawing's width and height. */
    public RenderResult build() {
        return new RenderResult(svg.renderToPicture(), new RectF(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight()));
    }
}

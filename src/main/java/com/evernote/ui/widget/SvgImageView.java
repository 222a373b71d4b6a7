package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.log.AppLogger;
import app.render.RenderBuilder;

/** An image view that shows an SVG drawing from a raw resource. */
public class SvgImageView extends AppCompatImageView {
    private static final AppLogger LOG = AppLogger.forClass(SvgImageView.class);

    public SvgImageView(Context context) {
        this(context, null);
    }

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pictures are not drawn by the hardware canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** Shows the raw resource's drawing; a drawing that can't be read leaves the view empty. */
    public void setRawResourceId(int rawId) {
        try {
            setImageDrawable(new PictureDrawable(new RenderBuilder().readFromResource(getResources(), rawId).build().getPicture()));
        } catch (Exception e) {
            LOG.logError("setRawResourceId - no drawing in resource " + rawId, e);
            setImageDrawable(null);
        }
    }
}

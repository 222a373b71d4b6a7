/*
 * Image view that clips its drawing to a rectangle with rounded corners. It stores four radii, but
 * setRadio sets all of them together. onLayout records the size; onDraw builds the outline from it
 * and clips before the image is drawn. Clipping is skipped when the radii do not fit the view.
 */
package com.obnevio.lightnote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleRadioImageView extends AppCompatImageView {

    private float viewWidth,viewHeight;
    private int cornerTopLeft = 0;
    private int cornerTopRight = 0;
    private int cornerBottomRight = 0;
    private int cornerBottomLeft = 0;

    public CircleRadioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public CircleRadioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Only this constructor uses CENTER_CROP; the inflation constructors use MATRIX.
     */
    public CircleRadioImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping needs room for opposite corners: radius 20 everywhere requires width of at
        // least 40 and height of more than 40.
        int minWidth = Math.max(cornerTopRight, cornerBottomRight) + Math.max(cornerTopLeft, cornerBottomLeft);
        int minHeight = Math.max(cornerBottomLeft, cornerBottomRight) + Math.max(cornerTopLeft, cornerTopRight);
        if (viewWidth >= minWidth && viewHeight > minHeight) {
            Path path = new Path();
            //从左上角顺时针开始
            path.moveTo(cornerTopLeft, 0);
            //上边左右角
            path.lineTo(viewWidth - cornerTopRight, 0);
            // With the corner as control point, the curve joins two points that lie one radius
            // from that corner.
            path.quadTo(viewWidth, 0, viewWidth, cornerTopRight);
            //右边上下角
            path.lineTo(viewWidth, viewHeight - cornerBottomRight);
            path.quadTo(viewWidth, viewHeight, viewWidth - cornerBottomRight, viewHeight);
            //底边右左角
            path.lineTo(cornerBottomLeft, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - cornerBottomLeft);
            //左边下上角
            path.lineTo(0, cornerTopLeft);
            path.quadTo(0, 0, cornerTopLeft, 0);
            // The clip stays on the canvas while super.onDraw paints, so pixels outside the
            // outline are dropped.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Read by onDraw; both are 0 before the first layout.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    /**
     * Sets all four radii to the same pixel value. No redraw is requested here, so the shape
     * changes on the next draw.
     */
    public void setRadio(int radio) {
        this.cornerTopLeft = radio;
        this.cornerTopRight = radio;
        this.cornerBottomRight = radio;
        this.cornerBottomLeft = radio;
    }
}

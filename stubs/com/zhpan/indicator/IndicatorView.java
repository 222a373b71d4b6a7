// Stand-in for the zhpan IndicatorView (com.zhpan.indicator): only the members this app calls. Draws
// one slider per page in a row; the checked page's slider is wider and in the checked colour.
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {

    /** Style 4 draws rounded rectangles; the other styles draw circles. */
    private static final int STYLE_ROUND_RECT = 4;
    /** Slide mode 4 grows the next slider and shrinks the current one as the pager is dragged. */
    private static final int SLIDE_MODE_SCALE = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int normalColor;
    private int checkedColor;
    private int normalWidth;
    private int checkedWidth;
    private int sliderHeight;
    private int indicatorStyle;
    private int slideMode;
    private int pageSize;
    private int currentPosition;
    private float slideProgress;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
    }

    public void setSliderWidth(int normalWidth, int checkedWidth) {
        this.normalWidth = normalWidth;
        this.checkedWidth = checkedWidth;
    }

    public void setSliderHeight(int sliderHeight) {
        this.sliderHeight = sliderHeight;
    }

    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
    }

    public void setSlideMode(int slideMode) {
        this.slideMode = slideMode;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** Takes up the settings made since the last call. */
    public void notifyDataChanged() {
        requestLayout();
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (slideMode == SLIDE_MODE_SCALE) {
            currentPosition = position;
            slideProgress = positionOffset;
            invalidate();
        }
    }

    public void onPageSelected(int position) {
        currentPosition = position;
        slideProgress = 0f;
        invalidate();
    }

    private int gap() {
        return normalWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = pageSize == 0 ? 0 : (pageSize - 1) * (normalWidth + gap()) + checkedWidth;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(sliderHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = 0;
        float radius = sliderHeight / 2f;
        for (int i = 0; i < pageSize; i++) {
            float checked = i == currentPosition ? 1 - slideProgress
                    : i == (currentPosition + 1) % pageSize ? slideProgress : 0;
            float width = normalWidth + (checkedWidth - normalWidth) * checked;
            paint.setColor(checked >= 0.5f ? checkedColor : normalColor);
            rect.set(left, 0, left + width, sliderHeight);
            if (indicatorStyle == STYLE_ROUND_RECT) {
                canvas.drawRoundRect(rect, radius, radius, paint);
            } else {
                canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
            }
            left += width + gap();
        }
    }
}

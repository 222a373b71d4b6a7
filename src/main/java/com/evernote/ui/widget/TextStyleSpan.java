package com.evernote.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

/**
 * Spans text with a text appearance style: its size, colour and weight; the size can be scaled.
 */
public class TextStyleSpan extends TextAppearanceSpan {
    private float scale = 1f;

    public TextStyleSpan(Context context, int styleRes) {
        super(context, styleRes);
    }

    /** The factor the style's text size is drawn at. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        super.updateMeasureState(paint);
        paint.setTextSize(paint.getTextSize() * scale);
    }
}

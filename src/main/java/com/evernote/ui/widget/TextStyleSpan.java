package com.evernote.ui.widget;

import android.content.Context;
import android.text.style.TextAppearanceSpan;

/**
 * Spans text with a text appearance style: its size, colour and weight.
 */
public class TextStyleSpan extends TextAppearanceSpan {
    public TextStyleSpan(Context context, int styleRes) {
        super(context, styleRes);
    }
}

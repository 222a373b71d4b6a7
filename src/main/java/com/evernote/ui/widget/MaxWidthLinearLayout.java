/*
 * Caps the width a linear layout is measured with: the constructor reads android:maxWidth from the
 * layout attributes, and onMeasure lowers the offered width to it before the normal linear
 * measuring.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obnevio.lightnote.R;

/** A linear layout that grows no wider than its maxWidth. */
public class MaxWidthLinearLayout extends LinearLayout {
    private final int maxWidth;

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
        // Without the attribute the cap is Integer.MAX_VALUE, so no offered width is ever lowered.
        maxWidth = a.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_android_maxWidth, Integer.MAX_VALUE);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width > maxWidth) {
            // The mode is kept: an exact 900px offer with maxWidth 600 becomes exactly 600, and an
            // at-most offer becomes at most 600.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

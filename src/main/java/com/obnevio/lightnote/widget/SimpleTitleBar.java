/*
 * Inflates its own layout into itself and copies android:title into that layout's title view. The
 * back arrow does nothing until a listener is set.
 */
package com.obnevio.lightnote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnevio.lightnote.R;

/** A screen's title bar: a back arrow at the start and the title (android:title) in the middle. */
public class SimpleTitleBar extends FrameLayout {
    public SimpleTitleBar(Context context) {
        this(context, null);
    }

    public SimpleTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this frame first, since the lookups below search only among
        // its children.
        LayoutInflater.from(context).inflate(R.layout.simple_title_bar, this, true);
        TextView titleView = findViewById(R.id.simple_title_bar_title);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
        titleView.setText(a.getText(0));
        a.recycle();
    }

    public void setBackClickListener(OnClickListener listener) {
        findViewById(R.id.simple_title_bar_back).setOnClickListener(listener);
    }
}

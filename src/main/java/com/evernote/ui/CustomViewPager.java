/*
 * A ViewPager adding nothing; both constructors pass straight through, the attribute one serving
 * layout inflation.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The notebook screen's pager. */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

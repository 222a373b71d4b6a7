/*
 * Single-page handwriting view from the stylus pen engine library, which HuaWeiAdapter uses as one
 * item of the paged list.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.stylus.penengine.view.HwHandWritingView;

public class HuaWeiView extends HwHandWritingView {
    public HuaWeiView(Context context) {
        super(context);
        initMaxPages();
    }

    /**
     * Each constructor calls this, so every instance holds exactly one page.
     */
    void initMaxPages() {
        setMaxPages(1);
    }

    public HuaWeiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMaxPages();
    }

    public HuaWeiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMaxPages();
    }
}

// Plain stand-in for the Huawei pen engine (com.huawei.stylus.penengine): only the members this app
// calls. This device has no pen engine, so the engine never reports ready and nothing is drawn or loaded.
package com.huawei.stylus.penengine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HwHandWritingView extends View {

    public HwHandWritingView(Context context) {
        super(context);
    }

    public HwHandWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwHandWritingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxPages(int maxPages) {
    }

    public void setSupportFinger(boolean supportFinger) {
    }

    public void setPaintViewListener(IPaintViewListener listener) {
    }

    /** Loads nothing: there is no engine to read the page file. */
    public void load(String path) {
    }
}

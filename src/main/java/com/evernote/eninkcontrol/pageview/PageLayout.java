package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.graphics.Rect;

import com.evernote.eninkcontrol.model.PUSizeF;

import java.util.HashMap;
import java.util.Map;

/**
 * The layout of an ink page: its size, and the rectangles of the tools, undo and settings bars
 * along its bottom edge (negative tops count up from the bottom of the view).
 */
public class PageLayout implements SelectionHandle {
    private final float density;
    public final PUSizeF pageSize = new PUSizeF();

    public PageLayout(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void setPageSize(PUSizeF size, boolean forceIt) {
        if (forceIt || pageSize.x == 0 || pageSize.y == 0) {
            pageSize.set(size.x, size.y);
        }
    }

    public Map<String, Rect> getRects() {
        int bar = (int) (48 * density);
        int third = (int) (pageSize.x / 3);
        Map<String, Rect> rects = new HashMap<>();
        rects.put("PageLayout:PageToolsRect", new Rect(0, -bar, third, 0));
        rects.put("PageLayout:PageUndosRect", new Rect(third, -bar, 2 * third, 0));
        rects.put("PageLayout:PageSettingsRect", new Rect(2 * third, -bar, 3 * third, 0));
        return rects;
    }
}

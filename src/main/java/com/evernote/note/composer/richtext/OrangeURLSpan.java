package com.evernote.note.composer.richtext;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link in a memo's text: orange, not underlined, opening its address when tapped.
 */
public class OrangeURLSpan extends URLSpan {
    private static final int ORANGE = 0xFFFF9800;

    public OrangeURLSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(ORANGE);
        paint.setUnderlineText(false);
    }
}

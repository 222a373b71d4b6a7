package com.evernote.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvernoteEditTextTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void backKeyReachesTheListener() {
        EvernoteEditText field = new EvernoteEditText(context);
        boolean[] pressed = {false};
        field.setBackListeningInterface(() -> pressed[0] = true);
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(pressed[0]);
    }

    @Test
    public void plainTextPasteDropsTheClipsStyles() {
        SpannableString styled = new SpannableString("bold");
        styled.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("clip", styled));
        EvernoteEditText field = new EvernoteEditText(context);
        field.setText("ab");
        field.setSelection(1);
        field.setPasteAsPlainText(true);
        field.onTextContextMenuItem(android.R.id.paste);
        assertEquals("aboldb", field.getText().toString());
        assertEquals(0, field.getText().getSpans(0, field.length(), StyleSpan.class).length);
    }
}

/*
 * Dismisses the guidance of a GuidanceHelper when a confirm-style key is released.
 */
package com.obnevio.lightnote.widget.beginnerguidance;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {

    final GuidanceHelper owner;

    EnterKeyListener(GuidanceHelper guidanceHelper) {
        owner = guidanceHelper;
    }


    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {

        // Only key release triggers; the matching key-down returns false and stays available to
        // other handlers.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP &&
                (i == KeyEvent.KEYCODE_DPAD_CENTER || i == KeyEvent.KEYCODE_SPACE || i == KeyEvent.KEYCODE_ENTER || i == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            owner.dismiss();
            return true;
        }
        return false;
    }
}

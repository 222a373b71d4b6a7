/*
 * Keeps its own reference to the checked-change listener, so that setCheckedDontNotify can detach
 * it from the switch, change the state, and attach it again.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

/**
 * A switch whose state can be set from code without telling its listener.
 */
public class SwitchCompatFix extends SwitchCompat {
    @Nullable
    private CompoundButton.OnCheckedChangeListener listener;

    public SwitchCompatFix(Context context) {
        super(context);
    }

    public SwitchCompatFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
        // Stored so that setCheckedDontNotify can put the same listener back later.
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedDontNotify(boolean checked) {
        // With no listener attached, setChecked calls no callback; the saved listener, which may
        // be null, is reattached afterwards.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}

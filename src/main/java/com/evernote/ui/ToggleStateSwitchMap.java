/*
 * Maps each ToggleState ordinal to a case number, so code can switch on the int: 1 for ENABLED, 2
 * for ENABLED_NOT_SELECTABLE and 3 for DISABLED. Any constant not set here reads 0.
 */
package com.evernote.ui;

public final class ToggleStateSwitchMap {
    public static final int[] $SwitchMap$com$evernote$ui$ToggleState = new int[ToggleState.values().length];

    static {
        $SwitchMap$com$evernote$ui$ToggleState[ToggleState.ENABLED.ordinal()] = 1;
        $SwitchMap$com$evernote$ui$ToggleState[ToggleState.ENABLED_NOT_SELECTABLE.ordinal()] = 2;
        $SwitchMap$com$evernote$ui$ToggleState[ToggleState.DISABLED.ordinal()] = 3;
    }
}

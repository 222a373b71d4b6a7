/*
 * Builds a table sized by the length of AppStringHelper.buttonStates(), putting 1, 2 and 3 at the
 * slots EngineFlags.ordinal(1), (2) and (3) return; every other slot stays 0.
 */
package com.obnevio.lightnote.fragment;

public final class ButtonStateSwitchMap {
    public static final int[] stateSwitchMap;
    static {
        int[] iArr = new int[app.text.AppStringHelper.buttonStates().length];
        iArr[engine.EngineFlags.ordinal(1)] = 1;
        iArr[engine.EngineFlags.ordinal(2)] = 2;
        iArr[engine.EngineFlags.ordinal(3)] = 3;
        stateSwitchMap = iArr;
    }
}

/*
 * Switch lookup tables sized by the number of activity modes and CollectState values.
 * activityModeMap stores 1 and 2 at the indices that EngineFlags.indexOf returns for 1 and 2, and
 * collectStateMap stores 1 at BLOCKED's ordinal. Every other entry stays 0.
 */
package com.evernote.android.collect;

import engine.EngineFlags;

import state.CollectState;

public final class CollectSwitchMaps {

    public static final int[] activityModeMap;
    public static final int[] collectStateMap;

    static {
        activityModeMap = new int[app.text.ValueTextHelper.collectActivityModes().length];
        activityModeMap[EngineFlags.indexOf(1)] = 1;
        activityModeMap[EngineFlags.indexOf(2)] = 2;
        collectStateMap = new int[CollectState.values().length];
        collectStateMap[CollectState.BLOCKED.ordinal()] = 1;
    }
}

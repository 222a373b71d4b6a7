/*
 * Builds, once at class load, an int table sized by the length of the array that StringUtil2.f()
 * returns; slots at four EngineFlags.ordinal positions get the values 1 to 4, and all other slots
 * stay 0.
 */
package com.obnevio.clipper;

import engine.EngineFlags;
import app.text.StringUtil2;

public final class ModeIndexTable {
    public static final int[] modeIndex;

    static {
        modeIndex = new int[StringUtil2.f().length];
        ModeIndexTable.modeIndex[EngineFlags.ordinal(1)] = 1;
        ModeIndexTable.modeIndex[EngineFlags.ordinal(2)] = 2;
        ModeIndexTable.modeIndex[EngineFlags.ordinal(3)] = 3;
        ModeIndexTable.modeIndex[EngineFlags.ordinal(4)] = 4;
    }
}

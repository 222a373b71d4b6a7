package com.obnevio.lightnote.util;

/** A note's restrictions, as its note_restrictions column keeps them: 0 for none. */
public final class RestrictionUtil {
    private RestrictionUtil() {
    }

    public static boolean hasRestriction(int restrictions) {
        return restrictions != 0;
    }
}

/*
 * Formats a message with {N} and {N_PLURAL:one|other} choices: English picks the first form for 1
 * and the second for 3, while "zh" keeps the first form even for 3.
 */
package com.evernote.android.plurals;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class PlurrImplTest {

    private static final String MOVE = "Move {N} {N_PLURAL:note|notes}? {N_PLURAL:It|All {N}} will be copied.";

    @Test
    public void pluralFormsFollowTheLanguageRule() {
        PlurrImpl english = new PlurrImpl("en");
        assertEquals("Move 1 note? It will be copied.", english.format(MOVE, Map.of("N", "1")));
        assertEquals("Move 3 notes? All 3 will be copied.", english.format(MOVE, new String[] {"N", "3"}));
        assertEquals("Move 3 note? It will be copied.", new PlurrImpl("zh").format(MOVE, Map.of("N", "3")));
    }
}

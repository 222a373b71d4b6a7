package com.evernote.ui;

import engine.EngineFlags;

/**
 * What a child click of the home drawer does, by the kind of its group: 1 opens a shortcut; 0
 * for the other groups, whose rows have no children.
 */
final class HomeDrawerGroupSwitchMap {
    static final int[] caseOfGroup = new int[HomeDrawerFragment.GROUP_WORK_CHAT];

    static {
        caseOfGroup[EngineFlags.ordinal(HomeDrawerFragment.GROUP_SHORTCUTS)] = 1;
    }

    private HomeDrawerGroupSwitchMap() {
    }
}

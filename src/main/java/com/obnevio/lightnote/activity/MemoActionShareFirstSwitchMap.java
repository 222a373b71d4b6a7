package com.obnevio.lightnote.activity;

import com.obnevio.lightnote.util.MemoAction;

/**
 * Switch Map
 */
public final class MemoActionShareFirstSwitchMap {

    /**
     * The numbering is reversed here: SHARE_MEMO is 1 and DELETE_MEMO is 2, unlike the other
     * MemoAction maps.
     */
    public static final int[] $SwitchMap$com$obnevio$lightnote$util$MemoAction = new int[MemoAction.values().length];

    static {
        $SwitchMap$com$obnevio$lightnote$util$MemoAction[MemoAction.SHARE_MEMO.ordinal()] = 1;
        $SwitchMap$com$obnevio$lightnote$util$MemoAction[MemoAction.DELETE_MEMO.ordinal()] = 2;
    }

}

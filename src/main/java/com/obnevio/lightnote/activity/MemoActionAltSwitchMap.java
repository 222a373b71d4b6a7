package com.obnevio.lightnote.activity;

import com.obnevio.lightnote.util.MemoAction;

/**
 * Switch Map
 */
public final class MemoActionAltSwitchMap {

    /**
     * The numbering is the same as MemoActionSwitchMap, but this is a separate array, so editing
     * one leaves the other as it is.
     */
    public static final int[] $SwitchMap$com$obnevio$lightnote$util$MemoAction = new int[MemoAction.values().length];

    static {
        $SwitchMap$com$obnevio$lightnote$util$MemoAction[MemoAction.DELETE_MEMO.ordinal()] = 1;
        $SwitchMap$com$obnevio$lightnote$util$MemoAction[MemoAction.SHARE_MEMO.ordinal()] = 2;
    }

}

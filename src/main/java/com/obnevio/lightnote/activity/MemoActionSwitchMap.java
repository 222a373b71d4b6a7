package com.obnevio.lightnote.activity;

import com.obnevio.lightnote.util.MemoAction;

/**
 * Switch Map
 */
public final class MemoActionSwitchMap {

    /**
     * DELETE_MEMO is case 1 and SHARE_MEMO is case 2. Any other MemoAction reads 0.
     */
    public static final int[] $SwitchMap$com$obnevio$lightnote$util$MemoAction = new int[MemoAction.values().length];

    static {
        $SwitchMap$com$obnevio$lightnote$util$MemoAction[MemoAction.DELETE_MEMO.ordinal()] = 1;
        $SwitchMap$com$obnevio$lightnote$util$MemoAction[MemoAction.SHARE_MEMO.ordinal()] = 2;
    }

}

/*
 * Maps MemoOperateType ordinals to case numbers: DELETE_MEMO is 1, SHARE_MEMO is 2, and any other
 * constant reads 0, matching no case.
 */
package com.obnevio.lightnote.activity;

import com.obnevio.lightnote.util.MemoOperateType;

/**
 * Switch Map
 */
public final class MemoActionAltSwitchMap {

    public static final int[] $SwitchMap$com$obnevio$lightnote$util$MemoAction = new int[MemoOperateType.values().length];

    static {
        $SwitchMap$com$obnevio$lightnote$util$MemoAction[MemoOperateType.DELETE_MEMO.ordinal()] = 1;
        $SwitchMap$com$obnevio$lightnote$util$MemoAction[MemoOperateType.SHARE_MEMO.ordinal()] = 2;
    }

}

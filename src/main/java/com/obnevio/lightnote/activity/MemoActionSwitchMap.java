/*
 * Gives DELETE_MEMO case 1 and SHARE_MEMO case 2 by MemoOperateType ordinal; the array is filled
 * once at class load and other constants read 0.
 */
package com.obnevio.lightnote.activity;

import com.obnevio.lightnote.util.MemoOperateType;

/**
 * Switch Map
 */
public final class MemoActionSwitchMap {

    public static final int[] $SwitchMap$com$obnevio$lightnote$util$MemoAction = new int[MemoOperateType.values().length];

    static {
        $SwitchMap$com$obnevio$lightnote$util$MemoAction[MemoOperateType.DELETE_MEMO.ordinal()] = 1;
        $SwitchMap$com$obnevio$lightnote$util$MemoAction[MemoOperateType.SHARE_MEMO.ordinal()] = 2;
    }

}

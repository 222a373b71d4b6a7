/*
 * Maps MemoOperateType ordinals to case numbers in share-first order: SHARE_MEMO is 1, DELETE_MEMO
 * is 2, and any other constant reads 0.
 */
package com.obnevio.lightnote.activity;

import com.obnevio.lightnote.util.MemoOperateType;

/**
 * Switch Map
 */
public final class MemoActionShareFirstSwitchMap {

    public static final int[] $SwitchMap$com$obnevio$lightnote$util$MemoAction = new int[MemoOperateType.values().length];

    static {
        $SwitchMap$com$obnevio$lightnote$util$MemoAction[MemoOperateType.SHARE_MEMO.ordinal()] = 1;
        $SwitchMap$com$obnevio$lightnote$util$MemoAction[MemoOperateType.DELETE_MEMO.ordinal()] = 2;
    }

}

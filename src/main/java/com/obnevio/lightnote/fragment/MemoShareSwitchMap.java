/*
 * Table keyed by MemoOperateType ordinal in which DELETE_MEMO reads 1 and SHARE_MEMO reads 2; any
 * other operation reads 0.
 */
package com.obnevio.lightnote.fragment;

import com.obnevio.lightnote.util.MemoOperateType;

public final class MemoShareSwitchMap {
    public static final int[] memoOperateTypeMap;

    static {
        int[] iArr = new int[MemoOperateType.values().length];
        iArr[MemoOperateType.DELETE_MEMO.ordinal()] = 1;
        iArr[MemoOperateType.SHARE_MEMO.ordinal()] = 2;
        memoOperateTypeMap = iArr;
    }
}

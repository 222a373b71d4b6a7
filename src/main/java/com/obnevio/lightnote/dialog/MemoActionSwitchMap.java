/*
 * Lookup table indexed by MemoOperateType ordinal that gives COPY_MEMO the case number 1,
 * DELETE_MEMO 2, and every other operation 0.
 */
package com.obnevio.lightnote.dialog;

import com.obnevio.lightnote.util.MemoOperateType;

public final class MemoActionSwitchMap {
    public static final int[] memoOperateTypeMap;
    static {
        int[] iArr = new int[MemoOperateType.values().length];
        iArr[MemoOperateType.COPY_MEMO.ordinal()] = 1;
        iArr[MemoOperateType.DELETE_MEMO.ordinal()] = 2;
        memoOperateTypeMap = iArr;
    }
}

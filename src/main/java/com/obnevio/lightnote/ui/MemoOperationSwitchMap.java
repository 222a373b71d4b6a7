/*
 * Numbers MemoOperateType ordinals for dispatch: NEW_MEMO 1, UPDATE_MEMO 2, DELETE_MEMO 3,
 * RECOVERY_MEMO 4, SHARE_MEMO 5; any other operation, COPY_MEMO included, reads 0.
 */
package com.obnevio.lightnote.ui;

import com.obnevio.lightnote.util.MemoOperateType;

public final class MemoOperationSwitchMap {
    public static final int[] memoOperateTypeMap;
    static {
        int[] iArr = new int[MemoOperateType.values().length];
        iArr[MemoOperateType.NEW_MEMO.ordinal()] = 1;
        iArr[MemoOperateType.UPDATE_MEMO.ordinal()] = 2;
        iArr[MemoOperateType.DELETE_MEMO.ordinal()] = 3;
        iArr[MemoOperateType.RECOVERY_MEMO.ordinal()] = 4;
        iArr[MemoOperateType.SHARE_MEMO.ordinal()] = 5;
        memoOperateTypeMap = iArr;
    }
}
